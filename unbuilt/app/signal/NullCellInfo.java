/*
 * Singleton EventState; the private constructor leaves INSTANCE as the only instance.
 */
package app.signal;

public final class NullCellInfo extends EventState {
   public static final NullCellInfo INSTANCE = new NullCellInfo();

   private NullCellInfo() {
      super(0);
   }
}
