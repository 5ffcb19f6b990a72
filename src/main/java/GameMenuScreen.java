/*
 * Runs the screens of a board game on a Java ME canvas, where a win unlocks the next picture for a
 * gallery. updateScreen advances the current mode once per frame from the inherited key flags,
 * paintScreen draws that same mode, and setMode frees the previous mode's images and prepares the
 * next mode's data. The inherited mode field links the three methods. Setting showLoadingScreen
 * before setMode routes the switch through mode 7, which calls setMode again with the saved target
 * a few frames later. All text comes from a string table with one-byte ids and from two bitmap
 * fonts, which load at startup steps 1 and 2 of mode 1. The menu, scrolling and word-wrapping
 * helpers measure text with the same width tables that drawText uses to draw it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends SceneCanvas and uses its key flags (upPressed, firePressed, leftSoftKey and the rest),
 * its mode, sleep, version and screen-size fields, and helpers such as loadImage, openData,
 * getOption, setOption and saveOptions. This class defines initGame, onShow, onHide, updateScreen
 * and paintScreen on top of them.
 */
public class GameMenuScreen extends SceneCanvas {
   /**
    * soundEnabled switches all audio on or off. soundType selects what plays while it is on: type
    * 1 lets playTrack start music, and type 2 lets selectSound play. Every sound call tests both
    * fields together.
    */
   public boolean soundEnabled;
   public int soundType;
   /**
    * Index into tracks of the track that is playing, or -1 when none is. playTrack and stopTrack
    * keep it in step with what is actually playing, and playTrack compares against it to skip
    * restarting the same track.
    */
   private int currentTrack;
   private MenuButton[] tracks;
   private SoundEffect selectSound;
   public SoundEffect blockSound;
   public SoundEffect bonusSound;
   public SoundEffect rowSound;
   /**
    * Row pitch for small-font text blocks, set in loadFontData to the small font height plus 4.
    */
   public int lineHeight;
   private int nextMode;
   private boolean showLoadingScreen;
   /**
    * Small font: a glyph strip image, a tinted copy of it, a width per character code, and a
    * vertical offset per code into the strip. All are indexed by the low byte of a char.
    */
   private Image fontSImage;
   private Image fontSAltImage;
   private byte[] fontSWidths;
   private byte fontSSpaceWidth;
   public byte fontSHeight;
   private short[] fontSOffsets;
   /**
    * Bold font, laid out like the small font. drawText and clipText use it for styles 0 to 4.
    */
   private Image fontBImage;
   private Image fontBAltImage;
   private byte[] fontBWidths;
   private short[] fontBOffsets;
   private byte fontBSpaceWidth;
   public byte fontBHeight;
   /**
    * First line shown by drawTextBlock. setMode resets it to 0, and the up and down keys move it
    * while that method draws.
    */
   public int textScroll;
   /**
    * Menu rectangle and layout, copied from the arguments of setupMenu and read by updateScroll,
    * drawMenuItems and setMenuItem.
    */
   private int menuX;
   private int menuY;
   private int menuWidth;
   private int menuHeight;
   private int visibleCount;
   /**
    * updateScroll and setupMenu keep firstVisible <= selectedIndex < firstVisible + visibleCount.
    * drawMenuItems shows items firstVisible through firstVisible + visibleCount - 1.
    */
   private int selectedIndex;
   private int firstVisible;
   /**
    * Top y of the first menu row, and the distance between rows (font height plus itemSpacing).
    */
   private int itemsTop;
   private int itemStep;
   private int charSpacing;
   private int selectedStyle;
   private int textStyle;
   private int itemSpacing;
   private int alignment;
   private int itemFontHeight;
   /**
    * itemWidths holds each item's full width before any clipping, so drawMenuItems can tell which
    * items overflow the menu. itemX holds each item's left x after alignment.
    */
   private int[] itemWidths;
   private int[] itemX;
   private int[] itemState;
   private String[] menuItems;
   /**
    * Marquee for an overlong selected item. scrollOffset is its negative pixel shift, scrollSpeed
    * its signed step per frame, scrollDelay counts the frames of pause before a run, and
    * scrollMargin is the extra run past the end.
    */
   private int scrollDelay;
   private int scrollMargin;
   private int scrollSpeed;
   private int scrollOffset;
   private int scrollStep = 2;
   private int scrollPause = 12;
   /**
    * Reveal animation. revealedCount grows by one each time revealTimer drops below 0, and the
    * timer then restarts from revealDelay.
    */
   private int revealedCount;
   private int revealTimer;
   private int revealDelay = 2;
   /**
    * Strings and their format words, indexed by a one-byte id. A format word packs alignment in
    * bits 0 to 1, style in bits 2 to 7 and letter spacing in bits 8 to 15.
    */
   private String[] strings;
   private int[] stringFormats;
   private DataReader stringReader;
   private Image backgroundImage;
   private Image overlayImage;
   private Image flashImage;
   private Image iconsImage;
   /**
    * Colours read in a fixed order from resource "C" at load step 3. Several are public, so other
    * classes can read them.
    */
   public int backgroundColor;
   private int barColor;
   public int frameColor;
   private int lineColor;
   private int panelColor;
   public int shadowColor;
   public int gridColor;
   public int gridLineColor;
   public int cursorColor;
   public int cursorFrameColor;
   public int scoreColor;
   public int scoreShadowColor;
   public int timerColor;
   public int timerShadowColor;
   public int progressColor;
   public int progressFrameColor;
   public int highlightColor;
   /**
    * In modes 22, 14 and 15 this is the first text row shown. In mode 10 it is the selected row.
    */
   private int scrollLine;
   /**
    * Incremented once per updateScreen call, and once per paint in mode 25. setMode resets it. It
    * drives the timeouts, the blinking and the load pacing.
    */
   private int frameCounter;
   /**
    * Next startup step to run in mode 1. The loading bar also uses it to show progress out of 12.
    */
   private int loadStep;
   private int softKeyBarHeight;
   public String leftLabel;
   public String rightLabel;
   public String centerLabel;
   /**
    * When true, paintScreen ends with hud.drawOverlay. setMode sets it true on every switch, and
    * some modes clear it again.
    */
   private boolean needToRedrawEverything;
   /**
    * Five-character player name, stored as character codes in options 7 to 11.
    */
   private StringBuffer playerName;
   public int extraValue;
   private int extraTimer;
   private boolean extraFlag;
   private String[] textLines;
   /**
    * unlockedPictures mirrors option 5. currentPicture is a zero-based index, and its image is
    * named "G0" followed by index + 1.
    */
   private int unlockedPictures;
   private int currentPicture;
   private boolean paused;
   private int popupX;
   private int popupY;
   /**
    * Game board: updated with the keys in mode 13, and updated with no input in modes 19 and 20 so
    * its animation continues on the result screens.
    */
   private MenuPanel board;
   /**
    * Number of the next "B" board image. Each game setup advances it, and it goes back to 0 when
    * that image does not exist.
    */
   private int boardBackground;
   private int boardStyle;
   private int titleY;
   /**
    * One-shot flag: the HUD background is drawn once after a board setup, not on every frame.
    */
   private boolean repaintBackground;
   public HUD hud;
   /**
    * Maps each menu position to an action code, which updateScreen tests in mode 8. The order of
    * the items can change without changing their handlers.
    */
   private int[] menuActions;
   /**
    * Screen positions of the four flash sprites in mode 3. updateScreen refreshes them every
    * fourth frame.
    */
   private int[] flashX;
   private int[] flashY;
   public int bonusTotal;
   public int rowTotal;
   public int[] rowCounts;
   public int[] blockCounts;
   public int[] bonusCounts;
   public int[] scoreTable;
   private int lastKey;

   /**
    * Starts with no track playing and the first board image, creates the board and HUD (both get
    * this canvas), and enters mode 3, the logo. showLoadingScreen is still false here, so no
    * loading detour is taken.
    */
   public void initGame() {
      this.currentTrack = -1;
      this.boardBackground = 0;
      this.board = new MenuPanel(this);
      this.hud = new HUD(this);
      this.setMode(3);
   }

   /**
    * -1 means "no label". A centre label clears both side labels, so a screen shows either one
    * centre label or a left/right pair. For example, setLabels(-1, -1, 11) shows only string 11,
    * centred.
    */
   public void setLabels(int left, int right, int center) {
      if (center == -1) {
         this.centerLabel = "";
         if (left == -1) {
            this.leftLabel = "";
         } else {
            this.leftLabel = this.getString(left);
         }

         if (right == -1) {
            this.rightLabel = "";
         } else {
            this.rightLabel = this.getString(right);
         }
      } else {
         this.centerLabel = this.getString(center);
         this.leftLabel = "";
         this.rightLabel = "";
      }

   }

   /**
    * Resource "FS" starts with a space-width byte and a height byte, followed by (code, width)
    * byte pairs. The n-th listed glyph gets offset n * height, so it lies n glyph heights down the
    * strip. For example, with height 10 the third listed glyph has offset 20.
    */
   private void loadFontData() {
      this.fontSImage = this.loadImage("FS1");
      this.fontSAltImage = this.loadTintedImage("FS1", "FS2");
      DataReader reader = this.openData("FS");
      this.fontSSpaceWidth = reader.readByte();
      this.fontSHeight = reader.readByte();
      this.fontSWidths = new byte[256];
      this.lineHeight = this.fontSHeight + 4;
      this.fontSOffsets = new short[256];

      // Codes that the data does not list keep width 0, so they add no width to measurements and
      // do not move the pen.
      for(int index = 0; index < 256; ++index) {
         this.fontSWidths[index] = 0;
      }

      int code = 0;
      int offset = 0;
      // A code byte of -1 ends the list before its width is read, so code 255 can never get a
      // glyph entry.
      while (code != -1) {
         byte value = reader.readByte();
         if (value == -1) {
            break;
         }

         code = value & 255;
         this.fontSWidths[code] = reader.readByte();
         this.fontSOffsets[code] = (short)offset;
         offset += this.fontSHeight;
      }

      // Space gets the header width and offset 8000. drawText then shifts the strip 8000 rows
      // above the clip band, so for any shorter strip no pixels are drawn while the pen still
      // advances.
      int space = 32;
      this.fontSWidths[space] = this.fontSSpaceWidth;
      this.fontSOffsets[space] = 8000;
      // The bold font is read the same way, from "FB1", "FB2" and "FB".
      this.fontBImage = this.loadImage("FB1");
      this.fontBAltImage = this.loadTintedImage("FB1", "FB2");
      DataReader boldReader = this.openData("FB");
      this.fontBSpaceWidth = boldReader.readByte();
      this.fontBHeight = boldReader.readByte();
      this.fontBWidths = new byte[256];
      this.fontBOffsets = new short[256];

      for(int index = 0; index < 256; ++index) {
         this.fontBWidths[index] = 0;
      }

      int boldCode = 0;
      int boldOffset = 0;
      while (boldCode != -1) {
         byte value = boldReader.readByte();
         if (value == -1) {
            break;
         }

         boldCode = value & 255;
         this.fontBWidths[boldCode] = boldReader.readByte();
         this.fontBOffsets[boldCode] = (short)boldOffset;
         boldOffset += this.fontBHeight;
      }

      int boldSpace = 32;
      this.fontBWidths[boldSpace] = this.fontBSpaceWidth;
      this.fontBOffsets[boldSpace] = 8000;
   }

