import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * A Bluetooth GPS on BlueCove's emulated stack: found by G-Settings, read by G-Racer.
 */
public class BluetoothGpsTest
{
    @Test
    public void storesTheAddressOfTheDiscoveredGps() throws Exception
    {
        EmulatorTestsHelper.startInProcessServer();
        stubs.GpsDevice device = new stubs.GpsDevice("stubs/sample.nmea", 30);
        EmulatorTestsHelper.runNewEmulatorStack(device);
        Phone.waitUntil("the GPS device", () -> device.address != null);
        // The phone is another device on the emulated stack; the threads it starts share it.
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());

        Phone.start("SettingsMIDlet");
        Phone.select("root1/");
        Phone.select("Bluetooth GPS");
        javax.microedition.lcdui.List devices = (javax.microedition.lcdui.List) Phone.waitFor("Select Bluetooth GPS");
        assertEquals(1, devices.size());
        Phone.select(devices.getString(0));
        Phone.select("Java UI");
        Phone.waitFor("Screen Flashing");
        Phone.press("Ok");
        assertTrue(Phone.items((javax.microedition.lcdui.List) Phone.waitFor("Current settings")).contains(" Bluetooth"));

        Settings stored = new Settings();
        assertEquals(device.address, stored.getBluetoothAddress());
        assertTrue(!stored.getUseLocationAPI());

        // G-Racer times on a track from the GPS's stream.
        Phone.putSampleTrack();
        Phone.start("G_Racer");
        Phone.waitFor("Select action type");
        Phone.select("Browse Tracks");
        Phone.select("Ring.kml");
        java.util.concurrent.Callable<Boolean> lapTimed = () -> Phone.current() instanceof TimingScreen
                && ((TimingScreen) Phone.current()).mTimeStr.matches("00:47:1\\d");
        Phone.waitUntil("a lap time from the stream", lapTimed);

        // Ended as Exit ends it, its Reader leaves the GPS free for the next G-Racer's.
        SocketServer.getInstance().kill();
        Phone.start("G_Racer");
        Phone.select("Browse Tracks");
        Phone.select("Ring.kml");
        Phone.waitUntil("a lap time from a second connection", lapTimed);
    }
}
