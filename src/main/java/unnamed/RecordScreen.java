/*
 * Records audio from the capture device into a timestamped ".amr" file under app.recordPath, then
 * lets the user play it back or delete it, all driven by key releases. A five-value state field is
 * the hub: onKeyRelease chooses an action from the current state, each action moves the state on
 * through setState, and setState relabels the three text slots and repaints. A separate thread
 * counts elapsed seconds while recording and ends the recording when the chosen limit is hit. The
 * player field is shared by recording and playback, so playerUpdate and stopPlayback check it
 * before acting on it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

import valsafen.ValsaFen;

public final class RecordScreen extends RowMenuScreen implements InputListener, Runnable, PlayerListener {
  /**
   * Status text drawn under the timer; null hides the status area entirely.
   */
  private String message = null;

  /**
   * Picks the colour of the message in drawContent and, when true, adds the extra heading line
   * above it.
   */
  private boolean error = false;

  /**
   * Holds one of the STATE_ constants below, and is only ever assigned through setState.
   */
  private int state = STATE_IDLE;

  /**
   * Seconds recorded so far; reset by startRecording, advanced by run, drawn as mm:ss.
   */
  private int elapsed = 0;

  /**
   * RECORDING STATES
   */
  private static final int STATE_IDLE = 0;
  private static final int STATE_RECORDING = 1;
  private static final int STATE_RECORDING_STOPPED = 2;
  private static final int STATE_RECORDING_CONFIRM = 3;
  private static final int STATE_PLAYBACK = 4;

  private Thread recordThread;

  /**
   * Recording limit in seconds, where 0 means no limit; step 2 gives 2 * 30 = 60.
   */
  private int maxDuration = 0;

  private String minutesText;


  private String secondsText;

  private Player player;

  private RecordControl recordControl;

  private TextBox textBox;

  private TimeStamp fileNamer;

  /**
   * Set when a recording starts and reused later by playback and delete, so both act on the last
   * recorded file.
   */
  private String filePath = null;

  /**
   * onOpen must run before the rest because setState and painting read items; a null record path
   * falls back to the key map's default.
   */
  public RecordScreen(ValsaFen mpanel, Image background) {
    super (mpanel, background);
    onOpen();
    if (app.recordPath == null) {
      app.recordPath = app.keyMap.getDefaultPath();
    }
    title = app.language.get (48);
    setState (STATE_IDLE);
    fileNamer = new TimeStamp();
    display = Display.getDisplay (app);    
    display.setCurrent (this);
    serviceRepaints();
  }

  /**
   * Row 0 holds three values, and items[0][2] is what onKeyRelease switches on, where 0 opens the
   * path input form. Row 1 starts from the saved length step.
   */
  public void onOpen () {
    items = new int[2][];

    items[0] = new int[3];
    items[1] = new int[2];

    items[0][0] = 0;
    items[0][1] = 1;
    items[0][2] = 0;

    items[1][0] = app.recordLengthStep;
    items[1][1] = 10;
  }

  /**
   * Return code 0 keeps the typed text as the new record path; any other code leaves the path
   * unchanged, and the text box is dropped in both cases.
   */
  public void onInput (int returnCode) {
    app.refresher.setMode (1);
    switch (returnCode) {
      case 0:
        app.recordPath = textBox.getString();
        break;
      
    }
    textBox = null;
  }

  /**
   * Ticks once a second, but only counts a tick if recording is still going after the sleep, so a
   * stop during the sleep adds no second. For example, with a 60 s limit the loop ends when
   * elapsed reaches 60.
   */
  public void run() {
    try {
      while ((state == STATE_RECORDING) & ((elapsed < maxDuration) | (maxDuration == 0))) {
        repaint();
        Thread.sleep (1000);
        if (state == STATE_RECORDING)
          elapsed ++;
        repaint();
      }
      // This is true only when the limit ended the loop, not a user stop, so an auto-stop gets its
      // own message.
      if (elapsed >= maxDuration && maxDuration != 0) {
        message = app.language.get (99);
	error = false;
	stopRecording();
      }
    } catch (Exception e) {}
  }

  /**
   * A second start while already recording does nothing.
   */
  private synchronized void startRecording() {
    if (state == STATE_RECORDING) {
      return;
    }
    elapsed = 0;
    message = null;
    error = false;
    setState (STATE_RECORDING);
    maxDuration = (app.recordLengthStep * 30);
    repaint();
    serviceRepaints();
    // Any other playback that reports a state above zero is released, and the thread waits two
    // seconds before capture is opened.
    if (app.playback != null) {
      if (app.playback.state > 0) {
        app.playback.release();
        try {
          Thread.sleep (2000);
        } catch (Exception ee) {
        }
      }
    }
    try {
      player = Manager.createPlayer ("capture://audio");
      player.realize();
      recordControl = (RecordControl) player.getControl ("RecordControl");
      // For example, a record path of "E:/Sounds/" gives "E:/Sounds/" + stamp + ".amr".
      filePath = app.recordPath + fileNamer.formatStamp() + ".amr";

      if (app.keyMap.getMediaMode() == 1) {
        recordControl.setRecordLocation ("file:///" + filePath);
      } else {
        recordControl.setRecordLocation ("file://" + filePath);
      }
      
      recordControl.startRecord();
      player.start();
      message = app.language.get (100);
      // A counting thread still sleeping from an earlier take sees STATE_RECORDING again and keeps
      // counting from the reset zero, so no second thread is started.
      if (recordThread != null) {
        if (recordThread.isAlive()) {
	  return;
        }
      }
      recordThread = new Thread (this);
      recordThread.start();
    } catch (Exception e) {
      setState (STATE_IDLE);
      error = true;
      message = e.getMessage();

      // This one known error text is swapped for a localized message; any other text is shown as
      // it is.
      if ("Incorrect file name".equals (message)) {
        message = app.language.get (101);
      }
      // The capture player may already be realized; stopRecording below does not close it.
      if (player != null) {
        player.close();
      }
      serviceRepaints();
      stopRecording();
    }
  }

  /**
   * Does nothing while IDLE. The order here matters: stop the player, end the recording, then
   * commit to write the file. On failure only the first error message is kept.
   */
  private synchronized void stopRecording() {
    if (state == STATE_IDLE) {
      return;
    }
    setState (STATE_RECORDING_STOPPED);
    repaint();
    serviceRepaints();
    try {
      player.stop();
      recordControl.stopRecord();
      recordControl.commit();
      // The capture player is done once committed; closing it frees the audio device.
      player.close();
      serviceRepaints();
    } catch (Exception e) {
      setState (STATE_IDLE);

      if (error == false) {
        error = true;
        message = e.getMessage();
      }
      serviceRepaints();
    }
  }

  /**
   * mm:ss is built by zero-padding each part; for example, 75 s gives "01" and "15", shown as
   * "01:15". Minutes above 99 grow to three digits.
   */
  public void drawContent (Graphics g) {
    int[] offsets;
    g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
    offsets = app.keyMap.getFontHeights();
    secondsText = String.valueOf (elapsed % 60);
    minutesText = String.valueOf (elapsed / 60);

    if (secondsText.length() == 1)
      secondsText = "0" + secondsText;
    if (minutesText.length() == 1)
      minutesText = "0" + minutesText;
    g.drawString (minutesText + ":" + secondsText, (screenWidth() / 2) , offsets[2] + 44, Graphics.HCENTER | Graphics.TOP);
    super.drawContent (g);
    if (message != null) {
      g.setFont (Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
      if (error) {
        g.setColor (0x821017);
	g.drawString (app.language.get (102), (screenWidth() / 16), offsets[0] + (screenHeight() - 70) - 56, Graphics.LEFT | Graphics.TOP);
      } else {
        g.setColor (0x2F6923);
      }
      g.drawString (message, (screenWidth() / 16), offsets[0] + (screenHeight() - 55) - 56, Graphics.LEFT | Graphics.TOP);
    }
  }

  /**
   * For row 1, index 0 is the no-limit label and index n reads as n * 30 seconds; for example, 3
   * gives 90.
   */
  public String itemLabel (int row, int index) {
    switch (row) {
      case 0:
        return app.language.get (103);
      case 1: // length limit
	// Building the label also stores the chosen step in app.recordLengthStep. This is how the length choice
	// reaches startRecording.
	app.recordLengthStep = index;
	if (index == 0) {
          return "< " + app.language.get (104) + " >";
	} else {
	  return "< " + app.language.get (105) + ((index) * 30) + app.language.get (106) + " >";
	}
      default:
	return "";
    }
  }

  /**
   * On failure the state goes to IDLE, and stopPlayback then frees whatever player was partly set
   * up.
   */
  private synchronized void startPlayback() {
    error = false;
    message = app.language.get (107);
    setState (STATE_PLAYBACK);
    try {
      // The URL gets three slashes or two by the path style, the same way recording builds it.
      if (app.keyMap.getMediaMode() == 1) {
        player = Manager.createPlayer ("file:///" + filePath);
      } else {
        player = Manager.createPlayer ("file://" + filePath);
      }
      player.realize();
      player.prefetch();
      player.addPlayerListener (this);
      player.start();
    } catch (Exception e) {
      message = app.language.get (108);
      error = true;
      setState (STATE_IDLE);
      stopPlayback();
    }
  }

  /**
   * Events from any player other than the current one are ignored, so leftovers from a replaced
   * player cannot change the state.
   */
  public synchronized void playerUpdate (Player source, String event, Object evtdata) {
    if (player == null || source != player) {
      return;
    }
    // Reaching the end returns to STOPPED, where the file can be played again or deleted.
    if (event.compareTo ("endOfMedia") == 0) {
      if (state == STATE_PLAYBACK) {
        error = false;
        message = null;
	stopPlayback();
        setState (STATE_RECORDING_STOPPED);
      }
    }
  }

  /**
   * Returns at once when there is no player or it is unrealized or closed, which includes the
   * capture player that stopRecording has closed. The field is only cleared on success.
   */
  private synchronized void stopPlayback() {
    try {
      if (player == null || player.getState () == Player.UNREALIZED || player.getState () == Player.CLOSED) {
        return;
      }
      player.stop();
      player.deallocate();
      player.close();

      player = null;
    } catch (Exception e) {
      setState (STATE_IDLE);

      if (error == false) {
        error = true;
	message = e.getMessage();
      }
    }
  }

  /**
   * This deletes the recorded file. A missing file and a failed delete show
   * different messages, and every path ends in IDLE.
   */
  private synchronized void deleteRecording() {
    FileHandle fileHandle;
    try {
      fileHandle = FileAccess.createFileHandle();
      fileHandle.open (filePath);
      if (!fileHandle.exists()) {
        message = app.language.get (109);
        error = true;
        setState (STATE_IDLE);
	fileHandle.close();
        return;
      }
      if (!fileHandle.delete()) {
  	message = app.language.get (110);
        error = true;
        setState (STATE_IDLE);
	fileHandle.close();
        return;
      }
      fileHandle.close();   

      // Success clears the error flag, so the deleted message is drawn in the normal colour.
      error = false;
	
      message = app.language.get (111);
      setState (STATE_IDLE);

    } catch (Exception e) {
        message = app.language.get (110);
        error = true;
        setState (STATE_IDLE);
    }
  }

  /**
   * Key codes 204 to 207 and KEY_NUM5 drive the screen, and 205 performs the main action for each
   * state.
   */
  public synchronized void onKeyRelease (int key) {
    switch (key) {
      case Canvas.KEY_NUM5:
      case 204:
        switch (items[0][2]) {
          case 0:
	    textBox = new InputForm (app, app.language.get (42), app.recordPath, 500, TextField.ANY, 0, this, this);
	    break;
 	}
        break;
      case 205:
        switch (state) {
	  case STATE_RECORDING:
	    message = app.language.get (99);
            error = false;
	    stopRecording();
	    break;
          case STATE_IDLE:
	    startRecording();
	    break;
	  case STATE_RECORDING_STOPPED:
	    startPlayback();
	    break;
	  case STATE_PLAYBACK:
	    error = false;
	    message = null;
	    stopPlayback();
            setState (STATE_RECORDING_STOPPED);
	    break;
	  case STATE_RECORDING_CONFIRM:
	    deleteRecording();
	}
        break;
      case 207:
        switch (state) {
          case STATE_RECORDING_STOPPED:
	    message = app.language.get (37);
            error = false;
	    setState (STATE_RECORDING_CONFIRM);
	    break;
	  case STATE_RECORDING_CONFIRM:
	    message = null;
	    error = false;
            setState (STATE_RECORDING_STOPPED);
	    break;
	  case STATE_PLAYBACK:
	    stopPlayback();
	    // A successful stopPlayback leaves the state at PLAYBACK, so the state moves on to delete
	    // confirmation; a failure has already set IDLE, so the confirmation is skipped.
	    if (state == STATE_PLAYBACK) {
	      message = app.language.get (37);
	      error = false;
	      setState (STATE_RECORDING_CONFIRM);
	    }
          }
        break;
      // While a recording exists this only returns to IDLE on this screen; from any other state it
      // shuts everything down and switches to the main canvas.
      case 206:
	if (state == STATE_RECORDING_STOPPED || state == STATE_PLAYBACK) {
          stopPlayback();
	  message = null;
          error = false;
	  setState (STATE_IDLE);
	} else {
          setState (STATE_IDLE);
	  stopRecording();
	  stopPlayback();
	  display.setCurrent (app.mainCanvas);
	}
	break;
    }
  }

  /**
   * Each state sets its own left, centre and right labels, and repaint shows them straight away.
   */
  private void setState (int newState) {
    state = newState;
    switch (state) {
      case STATE_IDLE:
        leftText = app.language.get (112);
        rightText = app.language.get (0);
	centerText = null;
	break;
      case STATE_RECORDING:
        leftText = app.language.get (113);
	rightText = app.language.get (0);
	centerText = null;
	break;	  
      case STATE_RECORDING_STOPPED:
        leftText = app.language.get (114);
	rightText = app.language.get (17);
	centerText = app.language.get (22);
	break;
      case STATE_RECORDING_CONFIRM:
        leftText = app.language.get (22);
	centerText = app.language.get (18);
	rightText = app.language.get (0);
	break;
      case STATE_PLAYBACK:
        leftText = app.language.get (113);
	rightText = app.language.get (17);
	centerText = app.language.get (22);
	break;
    }
    repaint();
  }
}
