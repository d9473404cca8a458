/*
 * Supplies the Spanish texts for the same Wlmf message codes as a java.util.ListResourceBundle,
 * chosen by ResourceBundle for a Spanish locale under the WlmfMsg base name. A single static table
 * is the only state; getContents gives it to ListResourceBundle, which reads it on first lookup
 * and indexes it by code. Each code maps to a message, a cause line and an action line in a
 * three-element String array. Codes absent here resolve through the parent bundle that
 * ResourceBundle chains in, so the tables for other locales stay independent of this one.
 */
package oracle.cluster.wlm.container.resources;

import java.util.ListResourceBundle;

/**
 * Each key's value is a String array, so it is read with getObject or getStringArray;
 * ResourceBundle.getString casts the value to String and throws ClassCastException for these rows.
 * The keys are Wlmf-3002 through Wlmf-3023 with no gaps, plus 99999, which makes 23 keys, the same
 * set the German table holds. Keeping the key sets aligned across locales means a message looked
 * up under one locale is not silently served from the parent bundle under another.
 */
public class WlmfMsg_es extends ListResourceBundle implements WlmfMsgID
{
  /**
   * Returns the shared static array itself on each call, never a fresh copy. ListResourceBundle
   * invokes this once, when the first key is requested, and copies the pairs into its internal
   * lookup map. Later edits to the array do not change lookups that map already answers. Each row
   * needs a non-null String key and a non-null value; a null in either place makes that initial
   * load throw NullPointerException.
   */
  public Object[][] getContents() {
    return contents;
  }

