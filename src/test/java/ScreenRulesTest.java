/*
 * Tests for the menu screen: how the row window follows the selection, how text is measured,
 * clipped and wrapped with the small-font width table, and whether the string table fills every
 * id. Each test gets a new screen from a fresh Game through toMenu(false), and reads its named
 * fields through Game.num and Game.get.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Menu scrolling, text measuring and wrapping, the font and string table, kept options. */
public class ScreenRulesTest {
   /**
    * Builds a menu of the given number of rows labelled "Row 0" upward, in a window of the given
    * height, with every other setupMenu argument fixed.
    */
   private static GameMenuScreen menuOf(int rows, int height) {
      GameMenuScreen screen = new Game().toMenu(false).screen;
      String[] items = new String[rows];
      for (int i = 0; i < rows; ++i) {
         items[i] = "Row " + i;
      }
      screen.setupMenu(20, 20, 130, height, items, 1, 0, 0, 4, 1, 0, 0, null, null, true);
      return screen;
   }

   @Test
   public void menuWindowFollowsTheSelectionAndStopsAtTheEnds() {
      // The height works out to 68, and the assertion expects three visible rows.
      GameMenuScreen screen = menuOf(7, 2 * 13 + 3 * 14);
      assertEquals(3, Game.num(screen, "visibleCount"));
      // Four presses move the selection from 0 to 4, and the window becomes rows 2 to 4, so the
      // selection sits on the last visible row.
      for (int i = 0; i < 4; ++i) {
         screen.downPressed = true;
         screen.updateScroll();
      }
      assertEquals(4, Game.num(screen, "selectedIndex"));
      assertEquals(2, Game.num(screen, "firstVisible"));
      // Five presses stop at the last row, 6, and the window becomes rows 4 to 6.
      for (int i = 0; i < 5; ++i) {
         screen.key8Pressed = true;
         screen.updateScroll();
      }
      assertEquals(6, Game.num(screen, "selectedIndex"));
      assertEquals(4, Game.num(screen, "firstVisible"));
      // Three presses go from 6 to 3, and the window moves up so that 3 becomes its first row.
      for (int i = 0; i < 3; ++i) {
         screen.upPressed = true;
         screen.updateScroll();
      }
      assertEquals(3, Game.num(screen, "selectedIndex"));
      assertEquals(3, Game.num(screen, "firstVisible"));
      for (int i = 0; i < 9; ++i) {
         screen.key2Pressed = true;
         screen.updateScroll();
      }
      assertEquals(0, Game.num(screen, "selectedIndex"));
      assertEquals(0, Game.num(screen, "firstVisible"));
   }

   @Test
   public void menuShowsAllRowsWhenOnlyOneWouldBeHidden() {
      // Four rows at the same height are expected to show all four rather than three.
      assertEquals(4, Game.num(menuOf(4, 2 * 13 + 3 * 14), "visibleCount"));
   }

   @Test
   public void textIsMeasuredClippedAndWrapped() {
      GameMenuScreen screen = new Game().toMenu(false).screen;
      byte[] small = (byte[]) Game.get(screen, "fontSWidths");
      assertEquals(small['A'] + small['B'] + 1, screen.getStringWidth("AB", 1, false));
      assertEquals(3, small[' ']);
      assertEquals(0, small[200]);
      String clipped = screen.clipText("ABCDEFGH", 0, 0, 16, small['A'] + small['B'] + small['C']);
      assertEquals("ABC", clipped);
      // A negative x offset equal to the widths of A and B is expected to drop those two letters.
      assertEquals("CDEFGH", screen.clipText("ABCDEFGH", -(small['A'] + small['B']), 0, 16, 200));

      // The Java literal holds a backslash and N, which is expected to force a line break.
      String[] lines = screen.wrapString("one two three four\\Nfive", 60, 16, 0, 0);
      assertArrayEquals(new String[] {"one two", "three four", "five"}, lines);
      // A word wider than 30 stays whole on its own line.
      String[] long_ = screen.wrapString("a verylongwordthatcannotbreak b", 30, 16, 0, 0);
      assertEquals("verylongwordthatcannotbreak", long_[1]);
   }

   @Test
   public void stringTableLoadsEveryIdAndFillsInTheVersion() {
      GameMenuScreen screen = new Game().toMenu(false).screen;
      int[] ids = {0, 1, 2, 4, 5, 6, 10, 11, 15, 16, 17, 18, 22, 23, 24, 25, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 120, 130, 140, 150, 200, 201, 202, 203};
      for (int i = 0; i < ids.length; ++i) {
         assertTrue("id " + ids[i], screen.getString(ids[i]).length() > 0);
      }
      assertTrue(screen.getString(203).endsWith("version 1.0.0"));
      // The text for id 130, wrapped at width 170, is expected to carry the version on its second
      // line.
      String[] about = screen.wrapString(screen.getString(130), 170, 16, 0, 0);
      assertEquals("Version 1.0.0", about[1]);
   }
}
