package oracle.cluster.wlm.dbwlm.persistence;

/**
 * An exception to disambiguate the case of no Wallet Security created for
 * the database from the other types of persistence manager exceptions.
 */
public class DBWLMNoWalletException extends DBWLMPersistenceMgrException {

  /**
   * Constructs a new exception with the specified detail message key, object
   * and exception.
   *
   * @param key The detail message key.
   * @param object The argument for the detail message.
   * @param ex The exception that caused the exception to be thrown.
   */
  public DBWLMNoWalletException(String key, Object object, Exception ex) {
    // Adds no state of its own. Callers tell the no-wallet case apart only by catching this
    // subtype before DBWLMPersistenceMgrException.
    super(key, object, ex);
  }
}
