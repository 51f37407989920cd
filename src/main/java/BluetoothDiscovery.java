/*
 * Runs a Bluetooth device inquiry on a background thread and fills a caller-supplied UI list with
 * the friendly names of the devices it finds. Each device's address goes into a vector at the same
 * index as its name in the list. The constructor clears the list and starts the thread, and the
 * thread only starts a general inquiry and then returns. The Bluetooth stack then calls
 * deviceDiscovered once per device and inquiryCompleted at the end, which retitles the list.
 * getAddress maps the list's current selection back to its address.
 */
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.List;

public class BluetoothDiscovery implements Runnable, DiscoveryListener 
{
	
	private Vector mAddresses = new Vector();
	private List mNames;

	BluetoothDiscovery(List _mNames)
	{
		mNames=_mNames;
		mNames.deleteAll();
		
	    Thread t = new Thread(this);
	    t.start();
	}
	
	public void run()
	{
		bluetoothDiscovery();
	}
	public void printString(String txt)
	{
		System.out.println( txt );
	}
	
    private void bluetoothDiscovery()
    {
        try
        {
            LocalDevice localDevice = LocalDevice.getLocalDevice();
            DiscoveryAgent discoveryAgent = localDevice.getDiscoveryAgent();
            printString("startInquiry()");
            discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
        }
        catch(BluetoothStateException e)
        {
        	printString("Exception: ".concat( e.toString() ));
        }
        printString("return from bluetoothDiscovery()");
    }
	
    //------------------------------------------------------------------------
    // DiscoveryListener
    //------------------------------------------------------------------------

    public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod)
    {
    	try
    	{
        	// The name is looked up twice, once for logging and once for the list; if either
        	// lookup throws, nothing is appended, so names and addresses stay index-aligned.
        	printString("deviceDisc: " + btDevice.getFriendlyName( false ));
    	    
            mNames.append(btDevice.getFriendlyName( false ), null);
    	    mAddresses.addElement(btDevice.getBluetoothAddress());
        }
    	catch (Exception e)
    	{
    		printString("Exception (b4): ".concat(e.toString()));
    	}
    }

    public void servicesDiscovered(int transID, ServiceRecord[] servRecord)
    {
    }

    public void serviceSearchCompleted(int transID, int respCode)
    {
    }

    public void inquiryCompleted(int discType)
    {
    	printString("inquiryCompleted! "+ discType );
    	mNames.setTitle("Select Bluetooth GPS");
    }
    
    public String getAddress() 
    {
 	   // Needs a valid selection, since the list index is used directly as the vector index.
 	   return (String)mAddresses.elementAt(mNames.getSelectedIndex());
    }
}
