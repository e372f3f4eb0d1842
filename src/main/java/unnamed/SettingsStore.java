/*
 * Saves application settings in the "ValsaFen" record store and RSS feeds in the "RSSFeeds" record
 * store. Each save deletes and rebuilds its store. Each setting is its own record that holds a
 * type byte, a setting id byte and the value. loadSettings first assigns every default, then
 * overlays whichever records it finds by id, so a missing record keeps its default. Each feed is
 * one record of two UTF strings. The stream and store fields are scratch state shared by all
 * methods and set back to null when each public method ends.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import valsafen.ValsaFen;

public final class SettingsStore {
	private ValsaFen app;
	private RecordStore store;
	private ByteArrayOutputStream byteOut;
	private DataOutputStream dataOut;
	private ByteArrayInputStream byteIn;
	private DataInputStream dataIn;

	public SettingsStore(ValsaFen app) {
		this.app = app;
	}

	/**
	 * The store is deleted and rebuilt, so settings never written this time, such as null
	 * menuOrders, revert to defaults on the next load.
	 */
	public final void saveSettings() {
		try {
			// On the first save the store may not exist, so a failed delete is only printed; the
			// open below then creates the store.
			RecordStore.deleteRecordStore("ValsaFen");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		try {
			this.store = RecordStore.openRecordStore("ValsaFen", true);

			// Record ids are given by the store, but the setting id travels inside each record, so
			// loading does not depend on record numbering.
			writeBoolRecord(1, this.app.autoRotate);
			writeBoolRecord(2, this.app.vibrationEnabled);

			writeBoolRecord(4, this.app.repeat);
			writeBoolRecord(5, this.app.shuffle);
			writeBoolRecord(6, this.app.rtl);
			writeBoolRecord(7, this.app.hebrewCharset);
			writeBoolRecord(8, this.app.showHidden);

			writeIntRecord(9, this.app.volume);
			writeStringRecord(10, this.app.skin.skinName);

			writeBoolRecord(11, this.app.smartTimeSeek);
			writeBoolRecord(12, this.app.smartVolumeSet);
			writeBoolRecord(13, this.app.twentyVolumeLevels);

			writeBoolRecord(16, this.app.prioritizeMainMenu);
			writeBoolRecord(18, this.app.prioritizeSourceMenu);
			// writeUTF throws on a null string and the helper swallows it, so a null path (the
			// default for this one and ids 20 and 36) is simply not stored and stays null after
			// the next load.
			writeStringRecord(19, this.app.alarmSoundPath);
			writeStringRecord(20, this.app.recordPath);
			writeIntRecord(21, this.app.recordLengthStep);
			writeBoolRecord(22, this.app.playTreeByDefault);

			// Ids 23 to 27 hold menuOrders 0 to 4.
			for (int i = 0; i < 5; i++) {
				if (this.app.menuOrders[i] != null) {
					writeStringRecord(23 + i, this.app.menuOrders[i]);
				}
			}
			writeStringRecord(28, this.app.languageName);
			writeBoolRecord(29, this.app.alarmVibrate);
			writeBoolRecord(30, this.app.skin.externalSkin);
			writeBoolRecord(31, this.app.keyMap.isVerticalRotate());

			// getFontHeights must return at least three entries; a shorter array throws, and the
			// outer catch then ends the save early.
			int[] fontHeights = this.app.keyMap.getFontHeights();
			// The three font heights occupy ids 32 to 34.
			for (int i = 0; i < 3; i++) {
				writeIntRecord(32 + i, fontHeights[i]);
			}

			String platform = this.app.keyMap.getPlatform();
			// A null platform is left out, so the load keeps its default setPlatform(null).
			if (platform != null) {
				writeStringRecord(35, platform);
			}
			writeStringRecord(36, this.app.playlistPath);

			this.store.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		this.byteOut = null;
		this.dataOut = null;
		this.store = null;
	}

	// Record layout: value type (1 boolean, 2 int, 3 string), setting id, value
	private void writeBoolRecord(int id, boolean value) {
		// A boolean record is three bytes; for example, id 6 with true gives 1, 6, 1. writeByte
		// keeps only the low eight bits of the id, which is enough for ids up to 36.
		try {
			this.byteOut = new ByteArrayOutputStream();
			this.dataOut = new DataOutputStream(this.byteOut);
			this.dataOut.writeByte(1);
			this.dataOut.writeByte(id);
			this.dataOut.writeBoolean(value);
			byte[] data = this.byteOut.toByteArray();
			this.store.addRecord(data, 0, data.length);

			this.byteOut.close();
			this.dataOut.close();
		} catch (Exception e) {
		}
	}

	/**
	 * An int record is six bytes: 2, the id, then the value big-endian; for example, volume -1 at
	 * id 9 gives 2, 9, FF, FF, FF, FF.
	 */
	private void writeIntRecord(int id, int value) {
		try {
			this.byteOut = new ByteArrayOutputStream();
			this.dataOut = new DataOutputStream(this.byteOut);
			this.dataOut.writeByte(2);
			this.dataOut.writeByte(id);
			this.dataOut.writeInt(value);
			byte[] data = this.byteOut.toByteArray();
			this.store.addRecord(data, 0, data.length);
		} catch (Exception e) {
		}
	}

	/**
	 * A string record is the type 3, the id, a two-byte length and modified UTF-8 bytes; for
	 * example, "English" at id 28 takes 11 bytes.
	 */
	private void writeStringRecord(int id, String value) {
		try {
			this.byteOut = new ByteArrayOutputStream();
			this.dataOut = new DataOutputStream(this.byteOut);
			this.dataOut.writeByte(3);
			this.dataOut.writeByte(id);
			this.dataOut.writeUTF(value);
			byte[] data = this.byteOut.toByteArray();
			this.store.addRecord(data, 0, data.length);
		} catch (Exception e) {
		}
	}

	public final Vector loadFeeds() {
		Vector feeds = new Vector(3);
		String title = null;
		String url = null;
		try {
			this.store = RecordStore.openRecordStore("RSSFeeds", true);
			// saveFeeds rebuilds the store, so the feeds are records 1..n in list order; an
			// enumeration without a comparator has no set order (MicroEmulator's runs backwards).
			for (int recordId = 1; recordId < this.store.getNextRecordID(); recordId++) {

				// Since saveFeeds only adds records to a fresh store, ids 1 to n have no gaps; a
				// missing id would throw, and the feeds read up to then would be returned.
				this.byteIn = new ByteArrayInputStream(
						this.store.getRecord(recordId));
				this.dataIn = new DataInputStream(this.byteIn);

				title = this.dataIn.readUTF();
				url = this.dataIn.readUTF();
				feeds.addElement(new StringPair(title, url));
			}
			this.store.closeRecordStore();
			this.byteIn.close();
			this.dataIn.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		this.byteIn = null;
		this.dataIn = null;
		this.store = null;
		return feeds;
	}

	public final void saveFeeds(Vector feeds) {
		// A null vector leaves the stored feeds alone, while an empty vector rebuilds an empty
		// store.
		if (feeds == null) {
			return;
		}
		try {
			RecordStore.deleteRecordStore("RSSFeeds");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		try {
			this.store = RecordStore.openRecordStore("RSSFeeds", true);

			Enumeration feedsEnum = feeds.elements();
			while (feedsEnum.hasMoreElements()) {
				// Every element must be a StringPair; any other type throws and stops the save at
				// that point.
				StringPair pair = (StringPair) feedsEnum.nextElement();
				// Pairs with a null key or a null value are skipped, as writeUTF would throw on them.
				if (pair.key != null && pair.value != null) {
					this.byteOut = new ByteArrayOutputStream();
					this.dataOut = new DataOutputStream(this.byteOut);
					this.dataOut.writeUTF(pair.key);
					this.dataOut.writeUTF(pair.value);
					byte[] data = this.byteOut.toByteArray();
					this.store.addRecord(data, 0, data.length);
					this.byteOut.close();
					this.dataOut.close();
				}
			}
			this.store.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		this.byteOut = null;
		this.dataOut = null;
		this.store = null;
	}

	public final void loadSettings() {
		// Defaults are assigned before the store is read, so each setting without a record, and
		// all settings if reading fails, keeps these values.
		this.app.autoRotate = true;
		this.app.vibrationEnabled = true;

		this.app.repeat = false;
		this.app.shuffle = false;
		this.app.rtl = false;
		this.app.hebrewCharset = true;
		this.app.showHidden = true;

		this.app.skin.skinName = "default";
		this.app.skin.externalSkin = false;
		this.app.smartTimeSeek = true;
		this.app.smartVolumeSet = false;
		this.app.twentyVolumeLevels = false;
		this.app.volume = -1;

		this.app.keyMap.setPlatform(null);
		this.app.prioritizeMainMenu = true;
		this.app.prioritizeSourceMenu = true;
		this.app.playTreeByDefault = true;

		this.app.menuOrders = new String[5];
		this.app.menuOrders[0] = "psvfl";
		for (int i = 1; i < 5; i++) {
			this.app.menuOrders[i] = "abme";
		}
		this.app.recordPath = null;
		this.app.recordLengthStep = 0;
		this.app.alarmSoundPath = null;
		this.app.languageName = "English";
		this.app.alarmVibrate = false;

		this.app.playlistPath = null;
		try {
			this.store = RecordStore.openRecordStore("ValsaFen", true);
			// No filter and no comparator, so the order is undefined; order only matters if two
			// records share an id, and then the one enumerated last wins.
			RecordEnumeration enumerator = this.store.enumerateRecords(null,
					null, true);

			// These three values carry over between records; each id's case reads the variable of
			// its own type, so it relies on the stored type byte matching that id.
			String valueText = null;
			boolean valueBool = false;
			int valueInt = 0;
			while (enumerator.hasNextElement()) {
				int recordId = enumerator.nextRecordId();

				this.byteIn = new ByteArrayInputStream(
						this.store.getRecord(recordId));
				this.dataIn = new DataInputStream(this.byteIn);

				// For an unknown type byte no value is read, and the id is applied with whatever
				// value is left from an earlier record.
				byte valueType = this.dataIn.readByte();
				byte valueId = this.dataIn.readByte();
				switch (valueType) {
				case 1:
					valueBool = this.dataIn.readBoolean();
					break;
				case 2:
					valueInt = this.dataIn.readInt();
					break;
				case 3:
					valueText = this.dataIn.readUTF();
				}

				// Ids without a case here, such as 3, 14, 15 and 17, are read and ignored.
				switch (valueId) {
				case 1:
					this.app.autoRotate = valueBool;
					break;
				case 2:
					this.app.vibrationEnabled = valueBool;
					break;
				case 4:
					this.app.repeat = valueBool;
					break;
				case 5:
					this.app.shuffle = valueBool;
					break;
				case 6:
					this.app.rtl = valueBool;
					break;
				case 7:
					this.app.hebrewCharset = valueBool;
					break;
				case 8:
					this.app.showHidden = valueBool;
					break;
				case 9:
					this.app.volume = valueInt;
					break;
				case 10:
					this.app.skin.skinName = valueText;
					break;
				case 11:
					this.app.smartTimeSeek = valueBool;
					break;
				case 12:
					this.app.smartVolumeSet = valueBool;
					break;
				case 13:
					this.app.twentyVolumeLevels = valueBool;
					break;
				case 16:
					this.app.prioritizeMainMenu = valueBool;
					break;
				case 18:
					this.app.prioritizeSourceMenu = valueBool;
					break;
				case 19:
					this.app.alarmSoundPath = valueText;
					break;
				case 20:
					this.app.recordPath = valueText;
					break;
				case 21:
					this.app.recordLengthStep = valueInt;
					break;
				case 22:
					this.app.playTreeByDefault = valueBool;
					break;
				case 23:
					// Only a five-character string replaces menuOrders 0, matching the
					// five-character default.
					if (valueText.length() == 5) {
						this.app.menuOrders[0] = valueText;
					}
					break;
				case 24:
					this.app.menuOrders[1] = valueText;
					break;
				case 25:
					this.app.menuOrders[2] = valueText;
					break;
				case 26:
					this.app.menuOrders[3] = valueText;
					break;
				case 27:
					this.app.menuOrders[4] = valueText;
					break;
				case 28:
					this.app.languageName = valueText;
					break;
				case 29:
					this.app.alarmVibrate = valueBool;
					break;
				case 30:
					this.app.skin.externalSkin = valueBool;
					break;
				case 31:
					this.app.keyMap.setVerticalRotate(valueBool);
					break;
				case 32:
					this.app.keyMap.setFontHeight(0, valueInt);
					break;
				case 33:
					this.app.keyMap.setFontHeight(1, valueInt);
					break;
				case 34:
					this.app.keyMap.setFontHeight(2, valueInt);
					break;
				case 35:
					this.app.keyMap.setPlatform(valueText);
					break;
				case 36:
					this.app.playlistPath = valueText;
				}
			}
			this.store.closeRecordStore();
			this.byteIn.close();
			this.dataIn.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// References are dropped so the next call starts with fresh streams and a freshly opened
		// store.
		this.byteIn = null;
		this.dataIn = null;
		this.store = null;
	}
}
