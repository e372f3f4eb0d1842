package unnamed;

/**
 * Marker set by the platform ini (nokiavib=1): while Refresher holds one, vibration goes through
 * the Nokia DeviceControl API instead of Display.vibrate.
 */
public final class NokiaVibra
{
}
