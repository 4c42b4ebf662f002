/*
 * Abstract VideoEvent that holds one StageUpdate. The public constructor ignores its int argument,
 * and toString prints the fixed prefix VideoStageListenerEvent.Update for every subclass.
 */
package app.signal;

public abstract class VideoStageListenerEvent extends VideoEventBase {
    private final StageUpdate update;

    private VideoStageListenerEvent(StageUpdate update) {
        super(0);
        this.update = update;
    }

    public final StageUpdate getUpdate() {
        return this.update;
    }

    @Override
    public final String toString() {
        return "VideoStageListenerEvent.Update(update=" + this.update + ")";
    }

    public VideoStageListenerEvent(StageUpdate update, int marker) {
        this(update);
    }
}
