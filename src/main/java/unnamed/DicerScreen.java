/*
 * Shows two dice on a row-menu screen and rerolls them on key presses. The two rows in items pick
 * how many dice are drawn and whether faces are six-sided pips or plain numbers from 1 to
 * diceCount. Keys 4, 6, 202 and 203 reroll at once, while key 5 or 204 starts a thread whose run
 * method rerolls and repaints several times. Until run ends or key 206 leaves the screen, the
 * rolling flag keeps other keys from reaching the menu. The InputForm hands its result back
 * through onInput, which clamps and stores the new count.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import valsafen.ValsaFen;

public final class DicerScreen extends RowMenuScreen implements InputListener, Runnable {
   /**
    * Upper bound of a die in numbered mode. It starts at 10, and onInput keeps any later value
    * between 2 and 999.
    */
   private int diceCount = 10;
   /**
    * Current value of die 0 and die 1. It is allocated in the constructor before the first
    * rollDice call writes it.
    */
   private int[] dice;
   /**
    * Set by onKeyPress before the roll thread starts. run clears it when done, and key 206 clears
    * it early; while it is true, keys do not reach the menu.
    */
   private boolean rolling = false;
   private Thread rollThread;
   private Random random;
   private InputForm inputBox;

   /**
    * onOpen must build items before rollDice reads items[1][0], and dice and random must exist
    * before that first roll.
    */
   public DicerScreen(ValsaFen xplore, Image background) {
      super(xplore, background);
      this.onOpen();
      this.dice = new int[2];
      this.random = new Random();
      this.rollDice();
      this.title = this.app.language.get(51);
      this.rightText = this.app.language.get(0);
      this.display = Display.getDisplay(this.app);
      this.display.setCurrent(this);
   }

   /**
    * Row 0 has three entries and row 1 has two, each starting at 0 with 2 in index 1. Index 2 of
    * row 0 is also read by onSelectionChanged and onKeyRelease.
    */
   public final void onOpen() {
      super.items = new int[2][];
      super.items[0] = new int[3];
      super.items[1] = new int[2];
      super.items[0][0] = 0;
      super.items[0][1] = 2;
      super.items[0][2] = 0;
      super.items[1][0] = 0;
      super.items[1][1] = 2;
   }

   public final void onSelectionChanged() {
      if ((super.items[0][2] == 1) & (super.items[1][0] == 1)) {
         this.leftText = this.app.language.get(71);
      } else {
         this.leftText = null;
      }
   }

   /**
    * Synchronized with onKeyRelease, so the rolling checks and the thread start cannot interleave
    * with a key release. The menu superclass sees the key before the dice react to it.
    */
   public final synchronized void onKeyPress(int key) {
      if (!this.rolling) {
         super.onKeyPress(key);
      }

      switch(key) {
         case Canvas.KEY_NUM4:
         case Canvas.KEY_NUM6:
         case 202:
         case 203:
            if (!this.rolling) {
               this.rollDice();
            }
            break;
         case Canvas.KEY_NUM5:
         case 204:
            if (!this.rolling) {
               // rolling is set before start so that the loop condition in run already holds on
               // its first check.
               this.rollThread = new Thread(this);
               this.rolling = true;
               this.rollThread.start();
               return;
            }
            break;
         default:
      }
   }

   public final synchronized void onKeyRelease(int key) {
      if (key != 206) {
         if (key == 205) {
            if (!this.rolling) {
               // Case 1 falls into an empty default, so other values of items[0][2] do nothing.
               switch(super.items[0][2]) {
                  case 1:
                     // The input form calls back into onInput. The current diceCount is passed
                     // as the starting text.
                     this.inputBox = new InputForm(this.app, this.app.language.get(72), String.valueOf(this.diceCount), 3, TextField.ANY, 0, this, this);
                  default:
               }
            }
         }
      } else {
         // Clearing the flag also makes a running roll loop stop at its next check.
         this.rolling = false;
         this.display.setCurrent(this.app.mainCanvas);
      }
   }

   public final String itemLabel(int line, int item) {
      switch(line) {
         case 0:
            switch(item) {
               case 0:
                  return "< " + this.app.language.get(73) + " >";
               case 1:
                  return "< " + this.app.language.get(74) + " >";
            }
            break;
         case 1:
            switch(item) {
               case 0:
                  return "< " + this.app.language.get(75) + " >";
               case 1:
                  return "< " + this.app.language.get(76) + " (" + this.diceCount + ") >";
            }
      }

      return "";
   }

   /**
    * Draws a 60 by 60 rounded square: a black outline, then a white face inset by 2 px. Pips are
    * 10 px circles placed at offsets 10, 25 and 40; the six face uses columns 15 and 35.
    */
   private void drawDie(Graphics g, int x, int y, int die) {
      g.setColor(0);
      g.fillRoundRect(x, y, 60, 60, 14, 14);
      g.setColor(16777215);
      g.fillRoundRect(x + 2, y + 2, 56, 56, 14, 14);
      g.setColor(0);
      if (super.items[1][0] == 0) {
         // six-sided mode: draw the pips of the face
         switch(this.dice[die]) {
            case 1:
               g.fillArc(x + 25, y + 25, 10, 10, 0, 360);
               break;
            case 2:
               g.fillArc(x + 10, y + 10, 10, 10, 0, 360);
               g.fillArc(x + 40, y + 40, 10, 10, 0, 360);
               break;
            case 3:
               g.fillArc(x + 10, y + 10, 10, 10, 0, 360);
               g.fillArc(x + 40, y + 40, 10, 10, 0, 360);
               g.fillArc(x + 25, y + 25, 10, 10, 0, 360);
               break;
            // Five falls into case 4, adding the centre pip to the four corner pips.
            case 5:
               g.fillArc(x + 25, y + 25, 10, 10, 0, 360);
            case 4:
               g.fillArc(x + 10, y + 10, 10, 10, 0, 360);
               g.fillArc(x + 40, y + 40, 10, 10, 0, 360);
               g.fillArc(x + 40, y + 10, 10, 10, 0, 360);
               g.fillArc(x + 10, y + 40, 10, 10, 0, 360);
               break;
            case 6:
               g.fillArc(x + 15, y + 10, 10, 10, 0, 360);
               g.fillArc(x + 15, y + 25, 10, 10, 0, 360);
               g.fillArc(x + 15, y + 40, 10, 10, 0, 360);
               g.fillArc(x + 35, y + 10, 10, 10, 0, 360);
               g.fillArc(x + 35, y + 25, 10, 10, 0, 360);
               g.fillArc(x + 35, y + 40, 10, 10, 0, 360);
               break;
            default:
         }
      } else {
         Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
         g.setFont(font);
         // Subtracting half the font height centres the number on the
         // die's midpoint at x+30, y+30.
         g.drawString(String.valueOf(this.dice[die]), x + 30, y + 30 - font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
      }
   }

   /**
    * When items[0][0] is 1, one die is drawn, centred horizontally because width/2-30 offsets half
    * its 60 px size. Screens taller than 280 px stagger die 0 above die 1 by 40 px. Shorter
    * screens place them side by side with die 1 on the left. With a width of 240, the two dice
    * start at x 50 and 130, leaving a 20 px gap.
    */
   public final void drawContent(Graphics g) {
      super.drawContent(g);
      if (super.items[0][0] == 1) {
         this.drawDie(g, this.screenWidth() / 2 - 30, this.getHeight() / 2 - 60, 0);
      } else if (this.screenHeight() > 280) {
         this.drawDie(g, this.screenWidth() / 2 - 70, this.screenHeight() / 2 - 80, 0);
         this.drawDie(g, this.screenWidth() / 2 + 10, this.screenHeight() / 2 - 40, 1);
      } else {
         this.drawDie(g, this.screenWidth() / 2 - 70, this.screenHeight() / 2 - 60, 1);
         this.drawDie(g, this.screenWidth() / 2 + 10, this.screenHeight() / 2 - 60, 0);
      }

   }

   private void rollDice() {
      if (super.items[1][0] == 0) {
         // nextInt modulo 6, plus 1, gives a face from 1 to 6.
         this.dice[0] = Math.abs(this.random.nextInt()) % 6 + 1;
         this.dice[1] = Math.abs(this.random.nextInt()) % 6 + 1;
      } else {
         // Values run from 1 to diceCount, so a count of 20 gives 1..20. onInput keeps the
         // count between 2 and 999.
         this.dice[0] = Math.abs(this.random.nextInt()) % this.diceCount + 1;
         this.dice[1] = Math.abs(this.random.nextInt()) % this.diceCount + 1;
      }

   }

   /**
    * Runs at most six frames 80 ms apart, about half a second. It ends early if rolling is
    * cleared, and both loop conditions are evaluated on each pass.
    */
   public final void run() {
      int framesLeft = 6;

      try {
         while((framesLeft > 0) & this.rolling) {
            --framesLeft;
            this.rollDice();
            this.repaint();
            Thread.sleep(80L);
         }

         this.rolling = false;
      } catch (Exception e) {
      }
   }

   /**
    * Every result restores refresher mode 1. Result 0 parses the entry and falls through to
    * default, so inputBox is cleared for every result. For example, "1500" is stored as 999 and
    * "1" is stored as 2.
    */
   public final void onInput(int result) {
      this.app.refresher.setMode(1);
      switch(result) {
         case 0:
            try {
               int value = Integer.parseInt(this.inputBox.getString());
               if (value > 999) {
                  value = 999;
               }

               if (value < 2) {
                  value = 2;
               }

               this.diceCount = value;
               this.rollDice();
            } catch (NumberFormatException e) {
               // An empty or non-numeric entry leaves the count as it was.
            }
         default:
            this.inputBox = null;
      }
   }
}
