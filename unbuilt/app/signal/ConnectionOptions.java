/*
 * A Flag created with the value true; it adds no behaviour of its own.
 */
package app.signal;

public final class ConnectionOptions extends com.dranenor.framework.Flag {
   public ConnectionOptions() {
      super(true);
   }
}
