/*
 * An immutable event of one of two kinds, ACTION or STOP, read with getEventType; toString shows
 * e.g. "AutoActionEvent<STOP>".
 */
package oracle.cluster.wlm.dbwlm.rulesengine;

/**
 * Sent by the rules engine when a new analysis and status are published (ACTION), or by
 * AutoActions to itself to end its task (STOP).
 */
public class AutoActionEvent {

    public enum EventType {
        ACTION, STOP
    }

    private final EventType m_EventType;

    public AutoActionEvent(EventType eventType) {
        // A null type is stored as given and prints as "AutoActionEvent<null>".
        m_EventType = eventType;
    }

    public EventType getEventType() {
        return m_EventType;
    }

    @Override
    public String toString() {
        return "AutoActionEvent<" + m_EventType + ">";
    }
}
