import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.ui.CommandUI;

// Runs CameraTest in MicroEmulator.
public class CameraTestTest
{
	private DisplayAccess display;
	private Form form;

	private void start() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--appclassloader", "system", "CameraTest" });
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		form = (Form)waitFor(Form.class);
	}

	private Displayable waitFor(Class type) throws InterruptedException
	{
		for (int i = 0; i < 250 && !type.isInstance(display.getCurrent()); i++)
			Thread.sleep(20);
		return display.getCurrent();
	}

	// Fires the soft key with this label
	private void choose(String label)
	{
		for (Object o : display.getCurrentUI().getCommandsUI()) {
			Command c = ((CommandUI)o).getCommand();
			if (c.getLabel().equals(label))
				display.commandAction(c, display.getCurrent());
		}
	}

	@Test
	public void exitGivesScreenBackToLauncher() throws Exception
	{
		start();
		choose("Exit");
		for (int i = 0; i < 250 && !(MIDletBridge.getCurrentMIDlet() instanceof Launcher); i++)
			Thread.sleep(20);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}
}
