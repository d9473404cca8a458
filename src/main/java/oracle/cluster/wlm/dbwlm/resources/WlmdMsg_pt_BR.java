/*
 * Holds the Brazilian Portuguese texts for Wlmd message keys as a ListResourceBundle. getContents
 * hands the static contents table to the ResourceBundle lookup, which maps each key to a
 * three-element String array of message, cause line and action line. Keys absent here resolve
 * through the standard ResourceBundle fallback to the less specific bundles of the WlmdMsg family.
 */
package oracle.cluster.wlm.dbwlm.resources;

import java.util.ListResourceBundle;

/**
 * ResourceBundle selects this class for the pt_BR locale because of the _pt_BR suffix on the
 * WlmdMsg base name.
 */
public class WlmdMsg_pt_BR extends ListResourceBundle
                        implements WlmdMsgID 
{
  /**
   * ListResourceBundle calls this when it builds its lookup table. Every row must hold a non-null
   * key followed by a non-null value, or that load throws NullPointerException.
   */
  public Object[][] getContents()
  {
    // Returns the shared static array itself, so every instance reads one table.
    return contents;
  }

  /**
   * Each value keeps the same slot order: message text with numbered placeholders such as {0} and
   * {1}, a line starting with the *Causa: label, and a line starting with the *Ação: label.
   * Accented letters are written as Unicode escapes. Wlmd-2020 is the exception to the message
   * layout: it carries a caused-by label and the bare cause and action labels.
   */
  private static final Object[][] contents = 
  {
    {"Wlmd-2005",
        new String[] {
                        "Classificador {0} do PC {1} muito longo.",
                        "*Causa: O classificador da classe de desempenho (PC) especificada era muito longo.",
                        "*A\u00E7\u00E3o: Diminua o classificador no conjunto de pol\u00EDticas."}
    },
    {"Wlmd-2006",
        new String[] {
                        "O tamanho total do classificador do PC {0} \u00E9 muito grande.",
                        "*Causa: No agregado os classificadores desta classe de desempenho (PC) eram muito longos.",
                        "*A\u00E7\u00E3o: Remova ou reduza os classificadores no conjunto de pol\u00EDticas."}
    },
    {"Wlmd-2011", 
        new String[] {
                        "A aplica\u00E7\u00E3o DBWLM para o sistema {0} n\u00E3o pode ser implantada porque ainda est\u00E1 ativa.",
                        "*Causa: A aplica\u00E7\u00E3o DBWLM teve sua implanta\u00E7\u00E3o cancelada quando foi ativada.",
                        "*A\u00E7\u00E3o: Desative a aplica\u00E7\u00E3o DBWLM e, em seguida, cancele sua implanta\u00E7\u00E3o."
                     }
    },
    {"Wlmd-2014",
      new String[] {
                      "A infraestrutura do Oracle Clusterware reportou uma falha.",
                      "*Causa: Houve um problema no Oracle Clusterware.",
                      "*A\u00E7\u00E3o: Verifique a exce\u00E7\u00E3o e, se necess\u00E1rio verifique os logs do Oracle Clusterware e corrija o problema reportado l\u00E1. Em seguida, ative o Gerenciamento da Qualidade do Servi\u00E7o (QoS) e tente esta opera\u00E7\u00E3o novamente."
                   }
    },
    {"Wlmd-2015",
      new String[] {
                      "N\u00E3o foi poss\u00EDvel recuperar a chave de configura\u00E7\u00E3o de QdS {0}.",
                      "*Causa: A chave n\u00E3o existia no armazenamento persistente do Gerenciamento da Qualidade do Servi\u00E7o (QoS).",
                      "*A\u00E7\u00E3o: Entre em contato com os Servi\u00E7os de Suporte da Oracle para obter assist\u00EAncia."
                   }
    },
    {"Wlmd-2017",
      new String[] {
                      "N\u00E3o foi poss\u00EDvel recuperar as informa\u00E7\u00F5es de credencial do banco de dados {0}.",
                      "*Causa: Falha na tentativa de abrir a wallet do banco de dados e ler as informa\u00E7\u00F5es de credenciais.",
                      "*A\u00E7\u00E3o: Reative o banco de dados do Gerenciamento da Qualidade do Servi\u00E7o (QoS) do console do Enterprise Manager do referido banco de dados."
                   }
    },
    {"Wlmd-2018",
      new String[] {
                     "Falha na conclus\u00E3o da tarefa {0}.",
                     "*Causa: Este \u00E9 um erro interno.",
                     "*A\u00E7\u00E3o: Forne\u00E7a os logs aos Servi\u00E7os de Suporte da Oracle. O Gerenciamento da Qualidade do Servi\u00E7o ser\u00E1 reiniciado automaticamente."
                   }
    },
    {"Wlmd-2019",
      new String[] {
                      "Foi detectada uma altera\u00E7\u00E3o do estado do cluster {0}. A a\u00E7\u00E3o solicitada pode n\u00E3o ser mais apropriada ou poss\u00EDvel.",
                      "*Causa: Houve uma altera\u00E7\u00E3o no estado do Oracle Clusterware desde que a a\u00E7\u00E3o foi recomendada.",
                      "*A\u00E7\u00E3o: Considere as a\u00E7\u00F5es de implementa\u00E7\u00E3o da recomenda\u00E7\u00E3o atual."
                    }
    },
    {"Wlmd-2020",
      new String[] {"Causado Por", "*Causa:", "*A\u00E7\u00E3o:"}
    },
    {"99999",
      new String[] {"Mensagem fict\u00EDcia", "Causa", "A\u00E7\u00E3o"}
    }
  };
}
