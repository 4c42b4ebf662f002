/*
 * Abstract EventBase subclass whose public constructor ignores its int argument.
 */
package app.signal;

public abstract class EventState extends EventBase {
    private EventState() {
        super(0);
    }

    public EventState(int marker) {
        this();
    }
}
