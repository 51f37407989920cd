/*
 * Stand-in for a Bluetooth GPS device. On BlueCove's emulated stack (-Dbluecove.stack=emulator,
 * with EmuServer running) it is discoverable and offers one SPP service, the first on its stack
 * and so channel 1, and streams the lines of an NMEA file to each client that connects, waiting
 * the interval after each $GPRMC fix.
 * Usage: GpsDevice <nmea file> [interval ms, 1000]
 */
package stubs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public class GpsDevice implements Runnable
{
    private static final String SERIAL_PORT_UUID = "0000110100001000800000805F9B34FB";

    private final String fileName;
    private final long interval;
    /** The device's Bluetooth address, once its service is offered. */
    public volatile String address;

    public GpsDevice(String fileName, long interval)
    {
        this.fileName = fileName;
        this.interval = interval;
    }

    public static void main(String[] args)
    {
        new GpsDevice(args[0], args.length > 1 ? Long.parseLong(args[1]) : 1000).run();
    }

    public void run()
    {
        try
        {
            LocalDevice local = LocalDevice.getLocalDevice();
            local.setDiscoverable(DiscoveryAgent.GIAC);
            StreamConnectionNotifier notifier = (StreamConnectionNotifier) MicroeditionConnector
                    .open("btspp://localhost:" + SERIAL_PORT_UUID + ";name=NMEA GPS");
            address = local.getBluetoothAddress();
            System.out.println("GPS device " + address + " streams " + fileName);
            while (true)
            {
                StreamConnection connection = notifier.acceptAndOpen();
                try
                {
                    stream(connection.openOutputStream());
                }
                catch (IOException e)
                {
                    System.out.println("GPS client left: " + e);
                }
                connection.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void stream(OutputStream out) throws IOException
    {
        BufferedReader in = new BufferedReader(new FileReader(fileName));
        try
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                out.write((line + "\r\n").getBytes("US-ASCII"));
                out.flush();
                if (line.startsWith("$GPRMC"))
                    Thread.sleep(interval);
            }
        }
        catch (InterruptedException e)
        {
        }
        finally
        {
            in.close();
        }
    }
}
