package app.signal;

import com.google.android.exoplayer2.Player;

public final class PlayerStateListener implements Player.Listener {
   final PlayerController owner;

   @Override
   public final void onPlaybackStateChanged(int state) {
      if(state != 1) {
         if(state != 2) {
            if(state != 3) {
               if(state != 4) {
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
