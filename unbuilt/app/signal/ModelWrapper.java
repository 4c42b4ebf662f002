/*
 * Abstract ModelState that keeps the StateSource given at construction for getSource; the public
 * constructor ignores its int argument.
 */
package app.signal;

public abstract class ModelWrapper extends ModelState {
   private final StateSource source;

   private ModelWrapper(StateSource source) {
      super(0);
      this.source = source;
   }

   public final StateSource getSource() {
      return this.source;
   }

   public ModelWrapper(StateSource source, int marker) {
      this(source);
   }
}
