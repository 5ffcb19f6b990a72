import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas under the game's screens: the frame loop, key flags, resources, sound and
 * the options and high scores kept in a record store.
 */
public abstract class SceneCanvas extends Canvas implements Runnable {
   public static final String STORE = "options";
   public int screenWidth;
   public int screenHeight;
   public int mode;
   /** Cleared while setMode switches screens; frames are painted only while it is set. */
   public boolean sleep;
   public String version;
   public boolean running;
   public boolean upPressed;
   public boolean downPressed;
   public boolean leftPressed;
   public boolean rightPressed;
   public boolean firePressed;
   public boolean key2Pressed;
   public boolean key4Pressed;
   public boolean key5Pressed;
   public boolean key6Pressed;
   public boolean key8Pressed;
   public boolean leftSoftKey;
   public boolean rightSoftKey;
   private int[] options = new int[16];
   private int[][] scores = new int[2][8];
   private String[][] names = new String[2][8];
   private Random rand = new Random();
   private MIDlet midlet;

   public SceneCanvas() {
      this.setFullScreenMode(true);
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      this.loadOptions();
   }

   public abstract void initGame();

   public abstract void updateScreen();

   public abstract void paintScreen(Graphics g);

   public abstract void onShow();

   public abstract void onHide();

   /**
    * Shows the screen and starts the frame loop on its own thread.
    */
   public void start(MIDlet midlet) {
      this.midlet = midlet;
      this.version = midlet.getAppProperty("MIDlet-Version");
      Display.getDisplay(midlet).setCurrent(this);
      this.running = true;
      new Thread(this).start();
   }

   /**
    * About 25 frames a second: one update, then a paint once the screen is ready.
    */
   public void run() {
      this.initGame();
      while (this.running) {
         long frameStart = System.currentTimeMillis();
         this.updateScreen();
         if (this.sleep) {
            this.repaint();
            this.serviceRepaints();
         }

         long rest = 40L - (System.currentTimeMillis() - frameStart);
         try {
            Thread.sleep(rest > 1L ? rest : 1L);
         } catch (InterruptedException e) {
         }
      }
   }

   protected void paint(Graphics g) {
      this.paintScreen(g);
   }

   protected void showNotify() {
      this.onShow();
   }

   protected void hideNotify() {
      this.onHide();
   }

   protected void keyPressed(int keyCode) {
      this.setKey(keyCode, true);
   }

   protected void keyReleased(int keyCode) {
      this.setKey(keyCode, false);
   }

   private void setKey(int keyCode, boolean down) {
      if (keyCode == -6) {
         this.leftSoftKey = down;
      } else if (keyCode == -7) {
         this.rightSoftKey = down;
      } else if (keyCode == KEY_NUM2) {
         this.key2Pressed = down;
      } else if (keyCode == KEY_NUM4) {
         this.key4Pressed = down;
      } else if (keyCode == KEY_NUM5) {
         this.key5Pressed = down;
      } else if (keyCode == KEY_NUM6) {
         this.key6Pressed = down;
      } else if (keyCode == KEY_NUM8) {
         this.key8Pressed = down;
      } else if (keyCode < 0) {
         int action = this.getGameAction(keyCode);
         if (action == UP) {
            this.upPressed = down;
         } else if (action == DOWN) {
            this.downPressed = down;
         } else if (action == LEFT) {
            this.leftPressed = down;
         } else if (action == RIGHT) {
            this.rightPressed = down;
         } else if (action == FIRE) {
            this.firePressed = down;
         }
      }
   }

   /**
    * Forgets every key held, so a press is not carried into the next screen.
    */
   public void kill() {
      this.upPressed = false;
      this.downPressed = false;
      this.leftPressed = false;
      this.rightPressed = false;
      this.firePressed = false;
      this.key2Pressed = false;
      this.key4Pressed = false;
      this.key5Pressed = false;
      this.key6Pressed = false;
      this.key8Pressed = false;
      this.leftSoftKey = false;
      this.rightSoftKey = false;
   }