   /**
    * Lays out a vertical menu inside the given rectangle: measures every item, fixes how many rows
    * fit, centres the row block vertically and places the window around selectedIndex. Call it
    * after loadFontData, because every width comes from the font tables. updateScroll and
    * drawMenuItems then work on the state this sets.
    */
   public void setupMenu(int menuX, int menuY, int menuWidth, int menuHeight, String[] menuItems, int itemSpacing, int charSpacing, int textStyle, int selectedStyle, int alignment, int selectedIndex, int margin, Image image, Image selectedImage, boolean flag) {
      this.menuX = menuX;
      this.menuY = menuY;
      this.menuWidth = menuWidth;
      this.menuHeight = menuHeight;
      this.charSpacing = charSpacing;
      this.textStyle = textStyle;
      this.selectedStyle = selectedStyle;
      this.itemSpacing = itemSpacing;
      this.menuItems = menuItems;
      this.alignment = alignment;
      this.itemX = null;
      this.itemState = null;
      this.itemWidths = null;
      // Styles below 8 are measured with the bold font's height, and the rest with the small
      // font's height.
      this.itemFontHeight = textStyle < 8 ? this.fontBHeight : this.fontSHeight;
      this.itemStep = this.itemFontHeight + this.itemSpacing;
      this.revealedCount = 0;
      this.revealTimer = this.revealDelay;
      // Width of "W" plus margin: how far the marquee runs past the end of the text before it
      // reverses.
      this.scrollMargin = this.getStringWidth("W", this.charSpacing, this.textStyle <= 4) + margin;
      this.scrollSpeed = this.scrollStep;
      this.scrollOffset = 0;
      this.scrollDelay = 0;
      this.selectedIndex = selectedIndex;
      this.visibleCount = 0;
      this.firstVisible = 0;
      this.itemX = new int[this.menuItems.length];
      this.itemState = new int[this.menuItems.length];
      this.itemWidths = new int[this.menuItems.length];
      // Keeps one font height free above and one below for the scroll arrows. For example,
      // menuHeight 100, font height 10 and spacing 1 give (100 - 20) / 11 = 7 rows.
      this.visibleCount = this.menuHeight - (this.itemFontHeight << 1);
      this.visibleCount /= this.itemStep;
      this.visibleCount = this.visibleCount >= this.menuItems.length ? this.menuItems.length : this.visibleCount;
      // If only one item would be left hidden, every item is shown instead, so a single hidden row
      // never needs its own arrow. With 7 rows fitting and 8 items, all 8 are shown.
      if (this.visibleCount + 1 == this.menuItems.length) {
         this.visibleCount = this.menuItems.length;
      }

      // Centres the row block; the shift applies to the whole sum. For example, menuHeight 100
      // with 8 rows of step 11 and spacing 1 gives (100 - 88 + 1) >> 1 = 6, so the rows start 6
      // pixels below menuY.
      this.itemsTop = this.menuY + (this.menuHeight - this.visibleCount * this.itemStep + this.itemSpacing >> 1);

      for(int index = 0; index < this.menuItems.length; ++index) {
         String item = this.menuItems[index];
         int ellipsisWidth = this.getStringWidth("...", this.charSpacing, this.textStyle <= 4);
         this.itemWidths[index] = this.getStringWidth(item, this.charSpacing, this.textStyle <= 4);
         // An item as wide as the menu or wider is cut to menuWidth minus the width of "...", and
         // then "..." is appended. The clipped text is used only to place the item; itemWidths
         // keeps the full width.
         if (this.itemWidths[index] >= this.menuWidth) {
            item = this.clipText(item, 0, this.charSpacing, this.textStyle, this.menuWidth - ellipsisWidth) + "...";
         }

         System.out.println("menuItemStrLen[i] " + this.itemWidths[index] + "   -  " + this.menuWidth + " - " + (this.menuWidth - ellipsisWidth) + "  : " + item);
         // Alignment 1 centres each item, 2 aligns it to the right edge, and any other value
         // aligns it to menuX.
         if (this.alignment == 1) {
            this.itemX[index] = this.menuX + (this.menuWidth - this.getStringWidth(item, this.charSpacing, this.textStyle < 8) >> 1);
         } else if (this.alignment == 2) {
            this.itemX[index] = this.menuX + this.menuWidth - this.getStringWidth(item, this.charSpacing, this.textStyle < 8);
         } else {
            this.itemX[index] = this.menuX;
         }

         this.itemState[index] = 5;
      }

      // A start index past the end falls back to the first item.
      if (this.selectedIndex >= this.menuItems.length) {
         this.selectedIndex = 0;
      }

      // For a selection outside the first page, the window starts at the selection and is pulled
      // back so that it stays full. For example, with 10 items, 4 rows and selection 8,
      // firstVisible becomes 8 and is then clamped to 6, showing items 6 to 9.
      if (this.selectedIndex >= this.visibleCount) {
         this.firstVisible = this.selectedIndex;
         if (this.firstVisible + this.visibleCount >= this.menuItems.length) {
            this.firstVisible = this.menuItems.length - this.visibleCount;
         }
      }

   }

   /**
    * Replaces one label and recomputes only that item's width and x. The row count and window are
    * left as they are. An index past the end is ignored.
    */
   public void setMenuItem(int index, String text) {
      if (index < this.menuItems.length) {
         this.menuItems[index] = text;
         int ellipsisWidth = this.getStringWidth("...", this.charSpacing, this.textStyle <= 4);
         this.itemWidths[index] = this.getStringWidth(text, this.charSpacing, this.textStyle < 8);
         if (this.itemWidths[index] >= this.menuWidth) {
            text = this.clipText(text, 0, this.charSpacing, this.textStyle, this.menuWidth - ellipsisWidth) + "...";
         }

         if (this.alignment == 1) {
            this.itemX[index] = this.menuX + (this.menuWidth - this.getStringWidth(text, this.charSpacing, this.textStyle < 8) >> 1);
         } else if (this.alignment == 2) {
            this.itemX[index] = this.menuX + this.menuWidth - this.getStringWidth(text, this.charSpacing, this.textStyle < 8);
         } else {
            this.itemX[index] = this.menuX;
         }

      }
   }

   /**
    * Called once per frame in mode 8. The up keys win over the down keys, and each handled press
    * clears its flags, so holding a key moves the selection once. Any move restarts the marquee
    * from offset 0 with its pause.
    */
   public void updateScroll() {
      if (!this.upPressed && !this.key2Pressed) {
         if (this.downPressed || this.key8Pressed) {
            this.downPressed = false;
            this.key8Pressed = false;
            ++this.selectedIndex;
            this.scrollDelay = 0;
            this.scrollOffset = 0;
            this.scrollSpeed = this.scrollStep;
            // The window follows the selection down. For example, with firstVisible 0, 4 rows and
            // selection 3 moving to 4, the window scrolls to start at 1.
            if (this.selectedIndex - this.firstVisible >= this.visibleCount) {
               ++this.firstVisible;
            }

            // Past the last item the selection stays on the last item, and the window is pinned to
            // the final page.
            if (this.selectedIndex >= this.menuItems.length) {
               this.selectedIndex = this.menuItems.length - 1;
               this.firstVisible = this.menuItems.length - this.visibleCount;
            }

            if (this.selectedIndex >= this.firstVisible + this.visibleCount) {
               this.selectedIndex = this.firstVisible + this.visibleCount - 1;
            }
         }
      } else {
         this.upPressed = false;
         this.key2Pressed = false;
         --this.selectedIndex;
         this.scrollDelay = 0;
         this.scrollOffset = 0;
         this.scrollSpeed = this.scrollStep;
         // The window follows the selection up one row. Past the top, both reset to 0.
         if (this.selectedIndex < this.firstVisible) {
            --this.firstVisible;
         }

         if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
            this.firstVisible = 0;
         }

         if (this.selectedIndex < this.firstVisible) {
            this.selectedIndex = this.firstVisible;
         }
      }

      // items appear one by one before long labels start scrolling
      if (this.revealedCount < this.visibleCount) {
         // With revealDelay 2, the timer reads 2, 1, 0 and -1 on successive calls, so one more row
         // appears on every fourth call.
         if (this.revealTimer-- < 0) {
            ++this.revealedCount;
            this.revealTimer = this.revealDelay;
         }

         // The marquee does not run until all rows are revealed, but the selection can still move
         // during the reveal.
         return;
      }

