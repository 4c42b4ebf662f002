package app.signal;

public final class PlaceholderValue extends EventState {
    /**
     * The private constructor makes INSTANCE the only instance; the 0 is ignored.
     */
    public static final PlaceholderValue INSTANCE = new PlaceholderValue();

    private PlaceholderValue() {
        super(0);
    }
}
