import javax.microedition.media.Player;

/**
 * One music track; with no player, as when the sound failed to load, it stays silent.
 */
public class MenuButton {
   private Player player;

   public MenuButton(Player player) {
      this.player = player;
   }

   /**
    * Plays from the start; -1 loops for ever.
    */
   public void play(int loops) {
      if (this.player != null) {
         try {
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
