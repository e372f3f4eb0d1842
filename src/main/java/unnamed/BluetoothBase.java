/*
 * Base for a Bluetooth serial-port task that runs on its own thread. startWith stores a listener
 * and keeps a numeric code as the decimal string filter, then starts run, which a subclass
 * supplies along with cancel. Subclasses use connection and report back through notifySuccess or
 * notifyError. openInput and openOutput open data streams on that connection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;

public abstract class BluetoothBase implements Runnable {

	protected static final UUID serviceUuid = new UUID(2083796172L);
	public boolean searching;
	protected StreamConnection connection;
	/**
	 * The SPP URL advertises serviceUuid on the local device with authorization off.
	 */
	protected static String serviceUrl = "btspp://localhost:" + serviceUuid.toString() + ";name=valsafenBT001;authorize=false";

	protected LocalDevice localDevice;
	protected String filter;
	private Thread thread;
	private ConnectionListener callback;

	public final DataInputStream openInput() throws IOException {
		return this.connection.openDataInputStream();
	}

	public final DataOutputStream openOutput() throws IOException {
		return this.connection.openDataOutputStream();
	}

	/**
	 * The code travels as a decimal string in filter. Each call starts a new thread, and callback
	 * must be set before run notifies.
	 */
	public final void startWith(byte code, ConnectionListener callback) {

		this.callback = callback;
		this.filter = String.valueOf(code);
		this.thread = new Thread(this);
		this.thread.start();
	}

	public abstract void cancel();

	protected final void notifySuccess() {
		this.callback.onDone();
	}

	protected final void notifyError(Exception error) {
		this.callback.onError(error);
	}
}
