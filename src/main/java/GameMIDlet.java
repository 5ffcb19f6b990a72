import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game screen, shows it and sets its frame loop going.
 */
public class GameMIDlet extends MIDlet {
   private GameMenuScreen screen;

   protected void startApp() {
      if (this.screen == null) {
         // The display comes first: the screen's full-screen switch already asks for a paint.
         Display.getDisplay(this);
         this.screen = new GameMenuScreen();
         this.screen.start(this);
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      this.screen.running = false;
   }
}
