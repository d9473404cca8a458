/*
 * Unit tests of message keys and events: keys expand to messages with their arguments filled in,
 * in English and in a requested locale. A publisher's events reach a registered subscriber in
 * order but stop after it deregisters.
 */
package oracle.cluster.wlm.container.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbwlm.mbeanimpl.DBWLMExceptionMsgLocalization;
import oracle.wlm.event.WLMEventPublisher;
import oracle.wlm.event.WLMEventSubscriber;

import org.junit.Test;

public class WLMExceptionTest
{
  @Test
  public void keysFormatTheirArgumentsInEnglishAndInTheCallersLocale()
  {
    // The default locale is global; it is fixed to English so the expected text does not depend on
    // the machine, and restored in finally so other tests are unaffected.
    Locale saved = Locale.getDefault();
    Locale.setDefault(Locale.ENGLISH);
    try
    {
      // The arguments go in as an array here and as a lone value below; both fill the placeholders
      // in order.
      WLMException wlmf = new WLMClientErrorException("Wlmf-3008", new Object[] {"systemID", "c9"});
      assertEquals("Wlmf-3008: Invalid argument. Argument systemID was supplied with the value c9.",
                   wlmf.getMessage());
      WLMException wlmd = new WLMException("Wlmd-2011", "c9");
      assertEquals("Wlmd-2011: The service for system c9 cannot be discarded because it is still enabled.",
                   wlmd.getMessage());

      // Rendered in German whatever the default locale is; only the start is compared, with the
      // umlaut written as a Unicode escape.
      String german = DBWLMExceptionMsgLocalization.getLocalizedExceptionMessage(wlmf, Locale.GERMAN);
      assertTrue(german, german.startsWith("Wlmf-3008: Ung\u00fcltiges Argument. Argument systemID wurde mit Wert c9"));
    }
    finally
    {
      Locale.setDefault(saved);
    }
  }

  @Test
  public void aPublishedEventReachesASubscriber() throws Exception
  {
    WLMLogger logger = WLMLogger.getWLMLogger("test.events");
    WLMEventPublisher<String> publisher = new WLMEventPublisher<String>(logger);
    WLMEventSubscriber<String> subscriber = new WLMEventSubscriber<String>(
        WLMEventSubscriber.WLMEventSubType.UNSYNCHRONIZED, publisher, logger);
    subscriber.register();
    publisher.publish("first");
    publisher.publish("second");
    // Drains the queue: both events, in publish order.
    List<String> events = subscriber.getAllQueuedEvents();
    assertEquals(Arrays.asList("first", "second"), events);

    subscriber.deregister();
    // Published after deregistration, so it must not be queued, while putLocalEvent still queues
    // directly on the subscriber.
    publisher.publish("unseen");
    subscriber.putLocalEvent("stop");
    assertEquals(Arrays.asList("stop"), subscriber.getAllQueuedEvents());
  }
}
