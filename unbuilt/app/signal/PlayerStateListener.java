/*
 * Maps ExoPlayer playback-state changes onto the owning PlayerController: idle and ended both
 * notify stopped, while buffering and ready each notify their own handler.
 */
package app.signal;

import com.google.android.exoplayer2.Player;

public final class PlayerStateListener implements Player.Listener {
   final PlayerController owner;

   @Override
   public final void onPlaybackStateChanged(int state) {
      if(state != Player.STATE_IDLE) {
         if(state != Player.STATE_BUFFERING) {
            if(state != Player.STATE_READY) {
               if(state != Player.STATE_ENDED) {
                  // Any other state value is ignored, and nothing is notified.
                  return;
               }

               PlayerController.notifyStopped(this.owner);
            } else {
               PlayerController.notifyReady(this.owner);
            }
         } else {
            PlayerController.notifyBuffering(this.owner);
         }
      } else {
         PlayerController.notifyStopped(this.owner);
      }

   }

   PlayerStateListener(PlayerController owner) {
      this.owner = owner;
   }
}