      // After more than scrollPause frames, the selected item moves left by scrollSpeed pixels per
      // frame until it passes width - menuWidth + scrollMargin. Then it reverses, pauses and runs
      // back until its offset goes above 0. For example, width 150, menuWidth 100 and margin 10
      // make it turn once scrollOffset drops below -60.
      if (this.itemWidths[this.selectedIndex] > this.menuWidth && this.scrollDelay++ > this.scrollPause) {
         this.scrollOffset -= this.scrollSpeed;
         if (this.scrollSpeed > 0 && this.scrollOffset < -(this.itemWidths[this.selectedIndex] - this.menuWidth + this.scrollMargin) || this.scrollSpeed < 0 && this.scrollOffset > 0) {
            this.scrollSpeed = -this.scrollSpeed;
            this.scrollDelay = 0;
         }
      }
   }

   /**
    * Rows with an index up to revealedCount are drawn, so one row is already visible while
    * revealedCount is 0.
    */
   public void drawMenuItems(Graphics g) {
      for(int row = 0; row < this.visibleCount; ++row) {
         int index = this.firstVisible + row;
         int y = this.itemsTop + row * this.itemStep;
         String text = this.menuItems[index];
         if (row > this.revealedCount) {
            return;
         }

         int offset = 0;
         // Overflowing items are handled in two ways. The selected one shows a sliding window of
         // its text at the marquee offset. The others are cut short and end in "...".
         if (this.itemWidths[index] > this.menuWidth) {
            if (index == this.selectedIndex) {
               // The offset places the first visible character at its true pixel position. For
               // example, with scrollOffset -10 and characters 4 wide, the visible text starts at
               // the fourth character, which begins 12 pixels into the string, so it is drawn 2
               // pixels right of itemX.
               offset = this.findTextOffset(text, this.scrollOffset, this.charSpacing, this.textStyle, this.menuWidth - this.scrollMargin);
               text = this.clipText(this.menuItems[index], this.scrollOffset, this.charSpacing, this.textStyle, this.menuWidth - this.scrollMargin);
            } else {
               text = this.clipText(text, 0, this.charSpacing, this.textStyle, this.menuWidth - this.getStringWidth("...", this.charSpacing, this.textStyle <= 4)) + "...";
            }
         }

         if (index == this.selectedIndex) {
            this.drawText(g, text, this.itemX[index] + offset, y, this.charSpacing, this.selectedStyle, 0, 0);
         } else {
            this.drawText(g, text, this.itemX[index], y, this.charSpacing, this.textStyle, 0, 0);
         }
      }

      // The arrows show that more items lie above or below. They blink, shown for 4 of every 8
      // frames.
      if (this.firstVisible > 0 && (this.frameCounter & 7) > 3) {
         this.drawText(g, "{", this.menuX + (this.menuWidth - this.getStringWidth("{", this.charSpacing, this.textStyle <= 4) >> 1), this.itemsTop - this.itemFontHeight, 0, this.textStyle, 0, 0);
      }

      if (this.firstVisible + this.visibleCount < this.menuItems.length && (this.frameCounter & 7) > 3) {
         this.drawText(g, "}", this.menuX + (this.menuWidth - this.getStringWidth("{", this.charSpacing, this.textStyle <= 4) >> 1), this.itemsTop + this.visibleCount * this.itemStep - this.itemSpacing, 0, this.textStyle, 0, 0);
      }
   }

   /**
    * Returns the run of characters that fits in maxWidth once the text is shifted left by -offset
    * pixels. Characters that start left of 0 are skipped. For example, with offset -10, characters
    * 4 wide, spacing 0 and maxWidth 12, "abcdefgh" gives "def". Empty text gives "".
    */
   public String clipText(String text, int offset, int spacing, int style, int maxWidth) {
      byte[] widths;
      if (style <= 4) {
         widths = this.fontBWidths;
      } else {
         widths = this.fontSWidths;
      }

      int length = text.length();
      if (length <= 0) {
         return "";
      } else {
         String result = "";

         for(int index = 0; index < length; ++index) {
            char c = text.charAt(index);
            // Each character costs its glyph width plus spacing, including the last one, so the
            // fit is slightly stricter than getStringWidth's measure.
            int charWidth = widths[c & 255] + spacing;
            if (offset >= 0) {
               maxWidth -= charWidth;
               if (maxWidth < 0) {
                  return result;
               }

               result = result + c;
            }

            offset += charWidth;
         }

         return result;
      }
   }

   /**
    * Walks the text with the same shift as clipText and returns the pixel position of the first
    * character that starts at or right of 0. With offset -10, characters 4 wide and "abcdefgh", it
    * returns 2. If no character starts at or right of 0, or the text is empty, it returns 0.
    */
   public int findTextOffset(String text, int offset, int spacing, int style, int maxWidth) {
      byte[] widths = style <= 4 ? this.fontBWidths : this.fontSWidths;
      int length = text.length();
      if (length <= 0) {
         return 0;
      } else {
         for(int index = 0; index < length; ++index) {
            int charWidth = widths[text.charAt(index) & 255] + spacing;
            if (offset >= 0) {
               return offset;
            }

            offset += charWidth;
         }

         return 0;
      }
   }

   /**
    * Resource "T_EN" holds a count byte, then for each entry a format low byte, an id byte, a
    * format high byte and a string. With allocate true the 256-slot arrays are created first.
    * Without it, the loaded entries overwrite the existing arrays, and ids missing from the data
    * keep their earlier strings.
    */
   private void loadStringTable(boolean allocate) {
      if (allocate) {
         this.strings = new String[256];
         this.stringFormats = new int[256];
      } else {
         this.stringReader = null;
      }

      this.stringReader = this.openData("T_EN");
      int count = this.stringReader.readByte() & 255;

      for(int entry = 0; entry < count; ++entry) {
         int low = this.stringReader.readByte() & 255;
         int id = this.stringReader.readByte() & 255;
         // The first byte supplies alignment and style and the third supplies spacing. Because the
         // spacing byte is masked, the spacing is always 0 to 255.
         this.stringFormats[id] = (this.stringReader.readByte() & 255) << 8 | low;
         this.strings[id] = this.stringReader.readString();
         // Only entry 203 has its tag expanded here. The wrapping methods expand the same tag in
         // any string they process.
         if (id == 203) {
            String source = this.strings[id];
            String result = "";

            // replace the <VER> tag with the version string
            for(int pos = 0; pos < source.length(); ++pos) {
               char c = source.charAt(pos);
               if (c == '<') {
                  if (source.charAt(pos + 1) == 'V' && source.charAt(pos + 2) == 'E' && source.charAt(pos + 3) == 'R' && source.charAt(pos + 4) == '>') {
                     result = result + this.version;
                     pos += 4;
                  } else {
                     result = result + c;
                  }
               } else {
                  result = result + c;
               }
            }

            this.strings[id] = result;
         }
      }

   }

   /**
    * Returns whatever the table holds for the id, which is null for ids that the data never set.
    */
   public String getString(int id) {
      return this.strings[id];
   }

   /**
    * Draws text with its top-left corner at (x, y). spacing is extra pixels between glyphs. style
    * picks the font and image. align uses space, the leftover pixels: 1 centres, 2 right-aligns, 3
    * spreads the space across the gaps. Empty text draws nothing.
    */
   public void drawText(Graphics g, String text, int x, int y, int spacing, int style, int align, int space) {
      Image image = this.fontSImage;
      byte height = this.fontSHeight;
      byte[] widths = this.fontSWidths;
      short[] offsets = this.fontSOffsets;
      int length = text.length();
      if (length > 0) {
         // Styles above 4 use the small font, with its tinted image for styles 12 and 20. Styles
         // up to 4 use the bold font: its plain image for style 0 and its tinted image for styles
         // 1 to 4.
         if (style > 4) {
            if (style == 12 || style == 20) {
               image = this.fontSAltImage;
            }
         } else {
            height = this.fontBHeight;
            widths = this.fontBWidths;
            offsets = this.fontBOffsets;
            if (style == 0) {
               image = this.fontBImage;
            } else {
               image = this.fontBAltImage;
            }
         }

         // 20.12 fixed point
         int step = spacing << 12;
         if (align == 1) {
            x += space >> 1;
         } else if (align == 2) {
            x += space;
         } else if (align == 3 && length > 1) {
            // Justified text shares the space evenly between the gaps. For example, spacing 1,
            // space 10 and 6 characters give 4096 + 40960 / 5 = 12288, which is 3 pixels per gap.
            // A negative result is clamped to 0 so glyphs never step backwards.
            step += (space << 12) / (length - 1);
            if (step < 0) {
               step = 0;
            }
         }

         // The pen is kept in 20.12 fixed point, so the fractional part of a justified gap carries
         // over to later glyphs instead of being lost.
         int penX = x << 12;
         // The clip limits drawing to one glyph-high band at y and is left set after the call.
         // This is why paintScreen calls setClip again before drawing full images.
         g.setClip(0, y, this.screenWidth, height);

         for(int index = 0; index < length; ++index) {
            int code = text.charAt(index) & 255;
            // The whole strip is drawn shifted up by the glyph's offset, so only that glyph's rows
            // fall inside the clip band.
            g.drawImage(image, penX >> 12, y - offsets[code], Graphics.TOP | Graphics.LEFT);
            penX += (widths[code] << 12) + step;
         }

      }
   }

   /**
    * Draws a table string using its stored format. style -1 takes the stored style. A non-zero
    * alignment is applied across the full screen width, with space = screenWidth - text width, so
    * callers normally pass x = 0.
    */
   public void drawStringById(Graphics g, int id, int x, int y, int style) {
      int format = this.stringFormats[id];
      int align = format & 3;
      if (style == -1) {
         style = format & 252;
      }

      int spacing = format >> 8;
      byte[] widths = this.fontSWidths;
      String text = this.strings[id];
      // Bold widths are chosen for styles below 8, although drawText switches fonts at style 4.
      if (style < 8) {
         widths = this.fontBWidths;
      }

      if (align == 0) {
         this.drawText(g, text, x, y, spacing, style, 0, 0);
      } else {
         int length = text.length();
         int width = spacing * (length - 1);

         for(int index = 0; index < length; ++index) {
            width += widths[text.charAt(index) & 255];
         }

         this.drawText(g, text, x, y, spacing, style, align, this.screenWidth - width);
      }

   }

   /**
    * Word-wraps string id into lines of at most maxWidth pixels, using its stored spacing and,
    * when style is -1, its stored style. It expands the version tag first and treats the two
    * characters "\N" as a forced break. Two passes make the same break decisions: the first counts
    * lines to size the array and the second fills it. Any change to one pass must be copied to the
    * other, or the array gets the wrong size.
    */
   public String[] wrapLines(int id, int maxWidth, int style) {
      int format = this.stringFormats[id];
      int align = format & 3;
      if (style == -1) {
         style = format & 252;
      }

      int spacing = format >> 8;
      byte[] widths = this.fontSWidths;
      String source = this.strings[id];
      if (style < 8) {
         widths = this.fontBWidths;
      }

      String expanded = "";

      // Replaces each "<VER>" tag with the version string before measuring, so the wrapped widths
      // include the real text.
      for(int pos = 0; pos < source.length(); ++pos) {
         char c = source.charAt(pos);
         if (c == '<') {
            if (source.charAt(pos + 1) == 'V' && source.charAt(pos + 2) == 'E' && source.charAt(pos + 3) == 'R' && source.charAt(pos + 4) == '>') {
               expanded = expanded + this.version;
               pos += 4;
            } else {
               expanded = expanded + c;
            }
         } else {
            expanded = expanded + c;
         }
      }

      String text = expanded;
      int length = text.length();
      // first pass counts the lines
      int countWidth = 0;
      int countSpace = -1;
      int countSpaceWidth = 0;
      int lineCount = 0;
      int countBreak = 0;

      // A break is considered only at a space, at the last character or at "\N". At a space, if
      // the text since the last break is already wider than maxWidth and an earlier space exists,
      // pos jumps back to that earlier space and the line ends there.
      for(int pos = 0; pos < length; ++pos) {
         char c = text.charAt(pos);
         byte charWidth = widths[c & 255];
         if (c == ' ') {
            // The width tested at a space covers the characters before it. A line without an
            // earlier space is never broken, so a single word wider than maxWidth stays on one
            // line.
            if (countSpace != -1) {
               if (countWidth > maxWidth) {
                  countBreak = 1;
                  pos = countSpace;
                  countWidth = countSpaceWidth;
                  countSpace = -1;
               } else {
                  countSpace = pos;
                  countSpaceWidth = countWidth;
               }
            } else {
               countSpace = pos;
               countSpaceWidth = countWidth;
            }
         } else if (pos == length - 1) {
            if (countSpace != -1 && countWidth + charWidth > maxWidth) {
               countBreak = 1;
               pos = countSpace;
               countWidth = countSpaceWidth;
               countSpace = -1;
            }
         } else if (c == '\\' && pos < length - 1 && text.charAt(pos + 1) == 'N') {
            if (countWidth > maxWidth && countSpace != -1) {
               countBreak = 1;
               pos = countSpace;
               countWidth = countSpaceWidth;
               countSpace = -1;
            } else {
               countBreak = 1;
               ++pos;
               countSpace = -1;
            }
         }

         int nextWidth;
         // A finished line is counted and its width restarts from 0. Each character adds spacing
         // after its width, matching the measure used when drawing.
         if (countBreak == 0 && pos != length - 1) {
            nextWidth = countWidth + charWidth;
         } else {
            ++lineCount;
            nextWidth = 0;
            countBreak = 0;
         }

         countWidth = nextWidth + spacing;
      }

      // second pass fills the lines
      String[] lines = new String[lineCount];
      int lineAlign = align;
      int lineWidth = 0;
      int lineStart = 0;
      int nextStart = 0;
      int lastSpace = -1;
      int widthAtSpace = 0;
      int lineNumber = 0;
      String line = "";
      int breakLine = 0;

      // The second pass builds each line character by character. When it breaks back to an earlier
      // space, it cuts the built line to the characters before that space. For example, with
      // maxWidth 20, characters 4 wide and spacing 0, "ab cd ef" gives "ab cd" (exactly 20 wide)
      // and "ef".
      for(int pos = 0; pos < length; ++pos) {
         char c = text.charAt(pos);
         byte charWidth = widths[c & 255];
         if (c == ' ') {
            if (lastSpace != -1) {
               if (lineWidth > maxWidth) {
                  breakLine = 1;
                  int breakEnd = lastSpace - 1;
                  nextStart = lastSpace + 1;
                  pos = lastSpace;
                  lineWidth = widthAtSpace;
                  lastSpace = -1;
                  // lineStart is the text index where the current line began, so breakEnd -
                  // lineStart + 1 is the number of characters kept. The space itself is dropped,
                  // and the next line starts at nextStart, just after it.
                  line = line.substring(0, breakEnd - lineStart + 1);
               } else {
                  lastSpace = pos;
                  widthAtSpace = lineWidth;
               }
            } else {
               lastSpace = pos;
               widthAtSpace = lineWidth;
            }
         } else if (pos == length - 1) {
            if (lastSpace != -1 && lineWidth + charWidth > maxWidth) {
               breakLine = 1;
               int breakEnd = lastSpace - 1;
               nextStart = lastSpace + 1;
               pos = lastSpace;
               lineWidth = widthAtSpace;
               lastSpace = -1;
               line = line.substring(0, breakEnd - lineStart + 1);
            }
         } else if (c == '\\' && pos < length - 1 && text.charAt(pos + 1) == 'N') {
            if (lineWidth > maxWidth && lastSpace != -1) {
               breakLine = 1;
               int breakEnd = lastSpace - 1;
               nextStart = lastSpace + 1;
               pos = lastSpace;
               lineWidth = widthAtSpace;
               lastSpace = -1;
               line = line.substring(0, breakEnd - lineStart + 1);
            } else {
               // For a forced break the backslash is not added to the line, and the next line
               // starts after the "N".
               breakLine = 1;
               nextStart = pos + 2;
               ++pos;
               lastSpace = -1;
               if (lineAlign == 3) {
                  lineAlign = 0;
               }
            }
         }

         int nextWidth;
         if (breakLine == 0 && pos != length - 1) {
            line = line + c;
            nextWidth = lineWidth + charWidth;
         } else {
            // A break triggered at the last character still appends that character, so the final
            // line is complete. Empty text produces no lines and an empty array.
            if (breakLine == 0) {
               line = line + c;
            }

            lines[lineNumber] = line;
            ++lineNumber;
            lineAlign = align;
            nextWidth = 0;
            breakLine = 0;
            lineStart = nextStart;
            line = "";
         }

         lineWidth = nextWidth + spacing;
      }

      return lines;
   }

   /**
    * Wraps an arbitrary string with the same two-pass rules as wrapLines. The caller chooses the
    * font (bold below style 8) and the spacing instead of a table format. A spacing of -1 lets
    * more characters fit on each line.
    */
   public String[] wrapString(String source, int maxWidth, int style, int align, int spacing) {
      byte[] widths = this.fontSWidths;
      if (style < 8) {
         widths = this.fontBWidths;
      }

      String expanded = "";

      // The version tag is expanded here too, so callers can pass raw table strings.
      for(int pos = 0; pos < source.length(); ++pos) {
         char c = source.charAt(pos);
         if (c == '<') {
            if (source.charAt(pos + 1) == 'V' && source.charAt(pos + 2) == 'E' && source.charAt(pos + 3) == 'R' && source.charAt(pos + 4) == '>') {
               expanded = expanded + this.version;
               pos += 4;
            } else {
               expanded = expanded + c;
            }
         } else {
            expanded = expanded + c;
         }
      }

      String text = expanded;
      int length = text.length();
      // first pass counts the lines
      int countWidth = 0;
      int countSpace = -1;
      int countSpaceWidth = 0;
      int lineCount = 0;
      int countBreak = 0;

      // First pass: counts the lines with exactly the break rules of wrapLines. It must stay
      // identical to the second pass below.
      for(int pos = 0; pos < length; ++pos) {
         char c = text.charAt(pos);
         byte charWidth = widths[c & 255];
         if (c == ' ') {
            if (countSpace != -1) {
               if (countWidth > maxWidth) {
                  countBreak = 1;
                  pos = countSpace;
                  countWidth = countSpaceWidth;
                  countSpace = -1;
               } else {
                  countSpace = pos;
                  countSpaceWidth = countWidth;
               }
            } else {
               countSpace = pos;
               countSpaceWidth = countWidth;
            }
         } else if (pos == length - 1) {
            if (countSpace != -1 && countWidth + charWidth > maxWidth) {
               countBreak = 1;
               pos = countSpace;
               countWidth = countSpaceWidth;
               countSpace = -1;
            }
         } else if (c == '\\' && pos < length - 1 && text.charAt(pos + 1) == 'N') {
            if (countWidth > maxWidth && countSpace != -1) {
               countBreak = 1;
               pos = countSpace;
               countWidth = countSpaceWidth;
               countSpace = -1;
            } else {
               countBreak = 1;
               ++pos;
               countSpace = -1;
            }
         }

         int nextWidth;
         if (countBreak == 0 && pos != length - 1) {
            nextWidth = countWidth + charWidth;
         } else {
            ++lineCount;
            nextWidth = 0;
            countBreak = 0;
         }

         countWidth = nextWidth + spacing;
      }

      // second pass fills the lines
      String[] lines = new String[lineCount];
      int lineAlign = align;
      int lineWidth = 0;
      int lineStart = 0;
      int nextStart = 0;
      int lastSpace = -1;
      int widthAtSpace = 0;
      int lineNumber = 0;
      String line = "";
      int breakLine = 0;

      // Second pass: fills the array that the first pass sized, dropping the space at each soft
      // break and the "\N" at each forced break.
      for(int pos = 0; pos < length; ++pos) {
         char c = text.charAt(pos);
         byte charWidth = widths[c & 255];
         if (c == ' ') {
            if (lastSpace != -1) {
               if (lineWidth > maxWidth) {
                  breakLine = 1;
                  int breakEnd = lastSpace - 1;
                  nextStart = lastSpace + 1;
                  pos = lastSpace;
                  lineWidth = widthAtSpace;
                  lastSpace = -1;
                  line = line.substring(0, breakEnd - lineStart + 1);
               } else {
                  lastSpace = pos;
                  widthAtSpace = lineWidth;
               }
            } else {
               lastSpace = pos;
               widthAtSpace = lineWidth;
            }
         } else if (pos == length - 1) {
            if (lastSpace != -1 && lineWidth + charWidth > maxWidth) {
               breakLine = 1;
               int breakEnd = lastSpace - 1;
               nextStart = lastSpace + 1;
               pos = lastSpace;
               lineWidth = widthAtSpace;
               lastSpace = -1;
               line = line.substring(0, breakEnd - lineStart + 1);
            }
         } else if (c == '\\' && pos < length - 1 && text.charAt(pos + 1) == 'N') {
            if (lineWidth > maxWidth && lastSpace != -1) {
               breakLine = 1;
               int breakEnd = lastSpace - 1;
               nextStart = lastSpace + 1;
               pos = lastSpace;
               lineWidth = widthAtSpace;
               lastSpace = -1;
               line = line.substring(0, breakEnd - lineStart + 1);
            } else {
               breakLine = 1;
               nextStart = pos + 2;
               ++pos;
               lastSpace = -1;
               if (lineAlign == 3) {
                  lineAlign = 0;
               }
            }
         }

         int nextWidth;
         if (breakLine == 0 && pos != length - 1) {
            line = line + c;
            nextWidth = lineWidth + charWidth;
         } else {
            if (breakLine == 0) {
               line = line + c;
            }

            lines[lineNumber] = line;
            ++lineNumber;
            lineAlign = align;
            nextWidth = 0;
            breakLine = 0;
            lineStart = nextStart;
            line = "";
         }

         lineWidth = nextWidth + spacing;
      }

      return lines;
   }

   /**
    * Measures a table string with its stored style and spacing: the sum of glyph widths plus
    * spacing between each pair of characters. An empty string gives -spacing.
    */
   public int getStringWidthById(int id) {
      int format = this.stringFormats[id];
      int style = format & 252;
      int spacing = format >> 8;
      String text = this.strings[id];
      int length = text.length();
      byte[] widths = this.fontSWidths;
      if (style < 8) {
         widths = this.fontBWidths;
      }

      int width = spacing * (length - 1);

      for(int index = 0; index < length; ++index) {
         width += widths[text.charAt(index) & 255];
      }

      return width;
   }

   /**
    * Width without trailing spacing. For example, "ab" with widths 5 and 6 and spacing 1 gives 1 +
    * 11 = 12. Empty text gives -spacing. boldFont picks the bold width table.
    */
   public int getStringWidth(String text, int spacing, boolean boldFont) {
      int length = text.length();
      int width = (length - 1) * spacing;
      if (boldFont) {
         for(int index = 0; index < length; ++index) {
            width += this.fontBWidths[text.charAt(index) & 255];
         }
      } else {
         for(int index = 0; index < length; ++index) {
            width += this.fontSWidths[text.charAt(index) & 255];
         }
      }

      return width;
   }

   /**
    * Switches to newMode. It frees the previous mode's images and text, resets the shared per-mode
    * counters and flags, and then runs the setup for the new mode. sleep is false while the switch
    * runs and true when it ends, including the early return for the loading detour.
    */
   public void setMode(int newMode) {
      this.sleep = false;
      this.mode = newMode;
      this.backgroundImage = null;
      this.overlayImage = null;
      this.flashImage = null;
      this.textLines = null;
      // Images are released and the collector runs twice, around a 100 ms pause, before the new
      // mode loads its own images.
      this.kill();
      System.gc();

      try {
         Thread.sleep(100L);
      } catch (Exception ignored) {
      }

      System.gc();
      this.textScroll = 0;
      this.needToRedrawEverything = true;
      this.frameCounter = 0;
      this.loadStep = 0;
      this.scrollLine = 0;
      this.paused = false;
      // One-shot detour: the target is saved, and mode 7 shows string 11 in the centre. Mode 7
      // later calls setMode(nextMode) with the flag now cleared, and that call performs the real
      // setup.
      if (this.showLoadingScreen) {
         this.showLoadingScreen = false;
         this.nextMode = newMode;
         this.mode = 7;
         this.setLabels(-1, -1, 11);
         this.sleep = true;
         return;
      }

      if (this.mode == 25) {
         // Mode 25 wraps string 37 to 10 pixels less than the screen width. paintScreen shows it
         // as a banner and leaves for the menu from inside paint.
         this.textLines = this.wrapString(this.getString(37), this.screenWidth - 10, 0, 0, 0);
         this.frameCounter = 0;
      } else if (this.mode == 13) {
         // Game setup. The picture number is option 5 + 1. When option 6 is 1, the picture is a
         // random pick among the unlocked ones instead.
         this.playTrack(3);
         int picture = this.getOption(5) + 1;
         if (this.getOption(6) == 1) {
            picture = this.random(this.unlockedPictures) + 1;
            this.backgroundImage = this.loadImage("G0" + picture);
         } else {
            this.backgroundImage = this.loadImage("G0" + picture);
         }

         this.currentPicture = picture - 1;
         System.out.println("5--------------actualPicture " + this.currentPicture);
         Image barImage = this.loadImage("PBAR");
         // Board images are numbered "B0", "B1" and so on. A missing image sends the index back to
         // 0; otherwise the index advances for the next game.
         Image boardImage = this.loadImage("B" + this.boardBackground);
         Image pieceImage = this.loadImage("P");
         if (boardImage == null) {
            this.boardBackground = 0;
            boardImage = this.loadImage("B" + this.boardBackground);
         } else {
            ++this.boardBackground;
         }

         this.hud.reset();
         // The board gets the screen area minus the HUD's side image width and half its corner
         // height, the count of unlocked pictures plus one, and its images.
         this.board.setup(this.screenWidth - this.hud.sideImage.getWidth(), this.screenHeight - this.hud.cornerImage.getHeight() / 2, this.unlockedPictures + 1, boardImage, this.loadImage("E"), pieceImage, barImage, this.loadImage("BPLUS"), this.loadImage("BMINUS"), this.loadImage("BCOIN"), this.loadImage("BCLOCK"), this.loadImage("ML2"));
         this.repaintBackground = true;
         this.hud.setMenuStyle(false);
         // Prepares the pause panel text (string 27). The panel is at least three quarters of the
         // screen wide; on a 176-pixel screen, for example, it is at least 132 wide.
         this.textLines = this.wrapLines(27, this.screenWidth - 8, 16);
         int width = this.getStringWidth(this.textLines[0], 0, true) + this.hud.marginLeft + this.hud.marginRight + 20;
         System.out.println("1width " + width);
         if (width < this.screenWidth * 3 / 4) {
            width = this.screenWidth * 3 / 4;
         }

         System.out.println("2width " + width);
         this.hud.setPanelSize(width, this.hud.frameImage.getHeight() / 4 * 2 + this.lineHeight * this.textLines.length);
         // Centres the text between the top and the soft-key bar, with the panel starting a
         // quarter of the frame image's height above it. paintScreen repeats this calculation when
         // paused.
         int textY = this.screenHeight - this.fontSHeight - this.softKeyBarHeight >> 1;
         this.hud.panelY = textY - this.hud.frameImage.getHeight() / 4;
         this.setLabels(28, 6, -1);
      } else if (this.mode == 1) {
         this.hud.reset();
         this.hud.clearLabels();
         this.needToRedrawEverything = false;
         this.backgroundImage = this.loadImage("TITLESCREEN");
         this.overlayImage = this.loadImage("TITLE");
         if (this.overlayImage != null) {
            this.titleY = this.screenHeight - this.overlayImage.getHeight() - 10;
         }
      } else if (this.mode == 3) {
         this.needToRedrawEverything = false;
         this.backgroundImage = this.loadImage("MZ_LOGO");
         this.overlayImage = this.loadImage("MZ_TEXT");
         this.flashImage = this.loadImage("FLASH");
         if (this.flashImage != null) {
            this.flashX = new int[4];
            this.flashY = new int[4];
         }
      } else if (this.mode == 4) {
         this.needToRedrawEverything = false;
         this.backgroundImage = this.loadImage("TITLESCREEN");
         this.overlayImage = this.loadImage("TITLE");
         if (this.overlayImage != null) {
            this.titleY = this.screenHeight - this.overlayImage.getHeight() - 10;
         }
      } else if (this.mode == 6) {
         // Sound-choice screen. A stored sound type of 0 is replaced by 1 and saved, so later
         // screens always see a type.
         if (this.getOption(3) == 0) {
            this.soundType = 1;
            this.setOption(3, this.soundType);
         } else {
            this.soundType = this.getOption(3);
         }

         this.textLines = this.wrapLines(0, this.screenWidth - 40, 0);
         this.needToRedrawEverything = false;
         this.setLabels(1, 2, -1);
         this.hud.setMenuStyle(false);
      } else if (this.mode == 8) {
         this.hud.areaWidth = this.screenWidth;
         this.hud.areaHeight = this.screenHeight;
         this.hud.areaX = 0;
         this.hud.areaY = 0;
         this.hud.setMenuStyle(true);
         this.setLabels(4, -1, -1);
         System.out.println("menu.spaceForMenu " + this.hud.spaceForMenu);
         int pictureCount = this.getOption(5);
         int itemCount;
         // The picture item is added only when option 5 is above 0, which gives 7 items instead of
         // 6. menuActions records each item's action code at the same position.
         if (pictureCount > 0) {
            itemCount = 7;
         } else {
            itemCount = 6;
         }

         int position = 0;
         this.menuActions = new int[itemCount];
         String[] items = new String[itemCount];
         items[position] = this.getString(23);
         this.menuActions[position++] = 0;
         items[position] = this.getString(24);
         this.menuActions[position++] = 1;
         if (pictureCount > 0) {
            items[position] = this.getString(31);
            this.menuActions[position++] = 2;
         }

         items[position] = this.getString(120);
         this.menuActions[position++] = 6;
         // The sound item shows string 15 followed by string 18 when sound is off, 16 for sound
         // type 1, or 17 for sound type 2.
         String soundLabel = this.getString(15) + " ";
         int stateString;
         if (!this.soundEnabled) {
            stateString = 18;
         } else if (this.soundType == 1) {
            stateString = 16;
         } else {
            stateString = 17;
         }

         items[position] = soundLabel + this.getString(stateString);
         this.menuActions[position++] = 4;
         items[position] = this.getString(22);
         this.menuActions[position++] = 5;
         items[position] = this.getString(5);
         this.menuActions[position++] = 7;
         System.out.println("tablePos " + position);
         // The panel height comes from the item count. For example, 7 items with a bold height of
         // 12 give 7 * 13 + 40 = 131. Taller screens (above 150) use 10 less, and screens of 117
         // or less use 12 more and sit 7 higher.
         this.hud.spaceForMenu = items.length * (this.fontBHeight + 1) + 40;
         if (this.screenHeight > 150) {
            this.hud.setPanelSize(this.screenWidth / 5 * 4, this.hud.spaceForMenu - 10);
         } else {
            this.hud.setPanelSize(this.screenWidth / 5 * 4, this.hud.spaceForMenu);
         }

         this.hud.panelY = (this.hud.availableHeight - this.hud.spaceForMenu) / 2;
         if (this.screenHeight <= 117) {
            this.hud.setPanelSize(this.screenWidth / 5 * 4, this.hud.spaceForMenu + 12);
            this.hud.panelY -= 7;
         }

         // The menu sits inside the panel with 12-pixel side insets, 1-pixel item spacing and no
         // letter spacing. It uses style 0, style 4 for the selected item, centred alignment, and
         // selection 0.
         this.setupMenu(this.hud.panelX + 12, this.hud.panelY, this.hud.panelWidth - 24, this.hud.panelHeight, items, 1, 0, 0, 4, 1, 0, 0, null, null, true);
         this.playTrack(0);
      } else if (this.mode == 9) {
         this.setLabels(1, 2, -1);
         this.textLines = this.wrapString(this.getString(140), this.screenWidth - this.hud.sideImage.getWidth() * 2, 0, 0, 0);
         this.hud.setMenuStyle(false);
      } else if (this.mode == 10) {
         this.setLabels(3, 6, -1);
         this.hud.setMenuStyle(false);
      } else if (this.mode == 16) {
         System.out.println("actualPicture " + (this.currentPicture + 1));
         this.setLabels(28, 6, -1);
         if (this.unlockedPictures != 0) {
            this.backgroundImage = this.loadImage("G0" + (this.currentPicture + 1));
            this.overlayImage = this.loadImage("AR");
            if (this.unlockedPictures <= 1) {
               this.centerLabel = "";
            } else {
               this.centerLabel = (this.currentPicture + 1) + "/" + this.unlockedPictures;
            }

            this.textLines = this.wrapLines(200 + this.currentPicture, this.screenWidth, 0);
         }

         this.hud.setMenuStyle(false);
      } else if (this.mode == 21) {
         this.backgroundImage = this.loadImage("G0" + (this.currentPicture + 1));
         this.setLabels(-1, -1, -1);
         this.hud.setMenuStyle(false);
      } else if (this.mode == 17) {
         // After a win while option 6 is 0, the next picture is unlocked. If the following picture
         // exists, the count is saved and the picture is shown in mode 21.
         if (this.getOption(6) == 0) {
            ++this.unlockedPictures;
            this.currentPicture = this.unlockedPictures - 1;
            this.backgroundImage = this.loadImage("G0" + (this.currentPicture + 2));
            System.out.println("---------------actualPicture " + this.currentPicture);
            if (this.backgroundImage != null) {
               this.setOption(5, this.unlockedPictures);
               this.saveOptions();
               this.setMode(21);
            } else {
               this.backgroundImage = this.loadImage("G0" + (this.currentPicture + 1));
               if (this.backgroundImage == null) {
                  --this.unlockedPictures;
                  this.currentPicture = this.unlockedPictures - 1;
               }

               this.setOption(5, this.unlockedPictures);
               this.setMode(21);
               if (this.getOption(6) == 0) {
                  this.mode = 22;
                  this.overlayImage = this.loadImage("ML2");
                  this.textLines = this.wrapLines(150, this.screenWidth - 10, 16);
                  if (this.overlayImage != null) {
                     this.popupX = this.screenWidth - this.overlayImage.getWidth() >> 1;
                     this.popupY = this.screenHeight - this.overlayImage.getHeight() >> 1;
                  } else {
                     this.popupX = this.screenWidth - 40 >> 1;
                     this.popupY = this.screenHeight - 40 >> 1;
                  }

                  this.setOption(6, 1);
               }

               this.saveOptions();
            }

            System.out.println("2--------------actualPicture " + this.currentPicture);
         } else {
            this.setMode(21);
         }
      } else if (this.mode == 18) {
         // Mode 18 clears the unlocked pictures, saves that, and returns straight to the menu.
         this.unlockedPictures = 0;
         this.setOption(5, this.unlockedPictures);
         this.saveOptions();
         this.setMode(8);
      } else if (this.mode == 14) {
         this.setLabels(-1, 6, -1);
         // Text screens 14 and 15 wrap strings 25 and 130. On screens 120 pixels wide or less they
         // wrap with spacing -1, which fits more per line.
         if (this.screenWidth > 120) {
            this.textLines = this.wrapString(this.getString(25), this.screenWidth - this.hud.sideImage.getWidth() * 2, 20, 0, 0);
         } else {
            this.textLines = this.wrapString(this.getString(25), this.screenWidth - this.hud.sideImage.getWidth() * 2, 20, 0, -1);
         }

         this.hud.setMenuStyle(false);
      } else if (this.mode == 15) {
         this.setLabels(-1, 6, -1);
         if (this.screenWidth > 120) {
            this.textLines = this.wrapString(this.getString(130), this.screenWidth - this.hud.sideImage.getWidth() * 2, 20, 0, 0);
         } else {
            this.textLines = this.wrapString(this.getString(130), this.screenWidth - this.hud.sideImage.getWidth() * 2, 20, 0, -1);
         }

         this.hud.setMenuStyle(false);
      }

      this.sleep = true;
   }

   /**
    * Stops the current track, if any, and marks none as playing.
    */
   private void stopTrack() {
      if (this.currentTrack != -1) {
         this.tracks[this.currentTrack].kill();
         this.currentTrack = -1;
      }

   }

   /**
    * A call for the track that is already playing does nothing. Any other call stops the current
    * track first, so passing -1 only stops. A new track starts only with sound on and type 1. A
    * missing track leaves nothing playing.
    */
   private void playTrack(int track) {
      if (track == this.currentTrack && track != -1) {
         return;
      }

      this.stopTrack();
      if (this.currentTrack == -1 && this.soundType == 1 && track != -1 && this.soundEnabled) {
         if (this.tracks[track] == null) {
            return;
         }

         // menu and in-game music loop, the others play once
         if (track != 0 && track != 3) {
            this.tracks[track].play(1);
         } else {
            this.tracks[track].play(-1);
         }

         this.currentTrack = track;
      }
   }

   /**
    * Sets the mode directly instead of through setMode, so the board, images and HUD stay in
    * place. paintScreen keeps drawing the board in result modes 19 and 20, with win music (track
    * 2) or loss music (track 1).
    */
   private void gotoResult(boolean won) {
      this.frameCounter = 0;
      if (won) {
         this.mode = 19;
         this.playTrack(2);
      } else {
         this.mode = 20;
         this.playTrack(1);
      }

   }

   /**
    * Draws lines as a scrollable block. Each call also applies the up and down keys to textScroll,
    * clamped to 0 to lines - visible. For example, with height 60 and lineHeight 12, 5 lines show,
    * so 8 lines allow textScroll up to 3. align 0 draws from x and align 1 centres on x. Null
    * lines draw nothing.
    */
   public void drawTextBlock(Graphics g, String[] lines, int width, int height, int x, int top, int spacing, int style, int align) {
      if (lines != null) {
         boolean boldFont;
         // Only styles 0 and 4 are measured with bold widths. Every other style is measured with
         // small-font widths.
         if (style != 0 && style != 4) {
            boldFont = false;
         } else {
            boldFont = true;
         }

         int arrowOffset = 2;
         int bottomOffset = -1;
         if (this.upPressed) {
            --this.textScroll;
            if (this.textScroll < 0) {
               this.textScroll = 0;
            }
         }

         if (this.downPressed) {
            ++this.textScroll;
            if (this.textScroll > lines.length - height / this.lineHeight) {
               this.textScroll = lines.length - height / this.lineHeight;
            }

            if (this.textScroll < 0) {
               this.textScroll = 0;
            }
         }

         int visible = height / this.lineHeight;
         if (lines.length < visible) {
            visible = lines.length;
         }

         if (this.textScroll > 0) {
            if (align == 0) {
               this.drawText(g, "{", (width - this.getStringWidth("{", spacing, boldFont)) / 2, top + arrowOffset, spacing, style, 0, 0);
            }

            if (align == 1) {
               this.drawText(g, "{", x - this.getStringWidth("{", spacing, boldFont) / 2, top + arrowOffset, spacing, style, 0, 0);
            }
         }

         // The first line goes one line height below top, which leaves room for the up arrow drawn
         // at top + 2.
         int lineY = top + this.lineHeight;
         if (align == 1) {
            for(int row = 0; row < visible; ++row) {
               this.drawText(g, lines[row + this.textScroll], x - this.getStringWidth(lines[row + this.textScroll], spacing, boldFont) / 2, lineY, spacing, style, 0, 0);
               lineY += this.lineHeight;
            }
         } else if (align == 0) {
            for(int row = 0; row < visible; ++row) {
               this.drawText(g, lines[row + this.textScroll], x, lineY, spacing, style, 0, 0);
               lineY += this.lineHeight;
            }
         }

         if (visible + this.textScroll < lines.length) {
            if (align == 0) {
               this.drawText(g, "}", (width - this.getStringWidth("}", spacing, boldFont)) / 2, lineY + bottomOffset, spacing, style, 0, 0);
            }

            if (align == 1) {
               this.drawText(g, "}", x - this.getStringWidth("}", spacing, boldFont) / 2, lineY + bottomOffset, spacing, style, 0, 0);
            }
         }
      }
   }

   /**
    * On a return to this screen during a game, the game is paused and the pause labels are set, so
    * play does not resume on its own.
    */
   public void onShow() {
      this.kill();
      if (this.mode == 13) {
         this.paused = true;
         this.setLabels(1, 2, -1);
      }

   }

   public void onHide() {
   }

   /**
    * Runs one frame of logic for the current mode. The HUD updates in every mode except 23 and 21.
    * Modes that leave call setMode and usually return, so the rest of the frame runs no later
    * branch for the old mode.
    */
   public void updateScreen() {
      ++this.frameCounter;
      if (this.mode != 23 && this.mode != 21) {
         this.hud.update();
      }

      if (this.mode == 13) {
         if (!this.paused) {
            // In play, the right soft key pauses. Holding the left soft key skips the board
            // update; paintScreen shows only the picture during that time.
            if (this.rightSoftKey) {
               this.kill();
               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }

               this.paused = true;
               this.setLabels(1, 2, -1);
            } else {
               if (this.leftSoftKey && !this.paused) {
                  return;
               }

               // When the board reports false, the direction and fire flags are cleared after
               // kill, so those presses are not handled again on the next frame.
               if (!this.board.update(this.leftPressed, this.rightPressed, this.upPressed, this.downPressed, this.firePressed, this.key2Pressed, this.key4Pressed, this.key6Pressed, this.key8Pressed, this.key5Pressed)) {
                  this.kill();
                  this.leftPressed = false;
                  this.rightPressed = false;
                  this.upPressed = false;
                  this.downPressed = false;
                  this.firePressed = false;
               }

               // A non-zero board state ends the game: 1 is a win and any other value is a loss.
               int result = this.board.getState();
               if (result != 0) {
                  if (result == 1) {
                     this.gotoResult(true);
                  } else {
                     this.gotoResult(false);
                  }

                  return;
               }
            }
         } else if (this.leftSoftKey) {
            if (this.soundType == 2 && this.soundEnabled) {
               this.selectSound.play();
            }

            this.setMode(8);
         } else if (this.rightSoftKey) {
            this.kill();
            if (this.soundType == 2 && this.soundEnabled) {
               this.selectSound.play();
            }

            this.paused = false;
            this.setLabels(28, 6, -1);
         }
      } else if (this.mode == 19) {
         if (!this.paused) {
            if (this.rightSoftKey) {
               this.kill();
               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }

               this.paused = true;
               this.setLabels(1, 2, -1);
            } else {
               // The result screen lets the board animate with no input for 50 frames. Then a win
               // goes through the loading screen to the unlock step (mode 17).
               this.board.update(false, false, false, false, false, false, false, false, false, false);
               if (this.frameCounter > 50) {
                  System.out.println(".............................juz");
                  this.showLoadingScreen = true;
                  this.setMode(17);
               }
            }
         } else {
            // While paused, the counter is stepped back to cancel the increment at the top, so the
            // 50-frame timer stands still.
            --this.frameCounter;
            if (this.leftSoftKey) {
               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }

               this.setMode(8);
            } else if (this.rightSoftKey) {
               this.kill();
               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }

               this.paused = false;
               this.setLabels(28, 6, -1);
            }
         }
      } else if (this.mode == 20) {
         System.out.println("3--------------actualPicture " + this.currentPicture);
         if (!this.paused) {
            if (this.rightSoftKey) {
               this.kill();
               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }

               this.paused = true;
               this.setLabels(1, 2, -1);
            } else {
               this.board.update(false, false, false, false, false, false, false, false, false, false);
               // After a loss, the same 50-frame wait leads back to the menu through the loading
               // screen.
               if (this.frameCounter > 50) {
                  this.showLoadingScreen = true;
                  this.setMode(8);
               }
            }
         } else {
            --this.frameCounter;
            if (this.leftSoftKey) {
               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }

               this.setMode(8);
            } else if (this.rightSoftKey) {
               this.kill();
               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }

               this.paused = false;
               this.setLabels(28, 6, -1);
            }
         }
      } else if (this.mode == 1) {
         // resources are loaded one step per few frames
         int delay = 2;
         // One step runs each time the counter passes the delay, that is every third frame. Before
         // step 11 runs, the delay becomes 60 frames. Steps 10 and 11 load nothing but still
         // advance the bar, and step 12 moves to the sound-choice screen.
         if (this.loadStep == 11) {
            delay = 60;
         }

         if (this.frameCounter > delay) {
            this.frameCounter = 0;
            if (this.loadStep == 0) {
               // setLength pads the buffer with NUL characters, so the name is always five
               // characters long before it is filled.
               this.playerName = new StringBuffer("A");
               this.playerName.setLength(5);
               // Option 0 is 0 only on the first run. In that case, tables 0 and 1 are filled with
               // eight default scores, the name becomes "A" plus four spaces and is stored in
               // options 7 to 11, and the picture progress and option 6 are cleared and saved.
               if (this.getOption(0) == 0) {
                  this.setOption(0, 1);

                  for(int table = 0; table < 2; ++table) {
                     this.addHighScore(10000, "NOVA ", table);
                     this.addHighScore(9000, "ORBIT", table);
                     this.addHighScore(8000, "PIXEL", table);
                     this.addHighScore(7000, "QUARK", table);
                     this.addHighScore(6000, "ROCKY", table);
                     this.addHighScore(5000, "SPARK", table);
                     this.addHighScore(4000, "TURBO", table);
                     this.addHighScore(3000, "ZIPPY", table);
                  }

                  for(int pos = 1; pos < 5; ++pos) {
                     this.playerName.setCharAt(pos, ' ');
                  }

                  for(int pos = 0; pos < 5; ++pos) {
                     this.setOption(7 + pos, this.playerName.charAt(pos));
                  }

                  this.unlockedPictures = 0;
                  this.setOption(5, this.unlockedPictures);
                  this.setOption(6, 0);
                  this.saveOptions();
               } else {
                  this.unlockedPictures = this.getOption(5);

                  for(int pos = 0; pos < 5; ++pos) {
                     // The player's name is stored as five character codes in options 7 to 11.
                     this.playerName.setCharAt(pos, (char)this.getOption(7 + pos));
                  }
               }
            }

            if (this.loadStep == 1) {
               this.loadFontData();
            }

            if (this.loadStep == 2) {
               this.loadStringTable(true);
            }

            if (this.loadStep == 3) {
               // The colour integers are read in a fixed order, which must match the layout of
               // "C". The soft-key bar height is fixed at 13 pixels.
               DataReader reader = this.openData("C");
               this.backgroundColor = reader.readInt();
               this.barColor = reader.readInt();
               this.frameColor = reader.readInt();
               this.lineColor = reader.readInt();
               this.panelColor = reader.readInt();
               this.shadowColor = reader.readInt();
               this.gridColor = reader.readInt();
               this.gridLineColor = reader.readInt();
               this.cursorColor = reader.readInt();
               this.cursorFrameColor = reader.readInt();
               this.scoreColor = reader.readInt();
               this.scoreShadowColor = reader.readInt();
               this.timerColor = reader.readInt();
               this.timerShadowColor = reader.readInt();
               this.progressColor = reader.readInt();
               this.progressFrameColor = reader.readInt();
               this.highlightColor = reader.readInt();
               this.setLabels(-1, -1, -1);
               this.softKeyBarHeight = 13;
            }

            if (this.loadStep == 4) {
               this.iconsImage = this.loadImage("ICONS");
            }

            if (this.loadStep == 5) {
               // Music slots: 0 menu, 1 loss, 2 win and 3 game, as playTrack's callers use them.
               // Tracks 0 and 3 loop.
               this.tracks = new MenuButton[4];
               this.tracks[0] = this.loadMusic("MMENU");
               this.tracks[1] = this.loadMusic("MLOSE");
               this.tracks[2] = this.loadMusic("MWIN");
               this.tracks[3] = this.loadMusic("MINGAME");
            }

            if (this.loadStep == 6) {
               this.blockSound = this.loadSound("WBLOCK", 0);
            }

            if (this.loadStep == 7) {
               this.bonusSound = this.loadSound("WBONUS", 0);
            }

            if (this.loadStep == 8) {
               this.rowSound = this.loadSound("WROW", 0);
            }

            if (this.loadStep == 9) {
               this.selectSound = this.loadSound("WSEL", 0);
            }

            if (this.loadStep == 12) {
               this.setMode(6);
            }

            ++this.loadStep;
         }
      } else if (this.mode == 3) {
         // Every fourth frame, the four flashes get new random positions inside the logo's height.
         // Even-numbered flashes go to the right half of the screen and odd-numbered ones to the
         // left.
         if (this.flashImage != null && (this.frameCounter & 3) == 1) {
            int top = (this.screenHeight - this.backgroundImage.getHeight() - (this.screenHeight >> 3) >> 1) + 10;
            int halfWidth = (this.backgroundImage.getWidth() >> 1) - 15;

            for(int flash = 0; flash < 4; ++flash) {
               if (flash % 2 == 0) {
                  this.flashX[flash] = (this.screenWidth >> 1) + this.random(halfWidth - this.flashImage.getWidth());
               } else {
                  this.flashX[flash] = (this.screenWidth >> 1) - this.random(halfWidth);
               }

               this.flashY[flash] = top + this.random(this.backgroundImage.getHeight() - 20 - this.flashImage.getHeight());
            }
         }

         // The logo (mode 3), then the title (mode 4), each last 90 frames or until fire is
         // pressed, and then mode 1 starts loading.
         if (this.frameCounter > 90 || this.firePressed) {
            this.setMode(4);
         }
      } else if (this.mode == 4) {
         if (this.frameCounter > 90 || this.firePressed) {
            this.setMode(1);
         }
      } else if (this.mode == 6) {
         // The left soft key or fire turns sound on, and the right soft key turns it off. Either
         // way the menu opens through the loading screen.
         if (this.leftSoftKey || this.firePressed || this.rightSoftKey) {
            if (this.rightSoftKey) {
               this.soundEnabled = false;
            } else {
               this.soundEnabled = true;
            }

            this.showLoadingScreen = true;
            this.setMode(8);
         }
      } else if (this.mode == 7) {
         // Loading screen: after 4 frames it performs the saved switch. showLoadingScreen is
         // already false by then, so no further detour follows.
         if (this.frameCounter > 4) {
            this.setMode(this.nextMode);
         }
      } else if (this.mode == 16) {
         // With more than one picture unlocked, left and right cycle the gallery and wrap at both
         // ends. The picture is loaded in setMode, so each step goes back through setMode(16).
         if (this.unlockedPictures > 1) {
            if (this.rightPressed) {
               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }

               ++this.currentPicture;
               if (this.currentPicture >= this.unlockedPictures) {
                  this.currentPicture = 0;
               }

               this.showLoadingScreen = true;
               this.setMode(16);
               return;
            }

            if (this.leftPressed) {
               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }

               --this.currentPicture;
               if (this.currentPicture < 0) {
                  this.currentPicture = this.unlockedPictures - 1;
               }

               this.showLoadingScreen = true;
               this.setMode(16);
               return;
            }
         }

         if (this.rightSoftKey) {
            if (this.soundType == 2 && this.soundEnabled) {
               this.selectSound.play();
            }

            this.showLoadingScreen = true;
            this.setMode(8);
         }
      } else if (this.mode == 21) {
         // Fire or key 5 on the unlocked picture starts the next game.
         if (this.firePressed || this.key5Pressed) {
            if (this.soundType == 2 && this.soundEnabled) {
               this.selectSound.play();
            }

            this.showLoadingScreen = true;
            this.setMode(13);
         }
      } else if (this.mode == 22) {
         // The popup jumps to a new random spot every 21 frames, or is centred as a 40-pixel box
         // when its image is missing.
         if (this.frameCounter > 20) {
            this.frameCounter = 0;
            if (this.overlayImage != null) {
               this.popupX = this.random(this.screenWidth - this.overlayImage.getWidth());
               this.popupY = this.random(this.screenHeight - this.overlayImage.getHeight());
            } else {
               this.popupX = this.screenWidth - 40 >> 1;
               this.popupY = this.screenHeight - 40 >> 1;
            }
         }

         if (this.firePressed || this.key5Pressed) {
            if (this.soundType == 2 && this.soundEnabled) {
               this.selectSound.play();
            }

            this.showLoadingScreen = true;
            this.setMode(8);
         }
      } else if (this.mode == 8) {
         this.updateScroll();
         // Position 1 always holds action 1, which only acts when option 5 is above 0. The left
         // label is hidden there when nothing is unlocked.
         if (this.selectedIndex == 1 && this.getOption(5) == 0) {
            this.leftLabel = "";
         } else {
            this.leftLabel = this.getString(4);
         }

         if (this.firePressed || this.key5Pressed || this.leftSoftKey) {
            // The flags are cleared before the action runs, so one press triggers one action.
            this.firePressed = false;
            this.leftSoftKey = false;
            this.key5Pressed = false;
            if (this.menuActions[this.selectedIndex] == 0) {
               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }

               // A new game with nothing unlocked starts at once. With progress present, it first
               // asks in mode 9, where confirming clears the progress.
               if (this.unlockedPictures == 0) {
                  this.unlockedPictures = 0;
                  this.setOption(5, this.unlockedPictures);
                  this.setOption(6, 0);
                  this.saveOptions();
                  this.showLoadingScreen = true;
                  this.setMode(13);
               } else {
                  this.setLabels(1, 2, -1);
                  this.textLines = this.wrapLines(140, this.screenWidth - 10, 16);
                  this.setMode(9);
               }
            } else if (this.menuActions[this.selectedIndex] == 1 && this.getOption(5) > 0) {
               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }

               this.showLoadingScreen = true;
               this.setMode(13);
            } else if (this.menuActions[this.selectedIndex] == 2) {
               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }

               this.currentPicture = 0;
               this.setMode(16);
            } else if (this.menuActions[this.selectedIndex] == 4) {
               // The sound item cycles: off, then music (type 1), then effects (type 2), then off.
               // Turning it off still calls playTrack(0), which only stops the music because sound
               // is now off. The item's label is rebuilt in place.
               if (!this.soundEnabled) {
                  this.soundEnabled = true;
                  this.soundType = 1;
                  this.playTrack(0);
               } else if (this.soundType == 1) {
                  this.stopTrack();
                  this.soundType = 2;
               } else {
                  this.soundEnabled = false;
                  this.soundType = 1;
                  this.playTrack(0);
               }

               String soundLabel = this.getString(15) + " ";
               int stateString;
               if (!this.soundEnabled) {
                  stateString = 18;
               } else if (this.soundType == 1) {
                  stateString = 16;
               } else {
                  stateString = 17;
               }

               String itemText = soundLabel + this.getString(stateString);
               this.setMenuItem(this.selectedIndex, itemText);
               this.saveOptions();
               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }
            } else if (this.menuActions[this.selectedIndex] == 6) {
               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }

               this.showLoadingScreen = true;
               this.setMode(15);
            } else if (this.menuActions[this.selectedIndex] == 5) {
               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }

               this.showLoadingScreen = true;
               this.setMode(14);
            } else if (this.menuActions[this.selectedIndex] == 7) {
               this.stopTrack();
               this.saveOptions();
               this.quitApp();
            }

            return;
         }
      } else if (this.mode == 9) {
         // Confirmation screen: the left soft key clears progress and starts a new game, and the
         // right soft key returns to the menu.
         if (this.leftSoftKey) {
            this.unlockedPictures = 0;
            this.setOption(5, this.unlockedPictures);
            this.setOption(6, 0);
            this.saveOptions();
            this.showLoadingScreen = true;
            this.setMode(13);
         } else if (this.rightSoftKey) {
            this.kill();
            this.setLabels(4, -1, -1);
            this.setMode(8);
         }
      } else if (this.mode == 10) {
         // Row selection is limited to 0 and 1, and a move to row 1 is undone in the same frame,
         // so fire always acts on row 0, which cycles the sound setting as the menu item does.
         if (this.upPressed) {
            if (this.soundType == 2 && this.soundEnabled && this.scrollLine != 0) {
               this.selectSound.play();
            }

            this.upPressed = false;
            --this.scrollLine;
            if (this.scrollLine < 0) {
               this.scrollLine = 0;
            }
         }

         if (this.downPressed) {
            if (this.soundType == 2 && this.soundEnabled && this.scrollLine != 1) {
               this.selectSound.play();
            }

            this.downPressed = false;
            ++this.scrollLine;
            if (this.scrollLine >= 2) {
               this.scrollLine = 1;
            }
         }

         if (this.scrollLine == 1) {
            this.scrollLine = 0;
         }

         if (this.firePressed || this.key5Pressed || this.leftSoftKey) {
            this.kill();
            if (this.scrollLine == 0) {
               if (!this.soundEnabled) {
                  this.soundEnabled = true;
                  this.soundType = 1;
                  this.playTrack(0);
               } else if (this.soundType == 1) {
                  this.stopTrack();
                  this.soundType = 2;
               } else {
                  this.soundEnabled = false;
                  this.soundType = 1;
                  this.playTrack(0);
               }

               if (this.soundType == 2 && this.soundEnabled) {
                  this.selectSound.play();
               }
            }
         }

         // Leaving this screen saves the options and returns to the menu through the loading
         // screen.
         if (this.rightSoftKey) {
            this.kill();
            if (this.soundType == 2 && this.soundEnabled) {
               this.selectSound.play();
            }

            this.saveOptions();
            this.showLoadingScreen = true;
            this.setMode(8);
         }
      } else if ((this.mode == 14 || this.mode == 15) && this.rightSoftKey) {
         this.kill();
         if (this.soundType == 2 && this.soundEnabled) {
            this.selectSound.play();
         }

         this.showLoadingScreen = true;
         this.setMode(8);
      }
   }

   /**
    * Fills length pixels from start with a gradient of 2-pixel bands. horizontal picks horizontal
    * bands stacked down the screen; otherwise the bands are vertical, side by side. Channels are
    * kept in 8.8 fixed point and change once per band. For example, from black to full red over
    * 100 pixels gives 50 bands with a red step of 65280 / 50 = 1305, about 5 levels per band.
    */
   private void fillGradient(Graphics g, int start, int length, int fromColor, int toColor, boolean horizontal) {
      // colour channels in 8.8 fixed point
      int red = (fromColor & 0xff0000) >> 8;
      int green = fromColor & 0xff00;
      int blue = (fromColor & 0xff) << 8;
      int targetRed = (toColor & 0xff0000) >> 8;
      int targetGreen = toColor & 0xff00;
      int targetBlue = (toColor & 0xff) << 8;
      int redDelta = targetRed - red;
      int greenDelta = targetGreen - green;
      int blueDelta = targetBlue - blue;
      int step = 2;
      int steps = length >> 1;
      int redStep = redDelta / steps;
      int greenStep = greenDelta / steps;
      int blueStep = blueDelta / steps;
      int end = length + start;
      if (horizontal) {
         for(; start < end; start += step) {
            g.setColor(red >> 8, green >> 8, blue >> 8);
            g.fillRect(0, start, this.screenWidth, step);
            red += redStep;
            green += greenStep;
            blue += blueStep;
         }

         // With an even length the loop stops exactly at end, and one more 1-pixel line is drawn
         // there in the final colour.
         if (start == end) {
            g.setColor(red >> 8, green >> 8, blue >> 8);
            g.fillRect(0, start, this.screenWidth, 1);
         }
      } else {
         for(; start < end; start += step) {
            g.setColor(red >> 8, green >> 8, blue >> 8);
            g.fillRect(start, 0, step, this.screenHeight);
            red += redStep;
            green += greenStep;
            blue += blueStep;
         }

         if (start == end) {
            g.setColor(red >> 8, green >> 8, blue >> 8);
            g.fillRect(start, 0, 1, this.screenHeight);
         }
      }

   }

   /**
    * Draws the current mode. The clip is reset first, because drawText leaves its own narrow clip.
    * Modes 13, 19 and 20 share the board branch at the end, and any other mode without a branch of
    * its own uses the scrolling text layout of modes 14 and 15.
    */
   public void paintScreen(Graphics g) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      // The banner fills a bar behind the lines and centres them around mid-screen. This branch
      // also counts frames and switches to the menu, so the timeout only advances while the screen
      // repaints.
      if (this.mode == 25) {
         ++this.frameCounter;
         g.setColor(this.barColor);
         g.fillRect(0, this.screenHeight / 2 - this.lineHeight - 2, this.screenWidth, (this.textLines.length + 1) * this.lineHeight);

         for(int row = 0; row < this.textLines.length; ++row) {
            this.drawText(g, this.textLines[row], this.screenWidth - this.getStringWidth(this.textLines[row], 0, false) >> 1, this.screenHeight / 2 + row * this.lineHeight - this.lineHeight, 0, 20, 0, 0);
         }

         if (this.frameCounter > 90 || this.firePressed) {
            this.setMode(8);
         }
      } else if (this.mode != 13 && this.mode != 19 && this.mode != 20) {
         if (this.mode == 1) {
            g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.overlayImage, (this.screenWidth - this.overlayImage.getWidth()) / 2, this.titleY, Graphics.TOP | Graphics.LEFT);
            g.setColor(15918551);
            // The loading bar fills in twelfths. For example, on a 176-pixel screen after step 5
            // it is (172 * 6) / 12 = 86 pixels wide.
            int progress = this.loadStep + 1;
            if (progress > 12) {
               progress = 12;
            }

            g.fillRect(2, this.screenHeight - 8, (this.screenWidth - 4) * progress / 12, 6);
            g.setColor(11184810);
            g.drawRect(1, this.screenHeight - 9, this.screenWidth - 3, 7);
         } else if (this.mode == 3) {
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            int duration = 30;
            int remaining = duration - this.frameCounter;
            if (remaining < 0) {
               remaining = 0;
            }

            int logoHeight = this.backgroundImage.getHeight();
            // The logo rests centred in the space above the bottom eighth of the screen. Its
            // caption appears 10 pixels below it once the slide ends.
            int logoY = this.screenHeight - logoHeight - (this.screenHeight >> 3) >> 1;
            if (remaining == 0 && this.overlayImage != null) {
               g.drawImage(this.overlayImage, this.screenWidth - this.overlayImage.getWidth() >> 1, logoY + logoHeight + 10, Graphics.TOP | Graphics.LEFT);
            }

            // the logo slides in from above
            int slideY = logoY - (logoY + logoHeight) * remaining / duration;
            // The slide moves from just above the top edge to the resting y over 30 frames. For
            // example, with a rest y of 50 and a logo height of 40, the logo is at -40 at frame 0,
            // at 5 at frame 15 and at 50 from frame 30.
            if (this.backgroundImage != null) {
               g.drawImage(this.backgroundImage, this.screenWidth - this.backgroundImage.getWidth() >> 1, slideY, Graphics.TOP | Graphics.LEFT);
            }

            if (this.flashImage == null) {
               return;
            }

            // The flashes show from frame 27, the last four frames of the slide, onwards.
            if (remaining < 4) {
               for(int flash = 0; flash < 4; ++flash) {
                  g.drawImage(this.flashImage, this.flashX[flash], this.flashY[flash], Graphics.TOP | Graphics.LEFT);
               }
            }
         } else if (this.mode == 4) {
            g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.overlayImage, (this.screenWidth - this.overlayImage.getWidth()) / 2, this.titleY, Graphics.TOP | Graphics.LEFT);
         } else if (this.mode == 6) {
            int step = this.lineHeight;
            int blockHeight = this.textLines.length * step;
            // The text starts a font height above the screen centre and no higher than y = 5. If
            // the block would reach the soft-key area (screenHeight - fontSHeight - 6), it is
            // moved up by the overlap.
            int textY = (this.screenHeight - step >> 1) - this.fontSHeight;
            if (textY < 5) {
               textY = 5;
            }

            int overflow = textY + blockHeight + 5 - (this.screenHeight - this.fontSHeight - 6);
            if (overflow > 0) {
               textY -= overflow;
            }

            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.hud.drawBackground(g);
            this.hud.drawLabels(g);

            for(int row = 0; row < this.textLines.length; ++row) {
               String line = this.textLines[row];
               // Each line is centred by passing the leftover width with align 1 and x = 0.
               this.drawText(g, line, 0, textY, 0, 0, 1, this.screenWidth - this.getStringWidth(line, 0, true));
               textY += step;
            }

            this.hud.drawOverlay(g);
         } else if (this.mode == 8) {
            this.hud.drawBackground(g);
            this.hud.drawLabels(g);
            this.hud.drawPanel(g);
            this.hud.drawPanelFrame(g);
            this.drawMenuItems(g);
         } else if (this.mode == 9) {
            g.setColor(this.panelColor);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            int step = this.lineHeight;
            int blockHeight = this.textLines.length * step;
            int textY = (this.screenHeight - step >> 1) - this.fontSHeight;
            if (textY < 5) {
               textY = 5;
            }

            int overflow = textY + blockHeight + 5 - (this.screenHeight - this.fontSHeight - 6);
            if (overflow > 0) {
               textY -= overflow;
            }

            this.hud.drawBackground(g);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);

            for(int row = 0; row < this.textLines.length; ++row) {
               String line = this.textLines[row];
               this.drawText(g, line, (this.screenWidth - this.getStringWidth(line, 0, true)) / 2, textY, 0, 0, 1, 0);
               textY += step;
            }

            this.hud.drawLabels(g);
         } else if (this.mode != 14 && this.mode != 15) {
            if (this.mode == 10) {
               g.setColor(this.panelColor);
               g.fillRect(0, 0, this.screenWidth, this.screenHeight);
               g.drawImage(this.backgroundImage, this.screenWidth - this.backgroundImage.getWidth() >> 1, this.screenHeight - this.backgroundImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
               int minTop = 20;
               int bottomMargin = 40;
               int baseTop = 60;
               int rowPadding = 4;
               // layout is designed for a 208 pixel high screen
               int top = baseTop * this.screenHeight / 208;
               if (top < minTop) {
                  top = minTop;
               }

               int bottom = this.screenHeight - bottomMargin;
               int rowHeight = (this.fontBHeight + rowPadding) * this.screenHeight / 208;
               if (rowHeight < this.fontBHeight + 2) {
                  rowHeight = this.fontBHeight + 2;
               }

               g.setClip(0, 29 + 1, this.screenWidth, this.screenHeight);
               g.setColor(this.lineColor);
               int rowY = top + rowHeight;
               int row = 0;
               int visibleRows = (bottom - rowY) / rowHeight;
               int lastRow = this.scrollLine + (visibleRows >> 1);
               if (lastRow >= 2) {
                  lastRow = 1;
               }

               // Counts how many rows below the window would reach the bottom limit, but the count
               // is then capped at scrollLine.
               for(int y = rowY + lastRow * rowHeight; y >= bottom; y -= rowHeight) {
                  ++row;
               }

               if (row > this.scrollLine) {
                  row = this.scrollLine;
               }

               if (row != 0) {
                  this.drawText(g, "{", 0, rowY - rowHeight, 0, 4, 1, this.screenWidth - this.getStringWidth("{", 0, true));
               }

               // The ++row inside the condition moves row past 1, so row 0, the sound row, is the
               // only row drawn. The down arrow is drawn only when row 0 itself reaches the bottom
               // limit.
               for(; row < 2 && (row != 1 || ++row < 2); ++row) {
                  int labelId = 15;
                  int valueId = -1;
                  if (row == 0) {
                     if (!this.soundEnabled) {
                        valueId = 18;
                     } else if (this.soundType == 1) {
                        valueId = 16;
                     } else {
                        valueId = 17;
                     }
                  }

                  if (row == 1) {
                     labelId = 19;
                     valueId = 26;
                  }

                  String label = this.getString(labelId);
                  String value = "";
                  if (valueId != -1) {
                     value = this.getString(valueId);
                  }

                  String text = label;
                  if (value != "") {
                     text = text + " " + value;
                  }

                  // shrink spacing, then switch font, then split into two lines
                  int splitLines = 0;
                  int spacing = 1;
                  boolean boldFont = true;
                  // To fit, the row first tries bold text with spacing 1, then bold with spacing
                  // 0, then the small font with spacing 1. If that still does not fit and there is
                  // a value, the label and value go on two lines.
                  if (this.getStringWidth(text, spacing, true) > this.screenWidth - 4) {
                     spacing = 0;
                     if (this.getStringWidth(text, spacing, true) > this.screenWidth - 4) {
                        spacing = 1;
                        boldFont = false;
                        if (this.getStringWidth(text, spacing, false) > this.screenWidth - 4 && value != "") {
                           splitLines = 1;
                           text = label;
                        }
                     }
                  }

                  int style = 0;
                  // The selected row uses style 4, the bold tinted image. Text in the small font
                  // adds 16 to pick the small-font styles.
                  if (row == this.scrollLine) {
                     style = 4;
                  }

                  if (boldFont) {
                     this.drawText(g, text, 0, rowY, spacing, style, 1, this.screenWidth - this.getStringWidth(text, spacing, boldFont));
                  } else {
                     style += 16;
                     this.drawText(g, text, 0, rowY, spacing, style, 1, this.screenWidth - this.getStringWidth(text, spacing, boldFont));
                  }

                  if (splitLines == 1) {
                     rowY += rowHeight;
                     if (boldFont) {
                        this.drawText(g, value, 0, rowY, spacing, style, 1, this.screenWidth - this.getStringWidth(value, spacing, boldFont));
                     } else {
                        style += 16;
                        this.drawText(g, value, 0, rowY, spacing, style, 1, this.screenWidth - this.getStringWidth(value, spacing, boldFont));
                     }
                  }

                  rowY += rowHeight;
                  if (rowY >= bottom) {
                     break;
                  }
               }

               if (++row < 2) {
                  this.drawText(g, "}", 0, rowY, 0, 4, 1, this.screenWidth - this.getStringWidth("}", 0, true));
               }
            } else if (this.mode == 7) {
               g.setClip(0, 0, this.screenWidth, this.screenHeight);
               g.setColor(this.barColor);
               g.fillRect(0, this.screenHeight - this.softKeyBarHeight, this.screenWidth, this.softKeyBarHeight);
               g.setColor(this.lineColor);
               g.fillRect(0, this.screenHeight - this.softKeyBarHeight - 1, this.screenWidth, 1);
               // Loading screen: a soft-key bar with a 1-pixel line above it and string 11 centred
               // in the bar.
               this.drawText(g, this.getString(11), this.screenWidth - this.getStringWidth(this.getString(11), 0, false) >> 1, this.screenHeight - this.softKeyBarHeight + 1, 0, 16, 0, 0);
            } else if (this.mode == 16) {
               g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
               if (this.leftSoftKey) {
                  return;
               }

               if (this.unlockedPictures > 1) {
                  // the arrow image holds both arrows side by side
                  int arrowWidth = this.overlayImage.getWidth() >> 1;
                  int arrowHeight = this.overlayImage.getHeight();
                  int margin = 2;
                  int arrowY = this.screenHeight - arrowHeight >> 1;
                  g.setClip(margin + this.hud.sideImage.getWidth() * 3 / 4, arrowY, arrowWidth, arrowHeight);
                  g.drawImage(this.overlayImage, margin + this.hud.sideImage.getWidth() * 3 / 4, arrowY, Graphics.TOP | Graphics.LEFT);
                  int rightX = this.screenWidth - margin - arrowWidth;
                  g.setClip(rightX - this.hud.sideImage.getWidth() * 3 / 4, arrowY, arrowWidth, arrowHeight);
                  g.drawImage(this.overlayImage, rightX - arrowWidth - this.hud.sideImage.getWidth() * 3 / 4, arrowY, Graphics.TOP | Graphics.LEFT);
               }

               this.hud.drawLabels(g);
            } else if (this.mode == 21) {
               g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
               // The prompt (string 10) sits 25 pixels above the bottom on screens taller than
               // 150, and 17 pixels above it otherwise.
               if (this.screenHeight > 150) {
                  this.drawText(g, this.getString(10), (this.screenWidth - this.getStringWidth(this.getString(10), 1, false)) / 2, this.screenHeight - 25, 1, 16, 0, 0);
               } else {
                  this.drawText(g, this.getString(10), (this.screenWidth - this.getStringWidth(this.getString(10), 1, false)) / 2, this.screenHeight - 17, 1, 16, 0, 0);
               }

               this.hud.drawLabels(g);
            } else if (this.mode == 22) {
               if (this.backgroundImage != null) {
                  g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
               } else {
                  g.setColor(this.backgroundColor);
                  g.fillRect(0, 0, this.screenWidth, this.screenHeight);
               }

               // The popup image is drawn over a panel-coloured fill and framed with a 1-pixel
               // rectangle.
               g.setColor(this.panelColor);
               if (this.overlayImage != null) {
                  g.fillRect(this.popupX, this.popupY, this.overlayImage.getWidth(), this.overlayImage.getHeight());
                  g.drawImage(this.overlayImage, this.popupX, this.popupY, Graphics.TOP | Graphics.LEFT);
                  g.setColor(16777215);
                  g.drawRect(this.popupX, this.popupY, this.overlayImage.getWidth(), this.overlayImage.getHeight());
               }

               int textY = this.fontSHeight + 2;
               int rowStep = this.fontSHeight + 3;
               int end = this.textLines.length;
               int blockHeight = end * rowStep - 3;
               int available = this.screenHeight - (textY << 1);
               int row;
               // When the text is taller than the space left after a margin of textY at the top
               // and bottom, it scrolls by whole rows with up and down, and scrollLine stops where
               // the last row is visible. Otherwise the block is centred vertically.
               if (blockHeight > available) {
                  if (this.upPressed) {
                     --this.scrollLine;
                     if (this.scrollLine < 0) {
                        this.scrollLine = 0;
                     }
                  }

                  int visible = available / rowStep;
                  if (this.downPressed) {
                     ++this.scrollLine;
                     if (this.scrollLine >= this.textLines.length - visible) {
                        this.scrollLine = this.textLines.length - visible;
                     }
                  }

                  end = visible + this.scrollLine;
                  row = this.scrollLine;
               } else {
                  row = 0;
                  textY = this.screenHeight - blockHeight >> 1;
               }

               if (this.scrollLine > 0) {
                  this.drawText(g, "{", 0, textY - this.fontSHeight - 1, 0, 16, 1, this.screenWidth - this.getStringWidth("{", 0, false));
               }

               for(; row < end; ++row) {
                  this.drawText(g, this.textLines[row], 0, textY, 1, 16, 1, this.screenWidth - this.getStringWidth(this.textLines[row], 1, false));
                  textY += rowStep;
               }

               if (row != this.textLines.length) {
                  this.drawText(g, "}", 0, textY, 0, 16, 1, this.screenWidth - this.getStringWidth("}", 0, false));
               }
            }
         } else {
            g.setColor(this.panelColor);
            this.hud.drawBackground(g);
            this.hud.drawLabels(g);
            int textY = this.fontSHeight + 2;
            int rowStep = this.fontSHeight + 3;
            int end = this.textLines.length;
            int blockHeight = end * rowStep - 3;
            // The text here leaves four textY margins in all. Certain screen heights lose extra
            // space for the HUD artwork.
            int available = this.screenHeight - textY - (textY << 1) - textY;
            if (this.screenHeight == 302 || this.screenHeight == 299) {
               available -= textY / 2;
            }

            if (this.screenHeight == 297 || this.screenHeight == 262) {
               available -= textY;
            }

            if (this.screenHeight == 204) {
               available -= textY;
            }

            int row;
            if (blockHeight > available) {
               if (this.upPressed) {
                  --this.scrollLine;
                  if (this.scrollLine < 0) {
                     this.scrollLine = 0;
                  }
               }

               int visible = available / rowStep;
               if (this.downPressed) {
                  ++this.scrollLine;
                  if (this.scrollLine >= this.textLines.length - visible) {
                     this.scrollLine = this.textLines.length - visible;
                  }
               }

               end = visible + this.scrollLine;
               row = this.scrollLine;
            } else {
               row = 0;
               textY = this.screenHeight - blockHeight >> 1;
            }

            // Mode 15 starts its text one row lower than mode 14.
            if (this.mode == 15) {
               textY += rowStep;
            }

            if (this.scrollLine > 0) {
               this.drawText(g, "{", 0, textY - this.fontSHeight - 1, 0, 16, 1, this.screenWidth - this.getStringWidth("{", 0, true));
            }

            for(; row < end; ++row) {
               int spacing = 0;
               // A line wider than the screen is drawn and centred with spacing -1, which narrows
               // it by one pixel per gap.
               if (this.getStringWidth(this.textLines[row], 0, false) > this.screenWidth) {
                  spacing = -1;
               }

               this.drawText(g, this.textLines[row], (this.screenWidth - this.getStringWidth(this.textLines[row], spacing, false)) / 2, textY, spacing, 16, 0, 0);
               textY += rowStep;
            }

            if (row != this.textLines.length) {
               this.drawText(g, "}", 0, textY, 0, 16, 1, this.screenWidth - this.getStringWidth("}", 0, true));
            }
         }
      } else {
         // The HUD background is drawn only on the first paint after a game setup. Later frames
         // draw the picture, board and HUD over it.
         if (this.repaintBackground) {
            this.hud.drawBackground(g);
            this.repaintBackground = false;
         }

         // holding the left soft key shows only the picture
         if (this.backgroundImage != null && this.leftSoftKey && !this.paused) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(this.backgroundImage, 0, this.screenHeight - this.backgroundImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            return;
         }

         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         // The picture is centred vertically behind the board. The board, labels, board HUD and
         // message are then drawn in that order, so later layers cover earlier ones.
         g.drawImage(this.backgroundImage, 0, this.screenHeight - this.backgroundImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
         this.board.paint(g);
         this.hud.drawLabels(g);
         this.board.drawHud(g);
         this.board.drawMessage(g);
         // When paused, the panel is drawn with string 27 centred in it. The panel's y is
         // recomputed the same way setMode computes it.
         if (this.paused) {
            this.hud.drawPanel(g);
            int textY = this.screenHeight - this.fontSHeight - this.softKeyBarHeight >> 1;
            this.hud.panelY = textY - this.hud.frameImage.getHeight() / 4;
            this.drawText(g, this.getString(27), this.screenWidth - this.getStringWidth(this.getString(27), 0, true) >> 1, textY, 0, 0, 0, 0);
         }
      }

      // The HUD overlay is drawn last, over everything, with the full-screen clip restored first.
      if (this.needToRedrawEverything) {
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         this.hud.drawOverlay(g);
      }

   }
}
