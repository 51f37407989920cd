import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * G-Settings' wizard with the internal GPS, as a user goes through it.
 */
public class SettingsMIDletTest
{
    @Test
    public void storesTheInternalGpsSettingsThatG_RacerReads() throws Exception
    {
        Phone.start("SettingsMIDlet");
        Phone.select("root1/");
        Phone.waitFor("Select GPS type");
        Phone.select("Internal GPS");
        ((SecondsDlg) Phone.waitFor("Screen Flashing")).setSecs(7);
        Phone.press("Ok");
        assertTrue(Phone.items((javax.microedition.lcdui.List) Phone.waitFor("Current settings")).contains(" Location API"));

        Settings stored = new Settings();
        assertTrue(stored.exists());
        assertEquals("root1/", stored.getFilePath());
        assertTrue(stored.getUseLocationAPI());
        assertEquals(7, stored.getFlashScreenTime());
    }
}
