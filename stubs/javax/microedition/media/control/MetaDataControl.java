/*
 * Stand-in for the JSR-135 (MMAPI) interface javax.microedition.media.control.MetaDataControl,
 * which MicroEmulator 2.0.4 lacks. Only the members the MIDlet calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MetaDataControl extends Control
{
	String[] getKeys();

	String getKeyValue(String key);
}
