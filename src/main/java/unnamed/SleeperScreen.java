/*
 * Shows a clock screen with an optional sleep countdown and an alarm. The constructor starts a
 * thread running run, which ticks once a second. Each tick it checks the alarm time, counts down
 * and then stops music playback, toggles the flash while ringing, refreshes now and repaints. Key
 * 207 opens a form whose OK command, handled in commandAction, stores the alarm hour and minute
 * plus the sound path and vibrate choice on the app. When the alarm fires, startPlayer plays the
 * chosen or bundled sound, playerUpdate restarts it at each end of media, and key 205 silences it
 * through stopPlayer. The key handlers and the clock thread share state only through plain fields.
 */
package unnamed;

import java.io.InputStream;
import java.util.Date;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import valsafen.ValsaFen;

public final class SleeperScreen extends SoftkeyCanvas implements Runnable, CommandListener, PlayerListener {
   private Date now;
   private Thread clockThread;
   private boolean running;
   /**
    * Seconds left before music playback is released, where 0 means no countdown. Key 205 adds 300
    * at a time.
    */
   private int countdownSeconds;
   /**
    * True only when a non-empty playlist existed at open. It enables the countdown keys and is
    * cleared once playback is released.
    */
   private boolean countdownActive = false;
   /**
    * Y of the next information line drawn under the top area, reset to 34 on each paint.
    */
   private int textY;
   private Form alarmForm;
   private DateField alarmDateField;
   private TextField soundPathField;
   private Command okCommand;
   private Command cancelCommand;
   /**
    * Alarm hour and minute as two-character strings cut from Date.toString, or null when no alarm
    * is set.
    */
   private String[] alarmTime = null;
   private boolean alarmRinging = false;
   /**
    * Toggled each second while the alarm rings, swapping black and white in the middle area.
    */
   private boolean flashPhase = false;
   private Player player;
   /**
    * Set only when the bundled sound is used, so that it can be closed later.
    */
   private InputStream audioStream;
   private ChoiceGroup vibrateChoice;

   public SleeperScreen(ValsaFen xplore, Image background) {
      super(xplore, background);
      this.countdownSeconds = 0;
      this.display = Display.getDisplay(this.app);
      super.rightText = this.app.language.get(0);
      super.centerText = this.app.language.get(85);
      super.title = this.app.language.get(49);
      // The countdown softkey is offered only when playback holds at least one playlist entry.
      if (this.app.playback != null && this.app.playback.playlist.count > 0) {
         this.countdownActive = true;
         super.leftText = this.app.language.get(86);
      }

      this.now = new Date();
      // now is created before the thread starts because run reads it on its first tick.
      this.clockThread = new Thread(this);
      this.running = true;
      this.clockThread.start();
      this.display.setCurrent(this);
      this.app.refresher.setMode(1);
   }

   public final void drawContent(Graphics g) {
      g.setColor(0);
      // The bottom 29 px are a black bar, and the middle area runs from y 32 for screenHeight-61
      // px. On a 320 px screen, that area covers y 32 to 290.
      g.fillRect(0, this.screenHeight() - 29, this.screenWidth(), 29);
      if (!this.flashPhase) {
         g.setColor(0);
         g.fillRect(0, 32, this.screenWidth(), this.screenHeight() - 61);
         g.setColor(16777215);
      } else {
         g.setColor(16777215);
         g.fillRect(0, 32, this.screenWidth(), this.screenHeight() - 61);
         g.setColor(0);
      }

      int[] fontHeights = this.app.keyMap.getFontHeights();
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
      // Characters 11 to 18 of the standard Date.toString form are the hours, minutes and seconds.
      g.drawString(this.now.toString().substring(11, 19), this.screenWidth() / 2, fontHeights[2] + this.screenHeight() / 2 - 10, Graphics.TOP | Graphics.HCENTER);
      if (this.alarmRinging) {
         g.drawString(this.app.language.get(87), this.screenWidth() / 2, fontHeights[2] + this.screenHeight() / 2 - 40, Graphics.TOP | Graphics.HCENTER);
      }

      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
      // Characters 4 to 9 hold the month and day, and the last five hold the year with its leading
      // space.
      g.drawString(this.now.toString().substring(4, 10) + ", " + this.now.toString().substring(this.now.toString().length() - 5), this.screenWidth() / 2, fontHeights[0] + this.screenHeight() / 2 + 19, Graphics.TOP | Graphics.HCENTER);
      this.textY = 34;
      if (this.countdownSeconds > 0) {
         // remaining countdown shown in minutes, rounded up
         g.drawString(this.app.language.get(88) + String.valueOf((this.countdownSeconds + 59) / 60) + this.app.language.get(89), 0, fontHeights[0] + this.textY, Graphics.TOP | Graphics.LEFT);
         this.textY += 15;
      }

      if (this.alarmTime != null) {
         g.drawString(this.app.language.get(90) + this.alarmTime[0] + ":" + this.alarmTime[1], 0, fontHeights[0] + this.textY, Graphics.TOP | Graphics.LEFT);
      }

   }

