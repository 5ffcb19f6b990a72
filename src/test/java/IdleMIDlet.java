import javax.microedition.midlet.MIDlet;

/** Test host only: the MIDlet that MicroEmulator's headless device starts, so tests may make screens. */
public class IdleMIDlet extends MIDlet {
   protected void startApp() {
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }
}
