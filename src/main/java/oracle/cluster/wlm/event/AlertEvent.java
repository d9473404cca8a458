/*
 * A serializable event made only of its text, which toString returns; the package-private
 * constructor leaves building to code in its package.
 */
package oracle.cluster.wlm.event;

import java.io.Serializable;

/**
 * An event for the operators: a change of the service state, of a server pool's compliance, or
 * of a server's memory risk. EventHelper builds and posts them.
 */
public class AlertEvent implements Serializable
{
  private final String m_Text;

  AlertEvent(String text)
  {
    m_Text = text;
  }

  public String toString()
  {
    return m_Text;
  }
}
