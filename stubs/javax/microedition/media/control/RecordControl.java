/*
 * Stand-in for the JSR-135 (MMAPI) interface javax.microedition.media.control.RecordControl, which
 * MicroEmulator 2.0.4 lacks. Only the members the MIDlet calls.
 */
package javax.microedition.media.control;

import java.io.IOException;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface RecordControl extends Control
{
	void setRecordLocation(String locator) throws IOException, MediaException;

	void startRecord();

	void stopRecord();

	void commit() throws IOException;
}
