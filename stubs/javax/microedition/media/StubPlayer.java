/*
 * Stand-in for a phone's JSR-135 (MMAPI) Player, which MicroEmulator 2.0.4 does not give (see
 * Manager). No sound is played and no frame is drawn. All it reports comes from the media bytes
 * or from the calls made on it: the duration from a WAV header (data size / byte rate), AMR frames,
 * an MP3 frame header (Xing frame count, else the constant bit rate) or an MP4/3GP movie header,
 * else TIME_UNKNOWN; the video size from an MP4/3GP track header; metadata from WAV LIST INFO and
 * MP3 ID3 tags. Empty media, or a WAV, AMR, MP3, MP4 or 3GP whose header or first frame is not
 * there, cannot be realized, as a phone's player fails on a file it cannot read. The media time
 * runs on the system clock while STARTED, and a clock thread posts endOfMedia when it reaches the
 * duration. A "capture://audio" player (no media bytes) records while started; commit writes a
 * WAV of silence (8 kHz, 8 bit, mono) as long as the recording.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

final class StubPlayer implements Player
{
	private static final String[] TYPES = { "wav", "audio/x-wav", "mp3", "audio/mpeg", "amr", "audio/amr",
			"aac", "audio/aac", "m4a", "audio/mp4", "3ga", "audio/3gpp", "mid", "audio/midi", "wma",
			"audio/x-ms-wma", "ra", "audio/x-pn-realaudio", "3gp", "video/3gpp", "mp4", "video/mp4", "wmv",
			"video/x-ms-wmv", "rv", "video/vnd.rn-realvideo" };
	private static final String[] INFO = { "INAM", "title", "IART", "author", "IPRD", "album", "ICOP",
			"copyright", "ICRD", "date", "ICMT", "comment", "IGNR", "genre" };
	private static final String[] ID3 = { "TIT2", "title", "TPE1", "author", "TALB", "album", "TCOP",
			"copyright", "TYER", "date", "TDRC", "date", "TCON", "genre" };
	private static final int[] AMR = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
	private static final int[] MP3_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0 };
	private static final int[] MP3_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 };
	private static final String[] NAMES = { "VolumeControl", "MetaDataControl", "VideoControl", "RecordControl" };
	/** Types this player reads the header of: bytes without that header are not such media. */
	private static final String[] HEADED = { "audio/x-wav", "audio/amr", "audio/mpeg", "audio/mp4", "audio/3gpp",
			"video/3gpp", "video/mp4" };

	private final byte[] data;
	private final String type;
	private final Control[] controls;
	private final Vector listeners = new Vector();
	private final Vector keys = new Vector();
	private final Vector values = new Vector();
	private int state = UNREALIZED;
	/** Microseconds; media time at startedAt (ms of the system clock). */
	private long duration = TIME_UNKNOWN, time, startedAt;
	/** Bumped to retire the clock thread of an earlier start. */
	private int runs;
	private int loopCount = 1;
	private int videoWidth, videoHeight;
	/** Set when the bytes were read as one of the formats above; realize needs it for HEADED types. */
	private boolean decoded;

	/** data null: a capture player. type null: taken from the name's extension. */
	StubPlayer(byte[] data, String type, String name)
	{
		this.data = data;
		if (type == null && name != null)
		{
			for (int i = 0; i < TYPES.length; i += 2)
			{
				if (name.toLowerCase().endsWith("." + TYPES[i]))
				{
					type = TYPES[i + 1];
				}
			}
		}
		try
		{
			if (at(0, "RIFF") && at(8, "WAVE"))
			{
				type = "audio/x-wav";
				decoded = true;
				parseWav();
			}
			else if (at(0, "#!AMR\n"))
			{
				decoded = true;
				parseAmr();
			}
			else if (at(4, "ftyp"))
			{
				decoded = true;
				parseBoxes(0, data.length);
			}
			else if (at(0, "ID3") || "audio/mpeg".equals(type))
			{
				decoded = at(0, "ID3");
				parseMp3();
			}
		}
		catch (RuntimeException e)
		{
			// broken media: what was read before stays, the rest is unknown
		}
		this.type = type == null ? "application/octet-stream" : type;
		this.controls = new Control[] { new Volume(), data == null ? null : new Meta(),
				this.type.startsWith("video/") ? new Video() : null, data == null ? new Record() : null };
	}

	// ---- media parsing

	private boolean at(int pos, String tag)
	{
		if (data == null || pos < 0 || pos + tag.length() > data.length)
		{
			return false;
		}
		for (int i = 0; i < tag.length(); i++)
		{
			if (data[pos + i] != tag.charAt(i))
			{
				return false;
			}
		}
		return true;
	}

	private long le(int pos, int n)
	{
		long v = 0;
		for (int i = n - 1; i >= 0; i--)
		{
			v = v << 8 | data[pos + i] & 0xff;
		}
		return v;
	}

	private long be(int pos, int n)
	{
		long v = 0;
		for (int i = 0; i < n; i++)
		{
			v = v << 8 | data[pos + i] & 0xff;
		}
		return v;
	}

	private int syncsafe(int pos)
	{
		return (data[pos] & 0x7f) << 21 | (data[pos + 1] & 0x7f) << 14 | (data[pos + 2] & 0x7f) << 7 | data[pos + 3] & 0x7f;
	}

	/** ISO-8859-1 text up to the first zero byte. */
	private String text(int pos, int n)
	{
		StringBuffer s = new StringBuffer();
		for (int i = pos; i < pos + n && i < data.length && data[i] != 0; i++)
		{
			s.append((char) (data[i] & 0xff));
		}
		return s.toString().trim();
	}

	private void meta(String[] map, String id, String value)
	{
		for (int i = 0; i < map.length; i += 2)
		{
			if (map[i].equals(id) && value.length() > 0 && !keys.contains(map[i + 1]))
			{
				keys.addElement(map[i + 1]);
				values.addElement(value);
			}
		}
	}

	private void parseWav()
	{
		long byteRate = 0, size = -1;
		for (int p = 12; p + 8 <= data.length;)
		{
			int body = p + 8, len = (int) Math.min(le(p + 4, 4), data.length - body);
			if (at(p, "fmt "))
			{
				byteRate = le(body + 8, 4);
			}
			else if (at(p, "data"))
			{
				size = len;
			}
			else if (at(p, "LIST") && at(body, "INFO"))
			{
				for (int q = body + 4; q + 8 <= body + len;)
				{
					int n = (int) Math.min(le(q + 4, 4), body + len - q - 8);
					meta(INFO, text(q, 4), text(q + 8, n));
					q += 8 + n + (n & 1);
				}
			}
			p = body + len + (len & 1);
		}
		if (byteRate > 0 && size >= 0)
		{
			duration = size * 1000000L / byteRate;
		}
	}

	private void parseAmr()
	{
		long frames = 0;
		for (int p = 6; p < data.length; frames++)
		{
			p += 1 + AMR[data[p] >> 3 & 15];
		}
		duration = frames * 20000L;
	}

	/** ISO boxes: moov/trak are walked into, mvhd gives the duration, tkhd the picture size. */
	private void parseBoxes(int p, int end)
	{
		while (p + 8 <= end)
		{
			long size = be(p, 4);
			int head = 8;
			if (size == 1)
			{
				size = be(p + 8, 8);
				head = 16;
			}
			else if (size == 0)
			{
				size = end - p;
			}
			if (size < head || p + size > end)
			{
				return;
			}
			int body = p + head, stop = (int) (p + size);
			if (at(p + 4, "moov") || at(p + 4, "trak"))
			{
				parseBoxes(body, stop);
			}
			else if (at(p + 4, "mvhd"))
			{
				boolean v1 = data[body] == 1;
				long scale = be(body + (v1 ? 20 : 12), 4), units = be(body + (v1 ? 24 : 16), v1 ? 8 : 4);
				if (scale > 0)
				{
					duration = units * 1000000L / scale;
				}
			}
			else if (at(p + 4, "tkhd") && videoWidth == 0)
			{
				videoWidth = (int) (be(stop - 8, 4) >> 16);
				videoHeight = (int) (be(stop - 4, 4) >> 16);
			}
			p = stop;
		}
	}

	private void parseMp3()
	{
		int p = 0, end = data.length;
		if (at(0, "ID3"))
		{
			p = 10 + syncsafe(6);
			for (int q = 10; data[3] >= 3 && q + 10 <= p && data[q] != 0;)
			{
				int n = data[3] >= 4 ? syncsafe(q + 4) : (int) be(q + 4, 4);
				if (n <= 0 || q + 10 + n > p)
				{
					break;
				}
				meta(ID3, text(q, 4), id3Text(q + 10, n));
				q += 10 + n;
			}
			if ((data[5] & 0x10) != 0)
			{
				p += 10;
			}
		}
		if (at(end - 128, "TAG"))
		{
			end -= 128;
			meta(ID3, "TIT2", text(end + 3, 30));
			meta(ID3, "TPE1", text(end + 33, 30));
			meta(ID3, "TALB", text(end + 63, 30));
			meta(ID3, "TYER", text(end + 93, 4));
		}
		// the first Layer III frame header
		while (p + 4 <= end && !((data[p] & 0xff) == 0xff && (data[p + 1] & 0xe6) == 0xe2))
		{
			p++;
		}
		if (p + 4 > end)
		{
			return;
		}
		decoded = true;
		int version = data[p + 1] >> 3 & 3, rateIndex = data[p + 2] >> 2 & 3;
		if (version == 1 || rateIndex == 3)
		{
			return;
		}
		int kbps = (version == 3 ? MP3_V1 : MP3_V2)[data[p + 2] >> 4 & 15];
		int rate = new int[] { 44100, 48000, 32000 }[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
		boolean mono = (data[p + 3] & 0xc0) == 0xc0;
		int x = p + (version == 3 ? (mono ? 21 : 36) : (mono ? 13 : 21));
		if ((at(x, "Xing") || at(x, "Info")) && (data[x + 7] & 1) != 0)
		{
			duration = be(x + 8, 4) * (version == 3 ? 1152 : 576) * 1000000L / rate;
		}
		else if (kbps > 0)
		{
			duration = (end - p) * 8000L / kbps;
		}
	}

	/** An ID3v2 text frame: encoding byte, then ISO-8859-1, UTF-16 (with BOM), UTF-16BE or UTF-8. */
	private String id3Text(int p, int n)
	{
		int enc = data[p];
		if (enc == 1 || enc == 2)
		{
			boolean little = enc == 1 && (data[p + 1] & 0xff) == 0xff;
			StringBuffer s = new StringBuffer();
			for (int q = p + (enc == 1 ? 3 : 1); q + 1 < p + n; q += 2)
			{
				int a = data[q] & 0xff, b = data[q + 1] & 0xff;
				char c = (char) (little ? b << 8 | a : a << 8 | b);
				if (c == 0)
				{
					break;
				}
				s.append(c);
			}
			return s.toString().trim();
		}
		if (enc == 3)
		{
			try
			{
				String s = new String(data, p + 1, n - 1, "UTF-8");
				return (s.indexOf(0) >= 0 ? s.substring(0, s.indexOf(0)) : s).trim();
			}
			catch (IOException e)
			{
			}
		}
		return text(p + 1, n - 1);
	}

	// ---- state machine

	private void check()
	{
		if (state == CLOSED)
		{
			throw new IllegalStateException("Player is closed");
		}
	}

	private synchronized long now()
	{
		if (state != STARTED)
		{
			return time;
		}
		long t = time + (System.currentTimeMillis() - startedAt) * 1000;
		return duration != TIME_UNKNOWN && t > duration ? duration : t;
	}

	private void post(String event, Object eventData)
	{
		Object[] all;
		synchronized (listeners)
		{
			all = new Object[listeners.size()];
			listeners.copyInto(all);
		}
		for (int i = 0; i < all.length; i++)
		{
			try
			{
				((PlayerListener) all[i]).playerUpdate(this, event, eventData);
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
		}
	}

	public synchronized void realize() throws MediaException
	{
		check();
		if (state == UNREALIZED && data != null && (data.length == 0 || !decoded && headed()))
		{
			throw new MediaException("Cannot read the media as " + type);
		}
		if (state == UNREALIZED)
		{
			state = REALIZED;
		}
	}

	private boolean headed()
	{
		for (int i = 0; i < HEADED.length; i++)
		{
			if (HEADED[i].equals(type))
			{
				return true;
			}
		}
		return false;
	}

	public synchronized void prefetch() throws MediaException
	{
		realize();
		if (state == REALIZED)
		{
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException
	{
		Long at;
		synchronized (this)
		{
			prefetch();
			if (state == STARTED)
			{
				return;
			}
			if (duration != TIME_UNKNOWN && time >= duration)
			{
				time = 0; // at the end of media, start plays from the beginning
			}
			startedAt = System.currentTimeMillis();
			state = STARTED;
			new Clock(++runs).start();
			at = new Long(time);
		}
		post(PlayerListener.STARTED, at);
	}

	public void stop() throws MediaException
	{
		Long at;
		synchronized (this)
		{
			check();
			if (state != STARTED)
			{
				return;
			}
			time = now();
			state = PREFETCHED;
			runs++;
			notifyAll();
			at = new Long(time);
		}
		post(PlayerListener.STOPPED, at);
	}

	public void deallocate()
	{
		check();
		try
		{
			stop();
		}
		catch (MediaException e)
		{
		}
		synchronized (this)
		{
			if (state == PREFETCHED)
			{
				state = REALIZED;
			}
		}
	}

	public void close()
	{
		synchronized (this)
		{
			if (state == CLOSED)
			{
				return;
			}
			time = now();
			state = CLOSED;
			runs++;
			notifyAll();
		}
		post(PlayerListener.CLOSED, null);
	}

	public synchronized long setMediaTime(long t) throws MediaException
	{
		if (state == UNREALIZED || state == CLOSED)
		{
			throw new IllegalStateException("Player is " + (state == CLOSED ? "closed" : "unrealized"));
		}
		if (data == null)
		{
			throw new MediaException("A capture cannot be positioned");
		}
		time = Math.max(0, duration == TIME_UNKNOWN ? t : Math.min(t, duration));
		startedAt = System.currentTimeMillis();
		notifyAll();
		return time;
	}

	public long getMediaTime()
	{
		check();
		return now();
	}

	public int getState()
	{
		return state;
	}

	public long getDuration()
	{
		check();
		return duration;
	}

	public String getContentType()
	{
		if (state == UNREALIZED)
		{
			throw new IllegalStateException("Player is unrealized");
		}
		check();
		return type;
	}

	public synchronized void setLoopCount(int count)
	{
		check();
		if (state == STARTED)
		{
			throw new IllegalStateException("Player is started");
		}
		if (count == 0)
		{
			throw new IllegalArgumentException("count is 0");
		}
		loopCount = count;
	}

	public void addPlayerListener(PlayerListener listener)
	{
		check();
		if (listener != null)
		{
			listeners.addElement(listener);
		}
	}

	public void removePlayerListener(PlayerListener listener)
	{
		check();
		listeners.removeElement(listener);
	}

	public Control getControl(String name)
	{
		if (name == null)
		{
			throw new IllegalArgumentException("name is null");
		}
		getControls();
		if (name.startsWith("javax.microedition.media.control."))
		{
			name = name.substring(33);
		}
		for (int i = 0; i < NAMES.length; i++)
		{
			if (NAMES[i].equals(name))
			{
				return controls[i];
			}
		}
		return null;
	}

	public Control[] getControls()
	{
		if (state == UNREALIZED)
		{
			throw new IllegalStateException("Player is unrealized");
		}
		check();
		Vector all = new Vector();
		for (int i = 0; i < controls.length; i++)
		{
			if (controls[i] != null)
			{
				all.addElement(controls[i]);
			}
		}
		Control[] list = new Control[all.size()];
		all.copyInto(list);
		return list;
	}

	/** Posts endOfMedia when the running media time reaches the duration. */
	private final class Clock extends Thread
	{
		private final int run;

		Clock(int run)
		{
			this.run = run;
		}

		public void run()
		{
			for (boolean again = true; again;)
			{
				synchronized (StubPlayer.this)
				{
					if (run != runs || state != STARTED || duration == TIME_UNKNOWN)
					{
						return;
					}
					long left = (duration - now()) / 1000;
					if (left > 0)
					{
						try
						{
							StubPlayer.this.wait(left);
						}
						catch (InterruptedException e)
						{
							return;
						}
						continue;
					}
					again = loopCount < 0 || loopCount > 1;
					if (loopCount > 1)
					{
						loopCount--;
					}
					time = again ? 0 : duration;
					startedAt = System.currentTimeMillis();
					if (!again)
					{
						state = PREFETCHED;
					}
				}
				post(PlayerListener.END_OF_MEDIA, new Long(duration));
			}
		}
	}

	// ---- controls

	private final class Volume implements VolumeControl
	{
		private int level = 100;
		private boolean muted;

		public int setLevel(int level)
		{
			this.level = Math.max(0, Math.min(100, level));
			post(PlayerListener.VOLUME_CHANGED, this);
			return this.level;
		}

		public int getLevel()
		{
			return level;
		}

		public void setMute(boolean mute)
		{
			muted = mute;
			post(PlayerListener.VOLUME_CHANGED, this);
		}

		public boolean isMuted()
		{
			return muted;
		}
	}

	/** Keeps what it is told; the picture size comes from the media. */
	private final class Video implements VideoControl
	{
		int mode = -1, x, y, width, height;
		boolean visible;
		Object target;

		/**
		 * This stub returns null in every mode and takes repeated calls; MMAPI returns the GUI
		 * object for USE_GUI_PRIMITIVE and throws IllegalStateException on a second call.
		 */
		public Object initDisplayMode(int mode, Object arg)
		{
			this.mode = mode;
			target = arg;
			return null;
		}

		/**
		 * MMAPI throws IllegalStateException here before initDisplayMode; this stub, like its
		 * setVisible, takes the call in any state.
		 */
		public void setDisplayLocation(int x, int y)
		{
			this.x = x;
			this.y = y;
		}

		public void setDisplaySize(int width, int height) throws MediaException
		{
			if (mode == -1)
			{
				throw new IllegalStateException("initDisplayMode not called");
			}
			if (width < 1 || height < 1)
			{
				throw new IllegalArgumentException("size " + width + "x" + height);
			}
			this.width = width;
			this.height = height;
		}

		public void setVisible(boolean visible)
		{
			this.visible = visible;
		}

		public int getSourceWidth()
		{
			return videoWidth;
		}

		public int getSourceHeight()
		{
			return videoHeight;
		}
	}

	private final class Meta implements MetaDataControl
	{
		public String[] getKeys()
		{
			String[] list = new String[keys.size()];
			keys.copyInto(list);
			return list;
		}

		public String getKeyValue(String key)
		{
			int i = key == null ? -1 : keys.indexOf(key);
			if (i < 0)
			{
				throw new IllegalArgumentException("no key " + key);
			}
			return (String) values.elementAt(i);
		}
	}

	/** Records while the player is started; commit writes the silence. */
	private final class Record implements RecordControl
	{
		private String location;
		private boolean recording;
		private long mark, recorded;

		public void setRecordLocation(String locator) throws IOException, MediaException
		{
			if (recording)
			{
				throw new IllegalStateException("recording");
			}
			// "Incorrect file name" is what the recorder screen expects from the phone for a bad path
			boolean folder = false;
			if (locator != null && locator.startsWith("file://") && !locator.endsWith("/"))
			{
				String url = Manager.fileUrl(locator);
				try
				{
					FileConnection dir = (FileConnection) Connector.open(url.substring(0, url.lastIndexOf('/') + 1), Connector.READ);
					folder = dir.exists() && dir.isDirectory();
					dir.close();
				}
				catch (Exception e)
				{
				}
				location = folder ? url : null;
			}
			if (!folder)
			{
				throw new MediaException("Incorrect file name");
			}
		}

		public void startRecord()
		{
			if (location == null)
			{
				throw new IllegalStateException("no record location");
			}
			if (!recording)
			{
				recording = true;
				mark = now();
			}
		}

		public void stopRecord()
		{
			if (recording)
			{
				recorded += now() - mark;
				recording = false;
			}
		}

		public void commit() throws IOException
		{
			stopRecord();
			if (location == null)
			{
				throw new IllegalStateException("no record location");
			}
			int bytes = (int) (recorded * 8000 / 1000000);
			byte[] head = new byte[44];
			put(head, 0, "RIFF", 36 + bytes);
			put(head, 8, "WAVE", 0);
			put(head, 12, "fmt ", 16);
			put(head, 20, null, 1 | 1 << 16); // PCM, mono
			put(head, 24, null, 8000); // samples per second
			put(head, 28, null, 8000); // bytes per second
			put(head, 32, null, 1 | 8 << 16); // block align 1, 8 bits
			put(head, 36, "data", bytes);
			FileConnection file = (FileConnection) Connector.open(location, Connector.READ_WRITE);
			try
			{
				if (file.exists())
				{
					file.truncate(0);
				}
				else
				{
					file.create();
				}
				OutputStream out = file.openOutputStream();
				try
				{
					out.write(head);
					byte[] silence = new byte[4096];
					for (int i = 0; i < silence.length; i++)
					{
						silence[i] = (byte) 0x80;
					}
					for (int left = bytes; left > 0; left -= silence.length)
					{
						out.write(silence, 0, Math.min(left, silence.length));
					}
				}
				finally
				{
					out.close();
				}
			}
			finally
			{
				file.close();
			}
			location = null;
			recorded = 0;
		}

		/** Writes tag (if any) at pos, then value as 4 little-endian bytes after it. */
		private void put(byte[] b, int pos, String tag, int value)
		{
			if (tag != null)
			{
				for (int i = 0; i < 4; i++)
				{
					b[pos++] = (byte) tag.charAt(i);
				}
			}
			for (int i = 0; i < 4; i++)
			{
				b[pos + i] = (byte) (value >> 8 * i);
			}
		}
	}
}
