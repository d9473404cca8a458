/*
 * Stand-in for the application server's JMX state: oracle.j2ee.admin.jmx.JMXStateFactory. The
 * state of a call carries the caller's locale, here the default locale.
 */
package oracle.j2ee.admin.jmx;

import java.util.Locale;

public class JMXStateFactory
{
  public static JMXState getJMXState()
  {
    return new JMXState();
  }

  public static class JMXState
  {
    public Locale getLocale()
    {
      return Locale.getDefault();
    }
  }
}
