/*
 * Abstract VideoEvent base whose public constructor ignores its int argument.
 */
package app.signal;

public abstract class EventBase implements VideoEvent {
    private EventBase() {
    }

    public EventBase(int marker) {
        this();
    }
}
