/*
 * MicroEmulator's Swing device, whose screens' event queue takes a repaint from any thread. In
 * MicroEmulator 2.0.4 the event thread clears its pending paint outside the queue's lock, so a
 * repaint() from a MIDlet's own thread at that moment throws a NullPointerException and ends that
 * thread (Session's, for one, and with it the timing). Here such a paint request is put anew.
 * Usage: Emulator --device stubs.Device ...
 */
package stubs;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

public class Device extends J2SEDevice
{
    private final UIFactory base = super.getUIFactory();

    private final UIFactory ui = new UIFactory()
    {
        public EventDispatcher createEventDispatcher(Display display)
        {
            EventDispatcher dispatcher = new EventDispatcher()
            {
                public void put(Event event)
                {
                    // Thrown only when the pending paint was taken between its check and its merge.
                    while (true)
                        try
                        {
                            super.put(event);
                            return;
                        }
                        catch (NullPointerException e)
                        {
                        }
                }
            };
            Thread thread = new Thread(dispatcher, EventDispatcher.EVENT_DISPATCHER_NAME);
            thread.setDaemon(true);
            thread.start();
            return dispatcher;
        }

        public AlertUI createAlertUI(Alert alert) { return base.createAlertUI(alert); }
        public CanvasUI createCanvasUI(Canvas canvas) { return base.createCanvasUI(canvas); }
        public CommandUI createCommandUI(Command command) { return base.createCommandUI(command); }
        public FormUI createFormUI(Form form) { return base.createFormUI(form); }
        public ListUI createListUI(List list) { return base.createListUI(list); }
        public TextBoxUI createTextBoxUI(TextBox textBox) { return base.createTextBoxUI(textBox); }
    };

    public UIFactory getUIFactory()
    {
        return ui;
    }
}
