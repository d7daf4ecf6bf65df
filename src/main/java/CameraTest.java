import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

public class CameraTest extends MIDlet
	implements CommandListener, ItemCommandListener
{
	private boolean started;

	private Command exitCommand;
	private Command snapshotCommand;
	private Command switchCommand;
	
	private Display display;
	private VideoControl videoControl;
	private Form form;
	private Player player;

	private boolean useFrontCamera;
	private StringItem switchItem;
	
	protected void startApp()
	{
		// startApp runs again when the MIDlet resumes after pauseApp, so this guard keeps the form
		// and camera from being built twice.
		if (started)
			return;
		started = true;
		
		display = Display.getDisplay(this);
		
		form = new Form("Shicam");
		
		// Command on command bar
		form.addCommand(exitCommand = new Command("Exit", Command.EXIT, 2));
		form.addCommand(snapshotCommand = new Command("Snapshot", Command.OK, 1));
		form.setCommandListener(this);
		
		// Make camera switch button item
		switchItem = new StringItem(null, "Switch", Item.BUTTON);
		switchItem.addCommand(switchCommand = new Command("Switch", Command.ITEM, 3));
		switchItem.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_NEWLINE_BEFORE);
		switchItem.setDefaultCommand(switchCommand);
		switchItem.setItemCommandListener(this);
		
		display.setCurrent(form);
		
		restartCamera();
	}
	
	private void restartCamera()
	{
		// If we already have a player then close it
		if (player != null) {
			try {
				// Errors from stopping or closing the old player are ignored so the new camera can
				// still be opened.
				player.stop();
				player.close();
			} catch (Exception e) {}
			player = null;
		}

		form.deleteAll();
		
		// Open the user selected camera
		try {
			try {
				// Only the front camera falls back to the generic capture locators; a back camera
				// failure is rethrown and shown as "Fail" on the form.
				player = Manager.createPlayer(useFrontCamera ? "capture://devcam1" : "capture://devcam0");
			} catch (Exception ex) {
				// Try again with the legacy device
				if (useFrontCamera) {
					// Try to get image instead of video
					try {
						player = Manager.createPlayer("capture://image");
					} catch (Exception ex2) {
						player = Manager.createPlayer("capture://video");
					}
				} else {
					throw ex;
				}
			}
			
			// The player must be realized before getControl, which would otherwise throw
			// IllegalStateException.
			player.realize();
			
			videoControl = (VideoControl)player.getControl("VideoControl");
			Item item = (Item)videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
			form.append(item);
			
			try {
				// Devices that reject this size keep their default, so the failure is swallowed.
				videoControl.setDisplaySize(240, 180);
			} catch (Exception e) {}
			
			player.start();

			form.append("\nsource: " + Integer.toString(videoControl.getSourceWidth()) + "x" + Integer.toString(videoControl.getSourceHeight()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			form.append("\nFail: " + e.toString() + "\n");
		}
		
		// deleteAll removed the switch button, so it is re-added after both success and failure,
		// keeping the camera toggle reachable.
		form.append(switchItem);
	}
	
	/**
	 * Respond to a command issued on the Form.
	 *
	 * @param c command issued
	 * @param s displayable where the command was issued
	 */
	public void commandAction(Command c, Displayable s)
	{
		if (c == snapshotCommand)
		{
			if (videoControl == null)
				return;

			FileConnection f = null;
			OutputStream stream = null;
			try {
				byte[] cap = videoControl.getSnapshot(null);

				// Create filename with time
				String fileName = System.getProperty("fileconn.dir.photos") + Long.toString(System.currentTimeMillis()) + ".jpg";
				
				// Open file
				f = (FileConnection)Connector.open(fileName);
				if (!f.exists())
				{
					// Create file
					f.create();
				}

				// Write bytes
				stream = f.openDataOutputStream();
				stream.write(cap);
				stream.flush();
				stream.close();
				
				// Done
				f.close();
				
				// Show the success alert
				display.setCurrent(new Alert("Success", "Saved to " + fileName, null, AlertType.INFO), form);
			} catch (Exception e) {
				e.printStackTrace();
				form.append("\nFail: " + e.toString() + "\n");
			} finally {
				// Close what a failed write left open
				try {
					if (stream != null)
						stream.close();
					if (f != null)
						f.close();
				} catch (Exception e) {}
			}
		}
		else if (c == switchCommand) {
    		// Toggle and restart
    		useFrontCamera = !useFrontCamera;
    		restartCamera();
    	}
		else if (c == exitCommand)
		{
			destroyApp(true);
			notifyDestroyed();
		}
	}

	/**
	 * Indicate that the application is exiting.
	 * Closes the camera so the capture device is released.
	 *
	 * @param unconditional boolean flag; if true, the MIDlet must
	 * cleanup and release all resources. If false, this method may
	 * throw MIDletStateChangeException to
	 * indicate that the MIDlet does not want to be destroyed at
	 * this time.
	 */
	protected void destroyApp(boolean unconditional)
	{
		if (player != null)
			player.close();
	}

	/**
	 * Indicate that the application is pausing.
	 * We don't care about this so stub it.
	 */
	protected void pauseApp()
	{
	}

	public void commandAction(Command c, Item item) {
		// Item commands are routed to the form handler, which ignores the displayable; the cast
		// picks the other overload instead of recursing here.
		commandAction(c, (Displayable)null);
	}
}