   /**
    * The image /name.png, or null when there is none.
    */
   public Image loadImage(String name) {
      try {
         return Image.createImage("/" + name + ".png");
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * The image with every visible pixel in the colour of the tint image's first pixel; the plain
    * image when the tint is missing.
    */
   public Image loadTintedImage(String name, String tintName) {
      Image image = this.loadImage(name);
      Image tint = this.loadImage(tintName);
      if (image == null || tint == null) {
         return image;
      }

      int[] colour = new int[1];
      tint.getRGB(colour, 0, 1, 0, 0, 1, 1);
      int width = image.getWidth();
      int height = image.getHeight();
      int[] pixels = new int[width * height];
      image.getRGB(pixels, 0, width, 0, 0, width, height);
      for (int i = 0; i < pixels.length; ++i) {
         pixels[i] = pixels[i] & 0xff000000 | colour[0] & 0xffffff;
      }

      return Image.createRGBImage(pixels, width, height, true);
   }

   public DataReader openData(String name) {
      return new DataReader(this.getClass().getResourceAsStream("/" + name));
   }

   public int getOption(int index) {
      return this.options[index];
   }

   public void setOption(int index, int value) {
      this.options[index] = value;
   }

   /**
    * Writes the options and both score tables as the store's one record.
    */
   public void saveOptions() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         for (int i = 0; i < this.options.length; ++i) {
            out.writeInt(this.options[i]);
         }

         for (int table = 0; table < 2; ++table) {
            for (int i = 0; i < 8; ++i) {
               out.writeInt(this.scores[table][i]);
               out.writeUTF(this.names[table][i] == null ? "" : this.names[table][i]);
            }
         }

         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(STORE, true);
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void loadOptions() {
      try {
         RecordStore store = RecordStore.openRecordStore(STORE, true);
         if (store.getNumRecords() > 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            for (int i = 0; i < this.options.length; ++i) {
               this.options[i] = in.readInt();
            }

            for (int table = 0; table < 2; ++table) {
               for (int i = 0; i < 8; ++i) {
                  this.scores[table][i] = in.readInt();
                  this.names[table][i] = in.readUTF();
               }
            }
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * 0 to n - 1; 0 when n is not positive.
    */
   public int random(int n) {
      return n > 0 ? this.rand.nextInt(n) : 0;
   }

   /**
    * Puts the score in its place in the table of eight, best first, when it beats the last.
    */
   public void addHighScore(int score, String name, int table) {
      int place = 8;
      while (place > 0 && score > this.scores[table][place - 1]) {
         --place;
      }

      for (int i = 7; i > place; --i) {
         this.scores[table][i] = this.scores[table][i - 1];
         this.names[table][i] = this.names[table][i - 1];
      }

      if (place < 8) {
         this.scores[table][place] = score;
         this.names[table][place] = name;
      }
   }

   /**
    * The MIDI track /name.mid, or null when it cannot be loaded.
    */
   public MenuButton loadMusic(String name) {
      try {
         return new MenuButton(loadPlayer(name + ".mid", "audio/midi"), name + ".mid", "audio/midi");
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * The sound /name.wav; silent when it cannot be loaded. The second argument is not used.
    */
   public SoundEffect loadSound(String name, int unused) {
      try {
         return new SoundEffect(loadPlayer(name + ".wav", "audio/x-wav"), name + ".wav", "audio/x-wav");
      } catch (Exception e) {
         return new SoundEffect(null, null, null);
      }
   }

   static Player loadPlayer(String file, String type) throws Exception {
      InputStream in = SceneCanvas.class.getResourceAsStream("/" + file);
      Player player = Manager.createPlayer(in, type);
      player.realize();
      player.prefetch();
      return player;
   }

   /**
    * Stops the frame loop and ends the MIDlet.
    */
   public void quitApp() {
      this.running = false;
      if (this.midlet != null) {
         this.midlet.notifyDestroyed();
      }
   }
}
