/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.DeviceControl (backlight and vibration of
 * a Nokia phone), which no registry serves. There is no such device here: it records the calls
 * made on it, so a test can see the last light level and the last vibration asked for.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
	/** Number of the light last set (0 is the display backlight), -1 before any call. */
	public static int lastLight = -1;
	/** Level last set for that light, 0..100, -1 before any call. */
	public static int lastLightLevel = -1;
	/** Number of setLights calls. */
	public static int lightCalls = 0;
	/** Frequency and duration (ms) of the last startVibra, -1 before any call. */
	public static int lastVibraFrequency = -1;
	public static long lastVibraDuration = -1;
	/** Number of startVibra calls. */
	public static int vibraCalls = 0;

	private DeviceControl()
	{
	}

	public static void setLights(int num, int level)
	{
		if (level < 0 || level > 100)
		{
			throw new IllegalArgumentException("level " + level);
		}
		synchronized (DeviceControl.class)
		{
			lastLight = num;
			lastLightLevel = level;
			lightCalls++;
		}
	}

	public static void startVibra(int freq, long duration)
	{
		if (freq < 0 || freq > 100 || duration < 0)
		{
			throw new IllegalArgumentException("freq " + freq + ", duration " + duration);
		}
		synchronized (DeviceControl.class)
		{
			lastVibraFrequency = freq;
			lastVibraDuration = duration;
			vibraCalls++;
		}
	}
}
