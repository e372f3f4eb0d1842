/*
 * Holds one skin's layout as 60 integers and up to 10 images for the player screen. loadConfig
 * first writes built-in defaults, then overrides slots from key=value lines in player.ini, read
 * from application resources or, for an external skin, from a file path. loadImages fills slots 0
 * to 9 from numbered PNG files in the same place. Each loader runs once until setSkin or
 * clearImages resets its flag. When player.ini cannot be opened, the skin switches to the internal
 * "default" skin, so images are then loaded from there.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Skin
{
    /**
     * Slot i holds image i.png; a slot stays null when that file is missing or fails to decode,
     * and callers check for null before drawing.
     */
    public Image[] images;
    /**
     * Stays null until the first loadConfig; slot 59 holds the skin's version, and zero means the
     * older layout.
     */
    public int[] values;

    /**
     * Set before parsing begins, so a skin that fails to load is not retried until setSkin clears
     * it.
     */
    private boolean loaded;
    private boolean imagesLoaded;

    /**
     * A folder name under /skins/ for built-in skins, or a path prefix when externalSkin is set.
     */
    public String skinName;
    public boolean externalSkin;

    public Skin(String skinName)
    {
        this.loaded = false;
        this.imagesLoaded = false;
        this.skinName = skinName;
        this.images = new Image[10];
    }

    /**
     * Resets both load flags and drops the images, so the next loadConfig and loadImages read the
     * new skin; externalSkin is not changed here.
     */
    public final void setSkin(String skinName)
    {
        this.skinName = skinName;
        this.loaded = false;
        this.imagesLoaded = false;
        this.clearImages();
    }

    public final void loadConfig()
    {
        if (this.loaded)
        {
            return;
        }

        this.loaded = true;
        // A new array is made on each load so that overrides from a previous skin do not carry
        // over.
        this.values = new int[60];
        this.values[0] = 12966132;
        this.values[1] = 12966132;
        this.values[2] = 43;
        this.values[3] = 28;
        this.values[4] = 3566259;
        this.values[5] = 235;
        this.values[6] = -3;
        this.values[7] = 2697619;
        this.values[8] = 90;
        this.values[9] = 54;
        this.values[10] = 10;
        this.values[11] = 185;
        this.values[12] = 35;
        this.values[13] = 119;
        this.values[14] = 36;
        this.values[15] = 16777215;
        this.values[16] = 232;
        this.values[17] = 58;
        this.values[18] = 4;
        this.values[19] = 3566259;
        this.values[20] = 96;
        this.values[21] = 266;
        this.values[22] = 182;
        this.values[23] = 271;
        this.values[24] = 39;
        this.values[25] = 265;
        this.values[26] = 10;
        this.values[27] = 271;
        this.values[28] = 1943552;
        this.values[29] = 8901120;
        this.values[30] = 33;
        this.values[31] = 247;
        this.values[32] = 153;
        this.values[33] = 8;
        this.values[34] = 208;
        this.values[35] = 267;
        this.values[36] = 5;
        this.values[37] = 125;
        this.values[38] = 16777215;
        this.values[39] = 4;
        this.values[40] = 98;
        this.values[41] = 232;
        this.values[42] = 3566259;
        this.values[43] = 40;
        this.values[44] = 40;
        this.values[45] = 40;
        this.values[46] = 32;
        this.values[47] = 1;
        this.values[48] = 2;
        this.values[49] = 1;
        this.values[50] = 246;
        this.values[51] = 112;
        this.values[52] = 111;
        this.values[53] = 41;
        this.values[54] = 16777215;
        this.values[55] = 4;
        this.values[56] = 78;
        this.values[57] = 232;
        this.values[58] = 40;
        this.values[59] = 0;
        IniReader reader = new IniReader();
        int result;

        // With externalSkin set, skinName is a path prefix on the file system. Otherwise the skin
        // is read from "/skins/<name>/" inside the application.
        if (this.externalSkin)
        {
            result = reader.openFile(this.skinName + "player.ini");
        }
        else
        {
            result = reader.openResource("/skins/" + this.skinName + "/player.ini");
        }

        // Any result other than 1 means the file could not be opened and leads to the fallback
        // below.
        if (result == 1)
        {
            reader.beginRead();
            String line = reader.readLine();
            int separator = 0;

            // Each line has the form key=value; values may be hexadecimal with a 0x prefix. Lines
            // without a key, such as blank or comment lines, are skipped.
            while (line != null)
            {
                // For "barX=33" the key is "barX" and separator is 4. Lines of two characters or
                // fewer, and lines that start with '=' or have none, give an empty key and match
                // no slot.
                String key = ((line.length() > 2) && ((separator = line.indexOf('=')) > 0)) ? line.substring(0,separator) : "";
                byte slot = -1;

                if (key.equals("vnameC"))
                {
                    slot = 0;
                }
                else if (key.equals("trknumC"))
                {
                    slot = 1;
                }
                else if (key.equals("trknumX"))
                {
                    slot = 2;
                }
                else if (key.equals("trknumY"))
                {
                    slot = 3;
                }
                else if (key.equals("clkC"))
                {
                    slot = 4;
                }
                else if (key.equals("clkX"))
                {
                    slot = 5;
                }
                else if (key.equals("clkY"))
                {
                    slot = 6;
                }
                else if (key.equals("volC"))
                {
                    slot = 7;
                }
                else if (key.equals("volX"))
                {
                    slot = 8;
                }
                else if (key.equals("volY"))
                {
                    slot = 9;
                }
                else if (key.equals("volW"))
                {
                    slot = 10;
                }
                else if (key.equals("reptX"))
                {
                    slot = 11;
                }
                else if (key.equals("reptY"))
                {
                    slot = 12;
                }
                else if (key.equals("suflX"))
                {
                    slot = 13;
                }
                else if (key.equals("suflY"))
                {
                    slot = 14;
                }
                else if (key.equals("idC"))
                {
                    // The slot numbers do not follow key order here: idW, idY and idX go to 16, 17
                    // and 18, and blbarC and barC go to 28 and 29.
                    slot = 15;
                }
                else if (key.equals("idX"))
                {
                    slot = 18;
                }
                else if (key.equals("idY"))
                {
                    slot = 17;
                }
                else if (key.equals("idW"))
                {
                    slot = 16;
                }
                else if (key.equals("trktimC"))
                {
                    slot = 19;
                }
                else if (key.equals("trktimX"))
                {
                    slot = 20;
                }
                else if (key.equals("trktimY"))
                {
                    slot = 21;
                }
                else if (key.equals("stateX"))
                {
                    slot = 22;
                }
                else if (key.equals("stateY"))
                {
                    slot = 23;
                }
                else if (key.equals("stopbtnX"))
                {
                    slot = 24;
                }
                else if (key.equals("stopbtnY"))
                {
                    slot = 25;
                }
                else if (key.equals("strtbtnX"))
                {
                    slot = 26;
                }
                else if (key.equals("strtbtnY"))
                {
                    slot = 27;
                }
                else if (key.equals("barC"))
                {
                    slot = 29;
                }
                else if (key.equals("blbarC"))
                {
                    slot = 28;
                }
                else if (key.equals("barX"))
                {
                    slot = 30;
                }
                else if (key.equals("barY"))
                {
                    slot = 31;
                }
                else if (key.equals("barW"))
                {
                    slot = 32;
                }
                else if (key.equals("barH"))
                {
                    slot = 33;
                }
                else if (key.equals("lockX"))
                {
                    slot = 34;
                }
                else if (key.equals("lockY"))
                {
                    slot = 35;
                }
                else if (key.equals("imgX"))
                {
                    slot = 36;
                }
                else if (key.equals("imgY"))
                {
                    slot = 37;
                }
                else if (key.equals("id3C"))
                {
                    slot = 38;
                }
                else if (key.equals("id3X"))
                {
                    slot = 39;
                }
                else if (key.equals("id3Y"))
                {
                    slot = 40;
                }
                else if (key.equals("id3W"))
                {
                    slot = 41;
                }
                else if (key.equals("imgC"))
                {
                    slot = 42;
                }
                else if (key.equals("id3F"))
                {
                    slot = 43;
                }
                else if (key.equals("trktimF"))
                {
                    slot = 44;
                }
                else if (key.equals("trknumF"))
                {
                    slot = 45;
                }
                else if (key.equals("clkF"))
                {
                    slot = 46;
                }
                else if (key.equals("trknumA"))
                {
                    slot = 47;
                }
                else if (key.equals("volS"))
                {
                    slot = 48;
                }
                else if (key.equals("barP"))
                {
                    slot = 49;
                }
                else if (key.equals("barPH"))
                {
                    slot = 50;
                }
                else if (key.equals("imgW"))
                {
                    slot = 51;
                }
                else if (key.equals("imgH"))
                {
                    slot = 52;
                }
                else if (key.equals("idF"))
                {
                    slot = 53;
                }
                else if (key.equals("id2C"))
                {
                    slot = 54;
                }
                else if (key.equals("id2X"))
                {
                    slot = 55;
                }
                else if (key.equals("id2Y"))
                {
                    slot = 56;
                }
                else if (key.equals("id2W"))
                {
                    slot = 57;
                }
                else if (key.equals("id2F"))
                {
                    slot = 58;
                }
                else if (key.equals("version"))
                {
                    slot = 59;
                }

                // Unknown keys are skipped. A value that is neither decimal nor 0x-prefixed hex
                // leaves the slot's default.
                if (slot > -1)
                {
                    // The value is everything after the first '=', including any spaces.
                    String value = line.substring(separator + 1);
                    try
                    {
                        // "0x1F" is read as hexadecimal 31 and "-3" as -3; "0X1F" or "33 " with a
                        // trailing space throws and keeps the default.
                        this.values[slot] = (value == null) ? 0 : ((!value.startsWith("0x")) ? Integer.parseInt(value) : Integer.parseInt(value.substring(2),16));
                    }
                    catch (NumberFormatException ignore)
                    {
                    }
                }

                line = reader.readLine();
            }
        }
        else
        {
            // Falls back to the built-in default skin. Resetting imagesLoaded lets loadImages read
            // that skin's images even if it already ran.
            this.externalSkin = false;
            this.skinName = "default";
            this.imagesLoaded = false;
        }

        // Called on both branches, so the reader is closed whether or not the file opened.
        reader.closeAll();

        // Skins without a version entry get the defaults of the older layout.
        if (this.values[59] == 0)
        {
            this.values[53] = 40;
            this.values[58] = 40;
            this.values[43] = 40;
            this.values[38] = this.values[54] = this.values[15];
            this.values[16] = 230;
            this.values[57] = 230;
            this.values[41] = 230;
            this.values[39] = this.values[55] = this.values[18];
            this.values[56] = this.values[17] + 20;
            this.values[40] = this.values[17] + 40;
        }
    }

    /**
     * Does nothing without a skin name or once images are loaded; the flag is set first, so a
     * failed load is not retried until clearImages or setSkin.
     */
    public final void loadImages()
    {
        if ((this.skinName != null) && (!this.imagesLoaded))
        {
            this.imagesLoaded = true;

            // Each built-in image that fails to load only leaves its slot as it was; the loop
            // still tries every other index.
            if (!this.externalSkin)
            {
                int index = 0;

                while (true)
                {
                    if (index >= 10)
                    {
                        return;
                    }

                    try
                    {
                        this.images[index] = Image.createImage("/skins/" + this.skinName + "/" + index + ".png");
                    }
                    catch (Exception ignore)
                    {
                    }

                    ++index;
                }
            }

            // Record-store images are read as "<skinName><index>.png" through one reused file
            // handle. Only existing, readable, non-empty files are loaded, and an exception stops
            // loading all remaining slots.
            FileHandle file = FileAccess.createFileHandle();
            InputStream stream = null;
            try
            {
                int index = 0;
                int size = 0;

                while (true)
                {
                    if (index >= 10)
                    {
                        break;
                    }

                    // One handle is reopened for each index, as FileHandle allows, instead of
                    // creating ten handles.
                    file.open(this.skinName + index + ".png");

                    // The file size sets the exact buffer size, and readFully fills it completely
                    // before decoding; empty files are skipped.
                    if (file.exists() && file.canRead() && ((size = (int)file.fileSize()) > 0))
                    {
                        stream = file.openInputStream();
                        byte[] data = new byte[size];
                        new DataInputStream(stream).readFully(data);
                        this.images[index] = Image.createImage(data,0,size);
                        if (stream != null) stream.close();
                    }

                    ++index;
                }

                file.close();
                return;
            }
            catch (Exception e)
            {
                System.out.println(e.getMessage());
                // A failed read or decode leaves the stream and the file open.
                try
                {
                    if (stream != null) stream.close();
                    file.close();
                }
                catch (Exception ignore)
                {
                }
                return;
            }
        }
    }

    /**
     * Clears only the images and their flag; the values array and the loaded flag are kept, so the
     * layout survives an image reload.
     */
    public final void clearImages()
    {
        for (int i = 0; i < 10; ++i)
        {
            this.images[i] = null;
        }

        System.gc();
        this.imagesLoaded = false;
    }
}
