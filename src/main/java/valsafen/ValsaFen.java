/*
 * Acts as the MIDlet that owns the player's shared state, kept in public fields that other screens
 * reach through the instance passed to them. The constructor loads saved settings and the platform
 * key layout before it picks a language pack and builds the main menu. The lifecycle methods
 * resume playback on start, record the playback position on pause, and write settings back on
 * destroy. Static helpers map keys, unpack font codes, wrap and reorder Hebrew text, sort paths by
 * media type, scale images and split bar-separated strings.
 */
package valsafen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import unnamed.Skin;
import unnamed.SettingsStore;
import unnamed.FileBrowserScreen;
import unnamed.ScrollingText;
import unnamed.KeyMap;
import unnamed.HelpScreen;
import unnamed.MenuScreen;
import unnamed.Refresher;
import unnamed.FileList;
import unnamed.ConnectionManager;
import unnamed.FileTransfer;
import unnamed.ImageViewer;
import unnamed.MediaController;

import valsafen.language.LanguagePack;

/**
 * The constructor hands this instance to Refresher, SettingsStore and MenuScreen, so those objects
 * can read and change any of these public fields.
 */
public class ValsaFen extends MIDlet {
    public MenuScreen mainCanvas;
    public FileTransfer fileTransfer;
    public ImageViewer imageViewer;
    public HelpScreen helpScreen;
    public Image headerImage;
    public Display display;
    public ScrollingText statusLine;
    public boolean rtl;
    public boolean alarmVibrate;
    public Refresher refresher;
    public FileList fileList;
    public boolean hebrewCharset;
    public Skin skin;
    public String alarmSoundPath;
    public boolean smartTimeSeek;
    public boolean playTreeByDefault;
    public Image barImage;
    public int recordLengthStep;
    public boolean twentyVolumeLevels;
    public int volume;
    public String recordPath;
    public boolean autoRotate;
    public FileBrowserScreen fileBrowser;
    public String[] menuOrders;
    public KeyMap keyMap;
    /**
     * Starts as null, so code that reads the clipboard must handle it being empty.
     */
    public Vector clipboard = null;
    public MediaController playback;
    public boolean showHidden;
    public boolean shuffle;
    public boolean repeat;
    public LanguagePack language;
    public String languageName;
    public boolean prioritizeMainMenu;
    public boolean prioritizeSourceMenu;
    public String playlistPath;
    public ConnectionManager connection;
    public boolean smartVolumeSet;
    public boolean vibrationEnabled;
    /**
     * Set to true by startApp when the display refuses the backlight flash request.
     */
    public boolean backlightPending;
    public SettingsStore settingsStore;

