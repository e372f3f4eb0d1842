/*
 * Draws the player overlay from the shared Skin's values and images, turns key events into
 * MediaController calls, and loads a cover image on a background thread. The constructor runs
 * skin.loadConfig and then skin.loadImages before any skin value is read, and then registers three
 * scrolling labels with the refresher's scroll controller. paintOverlay reads playback, app flags
 * and folderArt on every repaint, so key handlers only change that state and then ask for a
 * repaint. Art loading goes through setArtLoading, which starts run on a new thread. The two
 * threads share folderArt and playback.artLoaderState.
 */
package unnamed;

import java.io.InputStream;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import valsafen.ValsaFen;

/**
 * Player screen for video playback: paints track number, clock, volume bars, state icons, progress
 * bar and folder art at positions from the skin's values array. As InputListener it receives
 * the jump-to-track form; as Runnable it loads folder art on its own thread.
 */
public final class PlayerScreen
extends BaseCanvas
implements InputListener,Runnable
{
    /**
     * Shared with the app, so changes made here, such as endOfMediaAction, the display mode or the
     * player state, are seen by other screens.
     */
    private MediaController playback;
    private Skin skin;
    /**
     * Written only by run and by setArtLoading, and read by paintOverlay on the UI thread; null
     * hides the art frame entirely.
     */
    private Image folderArt;
    /**
     * One Date is reused for every clock paint instead of allocating a new one each repaint.
     */
    private Date clock;
    /**
     * Holds the open jump-to-track form from when it is created until onInput, which reads its
     * text, sets it back to null.
     */
    private InputForm inputForm;

    /**
     * Index 0 takes its width and font from skin slots 16 and 53 (idW, idF), index 1 from 57 and
     * 58 (id2W, id2F), and index 2 from 41 and 43 (id3W, id3F).
     */
    public MarqueeLabel[] labels;

    public PlayerScreen(ValsaFen midlet,String firstLine,String secondLine,String thirdLine)
    {
        super(midlet);
        super.screenMode = 1;
        this.playback = super.app.playback;
        super.display = Display.getDisplay(super.app);
        this.clock = new Date();
        this.skin = super.app.skin;
        // Both loaders return at once when already done, so building another PlayerScreen does not
        // reread player.ini or the images; values must be filled before the label widths are read
        // below.
        this.skin.loadConfig();
        this.skin.loadImages();
        // The controller is pointed at this canvas before the labels are created and handed to it
        // with setItems.
        super.app.refresher.scrollController.setCanvas(this);
        this.labels = new MarqueeLabel[3];
        this.labels[0] = super.app.refresher.scrollController.createItem(firstLine,this.skin.values[16],ValsaFen.fontFromCode(this.skin.values[53]));
        this.labels[1] = super.app.refresher.scrollController.createItem(secondLine,this.skin.values[57],ValsaFen.fontFromCode(this.skin.values[58]));
        this.labels[2] = super.app.refresher.scrollController.createItem(thirdLine,this.skin.values[41],ValsaFen.fontFromCode(this.skin.values[43]));
        super.app.refresher.scrollController.setItems(this.labels);
    }

    public final void requestRepaint()
    {
        // While the video is shown, this screen defers repaints.
        if (!super.app.refresher.videoActive) this.repaint();
    }

    public final void paintOverlay(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0,0,this.getWidth(),this.getHeight());
        // The whole screen is cleared to black first. While the video is shown nothing else
        // is drawn.
        if (super.app.refresher.videoActive)
        {
            graphics.setColor(0);
            graphics.fillRect(0,0,this.getWidth(),this.getHeight());
        }
        else
        {
            // The font height table is indexed by ValsaFen.alignmentOf of each element's font
            // code, and that entry is added to the element's Y value so text positions follow the
            // chosen font.
            int[] offsets = super.app.keyMap.getFontHeights();
            char separator;
            boolean rtlText;

            if (this.skin.images[0] != null) graphics.drawImage(this.skin.images[0],0,0,Graphics.TOP | Graphics.LEFT);
            // The image in slot 8 is drawn at lockX/lockY (slots 34 and 35), and only while
            // keyPhase is above zero.
            if ((this.skin.images[8] != null) && (super.keyPhase > 0)) graphics.drawImage(this.skin.images[8],this.skin.values[34],this.skin.values[35],Graphics.TOP | Graphics.LEFT);
            graphics.setFont(ValsaFen.fontFromCode(this.skin.values[45]));
            graphics.setColor(this.skin.values[1]);

            // The separator shows the end-of-media mode that the 0 key cycles; any value other
            // than 1 or 2 falls back to '/'.
            switch (this.playback.endOfMediaAction)
            {
                case 0:
                default:
                    separator = '/';
                    break;

                case 1:
                    separator = '|';
                    break;

                case 2:
                    separator = ')';
            }

            // With playlist index 4, count 12 and mode 0 this draws "5/12"; the anchor is TOP
            // combined with the trknumA value from slot 47.
            graphics.drawString(String.valueOf(this.playback.playlist.index + 1) + separator + this.playback.playlist.count,this.skin.values[2],offsets[ValsaFen.alignmentOf(this.skin.values[45])] + this.skin.values[3],Graphics.TOP | this.skin.values[47]);
            graphics.setFont(ValsaFen.fontFromCode(this.skin.values[46]));
            graphics.setColor(this.skin.values[4]);

            // A "* " prefix on the clock appears only while the refresher is in mode 1 with a
            // non-zero subMode.
            if ((super.app.refresher.mode == 1) && (super.app.refresher.subMode != 0))
            {
                graphics.drawString("* " + this.currentTimeText(),this.skin.values[5],offsets[ValsaFen.alignmentOf(this.skin.values[46])] + this.skin.values[6],Graphics.TOP | Graphics.RIGHT);
            }
            else
            {
                graphics.drawString(this.currentTimeText(),this.skin.values[5],offsets[ValsaFen.alignmentOf(this.skin.values[46])] + this.skin.values[6],Graphics.TOP | Graphics.RIGHT);
            }

            graphics.setColor(this.skin.values[7]);

            // Draws one line per 10 units of volume, stepping upward by volS pixels.
            // volume 35 with the defaults draws 3 lines at y = 52, 50 and 48.
            for (int bar = super.app.volume / 10; bar > 0; --bar)
            {
                graphics.drawLine(this.skin.values[8],this.skin.values[9] - (bar * this.skin.values[48]),this.skin.values[10] + this.skin.values[8],this.skin.values[9] - (bar * this.skin.values[48]));
            }

            if ((this.skin.images[2] != null) && super.app.repeat)
            {
                graphics.drawImage(this.skin.images[2],this.skin.values[11],this.skin.values[12],Graphics.TOP | Graphics.LEFT);
            }

            if ((this.skin.images[1] != null) && super.app.shuffle)
            {
                graphics.drawImage(this.skin.images[1],this.skin.values[13],this.skin.values[14],Graphics.TOP | Graphics.LEFT);
            }

            graphics.setFont(ValsaFen.fontFromCode(this.skin.values[53]));
            graphics.setColor(this.skin.values[15]);
            // Labels are drawn right to left only when the track text is flagged Hebrew and the
            // app's rtl option is on.
            rtlText = this.playback.hebrewText && super.app.rtl;
            this.labels[0].paint(graphics,this.skin.values[18],this.skin.values[17] + offsets[ValsaFen.alignmentOf(this.skin.values[53])],rtlText);
            graphics.setFont(ValsaFen.fontFromCode(this.skin.values[58]));
            graphics.setColor(this.skin.values[54]);
            this.labels[1].paint(graphics,this.skin.values[55],this.skin.values[56] + offsets[ValsaFen.alignmentOf(this.skin.values[58])],rtlText);
            graphics.setFont(ValsaFen.fontFromCode(this.skin.values[43]));
            graphics.setColor(this.skin.values[38]);
            this.labels[2].paint(graphics,this.skin.values[39],this.skin.values[40] + offsets[ValsaFen.alignmentOf(this.skin.values[43])],rtlText);
            graphics.setFont(ValsaFen.fontFromCode(this.skin.values[44]));
            graphics.setColor(this.skin.values[19]);
            // The position and duration strings come ready formatted from playback and are drawn
            // at trktimX/trktimY (slots 20 and 21).
            graphics.drawString(this.playback.positionText + "/" + this.playback.durationText,this.skin.values[20],this.skin.values[21] + offsets[ValsaFen.alignmentOf(this.skin.values[44])],Graphics.LEFT | Graphics.TOP);

            // States 0 and 3 draw slot 4 plus the slot 7 image at stopbtnX/Y, state 4 draws slot
            // 5, and state 5 draws slot 3 plus the slot 6 image at strtbtnX/Y. Any other state
            // draws no state icon.
            switch (this.playback.state)
            {
                case 0:

                case 3:

                    if (this.skin.images[4] != null) graphics.drawImage(this.skin.images[4],this.skin.values[22],this.skin.values[23],Graphics.TOP | Graphics.LEFT);
                    if (this.skin.images[7] != null) graphics.drawImage(this.skin.images[7],this.skin.values[24],this.skin.values[25],Graphics.TOP | Graphics.LEFT);
                    break;

                case 4:
                    if (this.skin.images[5] != null) graphics.drawImage(this.skin.images[5],this.skin.values[22],this.skin.values[23],Graphics.TOP | Graphics.LEFT);
                    break;

                case 5:
                    if (this.skin.images[3] != null) graphics.drawImage(this.skin.images[3],this.skin.values[22],this.skin.values[23],Graphics.TOP | Graphics.LEFT);
                    if (this.skin.images[6] != null) graphics.drawImage(this.skin.images[6],this.skin.values[26],this.skin.values[27],Graphics.TOP | Graphics.LEFT);
            }

            // In state 4 the bar colour alternates with blinkPhase: blbarC (slot 28) while
            // blinkPhase is false, barC (slot 29) otherwise.
            if ((this.playback.state == 4) && !this.playback.blinkPhase)
            {
                graphics.setColor(this.skin.values[28]);
            }
            else
            {
                graphics.setColor(this.skin.values[29]);
            }

            // barP (slot 49) chooses the style: 0 gives the filled bar only, 1 gives bar and
            // marker, 2 gives the marker only. With barW 153, a position of 30 s and a duration of
            // 120 s the fill is 153*30/120 = 38 px; multiplying first keeps the integer result
            // exact, and the duration check prevents a division by zero.
            if ((this.skin.values[49] != 2) && (this.playback.positionSeconds > 0) && (this.playback.durationSeconds > 0))
            {
                graphics.fillRect(this.skin.values[30],this.skin.values[31],this.skin.values[32] * this.playback.positionSeconds / this.playback.durationSeconds,this.skin.values[33]);
            }

            if ((this.skin.images[9] != null) && (this.skin.values[49] != 0) && (this.playback.durationSeconds > 0))
            {
                // The marker's X is barX plus the same fill width, 33 + 38 = 71 in the example
                // above, and its Y is barPH (slot 50). It is drawn even at position 0.
                graphics.drawImage(this.skin.images[9],this.skin.values[30] + (this.skin.values[32] * this.playback.positionSeconds / this.playback.durationSeconds),this.skin.values[50],Graphics.TOP | Graphics.LEFT);
            }

            // The two rectangles form a 2-pixel frame, and the image sits 2 pixels inside it, so
            // the frame spans the art size plus 4 in each direction. Art is hidden once keyPhase
            // reaches 10.
            if ((this.folderArt != null) && (this.folderArt.getHeight() > 0) && (super.keyPhase < 10))
            {
                graphics.setColor(this.skin.values[42]);
                graphics.drawRect(this.skin.values[36],this.skin.values[37],this.folderArt.getWidth() + 3,this.folderArt.getHeight() + 3);
                graphics.drawRect(this.skin.values[36] + 1,this.skin.values[37] + 1,this.folderArt.getWidth() + 1,this.folderArt.getHeight() + 1);
                graphics.drawImage(this.folderArt,this.skin.values[36] + 2,this.skin.values[37] + 2,Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Codes 200 to 207 are this application's own key codes, handled next to the matching keypad
     * digits.
     */
    public final void onKeyPress(int key)
    {
        switch (key)
        {
            case Canvas.KEY_STAR:
                this.playback.adjustVolume(false);
                break;

            case Canvas.KEY_NUM0:
                // Cycles 0, 1, 2 and back to 0; a value outside that range is left unchanged.
                switch (this.playback.endOfMediaAction)
                {
                    case 0:
                        this.playback.endOfMediaAction = 1;
                        break;

                    case 1:
                        this.playback.endOfMediaAction = 2;
                        break;

                    case 2:
                        this.playback.endOfMediaAction = 0;
                }

                this.requestRepaint();
                break;

            case Canvas.KEY_NUM1:
                if (super.app.shuffle)
                {
                    super.app.shuffle = false;
                }
                else
                {
                    // Turning shuffle on also reshuffles the play order. Turning it off does not.
                    super.app.shuffle = true;
                    this.playback.playlist.shuffleOrder();
                }

                this.requestRepaint();
                break;

            case Canvas.KEY_NUM2:
            case 200: // UP

                // State 0 needs a player created before it can start; states 1, 3 and 4 start the
                // existing one, state 5 pauses, and state 2 does nothing.
                switch (this.playback.state)
                {
                    case 0:
                        this.playback.createPlayer();
                        this.playback.start(true);
                        break;

                    case 1:

                    case 3:

                    case 4:
                        this.playback.start(true);
                        break;

                    case 5:
                        this.playback.pause();
                }

                this.requestRepaint();
                break;

            case Canvas.KEY_NUM3:
                if (super.app.repeat)
                {
                    super.app.repeat = false;
                }
                else
                {
                    super.app.repeat = true;
                }

                this.requestRepaint();
                break;

            case Canvas.KEY_NUM7:
                this.playback.adjustVolume(true);
                break;

            case Canvas.KEY_NUM8:
            case 201: // DOWN
                // Repaints directly rather than through requestRepaint, so the screen is redrawn
                // even while the video is shown.
                if (this.playback.state >= 3)
                {
                    // Release happens only in states 3 and above, so key 8 has no effect in states
                    // 0 to 2.
                    this.playback.release();
                    this.repaint();
                }
        }
    }

    /**
     * Held keys seek in 8-unit steps per repeat and set the inherited longPress flag; for key 5
     * the flag lets only the first repeat of a hold open the jump form.
     */
    public final void onKeyRepeat(int key)
    {
        switch (key)
        {
            case Canvas.KEY_STAR:
                this.playback.adjustVolume(false);
                break;

            case Canvas.KEY_NUM4:
            case 202: // LEFT

                this.playback.seek(-8);
                super.longPress = true;
                break;

            case Canvas.KEY_NUM5:
            case 204: // Fire

                if (!super.longPress)
                {
                    // This screen is passed twice as an argument; onInput later reads
                    // this.inputForm, so the field has to stay set until that call.
                    this.inputForm = new InputForm(super.app,super.app.language.get(177),"",4,TextField.NUMERIC,0,this,this);
                    super.longPress = true;
                }

                break;

            case Canvas.KEY_NUM7:
                this.playback.adjustVolume(true);
                break;

            case Canvas.KEY_NUM6:
            case 203: // RIGHT

                this.playback.seek(8);
                super.longPress = true;
        }
    }

    /**
     * Releasing 4 or 6 moves to the previous or next entry through loadNext, while holding them
     * seeks instead.
     */
    public final void onKeyRelease(int key)
    {
        switch (key)
        {
            case Canvas.KEY_POUND:
                // The list screen is created with this screen passed in and is stored on playback
                // rather than here.
                this.playback.listScreen = new MediaListScreen(super.app,null,this);
                break;

            case Canvas.KEY_NUM4:
            case 202: // LEFT

                this.playback.loadNext(false,false);
                break;

            case Canvas.KEY_NUM5:
            case 204: // Fire

                this.inputForm = new InputForm(super.app,super.app.language.get(177),"",4,TextField.NUMERIC,0,this,this);
                break;

            case Canvas.KEY_NUM6:
            case 203: // RIGHT

                this.playback.loadNext(true,false);
                break;

            // The operator | evaluates isVerticalRotate on every call. With the video shown, mode
            // 0 is used when already fullscreen or unsupported, otherwise 2. Without the video,
            // mode 1 is used.
            case 205:
                if (super.app.refresher.videoActive)
                {
                    if (this.playback.fullscreen | !super.app.keyMap.isVerticalRotate())
                    {
                        this.playback.setDisplayMode(0);
                    }
                    else
                    {
                        this.playback.setDisplayMode(2);
                    }
                }
                else
                {
                    this.playback.setDisplayMode(1);
                }

                break;

            // Leaving the player: reset the display mode, hide the video, stop any art loader and
            // drop the art, clear playback.screen so nothing still points here, then show the
            // screen stored in returnScreen.
            case 206:
                this.playback.setDisplayMode(0);
                this.playback.showOrHide(false,false);
                this.setArtLoading(false);
                this.playback.screen = null;
                super.display.setCurrent(this.playback.returnScreen);
                break;

            // The two-entry menu has ids 1 and 2; the choice comes back through resetItems. It is
            // offered only while the video is not shown.
            case 207:
                if (!super.app.refresher.videoActive)
                {
                    super.menuItems = new IconItem[2];
                    super.menuItems[0] = new IconItem(super.app.language.get(3),null,1);
                    super.menuItems[1] = new IconItem(super.app.language.get(80),null,2);
                    this.repaint();
                }
        }
    }

    /**
     * A clear request drops the menu and repaints first. Item 2 then opens the help screen from
     * /text/playerhelp.txt; item 1 and any other id do nothing more.
     */
    public final void resetItems(int itemId,boolean clear)
    {
        if (clear)
        {
            super.menuItems = null;
            this.repaint();
        }

        switch (itemId)
        {
            case 2:
                super.menuItems = null;
                super.app.helpScreen = new HelpScreen(super.app,null,super.app.language.get(80),false,this);
                super.app.helpScreen.load("/text/playerhelp.txt",true);
                super.app.helpScreen.show();
                this.repaint();
        }
    }

    /**
     * In the standard Date.toString layout, characters 11 to 15 are the hour and minute as HH:mm.
     * Any exception, such as a shorter string, gives an empty clock instead of a failed paint.
     */
    private String currentTimeText()
    {
        try
        {
            this.clock.setTime(System.currentTimeMillis());
            return this.clock.toString().substring(11,16);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Only number 0 leads to a track change; with any other number or an empty field the form is
     * just discarded. The refresher is set to mode 1 before anything else.
     */
    public final void onInput(int number)
    {
        super.app.refresher.setMode(1);

        if (this.inputForm.getString().length() > 0)
        {
            switch (number)
            {
                case 0:
                    // With fewer than two entries there is nothing to jump to, so the method
                    // returns at once.
                    if (super.app.playback.playlist.count < 2)
                    {
                        return;
                    }

                    try
                    {
                        // Math.abs turns "-3" into 3. The result is then clamped to the playlist:
                        // "0" becomes track 1, and "57" with 12 tracks becomes 12, which plays
                        // index 11.
                        number = Math.abs(Integer.parseInt(this.inputForm.getString()));
                    }
                    catch (NumberFormatException e)
                    {
                        // A lone minus sign is no number, so no track is played.
                        break;
                    }

                    if (number < 1)
                    {
                        number = 1;
                    }
                    else if (number > super.app.playback.playlist.count)
                    {
                        number = super.app.playback.playlist.count;
                    }

                    super.app.playback.playIndex(number - 1);
                    break;
            }
        }

        this.inputForm = null;
    }

    /**
     * With load set, this replaces any running loader with a new one. Without it, the running
     * loader is asked to stop and the current art is released.
     */
    public final void setArtLoading(boolean load)
    {
        if (load)
        {
            // A zero imgH (slot 52) or imgW (slot 51) turns off art, and no thread is started; the
            // | operator evaluates both tests.
            if ((this.skin.values[52] == 0) | (this.skin.values[51] == 0))
            {
                this.folderArt = null;
                return;
            }

            // playback.artLoaderState coordinates art loading: 1 means a loader thread is running, 2 asks it
            // to stop, and the thread sets 0 when it exits. Before a new load starts, any running
            // loader, or one already asked to stop, is told to stop and this thread polls every
            // 30 ms until it exits, so two loaders never write folderArt at once.
            if (this.playback.artLoaderState > 0)
            {
                this.playback.artLoaderState = 2;

                try
                {
                    while (this.playback.artLoaderState > 0)
                    {
                        Thread.sleep(30L);
                    }
                }
                catch (Exception ignore)
                {
                }
            }

            // The state is set to 1 before the thread starts, so a call that comes straight after
            // already sees a loader as running.
            this.playback.artLoaderState = 1;
            new Thread(this).start();
        }
        else
        {
            // Only a loader that is running is asked to stop; state 0 and a pending stop request
            // are left unchanged.
            if (this.playback.artLoaderState == 1)
            {
                this.playback.artLoaderState = 2;
            }

            this.folderArt = null;
            System.gc();
        }
    }

    // Loads the cover image of the current track, falling back to the folder image.
    public final void run()
    {
        FileHandle file = FileAccess.createFileHandle();
        InputStream stream = null;
        // Clearing the art first means no earlier track's image is painted while the new one
        // loads.
        this.folderArt = null;

        try
        {
            // The candidates are tried in a fixed order: the media URL with its last four
            // characters replaced, so "clip.3gp" becomes "clip.xmei", then "folder.jpg" and
            // "folder.xmef" in the current entry's owner folder. If none exists and is readable,
            // the thread ends with no art.
            file.open(this.playback.mediaUrl.substring(0,this.playback.mediaUrl.length() - 4) + ".xmei");

            if (!file.exists() || !file.canRead())
            {
                file.close();
                file.open(((MediaEntry)this.playback.playlist.entries.elementAt(this.playback.playlist.index)).owner.toString() + "folder.jpg");

                if (!file.exists() || !file.canRead())
                {
                    file.close();
                    file.open(((MediaEntry)this.playback.playlist.entries.elementAt(this.playback.playlist.index)).owner.toString() + "folder.xmef");

                    if (!file.exists() || !file.canRead())
                    {
                        file.close();
                        this.folderArt = null;
                        this.playback.artLoaderState = 0;
                        return;
                    }
                }
            }

            // Stop requests are checked before the file is opened for reading, after decoding, and
            // after scaling, so a cancelled load never leaves art behind.
            if (this.playback.artLoaderState == 2)
            {
                file.close();
                this.playback.artLoaderState = 0;
                return;
            }

            stream = file.openInputStream();
            Image image = Image.createImage(stream);
            stream.close();
            file.close();

            if (this.playback.artLoaderState == 2)
            {
                this.folderArt = null;
                this.playback.artLoaderState = 0;
                return;
            }

            if (image != null)
            {
                // Scale is a percentage that fits the image inside imgW by imgH. With the defaults
                // 112 by 111 and a 200 by 150 image, the candidates are 111*100/150 = 74 and
                // 112*100/200 = 56, so 56 wins and the result is 112 by 84. A smaller image is
                // scaled up the same way.
                int scale = Math.min((this.skin.values[52] * 100) / image.getHeight(),(this.skin.values[51] * 100) / image.getWidth());
                this.folderArt = ValsaFen.scaleImage(image,(scale * image.getWidth()) / 100,(scale * image.getHeight()) / 100,0);
            }

            if (this.playback.artLoaderState == 2)
            {
                this.folderArt = null;
            }

            // Setting 0 on every exit path releases a setArtLoading call that is polling for this
            // thread to finish.
            this.playback.artLoaderState = 0;
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            // A failed decode leaves the image's stream and file open.
            try
            {
                if (stream != null) stream.close();
                file.close();
            }
            catch (Exception ignore)
            {
            }
            this.folderArt = null;
            this.playback.artLoaderState = 0;
            System.gc();
        }
    }
}
