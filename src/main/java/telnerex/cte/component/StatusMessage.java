/*
 * Offers static calls to set or reset a status message; every body is empty, so calling them has
 * no effect.
 */
package telnerex.cte.component;

/**
 *  status message
 */
public class StatusMessage {

  public static void setRequestStatusMessage() {
  }

  public static void resetStatusMessage() {
  }

  public static void setStatusMessage(String label)
  {
  }

}
