/*
 * Maps the same integer message keys as the English pack to German interface text, through one
 * switch in get. That switch returns the literal for a listed key and the placeholder "{}" for any
 * other, including 15. Lookups keep no state, so an instance can be shared and called in any
 * order. Each key keeps the role its English entry has, including its place in joined messages, so
 * the spaces and newlines at the ends of entries decide how concatenated text reads.
 */
package valsafen.language;

public class German implements LanguagePack
{
	/**
	 * Both fields hold the same values as in English, false and 2; get does not consult them.
	 */
	public boolean isRTL = false;
	public int version = 2;

	/**
	 * get cannot fail for any int: keys below 0, above 200 or without a case all yield "{}", never
	 * null or an exception.
	 */
	public String get(int key) {
		String ret = "{}";
		switch(key)
		{
		case 0: ret="Zurück"; break;
		case 1: ret="Bitte warten..."; break;
		case 2: ret="Wählen"; break;
		case 3: ret="Menü"; break;
		case 4: ret="Browser"; break;
		case 5: ret="Aktionen"; break;
		case 6: ret="No items found!"; break;
		case 7: ret="MediaPlayer"; break;
		case 8: ret="Einfügen"; break;
		case 9: ret="Abspielen Play tree"; break;
		case 10: ret="Abspielen Ordner"; break;
		case 11: ret="Einfügen Verzeichnisbaum"; break;
		case 12: ret="Einfügen Ordner"; break;
		case 13: ret="Neuen Orner erstellen"; break;
		case 14: ret="Hauptmenü"; break;
		case 16: ret="Suchen"; break;
		case 17: ret="OK"; break;
		case 18: ret="Abbrechen"; break;
		// As in the English entry, the leading space is deliberate: callers append this after a
		// count, so 3 gives "3 ausgewählte Dateien".
		case 19: ret=" ausgewählte Dateien"; break;
		case 20: ret="Einfügen in den MediaPlayer"; break;
		case 21: ret="Umbenennen"; break;
		case 22: ret="Löschen"; break;
		case 23: ret="Ausschneiden"; break;
		case 24: ret="Kopieren"; break;
		case 25: ret="Verschieben nach.."; break;
		case 26: ret="Kopieren nach.."; break;
		case 27: ret="Abspielen im MediaPlayer"; break;
		case 28: ret="Als Alarmsignal verwenden"; break;
		case 29: ret="Dateiinfo"; break;
		case 30: ret="Suchergebnis"; break;
		case 31: ret="Nein"; break;
		case 32: ret="Ja"; break;
		case 33: ret="Pfad..."; break;
		case 34: ret="Ändere Dateiname..."; break;
		case 35: ret="Ändere Dateierweiterung..."; break;
		case 36: ret="Bestätige umbennen"; break;
		case 37: ret="Bestätige löschen"; break;
		case 38: ret="Bestätige verschieben"; break;
		case 39: ret="Bestätige kopieren"; break;
		case 40: ret="Dateiname"; break;
		case 41: ret="Erweiterung"; break;
		case 42: ret="Pfad"; break;
		case 43: ret="Verzeichnisname"; break;
		case 44: ret="Bilder"; break;
		case 45: ret="Audio"; break;
		case 46: ret="Video"; break;
		case 47: ret="Dateien"; break;
		case 48: ret="Rekorder"; break;
		case 49: ret="Sleeper"; break;
		case 50: ret="Stopper"; break;
		case 51: ret="Würfel"; break;
		case 52: ret="RSS Reader"; break;
		case 53: ret="Scorer"; break;
		case 54: ret="Optionen"; break;
		case 55: ret="Über"; break;
		case 56: ret="Telefonspeicher"; break;
		case 57: ret="Speicherkarte"; break;
		case 58: ret="Gemischt"; break;
		case 59: ret="Interner Speicher"; break;
		case 60: ret="Kein Zugriff!"; break;
		// Keys 61 to 65 are pieces of one sentence read in order; the German pieces follow the
		// English split by key, so a change to one piece should keep the joined sentence readable
		// across all five.
		case 61: ret="Zugriff auf Dateisystem nicht möglich,"; break;
		case 62: ret="Stell sicher ValsaFen! hat"; break;
		case 63: ret="die richtigen Java Berechtigungen,"; break;
		case 64: ret="und die Platform ist"; break;
		case 65: ret="selected from the Options menu."; break;
		case 66: ret="Beenden bestätigen"; break;
		// Key 67 ends in a comma and reads on into key 68.
		case 67: ret="Der Player ist noch aktiv,"; break;
		case 68: ret="Bist du sicher?"; break;
		case 69: ret="Exit"; break;
		case 70: ret="Wähle die Quelle"; break;
		case 71: ret="Wechsel"; break;
		case 72: ret="Setze Würfel"; break;
		case 73: ret="Zwei Würfel"; break;
		case 74: ret="Ein Würfel"; break;
		case 75: ret="Normaler Würfel"; break;
		case 76: ret="Beutzer Würfel..."; break;
		case 77: ret="Neuer Spieler"; break;
		case 78: ret="Lösche Spieler"; break;
		case 79: ret="Rücksetzen"; break;
		case 80: ret="Hilfe"; break;
		// Key 81 keeps its trailing space so a number appended after it reads "Player 3".
		case 81: ret="Player "; break;
		case 82: ret="Namensänderung"; break;
		case 83: ret="Erhöhe die Tore"; break;
		case 84: ret="Mindere die Tore"; break;
		case 85: ret="Alarm"; break;
		case 86: ret="Schlaf timer"; break;
		case 87: ret="A L A R M ! ! !"; break;
		// Keys 88 and 89 surround a minute count: 88, then 10, then 89 read "Stoppe Player in 10
		// Minuten".
		case 88: ret="Stoppe Player in "; break;
		case 89: ret=" Minuten"; break;
		// The trailing space, as in English key 90, keeps an appended time apart: "um 07:30".
		case 90: ret="Aktiviere den Alarm um "; break;
		case 91: ret="Stopp Alarm"; break;
		case 92: ret="Setzen"; break;
		case 93: ret="Zeit"; break;
		case 94: ret="Sound"; break;
		case 95: ret="Weckzeit einstellen"; break;
		case 96: ret="Speichern"; break;
		case 97: ret="Setze als Aufnahmeverzeichnis"; break;
		case 98: ret="Beutze vibration"; break;
		case 99: ret="Gemacht."; break;
		case 100: ret="Aufnahme..."; break;
		case 101: ret="Ungültiger Pfad."; break;
		case 102: ret="Fehler!"; break;
		case 103: ret="Aufnahmeverzeichnis setzen..."; break;
		case 104: ret="Keine Zeitbegrenzung"; break;
		// With 60 between them, keys 105 and 106 read "Maximale Aufnahmezeit ist 60 sek.".
		case 105: ret="Maximale Aufnahmezeit ist "; break;
		case 106: ret=" sek."; break;
		case 107: ret="Abspielen..."; break;
		case 108: ret="Kann die Datei nich abspielen!"; break;
		case 109: ret="Datei nicht gefunden!"; break;
		case 110: ret="Kann nicht gelöscht werden!"; break;
		case 111: ret="Gelöscht."; break;
		case 112: ret="Aufnahme"; break;
		case 113: ret="Stopp"; break;
		case 114: ret="Abspielen"; break;
		case 115: ret="Lesen"; break;
		case 116: ret="Neuen Feed einfügen"; break;
		case 117: ret="Ungültiger RSS !"; break;
		case 118: ret="Kein Objekt gefunden!"; break;
		case 119: ret="Editiere feed"; break;
		case 120: ret="Lösche feed"; break;
		case 121: ret="Feed"; break;
		case 122: ret="Seite"; break;
		case 123: ret="URL"; break;
		case 124: ret="Tasten gesperrt!"; break;
		case 125: ret="Drücke # zweimal"; break;
		case 126: ret="zum entsperren."; break;
		case 127: ret="Beutzeranzeige"; break;
		case 128: ret="Datei ist zu groß!"; break;
		case 129: ret="Datei ist leer!"; break;
		case 130: ret="Systemdatei!"; break;
		case 131: ret="Ungültiges Bild!"; break;
		case 132: ret="Kann mit diesem Telefon nicht arbeiten"; break;
		case 133: ret="Fehler beim Datei einlesen!"; break;
		case 134: ret="These folder operations aren't available yet.\n"; break;
		// Keys 135, 136 and 138 start with a space to follow a name and end with a newline so
		// appended messages stack one per line, as in "b.jpg existiert nicht!" followed by a line
		// break.
		case 135: ret=" existiert nicht!\n"; break;
		case 136: ret=" ist eine Systemdatei!\n"; break;
		// Key 137 has a space at both ends where English key 137 has one only at the end, so
		// whichever side a name is joined on, the two stay apart.
		case 137: ret=" Löschen nicht möglich "; break;
		case 138: ret=" ist schon vorhanden!\n"; break;
		// Key 139 ends with a space, so a name appended after it is kept apart from the last word.
		case 139: ret="Kann nicht erzeugt werden "; break;
		case 140: ret="Bestätigen"; break;
		case 141: ret="Allgemein"; break;
		case 142: ret="Player Oberfläche"; break;
		case 143: ret="Bildbetrachter"; break;
		case 144: ret="Telefon Betriebssystem"; break;
		case 145: ret="Zeige versteckte Dateien"; break;
		case 146: ret="Entferne hebräische Zeichen"; break;
		case 147: ret="Priorität Hauptmenü"; break;
		case 148: ret="Priorität Quellmenü"; break;
		case 149: ret="Benutze hebräische Zeichen"; break;
		case 150: ret="Intelligente Zeitsuche"; break;
		case 151: ret="Intelligente Lautstärkenregelung"; break;
		case 152: ret="20 Volume Levels"; break;
		case 153: ret="Play tree by default"; break;
		case 154: ret="Automatischer Wechsel"; break;
		case 155: ret="Vom Pfad..."; break;
		case 156: ret="Beutze als Player Oberfläche"; break;
		case 157: ret="Öffne mit Betrachter"; break;
		case 158: ret="Sichere Abspielliste"; break;
		case 159: ret="Ordner"; break;
		case 160: ret="Bilddatei"; break;
		case 161: ret="Audiodatei"; break;
		case 162: ret="Videodatei"; break;
		case 163: ret="Player Oberflächendatei"; break;
		case 164: ret="Abspiellistendatei"; break;
		// Key 165 begins with a space so it can be appended to preceding text, giving for example
		// "MP3 Datei".
		case 165: ret=" Datei"; break;
		// Keys 166 to 168 end in spaces so they chain: together they read "Attribute: System
		// versteckt ".
		case 166: ret="Attribute: "; break;
		case 167: ret="System "; break;
		case 168: ret="versteckt "; break;
		case 169: ret="Modifiziert: "; break;
		case 170: ret="Reader"; break;
		case 171: ret="Resultat"; break;
		case 172: ret="Anzeige"; break;
		case 173: ret="Breite"; break;
		case 174: ret="Höhe"; break;
		case 175: ret="Format zu klein!!"; break;
		case 176: ret="Format zu groß!!"; break;
		case 177: ret="überspringe Lied"; break;
		case 178: ret="Automatische Video rotation"; break;
		case 179: ret="Font H-Lokation"; break;
		case 180: ret="Klein"; break;
		case 181: ret="Mittel"; break;
		case 182: ret="Groß"; break;
		case 183: ret="Springe zu Zeile"; break;
		case 184: ret="Abspielliste"; break;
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
		// The embedded \n splits this message over two lines within one string.
		case 196: ret="You need to load or save\na playlist file first."; break;
		case 197: ret="Analysing"; break;
		case 198: ret="Problem with BT connection,\nOpreration was aborted."; break;
		case 199: ret="Message sent."; break;
		// 200 is the highest listed key; any larger key returns "{}".
		case 200: ret="End"; break;
		}
		return ret;
	}
}
