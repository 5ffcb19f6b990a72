/*
 * Checks the board's rules of play by driving a started game frame by frame through Game, reading
 * and setting the board's private fields by reflection. Each test begins with Game.playing, which
 * gives a fresh store and a level-1 game in play. It then spawns pieces, holds keys for a count of
 * frames, or fills rows and columns straight into the cell array. Positions are in pixels, so a
 * step of one column is 16 and the last column starts at 112.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The board's rules that play rests on. Board: 8 columns of 16 pixels, 12 rows. */
public class BoardRulesTest {
   /**
    * Looks the field up through the superclass chain, so tests can read private board fields by
    * name.
    */
   private static int num(Game game, String name) {
      return Game.num(game.board(), name);
   }

   @Test
   public void slidesStopAtWallsAndFilledColumns() {
      Game game = Game.playing();
      game.spawn(1);
      // Held left for 40 frames, the piece reaches the wall and movX stops at 0 instead of going
      // negative.
      game.hold(-3, 40);
      assertEquals(0, num(game, "movX"));
      // Held right, it stops at 96, one column short of the last column's 112.
      game.hold(-4, 60);
      assertEquals(96, num(game, "movX"));
      // Column 2 covers pixels 32 to 47, so a slide left from 96 now stops at 48, just to its
      // right.
      game.fillColumn(2);
      game.hold(-3, 60);
      assertEquals(48, num(game, "movX"));
      // A newly spawned piece is blocked by the same column.
      game.spawn(1);
      game.hold(-3, 60);
      assertEquals(48, num(game, "movX"));

      // Here column 2 is filled after the piece already sits at the wall, so the move right is
      // refused and movX stays 0.
      Game wall = Game.playing();
      wall.spawn(1);
      wall.hold(-3, 40);
      wall.fillColumn(2);
      wall.hold(-4, 40);
      assertEquals(0, Game.num(wall.board(), "movX"));
   }

   @Test
   public void rotationKicksOffWallsAndIsUndoneWhenBlocked() {
      Game game = Game.playing();
      game.spawn(0);
      // At the right wall the turned piece would stick out, so it is kicked back: its cells run
      // from 64 to 112, four columns ending at the wall.
      game.hold(-4, 60);
      assertEquals(112, num(game, "movX"));
      game.press(-1);
      assertEquals(64, num(game, "brickAX"));
      assertEquals(112, num(game, "brickDX"));
      // Key code 53, the 5 key, also rotates; at the left wall the kick keeps the cells between 0
      // and 48.
      game.spawn(0);
      game.hold(-3, 60);
      game.press(53);
      assertEquals(0, num(game, "brickAX"));
      assertEquals(48, num(game, "brickDX"));
      game.spawn(0);
      // With column 2 filled, the turn attempted by key code 50, the 2 key, is blocked and undone:
      // curRotNum stays 0 and brickA and brickD share one column.
      game.fillColumn(2);
      game.press(50);
      assertEquals(0, num(game, "curRotNum"));
      assertEquals(num(game, "brickAX"), num(game, "brickDX"));
   }

   @Test
   public void restingPieceLocksOnTheTenthFrame() {
      Game game = Game.playing();
      game.spawn(1);
      // Down stays held until lockDelay starts counting, at most 300 frames, which means the piece
      // rests on the floor.
      game.screen.keyPressed(-2);
      for (int i = 0; i < 300 && num(game, "lockDelay") == 0; ++i) {
         game.frame();
      }
      game.screen.keyReleased(-2);
      // After release, eight frames leave the board empty, and two more lock the four cells, on
      // the tenth frame.
      game.frames(8);
      assertEquals(0, game.filled());
      game.frames(2);
      assertEquals(4, game.filled());
      assertTrue(game.cells()[11][3] != -1 && game.cells()[10][4] != -1);
   }

   /** Rows full but for the last column, and an upright bar dropped into that gap. */
   private static Game barIntoGap(int... rows) {
      // Each row is filled except column 7, and an upright type 0 held right to 112 drops into
      // that gap; 60 frames let the clearing finish.
      Game game = Game.playing();
      for (int i = 0; i < rows.length; ++i) {
         game.fillRow(rows[i], 7);
      }
      game.spawn(0);
      game.hold(-4, 60);
      game.dropUntilLocked();
      game.frames(60);
      return game;
   }

