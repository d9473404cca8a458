/*
 * Registration side of an event source, which subscribers call to join or leave.
 */
package oracle.wlm.event;

/**
 * A source of events that subscribers register with.
 */
public interface WLMEventRegistrator<E>
{
  void register(WLMEventSubscriber<E> subscriber);

  void deregister(WLMEventSubscriber<E> subscriber);
}
