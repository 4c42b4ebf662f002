/*
 * Singleton EventState; callers use INSTANCE, since construction is private.
 */
package app.signal;

public final class NullSignal extends EventState {
   public static final NullSignal INSTANCE = new NullSignal();

   private NullSignal() {
      super(0);
   }
}
