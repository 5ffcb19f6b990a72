import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The frame around the screens: background, soft-key labels and the framed panel of the menu and
 * the pause question. Its corner and frame art are flat placeholders made here; only their sizes
 * are read by the screens.
 */
public class HUD {
   private GameMenuScreen host;
   public Image sideImage;
   public Image cornerImage;
   public Image frameImage;
   public int marginLeft;
   public int marginRight;
   public int panelX;
   public int panelY;
   public int panelWidth;
   public int panelHeight;
   public int spaceForMenu;
   public int availableHeight;
   public int areaX;
   public int areaY;
   public int areaWidth;
   public int areaHeight;
   /** In play, the curtain edge; the background covers dropLimit rows from it. */
   public int dropOffset;
   public int dropLimit;

   public HUD(GameMenuScreen host) {
      this.host = host;
      this.sideImage = host.loadImage("P");
      // The soft-key bar is 13 pixels high; the corner piece spans it twice.
      this.cornerImage = Image.createImage(16, 26);
      this.frameImage = Image.createImage(16, 16);
      this.marginLeft = this.frameImage.getWidth() / 4;
      this.marginRight = this.frameImage.getWidth() / 4;
      this.reset();
   }

   public void reset() {
      this.availableHeight = this.host.screenHeight - 13;
      this.setPanelSize(this.host.screenWidth * 3 / 4, this.availableHeight / 2);
      this.setMenuStyle(false);
   }

   public void clearLabels() {
      this.host.leftLabel = "";
      this.host.rightLabel = "";
      this.host.centerLabel = "";
   }

   /**
    * Every screen that sets a style, menu or not, shows its whole background; the placeholder
    * frame looks the same for both.
    */
   public void setMenuStyle(boolean menu) {
      this.dropOffset = 0;
      this.dropLimit = this.host.screenHeight;
   }

   /**
    * A panel of the given size, centred above the soft-key bar.
    */
   public void setPanelSize(int width, int height) {
      this.panelWidth = width;
      this.panelHeight = height;
      this.panelX = this.host.screenWidth - width >> 1;
      this.panelY = this.availableHeight - height >> 1;
   }

   public void drawBackground(Graphics g) {
      g.setClip(0, 0, this.host.screenWidth, this.host.screenHeight);
      g.setColor(this.host.backgroundColor);
      g.fillRect(0, this.dropOffset, this.host.screenWidth, this.dropLimit);
   }

   public void drawLabels(Graphics g) {
      int y = this.host.screenHeight - this.host.fontSHeight - 2;
      if (this.host.leftLabel != null) {
         this.host.drawText(g, this.host.leftLabel, 2, y, 0, 16, 0, 0);
      }

      if (this.host.rightLabel != null) {
         this.host.drawText(g, this.host.rightLabel, this.host.screenWidth - 2 - this.host.getStringWidth(this.host.rightLabel, 0, false), y, 0, 16, 0, 0);
      }

      if (this.host.centerLabel != null) {
         this.host.drawText(g, this.host.centerLabel, this.host.screenWidth - this.host.getStringWidth(this.host.centerLabel, 0, false) >> 1, y, 0, 16, 0, 0);
      }

      g.setClip(0, 0, this.host.screenWidth, this.host.screenHeight);
   }

   public void drawPanel(Graphics g) {
      g.setClip(0, 0, this.host.screenWidth, this.host.screenHeight);
      g.setColor(this.host.gridColor);
      g.fillRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
   }

   public void drawPanelFrame(Graphics g) {
      g.setColor(this.host.gridLineColor);
      g.drawRect(this.panelX, this.panelY, this.panelWidth - 1, this.panelHeight - 1);
   }

   /**
    * The placeholder art has nothing to lay over a finished screen.
    */
   public void drawOverlay(Graphics g) {
   }

   /**
    * Nothing in the placeholder frame moves from frame to frame.
    */
   public void update() {
   }
}
