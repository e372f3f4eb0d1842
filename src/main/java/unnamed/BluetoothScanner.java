/*
 * Discovers nearby Bluetooth devices that offer a given service, then opens a stream connection to
 * the device the user picks. discover starts a general inquiry and blocks the caller in wait() on
 * this object. The DiscoveryListener callbacks then work through the cached device list one device
 * at a time via searchDevice, collecting friendly names and connection URLs in parallel vectors.
 * They notify the waiter when the list is used up or a step fails, and the failed flag tells the
 * woken caller which of those happened. selectDevice then fixes the URL, and run opens it and
 * reports through notifySuccess or notifyError.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class BluetoothScanner
        extends BluetoothBase
        implements DiscoveryListener
{

    private String address;
    /**
     * devices and urls are filled together, so the name at index i belongs to the URL at index i.
     */
    private Vector devices;
    private Vector urls;
    /**
     * Id of the latest searchServices call, kept so cancel can stop that service search.
     */
    private int transactionId = 0;
    private boolean failed;
    /**
     * Position in remoteDevices of the device whose services are being searched.
     */
    private int serviceIndex;
    private RemoteDevice remoteDevices[];
    private ConnectionListener listener;

    public BluetoothScanner(ConnectionListener listener)
    {
        super.searching = true;
        this.listener = listener;
    }

    public final Vector discover(byte code)
            throws BluetoothStateException, MarkupException
    {
        // The code becomes a decimal string, for example 3 becomes "3", and servicesDiscovered
        // compares service attribute 51 against it.
        super.filter = String.valueOf(code);
        devices = new Vector();
        urls = new Vector();
        super.localDevice = LocalDevice.getLocalDevice();
        DiscoveryAgent agent = super.localDevice.getDiscoveryAgent();
        // startInquiry returns at once and results arrive through the listener callbacks, so the
        // caller waits below until one of them calls notify.
        agent.startInquiry(DiscoveryAgent.GIAC, this);
        synchronized(this)
        {
            try
            {
                wait();
            }
            catch(InterruptedException e) { }
        }
        // failed is set by a callback before it notifies, so it is read only after wait returns.
        if(failed)
            throw new MarkupException();
        else
            return devices;
    }

    /**
     * Devices are not recorded as they are found; inquiryCompleted reads the agent's cached list
     * instead.
     */
    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass)
    {
    }

    public final void servicesDiscovered(int transId, ServiceRecord records[])
    {
        for(int i = 0; i < records.length; i++)
        {
            // Attribute 51 is requested in searchDevice, and its value is cast to String. Records
            // whose value differs from the filter, ignoring case, are skipped.
            if(!((String)records[i].getAttributeValue(51).getValue()).equalsIgnoreCase(super.filter))
                continue;
            String name = null;
            try
            {
                name = records[i].getHostDevice().getFriendlyName(false);
            }
            catch(IOException e) { }
            // A failed or null name lookup still adds an entry, so devices and urls keep the same
            // length.
            if(name == null)
                name = "Unknown";
            devices.addElement(name);
            urls.addElement(records[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
        }

    }

    public final void serviceSearchCompleted(int transId, int respCode)
    {
        // The index is pre-incremented, so the caller is woken after the last device's search
        // completes, whatever respCode is. With 3 devices, completions at indices 0 and 1 start
        // searches 1 and 2, and the completion of search 2 makes the index 3, which is at least 3.
        if(++serviceIndex >= remoteDevices.length)
        {
            synchronized(this)
            {
                notify();
            }
            return;
        }
        // A terminated search, as after cancel, ends the whole scan with failed set.
        if(respCode == DiscoveryListener.SERVICE_SEARCH_TERMINATED)
        {
            failed = true;
            synchronized(this)
            {
                notify();
            }
            return;
        } else
        {
            searchDevice(serviceIndex);
            return;
        }
    }

    public final void inquiryCompleted(int discType)
    {
        if(discType == DiscoveryListener.INQUIRY_COMPLETED)
        {
            // retrieveDevices returns null when nothing is cached, and the caller is then woken
            // with an empty devices list.
            remoteDevices = super.localDevice.getDiscoveryAgent().retrieveDevices(DiscoveryAgent.CACHED);
            if(remoteDevices != null)
            {
                serviceIndex = 0;
                searchDevice(serviceIndex);
                return;
            }
            synchronized(this)
            {
                notify();
            }
            return;
        }
        // Inquiry code 7 (INQUIRY_ERROR) means error; code 5 (INQUIRY_TERMINATED) follows cancel(),
        // which must wake the waiting caller too.
        if(discType == DiscoveryListener.INQUIRY_ERROR || discType == DiscoveryListener.INQUIRY_TERMINATED)
        {
            failed = true;
            synchronized(this)
            {
                notify();
            }
        }
    }

    private void searchDevice(int index)
    {
        // Progress is reported before each device, for example 0 of 3 before the first.
        listener.onProgress(index, remoteDevices.length);
        DiscoveryAgent agent = super.localDevice.getDiscoveryAgent();
        try
        {
            // Only attribute 51 is fetched, and only services matching BluetoothBase.serviceUuid
            // are returned.
            transactionId = agent.searchServices(new int[]
                    {
                            51
                    }, new UUID[]
                    {
                            BluetoothBase.serviceUuid
                    }, remoteDevices[index], this);
        }
        catch(BluetoothStateException e)
        {
            e.printStackTrace();
            failed = true;
            synchronized(this)
            {
                notify();
            }
        }
    }

    public final void run()
    {
        try
        {
            // address is set by selectDevice, so that must run before this thread.
            connection = (StreamConnection)Connector.open(address);
            notifySuccess();
        }
        catch(IOException e)
        {
            notifyError(e);
        }
    }

    public final void cancel()
    {
        // Until a connection exists, cancel stops the inquiry and the service search. Their
        // callbacks then report termination, which sets failed and wakes the waiting caller.
        if(connection == null)
        {
            DiscoveryAgent agent = super.localDevice.getDiscoveryAgent();
            agent.cancelInquiry(this);
            agent.cancelServiceSearch(transactionId);
            return;
        }
        try
        {
            connection.close();
        }
        catch(IOException e) { }
    }

    public final void selectDevice(int index)
    {
        // The lists are cleared, so indexes from the finished discover no longer apply.
        address = (String)urls.elementAt(index);
        urls.removeAllElements();
        devices.removeAllElements();
    }
}
