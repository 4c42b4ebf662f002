/*
 * Singleton EventState whose only instance is the shared INSTANCE field.
 */
package app.signal;

public final class NullDataState extends EventState {
   public static final NullDataState INSTANCE = new NullDataState();

   private NullDataState() {
      super(0);
   }
}
