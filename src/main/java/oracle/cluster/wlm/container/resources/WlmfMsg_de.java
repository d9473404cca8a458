/*
 * Supplies the German texts for the Wlmf message codes as a java.util.ListResourceBundle, so
 * ResourceBundle lookup picks this class for a German locale under the WlmfMsg base name. The
 * single static table is the only state, and getContents hands it to ListResourceBundle, which
 * reads it on first lookup and indexes it by key. Each entry maps a code string to a three-element
 * String array: the message, a cause line and an action line. A key missing here is looked up next
 * in the parent bundle that ResourceBundle links in, so this table only has to hold the codes it
 * translates.
 */
package oracle.cluster.wlm.container.resources;

import java.util.ListResourceBundle;

/**
 * The value under each key is a String array, not a String, so callers must read it with getObject
 * or getStringArray; ResourceBundle.getString casts to String and would throw ClassCastException
 * for these entries. Codes Wlmf-3002 through Wlmf-3023 are listed without gaps, plus the 99999
 * entry, which is 23 keys in all. A key added here without the same key in the other locale tables
 * resolves only for German and falls back to the parent bundle elsewhere.
 */
public class WlmfMsg_de extends ListResourceBundle implements WlmfMsgID
{
  /**
   * Returns the same static array on every call rather than a copy. ListResourceBundle calls this
   * once, when a key is first looked up, and loads the pairs into its own lookup map. Changes made
   * to the returned array after that point do not reach lookups already served from that map.
   * Every row must hold a non-null String key at index 0 and a non-null value at index 1, or that
   * load fails with a NullPointerException.
   */
  public Object[][] getContents() {
    return contents;
  }

