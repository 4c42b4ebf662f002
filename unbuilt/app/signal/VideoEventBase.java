/*
 * Abstract VideoEvent base whose public constructor ignores its int argument.
 */
package app.signal;

public abstract class VideoEventBase implements VideoEvent {
    private VideoEventBase() {
    }

    public VideoEventBase(int marker) {
        this();
    }
}
