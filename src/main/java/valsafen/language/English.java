/*
 * Maps integer message keys to fixed English interface strings. get runs one switch over the key
 * and returns the literal for that case, or the placeholder "{}" when no case matches. Nothing is
 * cached or changed between calls, so one instance can answer lookups in any order. Keys line up
 * with the German pack's entries, so a message added or moved here needs the same key there. Many
 * entries are fragments that callers join with names, numbers or one another, which is why the
 * spaces and line breaks at their ends matter.
 */
package valsafen.language;

public class English implements LanguagePack
{
	/**
	 * isRTL and version are public instance fields set here to false and 2, the same values as in
	 * the German pack; get does not read either of them.
	 */
	public boolean isRTL= false;
	public int version= 2;

	/**
	 * get does no range check and never returns null: any int the switch does not list, such as
	 * 15, a negative key or one above 200, comes back as the "{}" placeholder instead of throwing.
	 */
	public String get(int key) {
		String ret = "{}";
		switch(key)
		{
		// Each case assigns and then breaks, so exactly one string is chosen; without a break a
		// key would take the text of the case below it.
		case 0: ret="Back"; break;
		case 1: ret="Please wait..."; break;
		case 2: ret="Select"; break;
		case 3: ret="Menu"; break;
		case 4: ret="Browser"; break;
		case 5: ret="Actions"; break;
		case 6: ret="No items found!"; break;
		case 7: ret="MediaPlayer"; break;
		case 8: ret="Paste"; break;
		case 9: ret="Play tree"; break;
		case 10: ret="Play folder"; break;
		case 11: ret="Enqueue tree"; break;
		case 12: ret="Enqueue folder"; break;
		case 13: ret="Create new folder"; break;
		case 14: ret="Main menu"; break;
		case 16: ret="Search"; break;
		case 17: ret="OK"; break;
		case 18: ret="Cancel"; break;
		case 19: ret=" selected files"; break;
		case 20: ret="Enqueue in MediaPlayer"; break;
		case 21: ret="Rename"; break;
		case 22: ret="Delete"; break;
		case 23: ret="Cut"; break;
		case 24: ret="Copy"; break;
		case 25: ret="Move to.."; break;
		case 26: ret="Copy to.."; break;
		case 27: ret="Play in MediaPlayer"; break;
		case 28: ret="Set as alarm sound"; break;
		case 29: ret="File's info"; break;
		case 30: ret="Search results"; break;
		case 31: ret="No"; break;
		case 32: ret="Yes"; break;
		case 33: ret="Path..."; break;
		case 34: ret="Change file name..."; break;
		case 35: ret="Change file extension..."; break;
		case 36: ret="Confirm rename"; break;
		case 37: ret="Confirm delete"; break;
		case 38: ret="Confirm move"; break;
		case 39: ret="Confirm copy"; break;
		case 40: ret="File name"; break;
		case 41: ret="Extension"; break;
		case 42: ret="Path"; break;
		case 43: ret="Folder name"; break;
		case 44: ret="Pictures"; break;
		case 45: ret="Audio"; break;
		case 46: ret="Video"; break;
		case 47: ret="Files"; break;
		case 48: ret="Recorder"; break;
		case 49: ret="Sleeper"; break;
		case 50: ret="Stopper"; break;
		case 51: ret="Dicer"; break;
		case 52: ret="RSS Reader"; break;
		case 53: ret="Scorer"; break;
		case 54: ret="Options"; break;
		case 55: ret="About"; break;
		case 56: ret="Phone's Memory"; break;
		case 57: ret="Storage Card"; break;
		case 58: ret="Mixed"; break;
		case 59: ret="Internal Memory"; break;
		case 60: ret="No Access!"; break;
		// Keys 61 to 65 are consecutive pieces of one sentence, each kept short, so editing one
		// piece means checking its neighbours and the same keys in the German pack.
		case 61: ret="Cannot access file system,"; break;
		case 62: ret="Make sure ValsaFen! has"; break;
		case 63: ret="the right java premmisions,"; break;
		case 64: ret="and the right platform is"; break;
		case 65: ret="selected from the Options menu."; break;
		case 66: ret="Confirm exit"; break;
		// Key 67 ends in a comma, so its text reads on into key 68.
		case 67: ret="Player is still active,"; break;
		case 68: ret="Are you sure?"; break;
		case 69: ret="Exit"; break;
		case 70: ret="Choose source"; break;
		case 71: ret="Change"; break;
		case 72: ret="Set dice"; break;
		case 73: ret="Two dices"; break;
		case 74: ret="One dice"; break;
		case 75: ret="Normal dice"; break;
		case 76: ret="Custom dice..."; break;
		case 77: ret="Add new player"; break;
		case 78: ret="Delete player"; break;
		case 79: ret="Reset"; break;
		case 80: ret="Help"; break;
		case 81: ret="Player "; break;
		case 82: ret="Change name"; break;
		case 83: ret="Increase score"; break;
		case 84: ret="Decrease score"; break;
		case 85: ret="Alarm"; break;
		case 86: ret="Sleep timer"; break;
		case 87: ret="A L A R M ! ! !"; break;
		// Keys 88 and 89 bracket a number: 88, then 5, then 89 read "Stop player in 5 minutes";
		// dropping either space runs the number into a word.
		case 88: ret="Stop player in "; break;
		case 89: ret=" minutes"; break;
		case 90: ret="Activate alarm at "; break;
		case 91: ret="Stop Alarm"; break;
		case 92: ret="Set"; break;
		case 93: ret="Time"; break;
		case 94: ret="Sound"; break;
		case 95: ret="Set alarm clock"; break;
		case 96: ret="Save"; break;
		case 97: ret="Set as records folder"; break;
		case 98: ret="Use vibration"; break;
		case 99: ret="Done."; break;
		case 100: ret="Recording..."; break;
		case 101: ret="Invaild path."; break;
		case 102: ret="Error!"; break;
		case 103: ret="Set records folder..."; break;
		case 104: ret="No time limit"; break;
		// Keys 105 and 106 wrap a count of seconds, so with 30 between them they read "Max record
		// time is 30 sec.".
		case 105: ret="Max record time is "; break;
		case 106: ret=" sec."; break;
		case 107: ret="Playing..."; break;
		case 108: ret="Cannot play file!"; break;
		case 109: ret="File not found!"; break;
		case 110: ret="Cannot delete!"; break;
		case 111: ret="Deleted."; break;
		case 112: ret="Record"; break;
		case 113: ret="Stop"; break;
		case 114: ret="Play"; break;
		case 115: ret="Read"; break;
		case 116: ret="Add new feed"; break;
		case 117: ret="Invaild RSS !"; break;
		// Key 118 holds the same text as key 6 but is a separate case, so changing one leaves the
		// other as it is.
		case 118: ret="No items found!"; break;
		case 119: ret="Edit feed"; break;
		case 120: ret="Delete feed"; break;
		case 121: ret="Feed"; break;
		case 122: ret="Site"; break;
		case 123: ret="URL"; break;
		case 124: ret="Keys are locked!"; break;
		case 125: ret="Press # twice"; break;
		case 126: ret="to Unlock."; break;
		case 127: ret="Custom scale"; break;
		case 128: ret="File size is too big!"; break;
		case 129: ret="File is zero size!"; break;
		case 130: ret="File is a system file!"; break;
		case 131: ret="Invaild picture!"; break;
		case 132: ret="Can't open on this phone platform"; break;
		case 133: ret="Error while reading the file!"; break;
		// Keys 134 to 136 and 138 end in a newline, so messages appended one after another each
		// take their own line; 135, 136 and 138 begin with a space to follow a name, as in "a.mp3
		// doesn't exist!".
		case 134: ret="These folder operations aren't available yet.\n"; break;
		case 135: ret=" doesn't exist!\n"; break;
		case 136: ret=" is a system file!\n"; break;
		// Keys 137 and 139 instead end with a space to come before a name, as in "Cannot delete
		// a.mp3".
		case 137: ret="Cannot delete "; break;
		case 138: ret=" already exist!\n"; break;
		case 139: ret="Cannot create "; break;
		case 140: ret="Apply"; break;
		case 141: ret="General"; break;
		case 142: ret="Player's skin"; break;
		case 143: ret="Picture Viewer"; break;
		case 144: ret="Phone's platform"; break;
		case 145: ret="Show hidden files"; break;
		case 146: ret="Reverse hebrew chars"; break;
		case 147: ret="Prioritize main menu"; break;
		case 148: ret="Prioritize source menu"; break;
		case 149: ret="Use hebrew charset"; break;
		case 150: ret="Smart TimeSeek"; break;
		case 151: ret="Smart VolumeSet"; break;
		case 152: ret="20 Volume Levels"; break;
		case 153: ret="Play tree by default"; break;
		case 154: ret="Auto-Rotate"; break;
		case 155: ret="From path..."; break;
		case 156: ret="Set as player skin"; break;
		case 157: ret="Open with reader"; break;
		case 158: ret="Save playlist"; break;
		case 159: ret="Folder"; break;
		case 160: ret="Picture file"; break;
		case 161: ret="Audio file"; break;
		case 162: ret="Video file"; break;
		case 163: ret="Player skin file"; break;
		case 164: ret="Playlist file"; break;
		case 165: ret=" file"; break;
		// Keys 166 to 168 each end in a space so they chain: together they read "Attributes:
		// system hidden ".
		case 166: ret="Attributes: "; break;
		case 167: ret="system "; break;
		case 168: ret="hidden "; break;
		case 169: ret="Modified: "; break;
		case 170: ret="Reader"; break;
		case 171: ret="Results"; break;
		case 172: ret="Scale"; break;
		case 173: ret="Width"; break;
		case 174: ret="Height"; break;
		case 175: ret="Size too small!!"; break;
		case 176: ret="Size too large!!"; break;
		case 177: ret="Jump Track"; break;
		case 178: ret="Enable video rotation"; break;
		case 179: ret="Font H-Location"; break;
		case 180: ret="Small"; break;
		case 181: ret="Medium"; break;
		case 182: ret="Large"; break;
		case 183: ret="Jump to line"; break;
		case 184: ret="Playlist"; break;
		case 185: ret="Clear queue"; break;
		case 186: ret="Bluetooth Chat"; break;
		case 187: ret="Search for parter"; break;
		case 188: ret="Wait for partner"; break;
		case 189: ret="Bluetooth"; break;
		case 190: ret="Waiting..."; break;
		case 191: ret="Searching..."; break;
		case 192: ret="BTCHAT: Partner disconnected."; break;
		case 193: ret="Got message"; break;
		case 194: ret="New message"; break;
		case 195: ret="Last playlist file used"; break;
		// Keys 196 and 198 embed \n to break their text over two lines within a single string.
		case 196: ret="You need to load or save\na playlist file first."; break;
		case 197: ret="Analysing"; break;
		case 198: ret="Problem with BT connection,\nOpreration was aborted."; break;
		case 199: ret="Message sent."; break;
		// 200 is the highest key; any larger key falls through to the "{}" default.
		case 200: ret="End"; break;
		}
		return ret;
	}
}
