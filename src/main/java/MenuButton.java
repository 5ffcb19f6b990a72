import javax.microedition.media.Player;

/**
 * One music track; with no player, as when the sound failed to load, it stays silent.
 */
public class MenuButton {
   private Player player;
   private String file;
   private String type;

   public MenuButton(Player player, String file, String type) {
      this.player = player;
      this.file = file;
      this.type = type;
   }

   /**
    * Plays from the start; -1 loops for ever.
    */
   public void play(int loops) {
      if (this.player != null) {
         try {
            // MicroEmulator closes a player at its end, and its WAV players always answer CLOSED:
            // such a player is closed for good, which also stops it, and loaded again.
            if (this.player.getState() == Player.CLOSED) {
               this.player.close();
               this.player = SceneCanvas.loadPlayer(this.file, this.type);
            }

            this.player.stop();
            this.player.setMediaTime(0L);
            this.player.setLoopCount(loops);
            this.player.start();
         } catch (Exception e) {
         }
      }
   }

   public void kill() {
      if (this.player != null) {
         try {
            this.player.stop();
         } catch (Exception e) {
         }
      }
   }
}
