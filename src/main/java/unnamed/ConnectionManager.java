/*
 * Routes connection events between a BluetoothBase connection and the app's screens. Either
 * connect starts a BluetoothServer directly, or startConnecting runs a DeviceSearchTask in the
 * background and selectItem later starts the chosen scanner with the stored mode. In both paths
 * the connection is passed this object as its listener for onDone, onError and onProgress. onDone
 * turns mode 0 into a chat session over the connection's streams, and onError stores a readable
 * message, cancels the connection and shows screen 11.
 */
package unnamed;

import java.io.IOException;

import valsafen.ValsaFen;

public final class ConnectionManager
        implements ConnectionListener
{

    protected ValsaFen app;
    private BluetoothBase connection;
    /**
     * Set by startConnecting and read by selectItem and onDone.
     */
    private byte mode;
    public String errorMessage = null;

    public ConnectionManager(ValsaFen app)
    {
        this.app = app;
    }

    public final void connect(byte code)
    {
        try
        {
            connection = new BluetoothServer();
            connection.startWith(code, this);
        }
        catch(RuntimeException e)
        {
            onError(e);
        }
    }

    public final void onError(Exception exception)
    {
        // Holds the exception's class text and its message on two lines; the message part reads
        // "null" when the exception has none.
        errorMessage = exception.getClass().toString() + "\n" + exception.getMessage();
        disconnect();
        app.mainCanvas.setScreen(11);
        app.display.setCurrent(app.mainCanvas);
    }

    public final void onDone()
    {
        try
        {
            switch(mode)
            {
            case 0:
                // searching is set to true by the BluetoothScanner constructor, so the session
                // learns whether this side searched for the device.
                new ChatSession(connection.openInput(), connection.openOutput(), connection.searching, app);
                break;
            }
        }
        catch(IOException e)
        {
            onError(e);
        }
    }

    public final void disconnect()
    {
        connection.cancel();
    }

    public final void startConnecting(byte mode)
    {
        this.mode = mode;
        new Thread(new DeviceSearchTask(this)).start();
    }

    /**
     * connection must be the BluetoothScanner from the search path for the cast to hold. The
     * device is selected before startWith because run opens the selected address.
     */
    public final void selectItem(int index)
    {
        ((BluetoothScanner)connection).selectDevice(index);
        connection.startWith(mode, this);
    }

    public final void onProgress(int current, int total)
    {
        app.mainCanvas.showProgress(current, total);
    }

    /**
     * These static accessors give other package code access to the private connection and mode
     * fields.
     */
    static void setConnection(ConnectionManager manager, BluetoothBase connection)
    {
        manager.connection = connection;
    }

    static BluetoothBase getConnection(ConnectionManager manager)
    {
        return manager.connection;
    }

    static byte getMode(ConnectionManager manager)
    {
        return manager.mode;
    }
}