  private static final Object[][] contents = 
  {
    // Wlmf-3002
    {"Wlmf-3002",
     new String[] {
       "Der Quality of Service-Management-(QoS)-Benutzer ({0} ist nicht berechtigt, diesen Vorgang {1} auszuf\u00FChren.",
       "*Ursache: Der Quality of Service-Management-(QoS)-Benutzer verf\u00FCgt nicht \u00FCber die f\u00FCr diesen Vorgang erforderlichen Berechtigungen.",
       "*Ma\u00dfnahme: Pr\u00FCfen Sie das Setup der JAVA-Sicherheits-Policy, und erteilen Sie dem Quality of Service-Management-(QoS)-Benutzer die geeignete Sicherheitsberechtigung, wenn er diese Berechtigung besitzen soll. Andernfalls ist dies das erwartete Verhalten."
     }
    },

    // Wlmf-3003
    {"Wlmf-3003",
     new String[] {
       "Der Quality of Service-Management-(QoS)-Service-Benutzer ist nicht "+
       "berechtigt, das JAVA-Sicherheits-Subject abzurufen, das dem aktuellen "+
       "Zugriffskontrollkontext {0} zugeordnet ist.",
       "*Ursache: Der Quality of Service-Management-(QoS)-Service-Benutzer verf\u00FCgt "+
       "nicht \u00FCber die erforderliche Berechtigung, um das JAVA-Sicherheits-Subjekt-Objekt "+
       "innerhalb des aktuellen Access Control-Kontexts abzurufen.",
       "*Ma\u00dfnahme: Pr\u00FCfen Sie die Einrichtung der Sicherheits-Policy, und gew\u00E4hren "+
       "Sie diesem Benutzer die entsprechende Berechtigung."
     }
    },

    // Wlmf-3004
    {"Wlmf-3004",
     new String[] {
       "Versions\u00FCberpr\u00FCfung nicht erfolgreich oder nicht ausgef\u00FChrt. Vorgang konnte nicht ausgef\u00FChrt werden.",
       "*Ursache: Der Vorgang zum Austausch der unterst\u00FCtzten Versionsnummern zwischen Server und Client wurde nicht aufgerufen oder war nicht erfolgreich.",
       "*Ma\u00dfnahme: Dies ist ein interner Fehler. Wenden Sie sich an den Oracle Support."
     }
    },

    // Wlmf-3005
    {"Wlmf-3005",
     new String[] {
       ".ear-Datei der Anwendung ist besch\u00E4digt.",
       "*Ursache: Quality of Service-Management-(QoS)-EAR-Datei ist besch\u00E4digt.",
       "*Ma\u00dfnahme: Wenden Sie sich an den Oracle Support."
     }
    },

    // Wlmf-3006
    {"Wlmf-3006",
     new String[] {
       "Nicht unterst\u00FCtzte Version. Der Client unterst\u00FCtzt die Versionen {0} bis {1}.",
       "*Ursache: Die im Client unterst\u00FCtzten Versionsnummern werden von diesem Quality of Service-Management-(QoS-)Service nicht unterst\u00FCtzt.",
       "*Ma\u00dfnahme: Wenden Sie sich an den Oracle Support."
     }
    },

    // Wlmf-3007
    {"Wlmf-3007", 
     new String[] {
       "Erforderliche Policy-Gruppe ist nicht vorhanden.",
       "*Ursache: Im persistenten Speicher ist keine Policy-Gruppe vorhanden.",
       "*Ma\u00dfnahme: Erstellen Sie eine neue Policy-Gruppe."
    }},
    // Wlmf-3008, Invalid Argument
    {"Wlmf-3008", 
     new String[] {
       "Ung\u00FCltiges Argument. Argument {0} wurde mit Wert {1} bereitgestellt.",
       "*Ursache: Der angegebene Wert des Arguments ist ung\u00FCltig.",
       "*Ma\u00dfnahme: Wenden Sie sich an den Oracle Support."
    }},
    // Wlmf-3009
    {"Wlmf-3009", 
     new String[] {
       "Die Policy-Gruppe ist besch\u00E4digt.",
       "*Ursache: Die aus dem persistenten Speicher abgerufene Quality of Service-Management-(QoS-)Policy-Gruppe ist besch\u00E4digt.",
       "*Ma\u00dfnahme: Erstellen Sie eine neue Policy-Gruppe, und aktivieren Sie Quality "+
       "of Service-Management (QoS)."
    }},
    // Wlmf-3010
    {"Wlmf-3010", 
     new String[] {
       "Im persistenten Speicher von QoS ist keine Policy-Gruppe vorhanden.",
       "*Ursache: Die Policy-Gruppe wurde nicht im persistenten Speicher von "+
       "Quality of Service-Management (QoS) gefunden.",
       "*Ma\u00dfnahme: Erstellen Sie eine neue Policy-Gruppe, und aktivieren Sie Quality "+
       "of Service-Management (QoS)."
    }},
    // Wlmf-3011
    {"Wlmf-3011", 
     new String[] {
       "QoS ist nicht aktiviert.",
       "*Ursache: Quality of Service-Management (QoS) wurde f\u00FCr diesen Vorgang nicht aktiviert.",
       "*Ma\u00dfnahme: Aktivieren Sie Quality of Service-Management (QoS), und wiederholen Sie den Vorgang."
    }},
    // Wlmf-3012
    {"Wlmf-3012", 
     new String[] {
       "Die Komponente {0} versuchte, von Status {1} in {2} \u00FCberzugehen. "+
       "Der aktuelle Status ist jedoch {3}. Dies ist ung\u00FCltig.",
       "*Ursache: Dies ist ein interner Fehler.",
       "*Ma\u00dfnahme: Wenden Sie sich mit den Trace-Informationen an den Oracle Support. "+
       "Quality of Service-Management (QoS) wird automatisch neu gestartet."
    }},
    // Wlmf-3013
    {"Wlmf-3013", 
     new String[] {
       "QoS-Implementierungsaktion-ID {0} ist abgelaufen.",
       "*Ursache: Die Quality of Service-Management-(QoS)-Implementierungsaktion-ID ist abgelaufen.",
       "*Ma\u00dfnahme: Implementieren Sie eine aktuelle Empfehlung."
    }},
    // Wlmf-3014
    {"Wlmf-3014", 
     new String[] {
       "Die Was-w\u00E4re-wenn-Analyse konnte nicht ausgef\u00FChrt werden.",
       "*Ursache: Quality of Service-Management (QoS) kann die "+
       "Was-w\u00E4re-wenn-Analyse nicht ausf\u00FChren, da der Zeitstempel "+
       "ung\u00FCltig oder abgelaufen ist.",
       "*Ma\u00dfnahme: F\u00FChren Sie eine andere Was-w\u00E4re-wenn-Analyse aus."
    }},
    // Wlmf-3015
    {"Wlmf-3015", 
     new String[] {
       "Die Aktion {0} wird ausgef\u00FChrt und wird um {1} abgeschlossen sein. "+
       "Die aktuelle Zeit ist {2}.",
       "*Ursache: Die Aktion kann nicht ausgef\u00FChrt werden, da eine vorherige "+
       "Aktion nicht abgeschlossen ist.",
       "*Ma\u00dfnahme: Warten Sie, bis die aktuelle Aktion abgeschlossen ist."
    }},
    // Wlmf-3016
    {"Wlmf-3016", 
     new String[] {
       "Ein interner Fehler ist aufgetreten.",
       "*Ursache: Dies ist ein interner Fehler.",
       "*Ma\u00dfnahme: Wenden Sie sich mit den Quality of Service-Management-(QoS)-Log-Informationen "+
       "an den Oracle Support. Clusterware hat Quality of Service-Management "+
       "(QoS) automatisch neu gestartet."
    }},
    // Wlmf-3017, Operating System Error
    {"Wlmf-3017",
     new String[]{
       "Das Betriebssystem hat einen Fehler gemeldet.",
       "*Ursache: Im Betriebssystem ist ein Problem aufgetreten.",
       "*Ma\u00dfnahme: Pr\u00FCfen Sie die Exception und die zugeh\u00F6rigen Fehlermeldungen auf "+
       "Details, und beheben Sie das Problem. Aktivieren Sie dann Quality of "+
       "Service-Management (QoS)."
     }
    },
    // Wlmf-3018, Bad QoS State
    {"Wlmf-3018",
     new String[]{
       "QoS-Service ist nicht im erwarteten Zustand.",
       "*Ursache: Quality of Service-Management (QoS) ist nicht im richtigen "+
       "Zustand, um den angeforderten Vorgang auszuf\u00FChren.",
       "*Ma\u00dfnahme: Wiederholen Sie den Vorgang in K\u00FCrze."
     }
    },
    // Wlmf-3019, Library Not Loaded
    {"Wlmf-3019",
     new String[]{
       "Erforderliche Library konnte nicht geladen werden.",
       "*Ursache: Eine Library, von der Quality of Service Management (QoS) abh\u00E4ngt, "+
       "konnte nicht geladen werden.",
       "*Ma\u00dfnahme: Wenden Sie sich an Oracle Support."
     }
    },
    // Wlmf-3020, Request Not Implemented
    {"Wlmf-3020",
     new String[]{
       "Angeforderte Ma\u00dfnahme wurde nicht implementiert.",
       "*Ursache: Quality of Service Management (QoS) ermittelt eine \u00C4nderung "+
       "im Systemstatus, die die Performanceprojektionen invalidiert.",
       "*Ma\u00dfnahme: Implementieren Sie eine aktuelle Empfehlung."
     }
    },
    // Wlmf-3021, Corrupt Persistent Key
    {"Wlmf-3021",
     new String[]{
      "Persistenter Schl\u00FCssel {0} hatte ung\u00FCltigen Wert.",
      "*Ursache: Der Service hat einen fehlerhaften Schl\u00FCsselwert ermittelt.",
      "*Ma\u00dfnahme: Stellen Sie Oracle Cluster Registry wieder her, und starten "+
      "Sie den Service neu."
     }
    },
    // Wlmf-3022, Corrupt Policy Set
    {"Wlmf-3022",
     new String[]{
       "Policy-Gruppe oder Policy fehlerhaft.",
       "*Ursache: Der Service hat eine Besch\u00E4digung der Policy-Gruppe oder " +
       "der Policy-Schl\u00FCssel ermittelt.",
       "*Ma\u00dfnahme: \u00DCbertragen Sie eine neue Policy-Gruppe, und aktivieren Sie "+
       "den Service neu."
     }
    },
    // Wlmf-3023, Persistent Store Not Found
    {"Wlmf-3023",
     new String[]{
       "Persistenter Speicher nicht gefunden.",
       "*Ursache: Der persistente Speicher kann nicht gefunden werden.",
       "*Ma\u00dfnahme: Initialisieren Sie den persistenten Speicher neu, und "+
       "starten Sie den Service neu."
     }
    },

    // Dummy message
    {"99999", new String[] {"Dummy-Meldung","Ursache","Ma\u00dfnahme"}},
  };
}