   public final void run() {
      try {
         while(this.running) {
            if (this.alarmRinging) {
               // The flash flips once per one-second tick, so each colour shows for about a
               // second.
               this.flashPhase = !this.flashPhase;
               // app.alarmVibrate holds the checkbox from the alarm form, so vibration is used only when
               // it was ticked.
               if (this.app.alarmVibrate) {
                  this.app.refresher.vibrate(500, true);
               }
            }

            Thread.sleep(1000L);
            // Compares hour and minute strings cut from Date.toString() with those stored by
            // commandAction. now still holds the previous tick's time here, because it is
            // refreshed at the end of the loop. The array is read once, as a key may clear it
            // meanwhile.
            String[] alarm = this.alarmTime;
            if (alarm != null && alarm[0].equals(this.now.toString().substring(11, 13)) && alarm[1].equals(this.now.toString().substring(14, 16))) {
               // An alarm during a countdown ends the music first and then waits 1.5 s before the
               // alarm sound starts.
               if (this.countdownActive) {
                  this.app.playback.release();
                  this.countdownSeconds = 0;
                  Thread.sleep(1500L);
                  this.countdownActive = false;
               }

               this.app.refresher.setMode(0);
               super.leftText = this.app.language.get(91);
               super.centerText = null;
               // Clearing alarmTime makes the alarm fire only once, even though the minute still
               // matches on later ticks.
               this.alarmTime = null;
               this.alarmRinging = true;
               this.startPlayer();
            }

            // The release happens on the tick that sees 1, so a 300-second countdown ends after
            // 300 ticks.
            if (this.countdownSeconds == 1) {
               this.countdownSeconds = 0;
               if (this.app.playback != null && this.app.playback.playlist.count > 0) {
                  this.app.playback.release();
                  this.countdownActive = false;
                  super.leftText = null;
               }
            } else if (this.countdownSeconds > 1) {
               --this.countdownSeconds;
            }

            // now is refreshed only after the checks, so the next tick compares against this time.
            this.now.setTime(System.currentTimeMillis());
            this.repaint();
         }

      } catch (Exception e) {
      }
   }

   /**
    * Not synchronized, so fields it changes are read by the clock thread on its next tick.
    */
   public final void onKeyRelease(int key) {
      switch(key) {
         case 205:
            if (this.alarmRinging) {
               this.app.refresher.setMode(1);
               this.alarmRinging = false;
               this.flashPhase = false;
               this.alarmTime = null;
               super.leftText = null;
               super.centerText = this.app.language.get(85);
               this.repaint();
               this.stopPlayer();
            }

            // Each press adds five minutes. From 3300, a press gives 3600, and the next gives
            // 3900, which is over the limit and resets to 0, turning the countdown off.
            if (this.countdownActive) {
               this.countdownSeconds += 300;
               if (this.countdownSeconds > 3600) {
                  this.countdownSeconds = 0;
               }
            }
            break;
         case 206:
            // The clock thread sees running as false after its current sleep and exits.
            this.running = false;
            this.display.setCurrent(this.app.mainCanvas);
            this.stopPlayer();
            this.app.refresher.setMode(1);
            break;
         case 207:
            // With no alarm set, the form opens. The commands are created once and reused, while
            // the fields are rebuilt each time from the current time and the stored path and
            // vibrate flag. With an alarm already set and not ringing, the key clears it instead.
            if (this.alarmTime == null) {
               if (this.okCommand == null) {
                  this.okCommand = new Command(this.app.language.get(92), Command.OK, 1);
               }

               if (this.cancelCommand == null) {
                  this.cancelCommand = new Command(this.app.language.get(18), Command.CANCEL, 2);
               }

               this.alarmDateField = new DateField(this.app.language.get(93), DateField.TIME);
               this.alarmDateField.setDate(this.now);
               this.soundPathField = new TextField(this.app.language.get(94), this.app.alarmSoundPath, 500, TextField.ANY);
               String[] labels = new String[1];
               labels[0] = this.app.language.get(98);
               this.vibrateChoice = new ChoiceGroup(null, Choice.MULTIPLE, labels, null);
               boolean[] flags = new boolean[1];
               flags[0] = this.app.alarmVibrate;
               this.vibrateChoice.setSelectedFlags(flags);
               this.alarmForm = new Form(this.app.language.get(95));
               this.alarmForm.append(this.alarmDateField);
               this.alarmForm.append(this.soundPathField);
               this.alarmForm.append(this.vibrateChoice);
               this.alarmForm.addCommand(this.okCommand);
               this.alarmForm.addCommand(this.cancelCommand);
               this.alarmForm.setCommandListener(this);
               this.display.setCurrent(this.alarmForm);
               this.app.refresher.setMode(0);
               return;
            }

            if (!this.alarmRinging) {
               this.alarmTime = null;
            }

            this.repaint();
         // Case 207 falls into an empty default.
         default:
      }
   }

