/*
 * Reads per-platform settings from the resource "/platforms/<platform>.ini" into key codes, drive
 * labels, per-drive media folders and display options, and pushes light, vibration and file access
 * modes into Refresher and FileAccess. setPlatform must come before loadPlatform; without a
 * platform or a readable resource the defaults set at the start of loadPlatform stay. The getters,
 * mainly getMenuItems, then build drive and folder path lists from the paths table, always leaving
 * slot 0 of each list null.
 */
package unnamed;

import valsafen.ValsaFen;

public final class KeyMap {

	private String[][] paths;
	private int[] keyCodes;
	private Refresher refresher;
	private String platform;
	private int mediaMode;
    private int[] fontHeights;
    private boolean verticalRotate;
    private boolean motoPic;
	
	public KeyMap(Refresher refresher) {
		this.refresher = refresher;
        this.fontHeights = new int[3];
	}
	
	public final void loadPlatform (boolean loadDisplaySettings) {
        motoPic = false;
		// Row 0 holds up to three drive labels; rows 1 to 3 each hold one drive's picture, audio
		// and video folder strings and are created only when the matching driveN line is read, so
		// a picN line before its driveN line fails and is skipped.
		this.paths = new String[4][];
		this.paths[0] = new String[3]; //3 drive labels
        this.keyCodes = new int[11];

		this.mediaMode = 0;
		
		int end = this.keyCodes.length;
		for (int i = 0; i < end; i++) {
			// Every one of the 11 key codes defaults to 700 until a keyN line overrides it.
			this.keyCodes[i] = 700;
		}
        // The file access mode is reset before reading, so a platform file without a filemanager
        // line gets mode 0.
        FileAccess.setMode(0);

        // Font heights and vertical rotation are reset, and later read, only when
        // loadDisplaySettings is set.
        if (loadDisplaySettings) {
            for (int i = 0; i < this.fontHeights.length; i++) {
                fontHeights[i] = 0;
            }
            this.verticalRotate = false;
        } //loadDisplaySettings

		if (this.platform == null) {
			return;
		}

        IniReader reader = new IniReader();
        String resourcePath = "/platforms/" + this.platform + ".ini";
        // Any result other than 1 leaves the defaults just set in place.
        if (reader.openResource(resourcePath) != 1) {
            return;
        }
        reader.beginRead();
        String line = reader.readLine();
        int separator;
        String key, value;
        // Reading stops at the first line of two characters or fewer, or without '=' after at
        // least one character, so a blank line ends the settings.
        while (line != null && line.length() > 2 && (separator = line.indexOf('=')) > 0) {
            key = line.substring(0, separator);
            value = line.substring(separator + 1);
            try {
                if (key.startsWith("key")) {
                    // Example: "key3=52" sets keyCodes[3] to 52; an index outside 0 to 10 throws
                    // and the line is skipped.
                    int index = Integer.parseInt(key.substring(3));
                    this.keyCodes[index] = Integer.parseInt(value);
                }
                else if (key.startsWith("drive")) {
                    int index = Integer.parseInt(key.substring(5));
                    // Example: "drive2=E:/" sets the second label and gives drive 2 a fresh folder
                    // row, discarding folders read for it earlier.
                    this.paths[0][index - 1] = value;
                    this.paths[index] = new String[3];
                }
                else if (key.startsWith("pic")) {
                    int index = Integer.parseInt(key.substring(3));
                    // Columns 0, 1 and 2 of a drive row are the pic, aud and vid folders, matching
                    // mediaType - 1 in getMenuItems.
                    this.paths[index][0] = value;
                }
                else if (key.startsWith("aud")) {
                    int index = Integer.parseInt(key.substring(3));
                    this.paths[index][1] = value;
                }
                else if (key.startsWith("vid")) {
                    int index = Integer.parseInt(key.substring(3));
                    this.paths[index][2] = value;
                }
                else if (key.equals("light")) {
                    byte lightState;
                    // Values outside 0 to 3 are ignored and the refresher keeps its current state.
                    if ((lightState = Byte.parseByte(value)) >= 0 & lightState <= 3) {
                        this.refresher.setState(lightState);
                    }
                }
                else if (key.equals ("media")) {
                    int mode;
                    if ((mode = Integer.parseInt(value)) >= 0 & mode <= 1) {
                        this.mediaMode = mode;
                    } else {
                        // Out-of-range media values fall back to 0 rather than keeping an earlier
                        // value.
                        this.mediaMode = 0;
                    }
                }
                else if (key.equals ("filemanager")) {
                    int mode;
                    if ((mode = Integer.parseInt(value)) >= 0 & mode <= 1) {
                        FileAccess.setMode(mode);
                    } else {
                        FileAccess.setMode(0);
                    }
                }
                else if (loadDisplaySettings && key.startsWith("fonth")) {
                    int index;
                    // Only indexes 0 to 2 are stored, matching the three slots of fontHeights.
                    if ((index = Integer.parseInt(key.substring(5))) >= 0 & index <= 2) {
                        this.fontHeights[index] = Integer.parseInt(value);
                    }
                }
                else if (loadDisplaySettings && key.equals ("vrotate")) {
                    if (value.equals("1")) {
                        this.verticalRotate = true;
                    } else {
                        this.verticalRotate = false;
                    }
                }
                else if (key.equals ("motopic")) {
                    if (value.equals("1")) {
                        this.motoPic = true;
                    } else {
                        this.motoPic = false;
                    }
                }
                else if (key.equals ("nokiavib")) {
                    if (value.equals("1")) {
                        // A value other than "1" leaves any existing vibration object in place.
                        this.refresher.nokiaVibra = new NokiaVibra();
                    }
                }
            } catch (Exception e) {
                // A malformed line is reported and skipped, and reading goes on with the next
                // line.
                System.out.println("line error: " + e.getMessage());
            }
            line = reader.readLine();
        }
        reader.closeAll();
	}

