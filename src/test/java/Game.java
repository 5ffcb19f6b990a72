import java.lang.reflect.Field;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: a GameMenuScreen on MicroEmulator's headless device, driven frame by frame as the
 * frame loop drives it, with a fresh record store.
 */
public class Game {
   static {
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "IdleMIDlet"});
      for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; ++i) {
         pause(20);
      }
   }

   public final GameMenuScreen screen;
   public final Image frame = Image.createImage(176, 220);
   private final Graphics g = frame.getGraphics();

   public Game() {
      this(true);
   }

   public Game(boolean freshStore) {
      if (freshStore) {
         clearStore();
      }
      screen = new GameMenuScreen();
      screen.version = "1.0.0";
      screen.initGame();
   }

   public static void clearStore() {
      try {
         RecordStore.deleteRecordStore(SceneCanvas.STORE);
      } catch (Exception e) {
      }
   }

   public static void pause(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
      }
   }

   /** One pass of the frame loop. */
   public void frame() {
      screen.updateScreen();
      if (screen.sleep) {
         screen.paintScreen(g);
      }
   }

   public void frames(int n) {
      for (int i = 0; i < n; ++i) {
         frame();
      }
   }

   /** Runs frames until the screen is in the mode; fails after max frames. */
   public void until(int mode, int max) {
      for (int i = 0; i < max && screen.mode != mode; ++i) {
         frame();
      }
      if (screen.mode != mode) {
         throw new AssertionError("mode " + screen.mode + ", wanted " + mode);
      }
   }

   /** A key held for one frame, then let go. */
   public void press(int keyCode) {
      screen.keyPressed(keyCode);
      frame();
      screen.keyReleased(keyCode);
   }

   /** From the splash to the main menu, answering the sound prompt. */
   public Game toMenu(boolean sound) {
      until(3, 1);
      press(-5);
      until(4, 2);
      press(-5);
      until(6, 400);
      press(sound ? -6 : -7);
      until(8, 20);
      return this;
   }

   /** As if n pictures had been won: stored, counted, and the menu laid out again. */
   public void unlock(int n) {
      screen.setOption(5, n);
      set(screen, "unlockedPictures", Integer.valueOf(n));
      screen.setMode(8);
   }

   /** Selects the menu row that runs the action. */
   public void choose(int action) {
      int[] actions = (int[]) get(screen, "menuActions");
      for (int i = 0; i < actions.length; ++i) {
         if (actions[i] == action) {
            set(screen, "selectedIndex", Integer.valueOf(i));
         }
      }
      press(-5);
   }

   public MenuPanel board() {
      return (MenuPanel) get(screen, "board");
   }

   /** The board's cells, row by row; -1 is empty. */
   public int[][] cells() {
      return (int[][]) get(board(), "board");
   }

   public int filled() {
      int n = 0;
      int[][] cells = cells();
      for (int r = 0; r < cells.length; ++r) {
         for (int c = 0; c < cells[r].length; ++c) {
            n += cells[r][c] == -1 ? 0 : 1;
         }
      }
      return n;
   }

   /** Fills the row, leaving the given column empty (-1 for none). */
   public void fillRow(int row, int gap) {
      int[] cells = cells()[row];
      for (int c = 0; c < cells.length; ++c) {
         cells[c] = c == gap ? -1 : 0;
      }
   }

   /** Fills the column in every row. */
   public void fillColumn(int column) {
      int[][] cells = cells();
      for (int r = 0; r < cells.length; ++r) {
         cells[r][column] = 0;
      }
   }

   /** Holds the down key until the board has another state or a row starts clearing. */
   public void dropUntilLocked() {
      int before = filled();
      screen.keyPressed(-2);
      for (int i = 0; i < 400 && filled() == before && board().getState() == 0 && screen.mode == 13; ++i) {
         frame();
      }
      screen.keyReleased(-2);
   }

   /** Holds the key for n frames, then lets it go. */
   public void hold(int keyCode, int n) {
      screen.keyPressed(keyCode);
      frames(n);
      screen.keyReleased(keyCode);
   }

   /** A new game at level 1, in play. */
   public static Game playing() {
      Game game = new Game().toMenu(false);
      game.choose(0);
      game.until(13, 10);
      return game;
   }

   /** Puts a new piece of the type at the top of the board. */
   public void spawn(int type) {
      try {
         java.lang.reflect.Method m = MenuPanel.class.getDeclaredMethod("createBrick", int.class, int.class, boolean.class);
         m.setAccessible(true);
         m.invoke(board(), Integer.valueOf(type), Integer.valueOf(0), Boolean.TRUE);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public static Object get(Object o, String name) {
      try {
         Field f = field(o.getClass(), name);
         return f.get(o);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public static int num(Object o, String name) {
      return ((Number) get(o, name)).intValue();
   }

   public static void set(Object o, String name, Object value) {
      try {
         field(o.getClass(), name).set(o, value);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   private static Field field(Class c, String name) throws NoSuchFieldException {
      for (; c != null; c = c.getSuperclass()) {
         try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
         } catch (NoSuchFieldException e) {
         }
      }
      throw new NoSuchFieldException(name);
   }
}
