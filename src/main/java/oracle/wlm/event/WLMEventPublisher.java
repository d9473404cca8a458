/*
 * Fan-out for one event type: publish copies each event into the queue of every registered
 * subscriber, whose owner later drains it.
 */
package oracle.wlm.event;

import java.util.concurrent.CopyOnWriteArraySet;

import oracle.cluster.wlm.container.log.WLMLogger;

/**
 * Hands each published event to the queue of every registered subscriber.
 */
public class WLMEventPublisher<E> implements WLMEventRegistrator<E>
{
  /**
   * Copy-on-write, so publish iterates a snapshot: registering or deregistering meanwhile neither
   * fails nor changes who gets that event. Delivery follows registration order.
   */
  private final CopyOnWriteArraySet<WLMEventSubscriber<E>> m_Subscribers =
    new CopyOnWriteArraySet<WLMEventSubscriber<E>>();
  private final WLMLogger m_logger;

  public WLMEventPublisher(WLMLogger logger)
  {
    m_logger = logger;
  }

  public void register(WLMEventSubscriber<E> subscriber)
  {
    m_Subscribers.add(subscriber);
  }

  public void deregister(WLMEventSubscriber<E> subscriber)
  {
    m_Subscribers.remove(subscriber);
  }

  public void publish(E event) throws InterruptedException
  {
    m_logger.log(WLMLogger.WLMLogLevel.FINEST, "Publishing event " + event + " to "
                 + m_Subscribers.size() + " subscribers");
    for (WLMEventSubscriber<E> subscriber : m_Subscribers)
    {
      subscriber.putLocalEvent(event);
    }
  }
}
