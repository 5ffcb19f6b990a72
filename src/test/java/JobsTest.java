/*
 * Plays each job of the game through GameMenuScreen: start-up, menu, new game, play, pause, won
 * levels, game over, continue, gallery, sound, help, about and exit. Most tests step frames and
 * press keys through Game. The first starts the real MIDlet, whose frame loop runs on its own
 * thread, and polls it every 20 ms. Key codes -6 and -7 are the soft keys; -2 drops and -3 slides
 * left as the moves show; 50, 53 and 56 are the 2, 5 and 8 keys. Modes are checked by number, 8
 * being the main menu and 13 play.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import org.junit.Test;

/** One test a job, played through the screen as the frame loop runs it. */
public class JobsTest {
   @Test
   public void startGoesFromSplashToMenuStoringDefaults() {
      Game.clearStore(); // also boots the headless device
      // Here the loop runs on its own thread, so the test only samples the mode, every 20 ms for
      // up to 20 seconds.
      GameMIDlet midlet = new GameMIDlet();
      midlet.startApp();
      GameMenuScreen screen = (GameMenuScreen) Game.get(midlet, "screen");
      int[] seen = new int[32];
      for (int i = 0; i < 1000 && screen.mode != 8; ++i) {
         seen[screen.mode]++;
         // Mode 6 is the sound prompt; holding the left soft key answers yes.
         if (screen.mode == 6) {
            screen.keyPressed(-6);
         }
         Game.pause(20);
      }
      screen.keyReleased(-6);
      // destroyApp clears running, so the started loop thread ends.
      midlet.destroyApp(true);
      assertEquals(8, screen.mode);
      // The splash passes through modes 3, 4 and 1 before the prompt.
      assertTrue(seen[3] > 0 && seen[4] > 0 && seen[1] > 0 && seen[6] > 0);
      assertTrue(screen.soundEnabled);
      assertEquals(1, screen.getOption(0));
      // A fresh store gets default tables: 10000 at the top of table 0 and 3000 at the bottom of
      // table 1.
      int[][] scores = (int[][]) Game.get(screen, "scores");
      assertEquals(10000, scores[0][0]);
      assertEquals(3000, scores[1][7]);
   }

   @Test
   public void menuMovesRevealsRowsAndSelects() {
      Game game = new Game().toMenu(false);
      assertFalse(game.screen.soundEnabled);
      // Menu rows are revealed over frames: none at first, six after 30 frames.
      assertEquals(0, Game.num(game.screen, "revealedCount"));
      game.frames(30);
      assertEquals(6, Game.num(game.screen, "revealedCount"));
      // Down, then the 8 key, moves two rows to index 2; the 5 key selects that row, which with
      // nothing unlocked leads to mode 15.
      game.press(-2);
      game.press(56);
      assertEquals(2, Game.num(game.screen, "selectedIndex"));
      game.press(53);
      game.until(15, 10);
   }

   @Test
   public void newGameWarnsOnlyWhenPicturesAreUnlocked() {
      Game game = new Game().toMenu(false);
      // With no picture unlocked, action 0 starts level 1 at once.
      game.choose(0);
      game.until(13, 10);
      assertEquals(1, game.board().getLevel());

      // Once pictures are unlocked, action 0 asks first, in mode 9. The right soft key backs out
      // and keeps option 5 at 2; the left soft key confirms and sets it to 0 before a level-1
      // game.
      game.unlock(2);
      game.choose(0);
      assertEquals(9, game.screen.mode);
      game.press(-7);
      assertEquals(8, game.screen.mode);
      assertEquals(2, game.screen.getOption(5));
      game.choose(0);
      game.press(-6);
      game.until(13, 10);
      assertEquals(0, game.screen.getOption(5));
      assertEquals(1, game.board().getLevel());
   }

   @Test
   public void playSlidesRotatesDropsAndLocks() {
      Game game = new Game().toMenu(false);
      game.choose(0);
      game.until(13, 10);
      MenuPanel board = game.board();
      // After ten frames the first piece is falling; four frames held left move it one column, 16
      // pixels, while it keeps falling.
      game.frames(10);
      int x = Game.num(board, "movX");
      int y = Game.num(board, "brickAY");
      game.screen.keyPressed(-3);
      game.frames(4);
      game.screen.keyReleased(-3);
      assertEquals(x - 16, Game.num(board, "movX"));
      assertTrue(Game.num(board, "brickAY") > y);
      // Up turns the piece once; once the drop locks its four cells, the next piece starts above
      // the board, with brickAY below 0.
      game.press(-1);
      assertEquals(1, Game.num(board, "curRotNum"));
      game.dropUntilLocked();
      assertEquals(4, game.filled());
      assertTrue(Game.num(board, "brickAY") < 0);
   }

