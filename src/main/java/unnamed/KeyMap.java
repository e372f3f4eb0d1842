package unnamed;

import valsafen.ValsaFen;

/**
 * Per-platform settings read from a bundled ini resource: key codes, drive and folder paths, font
 * heights and flags.
 */
public final class KeyMap {

	private String[][] paths;
	private int[] keyCodes;
	private Refresher owner;
	private String platform;
	private int mediaMode;
    private int[] fontHeights;
    private boolean verticalRotate;
    private boolean motoPic;
	
	public KeyMap(Refresher owner) {
		this.owner = owner;
        this.fontHeights = new int[3];
	}
	
	public final void loadPlatform (boolean controlPlayerVibra) {
        motoPic = false;
		// paths[0] holds up to three drive labels; rows 1 to 3 are created by drive lines.
		this.paths = new String[4][];
		this.paths[0] = new String[3]; //3 drive labels
        this.keyCodes = new int[11];

		this.mediaMode = 0;
		
		int end = this.keyCodes.length;
		for (int i = 0; i < end; i++) {
			// 700 is the value of every key code the platform file does not set.
			this.keyCodes[i] = 700;
		}
        FileAccess.setMode(0);

        // Font heights and vertical rotation are reset, and later read, only when
        // controlPlayerVibra is set.
        if (controlPlayerVibra) {
            for (int i = 0; i < this.fontHeights.length; i++) {
                fontHeights[i] = 0;
            }
            this.verticalRotate = false;
        } //controlPlayerVibra

		// Without a platform, only the defaults above apply.
		if (this.platform == null) {
			return;
		}

        IniReader ir = new IniReader();
        String bs = "/platforms/" + this.platform + ".ini";
        if (ir.openResource(bs) != 1) {
            return;
        }
        ir.beginRead();
        String s = ir.readLine();
        int pos;
        String k, v;
        // Reading stops at the first line that is missing, shorter than three characters, or
        // without a '=' after its first character.
        while (s != null && s.length() > 2 && (pos = s.indexOf('=')) > 0) {
            boolean loadSettings = controlPlayerVibra;
            k = s.substring(0, pos);
            v = s.substring(pos + 1);
            // A malformed line, or a pic/aud/vid line before its drive line, throws; the error is
            // printed and the line skipped.
            try {
                if (k.startsWith("key")) {
                    int index = Integer.parseInt(k.substring(3));
                    int kc = Integer.parseInt(v);
                    this.keyCodes[index] = kc;
                }
                else if (k.startsWith("drive")) {
                    int index = Integer.parseInt(k.substring(5));
                    // drive<n> is 1-based, and n must be 1 to 3 to fit paths.
                    this.paths[0][index - 1] = v;
                    this.paths[index] = new String[3];
                }
                else if (k.startsWith("pic")) {
                    int index = Integer.parseInt(k.substring(3));
                    this.paths[index][0] = v;
                }
                else if (k.startsWith("aud")) {
                    int index = Integer.parseInt(k.substring(3));
                    this.paths[index][1] = v;
                }
                else if (k.startsWith("vid")) {
                    int index = Integer.parseInt(k.substring(3));
                    this.paths[index][2] = v;
                }
                else if (k.equals("light")) {
                    byte b;
                    if ((b = Byte.parseByte(v)) >= 0 & b <= 3) {
                        this.owner.setState(b);
                    }
                }
                else if (k.equals ("media")) {
                    int mode;
                    // Out-of-range values fall back to 0.
                    if ((mode = Integer.parseInt(v)) >= 0 & mode <= 1) {
                        this.mediaMode = mode;
                    } else {
                        this.mediaMode = 0;
                    }
                }
                else if (k.equals ("filemanager")) {
                    int mode;
                    if ((mode = Integer.parseInt(v)) >= 0 & mode <= 1) {
                        FileAccess.setMode(mode);
                    } else {
                        FileAccess.setMode(0);
                    }
                }
                else if (loadSettings && k.startsWith("fonth")) {
                    int index;
                    if ((index = Integer.parseInt(k.substring(5))) >= 0 & index <= 2) {
                        this.fontHeights[index] = Integer.parseInt(v);
                    }
                }
                else if (loadSettings && k.equals ("vrotate")) {
                    if (v.equals("1")) {
                        this.verticalRotate = true;
                    } else {
                        this.verticalRotate = false;
                    }
                }
                else if (k.equals ("motopic")) {
                    if (v.equals("1")) {
                        this.motoPic = true;
                    } else {
                        this.motoPic = false;
                    }
                }
                else if (k.equals ("nokiavib")) {
                    if (v.equals("1")) {
                        this.owner.player = new NokiaVibra();
                    }
                }
            } catch (Exception e) {
                System.out.println("line error: " + e.getMessage());
            }
            s = ir.readLine();
        }
        ir.closeAll();
	}

