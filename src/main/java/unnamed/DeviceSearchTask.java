package unnamed;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;

/**
 * Runs a Bluetooth device search off the UI thread and always ends by calling setItems.
 */
final class DeviceSearchTask implements Runnable
{
   // Reference to the outer class entity
   private ConnectionManager manager;
   
   DeviceSearchTask(final ConnectionManager manager)
   {
      this.manager = manager;
   }
   
   public final void run()
   {
      ConnectionManager.setConnection(manager, new BluetoothScanner(manager));
      
      try
      {
         final Vector devices =
            ((BluetoothScanner) ConnectionManager.getConnection(manager)).discover(ConnectionManager.getMode(manager) );

         // Hand the found devices to the main canvas
         manager.app.mainCanvas.setItems(devices);

         // Return silently when done...
         return;
      }
      catch (final BluetoothStateException e)
      {
         // A null list tells the canvas the search failed rather than found no devices.
         manager.app.mainCanvas.setItems(null);
      }
      catch (final MarkupException e)
      {
         manager.app.mainCanvas.setItems(null);
      }
   }
}
