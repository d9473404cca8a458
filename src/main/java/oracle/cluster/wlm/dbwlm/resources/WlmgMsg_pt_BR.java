/*
 * Provides the Brazilian Portuguese text of the same dbwlm message catalog.
 * ResourceBundle.getBundle selects it for a pt_BR locale through the _pt_BR class-name suffix.
 * getContents exposes the static contents table, and ListResourceBundle converts it into its
 * internal key map when first needed. After that, a lookup by a key such as Wlmg-1013 returns the
 * stored three-string array. The key set matches the Korean bundle, so code that formats a message
 * by key gets a parallel message, cause and action whichever of the two locales is active.
 */
package oracle.cluster.wlm.dbwlm.resources;

import java.util.ListResourceBundle;

/**
 * This class contains the message text for the messages issued by the dbwlm API
 * code.
 */
public class WlmgMsg_pt_BR extends ListResourceBundle implements WlmgMsgID {

  /**
   * Hands back the static array directly, so the map that ListResourceBundle builds refers to
   * these same String[] objects. Changing an element of a returned row would therefore change what
   * later lookups return. The table is read when the bundle first needs its contents, and the
   * resulting map is cached for that bundle instance. Entries are arrays, so reading one through
   * getString instead of getObject or getStringArray throws ClassCastException.
   */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each row pairs a message key with a String[] whose positions are fixed as message, cause and
   * action. The cause and action strings keep their *Causa: and *Ação: prefixes inside the text,
   * so callers show them as stored. Placeholders {0}, {1} and {2} are indices into the arguments
   * supplied at format time. For example, Wlmg-1013 expects three arguments, and the first one
   * appears after "Pool do Servidor". A key that is absent here and in every parent bundle makes
   * the lookup throw MissingResourceException. The closing 99999 row keeps the same three-element
   * shape.
   */
  static final private Object[][] contents = {
    {
      "Wlmg-1000",
      new String[] {
	"Factory de QdS iniciada", // message
	"*Causa: A factory do serviço de Qualidade do Serviço foi iniciada.", // cause
	"*Ação: Nenhuma."
      }
    },
    {
      "Wlmg-1001",
      new String[] {
	"Serviço de QoS do sistema {0} instanciado com sucesso", // message
	"*Causa: O serviço de Qualidade do Serviço (QoS) foi iniciado com sucesso para o sistema fornecido.", // cause
	"*Ação: Nenhuma."
      },
    },
    {
      "Wlmg-1002",
      new String[] {
	"Factory de QdS interrompida", // message
	"*Causa: A factory do serviço de Qualidade do Serviço (QoS) foi interrompida.", // cause
	"*Ação: Nenhuma."
      },
    },
    {
      "Wlmg-1003",
      new String[] {
	"Serviço de QoS do sistema {0} interrompido com sucesso.", // message
	"*Causa: O serviço de Qualidade do Serviço (QoS) do sistema especificado foi interrompido.", // cause
	"*Ação: Nenhuma."
      },
    },
    {
      "Wlmg-1004",
      new String[] {
	"Serviço de QoS do sistema {0} destruído com sucesso", // message
	"*Causa: O serviço de Qualidade do Serviço (QoS) do sistema especificado foi destruído.", // cause
	"*Ação: Nenhuma."
      },
    },
    {
      "Wlmg-1005",
      new String[] {
	"Serviço de QoS do sistema {0} ativado com sucesso.", // message
	"*Causa: O serviço de Qualidade do Serviço (QoS) do sistema especificado foi ativado.", // cause
	"*Ação: Nenhuma."
      },
    },
    {
      "Wlmg-1006",
      new String[] {
	"Serviço de QoS do sistema {0} desativado com sucesso.", // message
	"*Causa: O serviço de Qualidade do Serviço (QoS) do sistema especificado foi desativado.", // cause
	"*Ação: Nenhuma."
      },
    },
    {
      "Wlmg-1007",
      new String[] {
	"Operação de implementação solicitada para o ID da Ação [{0}], Ação: {1}", // message
	"*Causa: Uma operação de implementação foi solicitada para o ID da Ação especificado.", // cause
	"*Ação: Nenhuma."
      },
    },
    {
      "Wlmg-1008",
      new String[] {
	"Um novo Conjunto de Políticas foi ativado com a política {0} ativada.", // message
	"*Causa: Um novo Conjunto de Políticas foi submetido e uma política especificada foi ativada.", // cause
	"*Ação: Nenhuma."
      },
    },
    {
      "Wlmg-1009",
      new String[] {
	"A política {0} foi ativada.", // message
	"*Causa: A política especificada foi ativada.", // cause
	"*Ação: Nenhuma."
      },
    },
    {
      "Wlmg-1010",
      new String[] {
	"A origem de dados MPA não está disponível. Nenhuma dica de MPA disponível.", // message
	"*Causa: CHM indisponível.", // cause
	"*Ação: Reinicie o CHM." // action
      },
    },
    {
      "Wlmg-1011",
      new String[] {
	"A origem de dados MPA agora está on-line.", // message
	"*Causa: A origem de dados para os dados de memória foram restaurados.", // cause
	"*Ação: Nenhuma." // action
      },
    },
    {
      "Wlmg-1012",
      new String[] {
	"O serviço do sistema {0} foi desativado em decorrência de uma exceção.", // message
	"*Causa: O serviço foi desativado porque encontrou uma exceção.", // cause
	"*Ação: Consulte o log de rastreamento para obter detalhes, trate a falha e ative novamente."
      },
    },
    {
      "Wlmg-1013",
      new String[] {
	"O Pool do Servidor {0} possui violação: {1}, {2}.", // message
	"*Causa: A violação especificada foi detectada no pool do servidor.", // cause
	"*Ação: Trate a violação reportada na mensagem após a ação especificada."
      },
    },
    {
      "Wlmg-1014",
      new String[] {
	"O Pool do Servidor {0} possui o nível de risco de violação {1}.", // message
	"*Causa: Os servidores no pool especificado estão sob pressão elevada de memória.", // cause
	"*Ação: Verifique a pressão de memória do servidor e trate o uso de memória do(s) referido(s) servidor(s)." // action
      },
    },
    {
      "Wlmg-1015",
      new String[] {
	"O servidor {0} tem o nível de risco de violação {1}. As novas solicitações de conexão não serão mais aceitas.", // message
	"*Causa: O servidor especificado está sob pressão elevada de memória.", // cause
	"*Ação: Reduza o uso de memória no servidor."
      },
    },
    {
      "Wlmg-1016",
      new String[] {
	"A pressão de memória no Pool do Servidor {0} voltou ao normal.", // message
	"*Causa: O uso da memória nos servidores do pool especificado está normal.", // cause
	"*Ação: Nenhuma."
      },
    },
    {
      "Wlmg-1017",
      new String[] {
	"A pressão da memória no servidor {0} voltou ao normal. Foram aceitas novas solicitações de conexão.", // message
	"*Causa: O uso de memória no servidor especificado está normal.", // cause
	"*Ação: Nenhuma."
      },
    },
    {
      "Wlmg-1018",
      new String[] {
	"A seguinte violação no Pool do Servidor {0} foi eliminada: /n {1}.", // message
	"*Causa: A violação especificada foi corrigida no pool de servidores.", // cause
	"*Ação: Nenhuma." // action
      },
    },

    /* end of messages */

    // Standard dummy message
    {
      "99999",
      new String [] {
	"Mensagem fictícia", "Causa", "Ação"
      }
    }
  };

};
