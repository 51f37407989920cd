/*
 * Drives SettingsMIDlet through the Phone helpers as a user would: pick a root, a GPS type and a
 * UI type. It then reads the result back through a new Settings. The second test checks a list
 * with one GPS type. It also checks that a select on an empty list leaves the wizard on the same
 * screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * G-Settings' wizard with the internal GPS and the Flash UI, as a user goes through it.
 */
public class SettingsMIDletTest
{
    @Test
    public void storesTheInternalGpsAndFlashUiSettingsThatG_RacerReads() throws Exception
    {
        Phone.start("SettingsMIDlet");
        Phone.select("root1/");
        Phone.waitFor("Select GPS type");
        Phone.select("Internal GPS");
        Phone.select("Flash UI");
        ((SecondsDlg) Phone.waitFor("Screen Flashing")).setSecs(7);
        Phone.press("Ok");
        assertTrue(Phone.items((javax.microedition.lcdui.List) Phone.waitFor("Current settings")).contains(" Location API"));
        assertTrue(Phone.items((javax.microedition.lcdui.List) Phone.current()).contains(" Flash"));

        // A fresh Settings reads what the wizard stored, not the wizard's own object.
        Settings stored = new Settings();
        assertTrue(stored.exists());
        assertEquals("root1/", stored.getFilePath());
        assertTrue(stored.getUseLocationAPI());
        // In this run, choosing the Flash UI leaves run-as-server on.
        assertTrue(stored.getRunAsServer());
        assertEquals(7, stored.getFlashScreenTime());
    }

    @Test
    public void takesTheInternalGpsWhereItIsTheOnlyTypeAndIgnoresASelectWhereThereIsNone() throws Exception
    {
        Phone.start("SettingsMIDlet");
        Phone.select("root1/");
        // A device with the Location API alone lists only the internal GPS.
        ((javax.microedition.lcdui.List) Phone.waitFor("Select GPS type")).delete(0);
        Phone.select("Internal GPS");
        Phone.waitFor("Select UI type");
        // The choice is already stored while the wizard waits on its next screen.
        assertTrue(Settings.instance().getUseLocationAPI());

        // A second start gives a wizard whose commandAction the test calls directly.
        SettingsMIDlet wizard = (SettingsMIDlet) Phone.start("SettingsMIDlet");
        Phone.select("root1/");
        javax.microedition.lcdui.List types = (javax.microedition.lcdui.List) Phone.waitFor("Select GPS type");
        types.deleteAll();
        wizard.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, types);
        // With no entries to select, the wizard stays on the GPS type screen.
        assertEquals("Select GPS type", Phone.current().getTitle());
    }
}
