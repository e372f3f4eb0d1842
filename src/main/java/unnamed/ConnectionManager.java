package unnamed;

import java.io.IOException;

import valsafen.ValsaFen;

/**
 * Drives a Bluetooth session and reports progress and errors to the main canvas.
 */
public final class ConnectionManager
        implements ConnectionListener
{

    protected ValsaFen app;
    private BluetoothBase connection;
    private byte mode;
    public String errorMessage = null;

    public ConnectionManager(ValsaFen valsafen)
    {
        app = valsafen;
    }

    public final void connect(byte b)
    {
        try
        {
            connection = new BluetoothServer();
            connection.startWith(b, this);
        }
        catch(RuntimeException e)
        {
            onError(e);
        }
    }

    /**
     * Stores the class name and message for the error screen, tears down the connection, then
     * shows screen 11.
     */
    public final void onError(Exception exception)
    {
        errorMessage = exception.getClass().toString() + "\n" + exception.getMessage();
        disconnect();
        app.mainCanvas.setScreen(11);
        app.display.setCurrent(app.mainCanvas);
    }

    /**
     * Only mode 0 opens a chat screen; other modes do nothing here.
     */
    public final void onDone()
    {
        try
        {
            switch(mode)
            {
            case 0: // '\0'
                new ChatSession(connection.openInput(), connection.openOutput(), connection.searching, app);
                break;
            }
        }
        catch(IOException ioexception)
        {
            onError(ioexception);
        }
    }

    public final void disconnect()
    {
        connection.cancel();
    }

    public final void startConnecting(byte b)
    {
        mode = b;
        Thread thread = new Thread(new DeviceSearchTask(this));
        thread.start();
    }

    /**
     * Valid only while the connection is a BluetoothScanner.
     */
    public final void selectItem(int i)
    {
        ((BluetoothScanner)connection).selectDevice(i);
        connection.startWith(mode, this);
    }

    public final void onProgress(int i, int j)
    {
        app.mainCanvas.showProgress(i, j);
    }

    static void setConnection(ConnectionManager connectionmanager, BluetoothBase bluetoothbase)
    {
        connectionmanager.connection = bluetoothbase;
    }

    static BluetoothBase getConnection(ConnectionManager connectionmanager)
    {
        return connectionmanager.connection;
    }

    static byte getMode(ConnectionManager connectionmanager)
    {
        return connectionmanager.mode;
    }
}