    /**
     * Settings and the key platform are loaded before loadLanguagePack runs, so anything the
     * settings load into these fields is already in place when the pack is chosen.
     */
    public ValsaFen() {
        this.display = Display.getDisplay(this);
        this.refresher = new Refresher(this);
        this.skin = new Skin("default");
        this.keyMap = new KeyMap(this.refresher);
        this.settingsStore = new SettingsStore(this);
        this.settingsStore.loadSettings();
        // The store is only needed for the load; destroyApp creates a fresh one to save.
        this.settingsStore = null;
        this.keyMap.loadPlatform(false);
        this.loadLanguagePack();
        // If the bar resource cannot be loaded, the exception is swallowed and barImage stays
        // null, so drawing code must allow for a missing image.
        try {
            this.barImage = Image.createImage("/res/bar.png");
        } catch (Exception exception) {
        }
        this.refresher.setMode(1);
        this.statusLine = new ScrollingText(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        this.mainCanvas = new MenuScreen(this);
    }

    /**
     * Only acts once a platform is set; backlightPending records that the backlight flash
     * request was not granted.
     */
    public void startApp() {
        if (this.keyMap.getPlatform() != null) {
            if (this.display.flashBacklight(2)) {
                this.backlightPending = false;
            } else {
                this.backlightPending = true;
            }
            if (this.playback != null) {
                this.playback.resumeOrPlay();
            }
        }
    }

    public void pauseApp() {
        if (this.playback != null) {
            // Taking playback off the refresher stops periodic updates while the MIDlet is paused.
            this.refresher.removeRefreshTask(this.playback);
            // Remember where a running player stopped
            this.playback.mediaTime = 0L;
            if (this.playback.player != null && this.playback.player.getState() == Player.STARTED) {
                this.playback.mediaTime = this.playback.player.getMediaTime();
            }
        }
    }

    public void destroyApp(boolean unconditional) {
        // Settings are saved before notifyDestroyed, because no lifecycle method runs after it.
        this.settingsStore = new SettingsStore(this);
        this.settingsStore.saveSettings();
        this.settingsStore = null;
        this.notifyDestroyed();
    }

    public final void loadLanguagePack() {
        try {
            // With no name set, the current language pack is kept unchanged.
            if (this.languageName == null) {
                return;
            }
            // The class is found by name under valsafen.language; a missing class, a failed
            // construction or a failed cast is swallowed, and the previous pack stays in use.
            this.language = (LanguagePack) Class.forName("valsafen.language." + this.languageName).newInstance();
        } catch (Exception exception) {
        }
    }

    /**
     * Turns a raw key code into an internal code by comparing it with the eleven codes from
     * keyMap. Slots 0 to 8 become 200 to 208. Slots 9 and 10 become 209 and 210, but only when
     * supportsRotation is set. Device slots are tested before digit keys, so a slot equal to
     * KEY_NUM2 wins.
     */
    public final int mapKey(int key, boolean foreignKeypad, boolean supportsRotation) {
        int[] deviceKeys = this.keyMap.getKeyCodes();
        int mappedKey;
        if (supportsRotation) {
            if (key == deviceKeys[9]) {
                return 209;
            }
            if (key == deviceKeys[10]) {
                return 210;
            }
        }
        if (key == deviceKeys[0]) {
            // A foreign keypad swaps the first four slots: slot 0 gives 202, slot 1 gives 203,
            // slot 2 gives 201 and slot 3 gives 200.
            mappedKey = foreignKeypad ? 202 : 200;
        } else if (key == deviceKeys[1]) {
            mappedKey = foreignKeypad ? 203 : 201;
        } else if (key == deviceKeys[2]) {
            mappedKey = foreignKeypad ? 201 : 202;
        } else if (key == deviceKeys[3]) {
            mappedKey = foreignKeypad ? 200 : 203;
        } else if (key == deviceKeys[4]) {
            mappedKey = 204;
        } else if (key == deviceKeys[5]) {
            mappedKey = 205;
        } else if (key == deviceKeys[6]) {
            mappedKey = 206;
        } else if (key == deviceKeys[7]) {
            mappedKey = 207;
        } else if (key == deviceKeys[8]) {
            mappedKey = 208;
        } else if (foreignKeypad) {
            if (key == Canvas.KEY_NUM2) {
                mappedKey = Canvas.KEY_NUM4;
            } else if (key == Canvas.KEY_NUM4) {
                mappedKey = Canvas.KEY_NUM8;
            } else if (key == Canvas.KEY_NUM6) {
                mappedKey = Canvas.KEY_NUM2;
            } else if (key == Canvas.KEY_NUM8) {
                mappedKey = Canvas.KEY_NUM6;
            } else {
                mappedKey = key;
            }
        } else {
            mappedKey = key;
        }
        return mappedKey;
    }

    /**
     * Wraps by one step only: with total 5, index -1 gives 4 and index 5 gives 0, but index -3
     * also gives 4 and index 9 gives 0.
     */
    public static int wrapIndex(int index, int total) {
        if (index < 0) {
            return total - 1;
        }
        if (index >= total) {
            return 0;
        }
        return index;
    }

    /**
     * Unpacks a code whose bits above 5 hold the face, whose low three bits hold the style, and
     * whose bits 3 and 4 hold the size. For example, 41 gives face 1, shifted back to 32
     * (FACE_MONOSPACE), style 1 (STYLE_BOLD) and size 8 (SIZE_SMALL).
     */
    public static Font fontFromCode(int code) {
        int face = code / 32;
        int style = code % 8;
        int size = (code % 32 / 8) * 8;
        return Font.getFont(face << 5, style, size);
    }

    /**
     * Reads the same size bits as fontFromCode: size 0 (medium) gives 1, size 8 (small) gives 0,
     * size 16 (large) gives 2, and anything else gives 0.
     */
    public static int alignmentOf(int code) {
        int size = (code % 32 / 8) * 8;
        switch (size) {
            case 0:
                return 1;
            case 8:
                return 0;
            case 16:
                return 2;
            default:
                return 0;
        }
    }

    // Maps the Latin-1 range \u00e0..\u00fa onto Hebrew letters, then reorders for display
    public final String shiftToHebrew(String value) {
        // An empty string is returned as is, while a null value throws NullPointerException.
        if (value.length() <= 0) {
            return value;
        }
        char[] buffer = value.toCharArray();
        for (int index = 0; index < value.length(); ++index) {
            char current = value.charAt(index);
            // Characters 224 to 250 shift by 1264, landing on 1488 to 1514, the Hebrew letters
            // alef to tav; all other characters keep their value.
            if (current < 224 || current > 250) continue;
            buffer[index] = (char) (current + 1264);
        }
        return this.reorderForDisplay(String.valueOf(buffer));
    }

    // Splits text into lines no wider than maxWidth, preferring breaks at spaces, newlines and @ . / _
    public static final String[] wrapText(String value, int maxWidth, Font font) {
        // Null or empty text, or a width of zero or less, yields one empty line rather than an
        // empty array.
        if (value == null || value.length() == 0 || maxWidth <= 0) {
            return new String[]{""};
        }
        int totalWidth = font.stringWidth(value);
        if (totalWidth <= maxWidth) {
            return new String[]{value};
        }
        // The line array starts with 10 slots and grows by 16 whenever it fills; unused slots are
        // cut off at the end.
        int limit = 10;
        int lineCount = 0;
        String[] chunks = new String[limit];
        char[] characters = value.toCharArray();
        int previousStart = 0;
        int previousSpace = 0;
        int previousStop = 0;
        int stop = 0;
        int wordCount = 0;
        while (true) {
            // stop moves to the next space, newline, '@', '.', '/' or '_', and wordCount counts
            // the break characters seen since the line began.
            if (stop < characters.length) {
                if (characters[stop] != ' ' && characters[stop] != '@' && characters[stop] != '.' && characters[stop] != '\n' && characters[stop] != '/' && characters[stop] != '_') {
                    ++stop;
                    continue;
                }
                ++wordCount;
            }
            int substringWidth = font.stringWidth(value.substring(previousStart, stop));
            // While the text still fits, the code remembers the last space and the last
            // punctuation mark as break points just after them. A newline or the end of the text
            // forces the line to end there.
            if (substringWidth < maxWidth) {
                if (stop < characters.length) {
                    if (characters[stop] == ' ') {
                        previousSpace = stop + 1;
                    }
                    if (characters[stop] == '@' || characters[stop] == '.' || characters[stop] == '/' || characters[stop] == '_') {
                        previousStop = stop + 1;
                    }
                    if (characters[stop] != '\n') {
                        ++stop;
                        continue;
                    }
                }
                previousSpace = stop;
            } else if (wordCount <= 1) {
                while (stop > 0 && --stop > previousStart && font.stringWidth(value.substring(previousStart, stop)) > maxWidth) {
                }
            }
            wordCount = 0;
            int lineEnd = stop;
            // A space break takes priority over a punctuation break, which takes priority over
            // stop. For example, "ab cd" with room for three characters yields "ab " and "cd",
            // with the space kept on the first line.
            if (previousStop != previousStart) {
                lineEnd = previousStop;
            }
            if (previousSpace != previousStart) {
                lineEnd = previousSpace;
            }
            chunks[lineCount] = value.substring(previousStart, lineEnd);
            if (lineEnd > characters.length - 1) {
                break;
            }
            // A space or newline at the break is skipped, so the next line does not start with it.
            if (characters[lineEnd] == ' ' || characters[lineEnd] == '\n') {
                ++lineEnd;
            }
            previousStart = lineEnd;
            previousStop = lineEnd;
            previousSpace = lineEnd;
            stop = lineEnd;
            if (++lineCount < limit) continue;
            limit += 16;
            String[] largerChunks = new String[limit];
            System.arraycopy(chunks, 0, largerChunks, 0, chunks.length);
            chunks = largerChunks;
        }
        // Returns the array cut just after its last filled slot.
        for (int index = chunks.length - 1; index >= 0; --index) {
            if (chunks[index] == null) continue;
            String[] trimmed = new String[index + 1];
            System.arraycopy(chunks, 0, trimmed, 0, index + 1);
            return trimmed;
        }
        return chunks;
    }

    public final void moveCharToFront(int menuIndex, char character) {
        // The main menu, at index 0, is governed by prioritizeMainMenu and every other menu by
        // prioritizeSourceMenu.
        if (menuIndex == 0 && !this.prioritizeMainMenu) {
            return;
        }
        if (menuIndex != 0 && !this.prioritizeSourceMenu) {
            return;
        }
        // Only the first occurrence is moved; for example, "abcd" with 'c' becomes "cabd", and a
        // character that is absent leaves the order unchanged.
        int charIndex = this.menuOrders[menuIndex].indexOf(character);
        if (charIndex == -1) {
            return;
        }
        String before = this.menuOrders[menuIndex].substring(0, charIndex);
        String after = this.menuOrders[menuIndex].substring(charIndex + 1);
        this.menuOrders[menuIndex] = character + before + after;
    }

    public final String reorderForDisplay(String text) {
        // The result depends on the instance's rtl flag; when that flag is off, the text comes
        // back as it was.
        return ValsaFen.visualOrderHebrew(text, this.rtl);
    }

    // Reverses runs of Hebrew letters (with their spaces and hyphens) into visual order
    public static String visualOrderHebrew(String source, boolean rtl) {
        int runStart;
        int character;
        if (!rtl) {
            return source;
        }
        if (source.length() < 1) {
            return source;
        }
        int index = 0;
        int position = 0;
        String visualOrder = "";
        char firstCharacter = source.charAt(0);
        // Picks one of two scans depending on whether the text begins with a Hebrew letter. In
        // that case the text is walked from its end, and each run of letters, spaces and hyphens
        // is emitted reversed, followed by the non-Hebrew stretch before it.
        if (firstCharacter >= '\u05d0' && firstCharacter <= '\u05ea') {
            position = source.length() - 1;
            while (position > -1) {
                runStart = position;
                while (position > -1) {
                    character = source.charAt(position);
                    if (character >= '\u05d0' && character <= '\u05ea') {
                        --position;
                        continue;
                    }
                    if (character != ' ' && character != '-') break;
                    --position;
                }
                if (runStart > -1) {
                    for (int copyIndex = runStart; copyIndex > position; --copyIndex) {
                        visualOrder = visualOrder + source.charAt(copyIndex);
                    }
                }
                index = position;
                while (--position > -1 && ((character = source.charAt(position)) < '\u05d0' || character > '\u05ea')) {
                }
                if (index > -1) {
                    if (source.charAt(position + 1) == ' ') {
                        ++position;
                    }
                    visualOrder = visualOrder + source.substring(position + 1, index + 1);
                }
            }
        } else {
            // Text that does not begin with a Hebrew letter keeps its non-Hebrew parts in order
            // and reverses each Hebrew run in place. For example, "x " followed by alef and bet
            // becomes "x " followed by bet and alef.
            while (position < source.length()) {
                while (position < source.length() && ((character = source.charAt(position)) < '\u05d0' || character > '\u05ea')) {
                    ++position;
                }
                if (index < source.length()) {
                    visualOrder = visualOrder + source.substring(index, position);
                }
                runStart = position;
                do {
                    ++position;
                } while (position < source.length() && ((character = source.charAt(position)) >= '\u05d0' && character <= '\u05ea' || character == ' ' || character == '-'));
                if (runStart < source.length()) {
                    // A trailing space is kept out of the reversed run, so it stays before the
                    // text that follows.
                    if (source.charAt(position - 1) == ' ') {
                        --position;
                    }
                    for (int copyIndex = position - 1; copyIndex >= runStart; --copyIndex) {
                        visualOrder = visualOrder + source.charAt(copyIndex);
                    }
                }
                index = position;
            }
        }
        return visualOrder;
    }

    /**
     * Compares extensions without regard to case and returns -1 when the path does not belong to
     * the requested group. Type 0 accepts only paths ending in "/". Types 1, 2 and 3 accept image,
     * audio and video files, and types 2 and 3 also return 6 for ".xmpl". For example, "SONG.MP3"
     * gives 2 when type 2 is requested and -1 when type 1 is requested.
     */
    public static int mediaTypeOf(String path, int requestedType) {
        String normalizedPath = path.toLowerCase();
        switch (requestedType) {
            case 0: {
                if (normalizedPath.endsWith("/")) {
                    return 0;
                }
                return -1;
            }
            case 1: {
                if (normalizedPath.endsWith(".jpg") || normalizedPath.endsWith(".gif") || normalizedPath.endsWith(".png") || normalizedPath.endsWith(".xmef") || normalizedPath.endsWith(".xmei")) {
                    return 1;
                }
                return -1;
            }
            case 2: {
                if (normalizedPath.endsWith(".mp3") || normalizedPath.endsWith(".wma") || normalizedPath.endsWith(".amr") || normalizedPath.endsWith(".aac") || normalizedPath.endsWith(".wav") || normalizedPath.endsWith(".ra") || normalizedPath.endsWith(".mid") || normalizedPath.endsWith(".m4a") || normalizedPath.endsWith(".3ga")) {
                    return 2;
                }
                if (normalizedPath.endsWith(".xmpl")) {
                    return 6;
                }
                return -1;
            }
            case 3: {
                if (normalizedPath.endsWith(".3gp") || normalizedPath.endsWith(".wmv") || normalizedPath.endsWith(".mp4") || normalizedPath.endsWith(".rv")) {
                    return 3;
                }
                if (normalizedPath.endsWith(".xmpl")) {
                    return 6;
                }
                return -1;
            }
            // Type 4 classifies any path, returning 1, 2 or 3 for media files and 6 for ".xmpl",
            // and 4 for anything else. It returns 5 only when the whole lowercased path equals
            // "player.ini", so a path that includes a directory does not match.
            case 4: {
                if (normalizedPath.endsWith(".jpg")) {
                    return 1;
                }
                if (normalizedPath.endsWith(".mp3") || normalizedPath.endsWith(".wma") || normalizedPath.endsWith(".amr")) {
                    return 2;
                }
                if (normalizedPath.endsWith(".3gp") || normalizedPath.endsWith(".wmv") || normalizedPath.endsWith(".mp4")) {
                    return 3;
                }
                if (normalizedPath.endsWith(".gif") || normalizedPath.endsWith(".png") || normalizedPath.endsWith(".xmef") || normalizedPath.endsWith(".xmei")) {
                    return 1;
                }
                if (normalizedPath.endsWith(".aac") || normalizedPath.endsWith(".wav") || normalizedPath.endsWith(".ra") || normalizedPath.endsWith(".mid") || normalizedPath.endsWith(".m4a") || normalizedPath.endsWith(".3ga")) {
                    return 2;
                }
                if (normalizedPath.endsWith(".rv")) {
                    return 3;
                }
                if (normalizedPath.equals("player.ini")) {
                    return 5;
                }
                if (normalizedPath.endsWith(".xmpl")) {
                    return 6;
                }
                return 4;
            }
        }
        // Any requested type outside 0 to 4 gives -1.
        return -1;
    }

    public static Image scaleImage(Image source, int width, int height, int transparentColor) {
        if (source == null) {
            return null;
        }
        int sourceHeight = source.getHeight();
        int sourceWidth = source.getWidth();
        // A width or height of 0 keeps the source's size in that direction, and an unchanged size
        // returns the same Image object.
        if (width == 0) {
            width = sourceWidth;
        }
        if (height == 0) {
            height = sourceHeight;
        }
        if (height == sourceHeight && width == sourceWidth) {
            return source;
        }
        Image scaledImage = Image.createImage(width, height);
        Graphics graphics = scaledImage.getGraphics();
        graphics.setColor(transparentColor);
        // The fill shows through wherever the source has transparent pixels, since the new mutable
        // image is opaque.
        graphics.fillRect(0, 0, width, height);
        for (int y = 0; y < height; ++y) {
            // Each target pixel copies the nearest source pixel below it; when 100 pixels scale to
            // 50, x = 10 reads source column 20. The image is built from width × height
            // single-pixel draws.
            int sourceY = y * sourceHeight / height;
            for (int x = 0; x < width; ++x) {
                int sourceX = x * sourceWidth / width;
                graphics.drawRegion(source, sourceX, sourceY, 1, 1, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        return scaledImage;
    }

    // Splits on '|'; the separator argument is not used
    public static String[] splitOnBar(String value, char separator) {
        // Empty pieces between bars are kept, but a trailing empty piece is dropped. For example,
        // "a||b|" gives "a", "" and "b", and an empty string gives an empty array.
        Vector parts = new Vector(1);
        int barIndex = value.indexOf('|');
        while (barIndex >= 0) {
            parts.addElement(value.substring(0, barIndex));
            value = value.substring(barIndex + 1);
            barIndex = value.indexOf('|');
        }
        if (value.length() > 0) {
            parts.addElement(value);
        }
        String[] items = new String[parts.size()];
        parts.copyInto(items);
        return items;
    }
}
