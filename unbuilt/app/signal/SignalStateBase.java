/*
 * Abstract base with no state; its public constructor ignores the int argument.
 */
package app.signal;

public abstract class SignalStateBase {
   private SignalStateBase() {
   }

   public SignalStateBase(int marker) {
      this();
   }
}