   @Test
   public void clearedRowsScoreAndLowerTheCurtain() {
      // One cleared row scores 10 and leaves the bar's other 3 cells. The curtain drops a tenth of
      // boardH, so the background starts that far down and covers 220 less that on the 176 by 220
      // screen.
      Game game = barIntoGap(11);
      assertEquals(10, game.board().getScore());
      assertEquals(3, game.filled());
      int step = num(game, "boardH") / 10;
      assertEquals(step, game.screen.hud.dropOffset);
      assertEquals(220 - step, game.screen.hud.dropLimit);

      // Two rows cleared together score 40 rather than twice 10, leave 2 cells and lower the
      // curtain two steps.
      Game two = barIntoGap(10, 11);
      assertEquals(40, two.board().getScore());
      assertEquals(2, two.filled());
      assertEquals(2 * step, two.board().getDropOffset());
   }

   @Test
   public void countdownCostsTenPointsNeverBelowZero() {
      Game game = Game.playing();
      // 25 frames are one second at the loop's rate, and the countdown goes from 59 to 58.
      game.frames(25);
      assertEquals(58, num(game, "countdown"));
      // From 1, the next tick wraps the countdown to 59 and costs 10 points, but a score of 5
      // stops at 0 and a message is shown.
      Game.set(game.board(), "countdown", Integer.valueOf(1));
      game.board().score = 5;
      game.frames(25);
      assertEquals(59, num(game, "countdown"));
      assertEquals(0, game.board().getScore());
      assertTrue(num(game, "showMsgIncTr") > 0);
   }

   @Test
   public void bonusesActWhenAPieceTouchesThem() {
      Game game = Game.playing();
      MenuPanel board = game.board();
      // Each bonus type is put 4 pixels under brickA, so the falling piece touches it on the next
      // frame; touching removes it and shows a message.
      game.frames(100);
      int[] before = new int[4];
      for (int type = 0; type < 4; ++type) {
         Game.set(board, "countdown", Integer.valueOf(30));
         before[type] = board.getScore();
         Game.set(board, "bonusType", Integer.valueOf(type));
         Game.set(board, "bonusX", Integer.valueOf(num(game, "brickAX")));
         Game.set(board, "bonusY", Integer.valueOf(num(game, "brickAY") + 4));
         Game.set(board, "bonusState", Integer.valueOf(0));
         game.frame();
         assertEquals(num(game, "bonusStateCount"), num(game, "bonusState"));
         assertTrue(num(game, "showMsgBonus") > 0);
         // Types 0 and 1 set bonusSpeed to -1 and 1.
         if (type < 2) {
            assertEquals(type == 0 ? -1 : 1, num(game, "bonusSpeed"));
         }
      }
      // before[3] is read after type 2 acted, so type 2 added 100 points.
      assertEquals(before[2] + 100, before[3]);
      // The countdown was set to 30 before each type, so type 3, the last, put it back to 59.
      assertEquals(59, num(game, "countdown"));
      game.frames(100);
      assertEquals(0, num(game, "bonusSpeed"));
   }

   @Test
   public void unTouchedBonusGoesAfterSixTicks() {
      // A bonus at x 0 and y 160 stays out of the piece's way and ages one step per 25-frame tick.
      Game game = Game.playing();
      MenuPanel board = game.board();
      Game.set(board, "bonusX", Integer.valueOf(0));
      Game.set(board, "bonusY", Integer.valueOf(160));
      Game.set(board, "bonusState", Integer.valueOf(0));
      Game.set(board, "bonusAge", Integer.valueOf(0));
      game.frames(5 * 25);
      // It is still there after five ticks and gone after the sixth.
      assertTrue(num(game, "bonusState") < num(game, "bonusStateCount"));
      game.frames(25);
      assertEquals(num(game, "bonusStateCount"), num(game, "bonusState"));
   }

   @Test
   public void eachLevelHasItsFallSpeed() {
      Game game = Game.playing();
      MenuPanel board = game.board();
      // init reads the level field, so setting it and calling init checks each level's speed and
      // curRowPer against these tables.
      int[] speed = {2, 3, 2, 3, 4, 4, 3, 5, 4, 4};
      int[] every = {2, 3, 1, 2, 3, 2, 1, 2, 1, 1};
      for (int level = 1; level <= 10; ++level) {
         Game.set(board, "level", Integer.valueOf(level));
         board.init();
         assertEquals("level " + level, speed[level - 1], num(game, "speed"));
         assertEquals("level " + level, every[level - 1], num(game, "curRowPer"));
      }
   }
}