	public final boolean hasExtraDrive()
	{
		if (this.paths == null) {
			return false;
		}
		// True only when a drive3 line set the third label; false before loadPlatform has run.
		return (this.paths[0][2] != null);
	}
	
	public final int[] getKeyCodes() {
		return this.keyCodes;
	}
	
	public final String getDrive(int driveIndex) {
		// driveIndex is 1-based: drive 1 is at slot 0.
		return this.paths[0][driveIndex - 1];
	}

	public final String getDefaultPath() {
		// Joins drive 1's label with its audio folder string as stored.
		return this.paths[0][0] + this.paths[1][1];
	}

    public final String[] getMenuItems(int driveIndex, int mediaType) {
        if (driveIndex == 0) {
            String[] items;
            boolean hasThirdDrive = this.hasExtraDrive();
            String[][] perDrive = new String[3][];
            // driveIndex 0 joins the lists of drives 1, 2 and, when hasThirdDrive, 3, without
            // their null slots. Example: lengths 3, 2 and 3 give 2+1+2 items in an array of 6.
            perDrive[0] = this.getMenuItems(1, mediaType);
            perDrive[1] = this.getMenuItems(2, mediaType);
            if (hasThirdDrive) {
                perDrive[2] = this.getMenuItems(3, mediaType);
            }
            int count = 0;
            // Each drive list has an unused null slot 0, so one is subtracted per drive.
            count += perDrive[0].length - 1;
            count += perDrive[1].length - 1;
            if (hasThirdDrive) {
                count += perDrive[2].length - 1;
            }
            // The joined list also keeps slot 0 null, like the per-drive lists.
            items = new String[count + 1];
            int driveCount = hasThirdDrive ? 3 : 2;
            int index = 1;
            for (int d = 0; d < driveCount; d++) {
                for (int u = 1; u < perDrive[d].length; u++) {
                    items[index++] = perDrive[d][u];
                }
            }
            return items;
        }
        // mediaType 0 returns just the label at paths[0][driveIndex - 1].
        if (mediaType == 0) {
            String[] drive = new String[2];
            drive[0] = null;
            drive[1] = this.paths[0][driveIndex - 1];
            return drive;
        }
        String[] folders;
        // Drives 2 and 3 fall back to the drive 1 folders of the media type when they have none;
        // each item is prefixed with paths[0][driveIndex - 1].
        if (driveIndex == 1 || this.paths[driveIndex][mediaType - 1] != null) {
            // The folder string is split at '|' into one entry per folder.
            folders = ValsaFen.splitOnBar(this.paths[driveIndex][mediaType - 1], '|');
        }
        else {
            folders = ValsaFen.splitOnBar(this.paths[1][mediaType - 1], '|');
        }
        String[] items = new String[folders.length + 1];
        for (int i = 1; i < items.length; i++) {
            // Example: label "E:/" and folder "Music/" give "E:/Music/".
            items[i] = this.paths[0][driveIndex - 1] + folders[i - 1];
        }
        return items;
    } //getMenuItems(int int)

    public final void setPlatform(String platform) {
		this.platform = platform;
	}

    public final void setFontHeight(int fontIndex, int height)
    {
        // fontIndex must be 0 to 2; other values throw.
        this.fontHeights[fontIndex] = height;
    }

    public final int[] getFontHeights() {
        // Returns the array itself, so callers that write into it change these settings.
        return this.fontHeights;
    }

    public final String getPlatform() {
      return this.platform;
    }

    public final int getMediaMode() {
        return mediaMode;
    }

    public final void setVerticalRotate(boolean verticalRotate) {
        this.verticalRotate = verticalRotate;
    }

    public final boolean isVerticalRotate() {
        return verticalRotate;
    }

    public final boolean isMotoPic() {
        return motoPic;
    }

} //Class KeyMap