   @Test
   public void holdingLeftSoftKeyShowsThePictureAndFreezesTheBoard() {
      Game game = new Game().toMenu(false);
      game.choose(0);
      game.until(13, 10);
      game.frames(5);
      int background = game.screen.backgroundColor & 0xffffff;
      int[] pixel = new int[1];
      // The pixel at (2, 100) is plain background during play.
      game.frame.getRGB(pixel, 0, 1, 2, 100, 1, 1);
      assertEquals(background, pixel[0] & 0xffffff);
      int y = Game.num(game.board(), "brickAY");
      // While the left soft key is held, the piece stops and that pixel shows something other than
      // the background colour.
      game.screen.keyPressed(-6);
      game.frames(5);
      assertEquals(y, Game.num(game.board(), "brickAY"));
      game.frame.getRGB(pixel, 0, 1, 2, 100, 1, 1);
      assertNotEquals(background, pixel[0] & 0xffffff);
   }

   @Test
   public void pauseAsksAndResumesOrQuits() {
      Game game = new Game().toMenu(false);
      game.choose(0);
      game.until(13, 10);
      // The right soft key pauses and freezes the piece, and pressed again resumes it.
      game.press(-7);
      assertTrue((Boolean) Game.get(game.screen, "paused"));
      int y = Game.num(game.board(), "brickAY");
      game.frames(5);
      assertEquals(y, Game.num(game.board(), "brickAY"));
      game.press(-7);
      assertFalse((Boolean) Game.get(game.screen, "paused"));
      // Being hidden and shown again pauses the game by itself; the left soft key then quits to
      // the menu.
      game.screen.hideNotify();
      game.screen.showNotify();
      assertTrue((Boolean) Game.get(game.screen, "paused"));
      game.press(-6);
      assertEquals(8, game.screen.mode);
   }

   /** Fills the bottom row and lowers the curtain to its last step, then lets the piece lock. */
   private static void winLevel(Game game) {
      MenuPanel board = game.board();
      // With the curtain one pixel from its end and the bottom row full, the next lock clears a
      // row and finishes the curtain, which reaches mode 19.
      Game.set(board, "curtainY", Integer.valueOf(Game.num(board, "boardH") - 1));
      game.fillRow(game.cells().length - 1, -1);
      game.dropUntilLocked();
      game.until(19, 100);
   }

   @Test
   public void wonLevelUnlocksShowsThePictureAndGoesOnFaster() {
      Game game = new Game().toMenu(false);
      game.choose(0);
      game.until(13, 10);
      winLevel(game);
      // A dropLimit of 0 means the background covers no rows of the won picture.
      assertEquals(0, game.screen.hud.dropLimit);
      game.until(21, 100);
      assertEquals("", game.screen.centerLabel);
      // In mode 21 the board is empty, and a new Game on the same store already reads one unlocked
      // picture.
      assertEquals(0, game.filled());
      assertEquals(1, new Game(false).screen.getOption(5));
      // Fire goes on to level 2 with picture 1.
      game.press(-5);
      game.until(13, 10);
      assertEquals(2, game.board().getLevel());
      assertEquals(1, Game.num(game.screen, "currentPicture"));
   }

   @Test
   public void lastPictureShowsTheMovingMessageThenRandomPictures() {
      Game game = new Game().toMenu(false);
      // With three pictures unlocked, action 1 continues at the fourth level; winning it sets
      // option 6 to 1 and reaches mode 22.
      game.unlock(3);
      game.choose(1);
      game.until(13, 10);
      winLevel(game);
      game.until(22, 100);
      assertEquals(1, game.screen.getOption(6));
      // The popup's x and y are folded into one number, so any move of the message changes it; it
      // is checked after up to five waits of 21 frames.
      int x = Game.num(game.screen, "popupX") * 1000 + Game.num(game.screen, "popupY");
      boolean moved = false;
      for (int i = 0; i < 5 && !moved; ++i) {
         game.frames(21);
         moved = x != Game.num(game.screen, "popupX") * 1000 + Game.num(game.screen, "popupY");
      }
      assertTrue(moved);
      // Fire returns to the menu, and continuing then starts level 5 with four pictures unlocked.
      game.press(-5);
      game.until(8, 10);
      game.choose(1);
      game.until(13, 10);
      assertEquals(5, game.board().getLevel());
      assertEquals(4, game.screen.getOption(5));
   }

   @Test
   public void pieceLockedInTheTopRowEndsTheGame() {
      Game game = new Game().toMenu(false);
      game.choose(0);
      game.until(13, 10);
      int[][] cells = game.cells();
      // Every row below the top is full except its last column, so no row clears and the piece
      // locks in the top row, ending the game: mode 20, then the menu within 100 frames.
      for (int r = 1; r < cells.length; ++r) {
         game.fillRow(r, cells[r].length - 1);
      }
      game.dropUntilLocked();
      assertTrue(game.board().isOver());
      game.until(20, 20);
      game.until(8, 100);
   }

