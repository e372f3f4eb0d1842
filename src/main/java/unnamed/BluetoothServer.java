package unnamed;

import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Listens for one incoming Bluetooth connection and stops advertising once a client is accepted,
 * so at most one connection is served per run.
 */
public final class BluetoothServer extends BluetoothBase {
	private StreamConnectionNotifier serverNotifier;

	public BluetoothServer() {
		searching = false;
	}

	/**
	 * Failures while closing are swallowed so cancel() can run from any state, including before
	 * run() has opened anything.
	 */
	public final void cancel() {
		try {
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
		}
		catch (BluetoothStateException e) {}

		if (this.serverNotifier != null) {
			try {
				this.serverNotifier.close();
			}
			catch (IOException e) {}
		}
		if (this.connection != null) {
			try {
				this.connection.close();
			}
			catch (IOException e) {}
		}
	}

	public final void run() {
		try {
			this.localDevice = LocalDevice.getLocalDevice();
			this.localDevice.setDiscoverable(DiscoveryAgent.GIAC);
			// The notifier must be open before the service record can be fetched, since the record
			// is looked up from the notifier itself.
			this.serverNotifier = (StreamConnectionNotifier)Connector.open(BluetoothBase.serviceUrl);
			ServiceRecord record = this.localDevice.getRecord(this.serverNotifier);
			record.setAttributeValue(51, new DataElement(DataElement.STRING, this.filter));
			try {
				// Blocks until a client connects; cancel() closing the notifier makes this throw,
				// which returns without calling notifyError.
				this.connection = this.serverNotifier.acceptAndOpen();
			}
			catch (IOException e) {
				return;
			}
			// Discoverability and the notifier are dropped before notifySuccess so no second client
			// can connect while the first is served.
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
			try {
				this.serverNotifier.close();
			}
			catch (IOException e) {}
			this.notifySuccess();
		}
		catch (Exception e) {
			this.notifyError(e);
		}
	}
}
