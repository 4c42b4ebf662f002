/*
 * Immutable PlayerEvent carrying the player height and width at the first frame, with value
 * equality over both.
 */
package app.signal;

public final class PlayerFirstFrame extends PlayerEvent {
    private final int playerHeight;
    private final int playerWidth;

    /**
     * Height comes first and width second; both are ints, so swapped arguments still compile.
     */
    public PlayerFirstFrame(int playerHeight, int playerWidth) {
        super(0);
        this.playerHeight = playerHeight;
        this.playerWidth = playerWidth;
    }

    public final int getPlayerHeight() {
        return this.playerHeight;
    }

    public final int getPlayerWidth() {
        return this.playerWidth;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof would accept subclasses, but the class is final, so only PlayerFirstFrame
        // matches.
        if (!(other instanceof PlayerFirstFrame)) {
            return false;
        }
        PlayerFirstFrame that = (PlayerFirstFrame) other;
        if (this.playerHeight != that.playerHeight) {
            return false;
        }
        return this.playerWidth == that.playerWidth;
    }

    @Override
    public final int hashCode() {
        int hashCode = Integer.hashCode(this.playerHeight);
        // Integer.hashCode returns the value itself, so height 2 and width 3 give 2*31+3 = 65.
        return (hashCode * 31) + Integer.hashCode(this.playerWidth);
    }

    @Override
    public final String toString() {
        return "PlayerFirstFrame(playerHeight=" + this.playerHeight + ", playerWidth=" + this.playerWidth + ")";
    }
}