  private static final Object[][] contents = 
  {
    // Wlmf-3002
    {"Wlmf-3002",
     new String[] {
       "El usuario de Gesti\u00F3n de Calidad de Servicio (QoS) {0} no est\u00E1 autorizado para realizar esta operaci\u00F3n {1}.",
       "*Causa: El usuario de Gesti\u00F3n de Calidad de Servicio (QoS) no tiene el permiso para realizar esta operaci\u00F3n.",
       "*Acci\u00f3n: Compruebe la configuraci\u00F3n de pol\u00EDticas de seguridad de JAVA y otorgue al usuario de Gesti\u00F3n de Calidad de Servicio (QoS) el permiso de seguridad apropiado en caso de que deba tenerlo. De lo contrario, este es el comportamiento esperado."
     }
    },

    // Wlmf-3003
    {"Wlmf-3003",
     new String[] {
       "El usuario del servicio de Gesti\u00F3n de Calidad de Servicio (QoS) no tiene permisos "+
       "para obtener el sujeto de seguridad de JAVA asociado al contexto de "+
       "control de acceso {0} actual.",
       "*Causa: El usuario del servicio de Gesti\u00F3n de Calidad de Servicio (QoS) no tiene permiso "+
       "para obtener el objeto del sujeto de seguridad de JAVA en el contexto "+
       "de control de acceso actual.",
       "*Acci\u00f3n: Compruebe la configuraci\u00F3n de pol\u00EDticas de seguridad y otorgue a este "+
       "usuario el permiso en caso de que deba tenerlo."
     }
    },

    // Wlmf-3004
    {"Wlmf-3004",
     new String[] {
       "La comprobaci\u00F3n de la versi\u00F3n ha fallado o no se ha realizado. No se ha podido realizar la operaci\u00F3n.",
       "*Causa: La operaci\u00F3n para intercambiar los n\u00FAmeros de versi\u00f3n soportados entre el servidor y el cliente no se ha llamado o ha fallado.",
       "*Acci\u00f3n: \u00C9ste es un error interno. P\u00f3ngase en contacto con los Servicios de Soporte Oracle para obtener ayuda."
     }
    },

    // Wlmf-3005
    {"Wlmf-3005",
     new String[] {
       "El archivo .ear de la aplicaci\u00f3n est\u00e1 corrupto.",
       "*Causa: El archivo .ear de Gesti\u00F3n de Calidad de Servicio (QoS) est\u00e1 corrupto.",
       "*Acci\u00f3n: P\u00f3ngase en contacto con los Servicios de Soporte Oracle para obtener ayuda."
     }
    },

    // Wlmf-3006
    {"Wlmf-3006",
     new String[] {
       "Versi\u00f3n no soportada. El cliente soporta las versiones {0} a {1}.",
       "*Causa: Los n\u00FAmeros de versi\u00f3n soportados en el cliente no "+
       "se soportan en este servicio de Gesti\u00f3n de Calidad de Servicio (QoS).",
       "*Acci\u00f3n: P\u00f3ngase en contacto con los Servicios de Soporte Oracle para obtener ayuda."
     }
    },

    // Wlmf-3007
    {"Wlmf-3007", 
     new String[] {
       "No existe el juego de pol\u00edticas necesario.",
       "*Causa: No se ha definido ninguna pol\u00edtica en el almacenamiento persistente.",
       "*Acci\u00f3n: Cree un nuevo juego de pol\u00edticas."
    }},
    // Wlmf-3008, Invalid Argument
    {"Wlmf-3008", 
     new String[] {
       "Argumento no v\u00E1lido. Se ha proporcionado un argumento {0} con el valor {1}.",
       "*Causa: El valor del argumento especificado no es v\u00e1lido.",
       "*Acci\u00f3n: P\u00f3ngase en contacto con los Servicios de Soporte Oracle."
    }},
    // Wlmf-3009
    {"Wlmf-3009", 
     new String[] {
       "El juego de pol\u00EDticas est\u00E1 corrupto.",
       "*Causa: El juego de pol\u00EDticas de Gesti\u00F3n de Calidad de Servicio (QoS) recuperado del "+
       "almacenamiento persistente est\u00E1 corrupto.",
       "*Acci\u00f3n: Cree un nuevo juego de pol\u00EDticas y active Gesti\u00F3n de Calidad de Servicio (QoS)."
    }},
    // Wlmf-3010
    {"Wlmf-3010", 
     new String[] {
       "No hay ning\u00FAn juego de pol\u00EDticas en el almacenamiento persistente de QoS.",
       "*Causa: No se ha encontrado el juego de pol\u00EDticas en el almacenamiento "+
       "persistente de Gesti\u00f3n de Calidad de Servicio (QoS).",
       "*Acci\u00f3n: Cree un nuevo juego de pol\u00EDticas y active Gesti\u00F3n de Calidad de Servicio (QoS)."
    }},
    // Wlmf-3011
    {"Wlmf-3011", 
     new String[] {
       "QoS no est\u00E1 activada.",
       "*Causa: Gesti\u00f3n de Calidad de Servicio (QoS) no se ha activado para esta operaci\u00F3n.",
       "*Acci\u00f3n: Active Gesti\u00F3n de Calidad de Servicio (QoS) y vuelva a intentar la operaci\u00F3n."
    }},
    // Wlmf-3012
    {"Wlmf-3012", 
     new String[] {
       "El componente {0} intent\u00F3 realizar la transici\u00f3n del estado {1} a {2}, pero el "+
       "estado actual es {3}. Esto no es v\u00e1lido.",
       "*Causa: Error interno.",
       "*Acci\u00f3n: P\u00f3ngase en contacto con los Servicios de Soporte Oracle con la "+
       "informaci\u00f3n de rastreo. Gesti\u00F3n de Calidad de Servicio (QoS) se reiniciar\u00E1 "+
       "autom\u00e1ticamente."
    }},
    // Wlmf-3013
    {"Wlmf-3013", 
     new String[] {
       "El identificador de acci\u00F3n de implantaci\u00F3n de QoS {0} ha caducado.",
       "*Causa: El identificador de acci\u00f3n de implantaci\u00f3n de Gesti\u00f3n de Calidad de "+
       "Servicio (QoS) ha caducado.",
       "*Acci\u00f3n: Implemente una recomendaci\u00F3n actual."
    }},
    // Wlmf-3014
    {"Wlmf-3014", 
     new String[] {
       "No se ha podido realizar el an\u00E1lisis hipot\u00E9tico.",
       "*Causa: Gesti\u00F3n de Calidad de Servicio (QoS) no ha podido realizar el an\u00E1lisis "+
       "hipot\u00E9tico porque el registro de hora no es v\u00E1lido o ha caducado.",
       "*Acci\u00f3n: Realice otro an\u00E1lisis hipot\u00E9tico."
    }},
    // Wlmf-3015
    {"Wlmf-3015", 
     new String[] {
       "La acci\u00F3n {0} est\u00E1 en curso y terminar\u00E1 a las {1}. "+
       "La hora actual es {2}.",
       "*Causa: No se ha podido ejecutar la acci\u00F3n porque una acci\u00F3n anterior "+
       "no ha terminado.",
       "*Acci\u00f3n: Espere a que se complete la acci\u00f3n actual."
    }},
    // Wlmf-3016
    {"Wlmf-3016", 
     new String[] {
       "Se ha encontrado un error interno.",
       "*Causa: Error interno.",
       "*Acci\u00f3n: P\u00f3ngase en contacto con los Servicios de Soporte Oracle con la "+
       "informaci\u00f3n de log de Gesti\u00F3n de Calidad de Servicio (QoS). El clusterware "+
       "ha reiniciado Gesti\u00F3n de Calidad de Servicio (QoS) autom\u00e1ticamente."
    }},
    // Wlmf-3017, Operating System Error
    {"Wlmf-3017",
     new String[]{
       "El sistema operativo ha informado de un fallo.",
       "*Causa: Se ha producido un problema en el sistema operativo.",
       "*Acci\u00f3n: Compruebe la excepci\u00f3n y los mensajes de error adjuntos para "+
       "obtener m\u00E1s informaci\u00f3n, y corrija el problema. A continuaci\u00F3n, "+
       "active Gesti\u00F3n de Calidad de Servicio (QoS)."
     }
    },
    // Wlmf-3018, Bad QoS State
    {"Wlmf-3018",
     new String[]{
       "El servicio de QoS no est\u00E1 en el estado esperado.",
       "*Causa: Gesti\u00F3n de Calidad de Servicio (QoS) no est\u00E1 en el estado correcto "+
       "para realizar la operaci\u00F3n solicitada.",
       "*Acci\u00f3n: Vuelva a intentar realizar la operaci\u00F3n pasado un tiempo."
     }
    },
    // Wlmf-3019, Library Not Loaded
    {"Wlmf-3019",
     new String[]{
       "No se ha podido cargar la biblioteca necesaria.",
       "*Causa: No se ha podido cargar una de las bibliotecas de las que depende "+
       "la Gesti\u00F3n de Calidad de Servicio (QoS).",
       "*Acci\u00f3n: P\u00f3ngase en contacto con los Servicios de Soporte Oracle."
     }
    },
    // Wlmf-3020, Request Not Implemented
    {"Wlmf-3020",
     new String[]{
       "No se ha implantado la acci\u00F3n solicitada.",
       "*Causa: Gesti\u00F3n de Calidad del Servicio (QoS) detecta un cambio en el estado "+
       "del sistema que invalida las proyecciones de rendimiento.",
       "*Acci\u00f3n: Implante una recomendaci\u00F3n actual."
     }
    },
    // Wlmf-3021, Corrupt Persistent Key
    {"Wlmf-3021",
     new String[]{
      "La clave de persistencia {0} tiene un valor no v\u00E1lido.",
      "*Causa: El servicio ha detectado un valor de clave corrupto.",
      "*Acci\u00f3n: Restaure Oracle Cluster Registry y reinicie el servicio."
     }
    },
    // Wlmf-3022, Corrupt Policy Set
    {"Wlmf-3022",
     new String[]{
       "Corrupci\u00F3n en pol\u00EDtica o juego de pol\u00EDticas.",
       "*Causa: El servicio ha detectado una corrupci\u00f3n en el juego o en las "+
       "claves de pol\u00EDticas.",
       "*Acci\u00f3n: Transfiera un nuevo juego de pol\u00EDticas y vuelva a activar "+
       "el servicio."
     }
    },
    // Wlmf-3023, Persistent Store Not Found
    {"Wlmf-3023",
     new String[]{
       "No se ha encontrado el almacenamiento persistente.",
       "*Causa: No se ha encontrado el almacenamiento persistente.",
       "*Acci\u00f3n: Reinicie el almacenamiento persistente y vuelva a iniciar el servicio."
     }
    },

    // Dummy message
    {"99999", new String[] {"Mensaje ficticio","Causa","Acci\u00f3n"}},
  };
}
