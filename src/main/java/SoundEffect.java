import javax.microedition.media.Player;

/**
 * One sound effect, played once from the start.
 */
public class SoundEffect extends MenuButton {
   public SoundEffect(Player player, String file, String type) {
      super(player, file, type);
   }

   public void play() {
      this.play(1);
   }
}
