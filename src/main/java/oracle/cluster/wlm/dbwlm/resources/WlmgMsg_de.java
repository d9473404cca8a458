/*
 * Holds the German texts for the Wlmg message keys, as a ListResourceBundle variant of WlmgMsg.
 * ResourceBundle picks it for locales whose language is German. getContents returns the static
 * contents table, where each row maps a Wlmg key to a three-element String array. The array holds
 * the message, the *Ursache: line and the *Maßnahme: line, in the same slots and order as the base
 * bundle. Placeholder numbers match the English entries even where German word order moves them
 * within the sentence, as in Wlmg-1008, so the same caller arguments fill the same spots.
 */
package oracle.cluster.wlm.dbwlm.resources;

import java.util.ListResourceBundle;

/**
 * The _de suffix ties this class to the WlmgMsg family for the German language. A request for a
 * country-specific German locale also lands here when no bundle for that country exists, through
 * the standard candidate-locale search.
 */
public class WlmgMsg_de extends ListResourceBundle
                        implements WlmgMsgID
{
  /**
   * ListResourceBundle calls this once while it loads the bundle, to fill its lookup map. Any row
   * with a null key or null value makes that load throw NullPointerException.
   */
  public Object[][] getContents()
  {
    // Returns the static array itself, so every instance reads the same shared table.
    return contents;
  }
  
  /**
   * Accented letters are written as Unicode escapes, which Java turns into the accented characters
   * when it reads the source. Every key of the English base bundle appears here, Wlmg-1000 through
   * Wlmg-1018 plus 99999, so no German lookup falls back to English text. Placeholder use matches
   * the English entries key by key. Wlmg-1013 refers to {0}, {1} and {2}, and Wlmg-1007, 1014,
   * 1015 and 1018 refer to {0} and {1}. Of the remaining keys, Wlmg-1000, 1002, 1010 and 1011 use
   * none, and the rest use only {0}.
   */
  private static final Object[][] contents = 
  {
    {"Wlmg-1000",
      new String[] {                   
                     "QoS Factory gestartet",
                     "*Ursache: Die Quality of Service-Management-(QoS-)Service Factory wurde gestartet.",
                     "*Ma\u00DFnahme: Keine."
                   }
    },
    {"Wlmg-1001",
      new String[] {
                     "Ein QoS-Service f\u00FCr System {0} wurde erfolgreich instanziiert",
                     "*Ursache: Der Quality of Service-Management-(QoS-)Service wurde erfolgreich f\u00FCr das angegebene System gestartet.",
                     "*Ma\u00DFnahme: Keine."
                   }
    },
    {"Wlmg-1002",
      new String[] {
                     "QoS Factory beendet",
                     "*Ursache: Die Quality of Service-Management-(QoS-)Service Factory wurde gestoppt.",
                     "*Ma\u00DFnahme: Keine."
                   }
    },
    {"Wlmg-1003",
      new String[] {
                     "Der QoS-Service f\u00FCr System {0} wurde erfolgreich gestoppt",
                     "*Ursache: Der Quality of Service-Management-(QoS-)Service f\u00FCr das angegebene System wurde gestoppt.",
                     "*Ma\u00DFnahme: Keine."
                   }
    },
    {"Wlmg-1004",
      new String[] {
                     "Der QoS-Service f\u00FCr System {0} wurde erfolgreich gel\u00F6scht",
                     "*Ursache: Der Quality of Service-Management-(QoS-)Service f\u00FCr das angegebene System wurde gel\u00F6scht.",
                     "*Ma\u00DFnahme: Keine."
                   }
    },
    {"Wlmg-1005",
      new String[] {
                     "Der QoS-Service f\u00FCr System {0} wurde erfolgreich aktiviert",
                     "*Ursache: Der Quality of Service-Management-(QoS-)Service f\u00FCr das angegebene System wurde aktiviert.",
                     "*Ma\u00DFnahme: Keine."
                   }
    },
    {"Wlmg-1006",
      new String[] {
                     "Der QoS-Service f\u00FCr System {0} wurde erfolgreich deaktiviert",
                     "*Ursache: Der Quality of Service-Management-(QoS-)Service f\u00FCr das angegebene System wurde deaktiviert.",
                     "*Ma\u00DFnahme: Keine."
                   } 
    },
    {"Wlmg-1007",
      new String[] {
                     "F\u00FCr Aktions-ID [{0}], Aktion: {1} wurde ein Implementierungsvorgang angefordert",
                     "*Ursache: F\u00FCr die gegebene Aktions-ID wurde ein Implementierungsvorgang angefordert.",
                     "*Ma\u00DFnahme: Keine."
                   }
    },
    {"Wlmg-1008",
      new String[] {
                     "Bei aktivierter Policy {0} wurde eine neue Policy-Gruppe aktiviert.",
                     "*Ursache: Eine neue Policy-Gruppe wurde weitergeleitet und die angegebene Policy aktiviert.",
                     "*Ma\u00DFnahme: Keine."
                   }
    },
    {"Wlmg-1009",
      new String[] {    
                     "Policy {0} wurde aktiviert.",
                     "*Ursache: Die angegebene Policy wurde aktiviert.",
                     "*Ma\u00DFnahme: Keine."
                   }                                  
    },
    {"Wlmg-1010",
      new String[] {    
                     "MPA-Datenquelle ist nicht verf\u00FCgbar. Keine MPA-Empfehlung verf\u00FCgbar.",
                     "*Ursache: CHM ist nicht verf\u00FCgbar.",
                     "*Ma\u00DFnahme: Starten Sie CHM neu."
                   }
    },
    {"Wlmg-1011",
      new String[] {    
                     "MPA-Datenquelle ist jetzt online.",
                     "*Ursache: Die Datenquelle f\u00FCr Speicherdaten wurde wiederhergestellt.",
                     "*Ma\u00DFnahme: Keine."
                   }
    },
    {"Wlmg-1012",
      new String[] {
                     "Service f\u00FCr System {0} wurde wegen einer Exception deaktiviert.",
                     "*Ursache: Der Service wurde deaktiviert, weil eine Exception aufgetreten ist.",
                     "*Ma\u00DFnahme: Weitere Einzelheiten finden Sie im Trace Log. Beheben Sie den Fehler, und aktivieren Sie den Service neu."
                   }
    },
    {"Wlmg-1013",
      new String[] {    
                     "Server-Pool {0} weist Verletzung auf: {1}, {2}.",
                     "*Ursache: Die angegebene Verletzung wurde im Server-Pool ermittelt.",
                     "*Ma\u00DFnahme: Beheben Sie die Verletzung, wie in der Meldung angegeben."
                   }
    },
    {"Wlmg-1014",
      new String[] {    
                     "Server-Pool {0} weist Verletzungsrisikoebene {1} auf.",
                     "*Ursache: F\u00FCr die Server im angegebenen Pool wurde eine hohe Speicherauslastung ermittelt.",
                     "*Ma\u00DFnahme: Pr\u00FCfen Sie die Speicherauslastung des Servers, und korrigieren Sie diese."
                   }
    },
    {"Wlmg-1015",
      new String[] {
                     "Server {0} weist Verletzungsrisikoebene {1} auf. Es werden keine weiteren Verbindungsanforderungen akzeptiert.",
                     "*Ursache: F\u00FCr den angegebenen Server wurde eine hohe Speicherauslastung ermittelt. ", 
                     "*Ma\u00DFnahme: Verringern Sie die Speicherauslastung auf dem Server."
                   }
    },
    {"Wlmg-1016",
      new String[] {    
                     "Speicherauslastung im Server-Pool {0} ist wieder normal.",
                     "*Ursache: Die Speicherauslastung in den Servern im angegebenen Pool ist normal.",
                     "*Ma\u00DFnahme: Keine."
                   }
    },
    {"Wlmg-1017",
      new String[] {    
                     "Speicherauslastung im Server {0} ist wieder normal. Neue Verbindungsanforderungen werden jetzt akzeptiert.",
                     "*Ursache: Speicherauslastung im angegebenen Server ist normal.",
                     "*Ma\u00DFnahme: Keine."
                   }
    },
    {"Wlmg-1018",
      new String[] {
                     "Die folgende Verletzung im Server-Pool {0} wurde zur\u00FCckgesetzt: /n {1}.",
                     "*Ursache: Die angegebene Verletzung wurde im Server-Pool korrigiert.",
                     "*Ma\u00DFnahme: Keine."
                    }
    },
    {"99999",
      new String[] { "Dummy-Meldung", "Ursache",  "Ma\u00DFnahme"}
    }
  };
}
