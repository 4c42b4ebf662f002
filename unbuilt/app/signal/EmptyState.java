/*
 * Singleton PlayerEvent with no data; without an equals override, comparison is by identity.
 */
package app.signal;

public final class EmptyState extends PlayerEvent {
    public static final EmptyState INSTANCE = new EmptyState();

    private EmptyState() {
        super(0);
    }
}
