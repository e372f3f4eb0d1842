package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Looks for nearby devices offering the shared service and later connects to the one chosen.
 */
public final class BluetoothScanner
        extends BluetoothBase
        implements DiscoveryListener
{

    private String address;
    private Vector devices;
    private Vector urls;
    private int transactionId = 0;
    private boolean failed;
    private int serviceIndex;
    private RemoteDevice remoteDevices[];
    private ConnectionListener listener;

    public BluetoothScanner(ConnectionListener progresslistener)
    {
        super.searching = true;
        listener = progresslistener;
    }

    /**
     * Blocks until the inquiry and service searches finish, then returns friendly names. These
     * match the urls list index for index.
     */
    public final Vector discover(byte b)
            throws BluetoothStateException, MarkupException
    {
        super.filter = String.valueOf(b);
        devices = new Vector();
        urls = new Vector();
        super.localDevice = LocalDevice.getLocalDevice();
        DiscoveryAgent discoveryagent = super.localDevice.getDiscoveryAgent();
        // Uses the general inquiry access code.
        discoveryagent.startInquiry(10390323, this);
        synchronized(this)
        {
            try
            {
                wait();
            }
            catch(InterruptedException interruptedexception) { }
        }
        // A failed search is reported as MarkupException.
        if(failed)
            throw new MarkupException();
        else
            return devices;
    }

    public final void deviceDiscovered(RemoteDevice remotedevice, DeviceClass deviceclass)
    {
    }

    public final void servicesDiscovered(int i, ServiceRecord aservicerecord[])
    {
        for(int j = 0; j < aservicerecord.length; j++)
        {
            DataElement dataelement;
            // Attribute 51 is compared against the filter string, and records that do not match
            // are skipped.
            if(!((String)(dataelement = aservicerecord[j].getAttributeValue(51)).getValue()).equalsIgnoreCase(super.filter))
                continue;
            String s = null;
            try
            {
                s = aservicerecord[j].getHostDevice().getFriendlyName(false);
            }
            catch(IOException exception) { }
            if(s == null)
                s = "Unknown";
            devices.addElement(s);
            urls.addElement(aservicerecord[j].getConnectionURL(0, false));
        }

    }

    public final void serviceSearchCompleted(int i, int j)
    {
        // Service searches run one device at a time; each completion starts the next until all are
        // done.
        if(++serviceIndex >= remoteDevices.length)
        {
            synchronized(this)
            {
                notify();
            }
            return;
        }
        // Response code 2 ends the whole search as failed.
        if(j == 2)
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

    public final void inquiryCompleted(int i)
    {
        if(i == 0)
        {
            // A null device list means no devices, so the waiting caller is woken with an empty
            // result.
            remoteDevices = super.localDevice.getDiscoveryAgent().retrieveDevices(0);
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
        if(i == DiscoveryListener.INQUIRY_ERROR || i == DiscoveryListener.INQUIRY_TERMINATED)
        {
            failed = true;
            synchronized(this)
            {
                notify();
            }
        }
    }

    private void searchDevice(int i)
    {
        listener.onProgress(i, remoteDevices.length);
        DiscoveryAgent discoveryagent = super.localDevice.getDiscoveryAgent();
        try
        {
            transactionId = discoveryagent.searchServices(new int[]
                    {
                            51
                    }, new UUID[]
                    {
                            BluetoothBase.serviceUuid
                    }, remoteDevices[i], this);
        }
        catch(BluetoothStateException bluetoothstateexception)
        {
            bluetoothstateexception.printStackTrace();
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
            connection = (StreamConnection)Connector.open(address);
            notifySuccess();
        }
        catch(IOException ioexception)
        {
            notifyError(ioexception);
        }
    }

    /**
     * Cancels discovery before any connection exists, otherwise closes the connection.
     */
    public final void cancel()
    {
        if(connection == null)
        {
            DiscoveryAgent discoveryagent = super.localDevice.getDiscoveryAgent();
            discoveryagent.cancelInquiry(this);
            discoveryagent.cancelServiceSearch(transactionId);
            return;
        }
        try
        {
            connection.close();
        }
        catch(IOException ioexception) { }
    }

    /**
     * Keeps the chosen URL and clears both lists, so indexes become invalid afterwards.
     */
    public final void selectDevice(int i)
    {
        address = (String)urls.elementAt(i);
        urls.removeAllElements();
        devices.removeAllElements();
    }
}
