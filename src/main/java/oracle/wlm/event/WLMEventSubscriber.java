/*
 * Per-consumer mailbox: register adds it to its source, and the publisher or the owner puts events
 * in. The owner's thread then blocks in getAllQueuedEvents to take them in batches.
 */
package oracle.wlm.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.cluster.wlm.container.log.WLMLogger;

/**
 * Receives the events of one source in a queue that its owner drains.
 */
public class WLMEventSubscriber<E>
{
  /**
   * UNSYNCHRONIZED: the publisher does not wait for the subscriber.
   */
  public static enum WLMEventSubType
  {
    UNSYNCHRONIZED
  }

  /**
   * Unbounded, so putLocalEvent never blocks the publisher; null events are rejected by the queue.
   */
  private final LinkedBlockingQueue<E> m_Queue = new LinkedBlockingQueue<E>();
  private final WLMEventRegistrator<E> m_Source;
  private final WLMLogger m_logger;

  public WLMEventSubscriber(WLMEventSubType type, WLMEventRegistrator<E> source, WLMLogger logger)
  {
    m_Source = source;
    m_logger = logger;
  }

  public void register()
  {
    m_Source.register(this);
  }

  public void deregister()
  {
    m_Source.deregister(this);
  }

  /**
   * Queues an event, from the source or from the owner itself.
   */
  public void putLocalEvent(E event)
  {
    m_Queue.add(event);
  }

  /**
   * Waits until at least one event is queued, then returns all queued events in order.
   */
  public List<E> getAllQueuedEvents() throws InterruptedException
  {
    List<E> events = new ArrayList<E>();
    // take blocks for the first event, and drainTo then moves whatever else is queued without
    // waiting, so the list is never empty and keeps arrival order.
    events.add(m_Queue.take());
    m_Queue.drainTo(events);
    m_logger.log(WLMLogger.WLMLogLevel.FINEST, "Dequeued " + events.size() + " events");
    return events;
  }
}
