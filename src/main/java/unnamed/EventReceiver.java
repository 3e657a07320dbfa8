package unnamed;

/**
 * A window or module driven by messages.
 */
public interface EventReceiver {
  Object setInput(Object o);
}