	public final boolean hasExtraDrive()
	{
		if (this.paths == null) {
			return false;
		}
		// True only when a third drive label was loaded.
		return (this.paths[0][2] != null);
	}
	
	public final int[] getKeyCodes() {
		return this.keyCodes;
	}
	
	public final String getDrive(int driveIndex) {
		// driveIndex is 1-based.
		return this.paths[0][driveIndex - 1];
	}

	public final String getDefaultPath() {
		return this.paths[0][0] + this.paths[1][1];
	}

    /**
     * Slot 0 of every returned array is null, and items start at slot 1.
     */
    public final String[] getMenuItems(int mediaType, int driveIndex) {
        if (mediaType == 0) {
            String[] units;
            boolean hasVideo = this.hasExtraDrive();
            String[][] cat = new String[3][];
            // mediaType 0 concatenates the lists of types 1, 2 and, when hasVideo, 3, without
            // their null slots. Example: lengths 3, 2 and 3 give 2+1+2 items in an array of 6.
            cat[0] = this.getMenuItems(1, driveIndex);
            cat[1] = this.getMenuItems(2, driveIndex);
            if (hasVideo) {
                cat[2] = this.getMenuItems(3, driveIndex);
            }
            int count = 0;
            count += cat[0].length - 1;
            count += cat[1].length - 1;
            if (hasVideo) {
                count += cat[2].length - 1;
            }
            units = new String[count + 1];
            int catCount = hasVideo ? 3 : 2;
            int index = 1;
            for (int c = 0; c < catCount; c++) {
                for (int u = 1; u < cat[c].length; u++) {
                    units[index++] = cat[c][u];
                }
            }
            return units;
        }
        // driveIndex 0 returns just the label at paths[0][mediaType - 1].
        if (driveIndex == 0) {
            String[] drive = new String[2];
            drive[0] = null;
            drive[1] = this.paths[0][mediaType - 1];
            return drive;
        }
        String[] units2;
        // Types 2 and 3 fall back to the type 1 folders of the drive when they have none; each
        // item is prefixed with paths[0][mediaType - 1].
        if (mediaType == 1 || this.paths[mediaType][driveIndex - 1] != null) {
            units2 = ValsaFen.splitOnBar(this.paths[mediaType][driveIndex - 1], '|');
        }
        else {
            units2 = ValsaFen.splitOnBar(this.paths[1][driveIndex - 1], '|');
        }
        String[] units3 = new String[units2.length + 1];
        for (int i = 1; i < units3.length; i++) {
            units3[i] = this.paths[0][mediaType - 1] + units2[i - 1];
        }
        return units3;
    } //getMenuItems(int int)

    public final void setPlatform(String platform) {
		this.platform = platform;
	}

    public final void setFontHeight(int fontIndex, int height)
    {
        this.fontHeights[fontIndex] = height;
    }

    public final int[] getFontHeights() {
        return this.fontHeights;
    }

    public final String getPlatform() {
      return this.platform;
    }

    public final int getMediaMode() {
        return mediaMode;
    }

    public final void setVerticalRotate(boolean vr) {
        this.verticalRotate = vr;
    }

    public final boolean isVerticalRotate() {
        return verticalRotate;
    }

    public final boolean isMotoPic() {
        return motoPic;
    }

} //Class KeyMap