   /**
    * Both commands return to this screen and restore refresher mode 1. Cancel leaves the alarm and
    * the app settings unchanged.
    */
   public final void commandAction(Command command, Displayable screen) {
      if (command == this.okCommand) {
         if (this.alarmDateField.getDate() != null) {
            String[] time = new String[2];
            time[0] = this.alarmDateField.getDate().toString();
            // The minute is taken before element 0 is overwritten with the hour. A null date
            // leaves the form open. The array is filled before the clock thread can see it.
            time[1] = time[0].substring(14, 16);
            time[0] = time[0].substring(11, 13);
            this.alarmTime = time;
            // The path and vibrate flag are kept on the app, where startPlayer and run read them
            // later.
            this.app.alarmSoundPath = this.soundPathField.getString();
            this.app.alarmVibrate = this.vibrateChoice.isSelected(0);
            this.display.setCurrent(this);
            this.app.refresher.setMode(1);
            return;
         }
      } else if (command == this.cancelCommand) {
         this.display.setCurrent(this);
         this.app.refresher.setMode(1);
      }

   }

   private synchronized void startPlayer() {
      try {
         if (this.app.alarmSoundPath != null && this.app.alarmSoundPath.length() > 0) {
            // A non-empty path plays that file. Otherwise the bundled sound is used, and any
            // earlier stream is closed first.
            // The URL gets three slashes or two by the path style, as the media player builds it.
            if (this.app.keyMap.getMediaMode() == 1) {
               this.player = Manager.createPlayer("file:///" + this.app.alarmSoundPath);
            } else {
               this.player = Manager.createPlayer("file://" + this.app.alarmSoundPath);
            }
         } else {
            if (this.audioStream != null) {
               this.audioStream.close();
            }

            this.audioStream = this.getClass().getResourceAsStream("/res/alarm.mp3");
            this.player = Manager.createPlayer(this.audioStream, "audio/mpeg");
         }

         // The player is realized, prefetched, given this listener and then started. Any failure
         // goes to stopPlayer, and alarmRinging stays true, so the flash and vibration continue
         // without sound.
         this.player.realize();
         this.player.prefetch();
         this.player.addPlayerListener(this);
         this.player.start();
      } catch (Exception e) {
         this.stopPlayer();
      }
   }

   /**
    * Synchronized with startPlayer and stopPlayer, so the player field cannot change during the
    * check. Events from any other player are ignored. On end of media while ringing, the sound
    * restarts, so it loops until key 205 silences it.
    */
   public final synchronized void playerUpdate(Player player, String event, Object eventData) {
      try {
         if (this.player == null || player != this.player) {
            return;
         }

         if (event.compareTo("endOfMedia") != 0 || !this.alarmRinging) {
            return;
         }

         this.player.start();
      } catch (Exception e) {
         System.out.println(e.getMessage());
         this.stopPlayer();
      }

   }

   private synchronized void stopPlayer() {
      try {
         // The player is stopped, deallocated and closed in any state but CLOSED,
         // UNREALIZED too, where stop and deallocate do nothing.
         if (this.player != null && this.player.getState() != Player.CLOSED) {
            this.player.stop();
            this.player.deallocate();
            this.player.close();
         }

         this.player = null;
         this.audioStream.close();
      } catch (Exception e) {
      }

      // Reset after the try block, so the field ends null even when closing the stream throws.
      this.audioStream = null;
   }
}
