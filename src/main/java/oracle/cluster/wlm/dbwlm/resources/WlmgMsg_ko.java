/*
 * Supplies the Korean text of the dbwlm message catalog as a ListResourceBundle whose class name
 * carries the _ko suffix, which is how ResourceBundle.getBundle picks it for a Korean locale when
 * asked for the WlmgMsg base name in this package. All of its data is the static contents table,
 * and getContents hands that table to ListResourceBundle, which turns it into a key lookup on
 * first use. Each key maps to a three-string array of message, cause and action, and the keys are
 * the same as in the pt_BR bundle, so one key resolves in either language.
 */
package oracle.cluster.wlm.dbwlm.resources;

import java.util.ListResourceBundle;

/**
 * This class contains the message text for the messages issued by the dbwlm API
 * code.
 */
public class WlmgMsg_ko extends ListResourceBundle implements WlmgMsgID {

  /**
   * Returns the shared static table itself, not a copy, and ListResourceBundle reads it to build
   * its lookup. Every value is a String[], so callers must fetch entries with getObject or
   * getStringArray, because getString would throw a ClassCastException.
   */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Rows have the form {key, String[]{message, cause, action}}. Message text holds indexed
   * placeholders such as {0} and {1} that callers fill in, so a translation must keep the same
   * indices as the other locales. Keys must be unique, and no key or value may be null, because
   * ListResourceBundle throws NullPointerException on a null while loading.
   */
  static final private Object[][] contents = {
    {
      "Wlmg-1000",
      new String[] {
	"QoS 팩토리를 시작했습니다.", // message
	"*원인: QoS(서비스 품질) 서비스 팩토리가 시작되었습니다.", // cause
	"*조치: 없음."
      }
    },
    {
      "Wlmg-1001",
      new String[] {
	"{0} 시스템의 QoS 서비스를 성공적으로 인스턴스화했습니다.", // message
	"*원인: 제공된 시스템의 QoS(서비스 품질) 서비스가 성공적으로 시작되었습니다.", // cause
	"*조치: 없음."
      },
    },
    {
      "Wlmg-1002",
      new String[] {
	"QoS 팩토리를 정지했습니다.", // message
	"*원인: QoS(서비스 품질) 서비스 팩토리가 정지되었습니다.", // cause
	"*조치: 없음."
      },
    },
    {
      "Wlmg-1003",
      new String[] {
	"{0} 시스템의 QoS 서비스를 성공적으로 정지했습니다.", // message
	"*원인: 제공된 시스템의 QoS(서비스 품질) 서비스가 정지되었습니다.", // cause
	"*조치: 없음."
      },
    },
    {
      "Wlmg-1004",
      new String[] {
	"{0} 시스템의 QoS 서비스를 성공적으로 삭제했습니다.", // message
	"*원인: 제공된 시스템의 QoS(서비스 품질) 서비스가 삭제되었습니다.", // cause
	"*조치: 없음."
      },
    },
    {
      "Wlmg-1005",
      new String[] {
	"{0} 시스템의 QoS 서비스를 성공적으로 사용으로 설정했습니다.", // message
	"*원인: 제공된 시스템의 QoS(서비스 품질) 서비스가 사용으로 설정되었습니다.", // cause
	"*조치: 없음."
      },
    },
    {
      "Wlmg-1006",
      new String[] {
	"{0} 시스템의 QoS 서비스를 성공적으로 사용 안함으로 설정했습니다.", // message
	"*원인: 제공된 시스템의 QoS(서비스 품질) 서비스가 사용 안함으로 설정되었습니다.", // cause
	"*조치: 없음."
      },
    },
    {
      "Wlmg-1007",
      new String[] {
	"작업 ID [{0}], 작업 {1}에 대한 구현 작업을 요청했습니다.", // message
	"*원인: 제공된 작업 ID에 대한 구현 작업이 요청되었습니다.", // cause
	"*조치: 없음."
      },
    },
    {
      "Wlmg-1008",
      new String[] {
	"새 정책 집합이 활성화된 {0} 정책과 함께 사용으로 설정되었습니다.", // message
	"*원인: 새 정책 집합이 제출되고 지정된 정책이 활성화되었습니다.", // cause
	"*조치: 없음."
      },
    },
    {
      "Wlmg-1009",
      new String[] {
	"{0} 정책이 활성화되었습니다.", // message
	"*원인: 지정된 정책이 활성화되었습니다.", // cause
	"*조치: 없음."
      },
    },
    {
      "Wlmg-1010",
      new String[] {
	"MPA 데이터 소스를 사용할 수 없습니다. 사용 가능한 MPA 권고가 없습니다.", // message
	"*원인: CHM을 사용할 수 없습니다.", // cause
	"*조치: CHM을 재시작하십시오." // action
      },
    },
    {
      "Wlmg-1011",
      new String[] {
	"현재 MPA 데이터 소스가 온라인 상태입니다.", // message
	"*원인: 메모리 데이터에 대한 데이터 소스가 복원되었습니다.", // cause
	"*조치: 없음." // action
      },
    },
    {
      "Wlmg-1012",
      new String[] {
	"예외 사항으로 인해 {0} 시스템에 대한 서비스가 사용 안함으로 설정되었습니다.", // message
	"*원인: 예외 사항이 발생하여 서비스가 사용 안함으로 설정되었습니다.", // cause
	"*조치: 추적 로그에서 자세한 내용을 확인하고 오류를 해결한 후 다시 사용으로 설정하십시오."
      },
    },
    {
      "Wlmg-1013",
      new String[] {
	"서버 풀 {0}에 위반 발생: {1}, {2}.", // message
	"*원인: 서버 풀에서 지정된 위반이 감지되었습니다.", // cause
	"*조치: 지정된 작업에 따라 메시지에 보고된 위반을 해결하십시오."
      },
    },
    {
      "Wlmg-1014",
      new String[] {
	"서버 풀 {0}의 위반 위험 레벨이 {1}입니다.", // message
	"*원인: 지정된 풀에 있는 서버의 메모리 압력이 높습니다.", // cause
	"*조치: 서버 메모리 압력을 확인하고 해당 서버의 메모리 사용량을 줄이십시오." // action
      },
    },
    {
      "Wlmg-1015",
      new String[] {
	"{0} 서버의 위반 위험 레벨이 {1}입니다. 더 이상 새 접속 요청이 승인되지 않습니다.", // message
	"*원인: 지정된 서버의 메모리 압력이 높습니다.", // cause
	"*조치: 서버의 메모리 사용량을 줄이십시오."
      },
    },
    {
      "Wlmg-1016",
      new String[] {
	"서버 풀 {0}의 메모리 압력이 정상으로 돌아왔습니다.", // message
	"*원인: 지정된 풀에 있는 서버의 메모리 사용량이 정상입니다.", // cause
	"*조치: 없음."
      },
    },
    {
      "Wlmg-1017",
      new String[] {
	"{0} 서버의 메모리 압력이 정상으로 돌아왔습니다. 이제 새 접속 요청이 승인됩니다.", // message
	"*원인: 지정된 서버의 메모리 사용량이 정상입니다.", // cause
	"*조치: 없음."
      },
    },
    {
      "Wlmg-1018",
      new String[] {
	"서버 풀 {0}에서 다음 위반이 해결됨: /n {1}.", // message
	"*원인: 서버 풀에서 지정된 위반이 해결되었습니다.", // cause
	"*조치: 없음." // action
      },
    },

    /* end of messages */

    // Standard dummy message
    {
      "99999",
      new String [] {
	"더미 메시지", "원인", "조치"
      }
    }
  };

};