   @Test
   public void continuePlaysTheNextLockedPictureAfterARestart() {
      Game game = new Game().toMenu(false);
      // Only the saved record is shared, so the second Game checks what a restart reads back: the
      // default name, and continuing at level 2 with picture 1.
      game.screen.setOption(5, 1);
      game.screen.saveOptions();
      Game again = new Game(false).toMenu(false);
      assertEquals("A    ", Game.get(again.screen, "playerName").toString());
      again.choose(1);
      again.until(13, 10);
      assertEquals(2, again.board().getLevel());
      assertEquals(1, Game.num(again.screen, "currentPicture"));
   }

   @Test
   public void galleryBrowsesAndWraps() {
      Game game = new Game().toMenu(false);
      // With two pictures unlocked, action 2 opens the gallery, mode 16. Right goes to picture 1,
      // right again wraps to 0 and left wraps back to 1; the right soft key leaves.
      game.unlock(2);
      game.choose(2);
      assertEquals(16, game.screen.mode);
      game.press(-4);
      game.until(16, 10);
      assertEquals(1, Game.num(game.screen, "currentPicture"));
      game.press(-4);
      game.until(16, 10);
      assertEquals(0, Game.num(game.screen, "currentPicture"));
      game.press(-3);
      game.until(16, 10);
      assertEquals(1, Game.num(game.screen, "currentPicture"));
      game.press(-7);
      game.until(8, 10);
   }

   @Test
   public void soundRowCyclesOffMusicEffects() {
      // After a yes to sound, row 3 reads music; action 4 cycles to effects with soundType 2, then
      // off, then music again.
      Game game = new Game().toMenu(true);
      String[] items = (String[]) Game.get(game.screen, "menuItems");
      assertEquals("Sound Music", items[3]);
      game.choose(4);
      assertEquals("Sound Effects", items[3]);
      assertEquals(2, game.screen.soundType);
      game.choose(4);
      assertEquals("Sound Off", items[3]);
      assertFalse(game.screen.soundEnabled);
      game.choose(4);
      assertEquals("Sound Music", items[3]);
      assertTrue(game.screen.soundEnabled);
      game.choose(4);
      // The select effect must reach its end both times, so a player that has finished once has to
      // play again.
      assertTrue("the select effect plays to its end", selectEffectEnds(game));
      game.choose(6);
      assertTrue("and plays again on the next select", selectEffectEnds(game));
   }

   /** Waits up to three seconds for the select effect's player to report the end of its sound. */
   private static boolean selectEffectEnds(Game game) {
      final Vector events = new Vector();
      Player player = (Player) Game.get(Game.get(game.screen, "selectSound"), "player");
      // A null player means the sound could not be loaded, and the check cannot go on.
      assertNotNull("no Java Sound line: see the README", player);
      // The listener collects every event; END_OF_MEDIA within 150 pauses of 20 ms counts as the
      // end of the sound.
      player.addPlayerListener(new PlayerListener() {
         public void playerUpdate(Player p, String event, Object data) {
            events.addElement(event);
         }
      });
      for (int i = 0; i < 150 && !events.contains(PlayerListener.END_OF_MEDIA); ++i) {
         Game.pause(20);
      }
      return events.contains(PlayerListener.END_OF_MEDIA);
   }

   @Test
   public void helpAndAboutWrapScrollAndGoBack() {
      Game game = new Game().toMenu(false);
      // Action 5 opens the help text in mode 14; it wraps to more than ten lines, each no wider
      // than 176 less 64 plus 6 pixels.
      game.choose(5);
      game.until(14, 10);
      String[] lines = (String[]) Game.get(game.screen, "textLines");
      assertTrue(lines.length > 10);
      for (int i = 0; i < lines.length; ++i) {
         assertTrue(lines[i], game.screen.getStringWidth(lines[i], 0, false) <= 176 - 64 + 6);
      }
      // Down held for three frames scrolls three lines.
      game.screen.keyPressed(-2);
      game.frames(3);
      game.screen.keyReleased(-2);
      assertEquals(3, Game.num(game.screen, "scrollLine"));
      game.press(-7);
      game.until(8, 10);
      // Action 6 opens mode 15, and the right soft key leads back to the menu from both texts.
      game.choose(6);
      game.until(15, 10);
      game.press(-7);
      game.until(8, 10);
   }

   @Test
   public void exitSavesOptionsAndStopsTheLoop() {
      Game game = new Game().toMenu(false);
      // No loop thread was started here, so running is set by hand to show that exit clears it.
      game.screen.running = true;
      game.screen.setOption(5, 3);
      game.choose(7);
      assertFalse(game.screen.running);
      // Exit saved the options, so a new Game on the same store reads the 3 back.
      assertEquals(3, new Game(false).screen.getOption(5));
   }
}
