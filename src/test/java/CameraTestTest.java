/*
 * Runs the CameraTest MIDlet headless in MicroEmulator and checks its screens, with the stub
 * Manager and CameraPlayer standing in for the phone camera. Each test first calls start, which
 * writes the picture, sets the system properties the stubs read, launches the MIDlet and sets the
 * shared display and form fields. The helpers then fire soft keys by label, select the Switch
 * button through reflection and read private fields. Calling start a second time launches the
 * MIDlet again and replaces both fields.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.ui.CommandUI;
import org.microemu.microedition.ImplFactory;

// Runs CameraTest in MicroEmulator with the stand-in camera filming a 64x48 picture.
public class CameraTestTest
{
	private static final File HOME = new File("target/home").getAbsoluteFile();

	private DisplayAccess display;
	private Form form;

	private void start(String cameras, String photos) throws Exception
	{
		File picture = new File(HOME, "picture.png");
		HOME.mkdirs();
		// The 64x48 size is what assertCamera expects to see as "source: 64x48".
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB), "png", picture);
		// These properties must be set before Headless.main, because the stub Manager and
		// CameraPlayer read camera.locators and camera.picture when a player is created.
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", HOME.getPath());
		System.setProperty("camera.picture", picture.getPath());
		System.setProperty("camera.locators", cameras);
		System.setProperty("fileconn.dir.photos", photos);
		Headless.main(new String[] { "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "CameraTest" });
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		form = (Form)waitFor(Form.class);
	}

	private Displayable waitFor(Class type) throws InterruptedException
	{
		// Polls up to 250 times at 20 ms, about five seconds. On timeout it still returns whatever
		// is current, so the caller's cast fails.
		for (int i = 0; i < 250 && !type.isInstance(display.getCurrent()); i++)
			Thread.sleep(20);
		return display.getCurrent();
	}

	// Fires the soft key with this label
	private void choose(String label)
	{
		// Fires every command whose label matches, not only the first.
		for (Object o : display.getCurrentUI().getCommandsUI()) {
			Command c = ((CommandUI)o).getCommand();
			if (c.getLabel().equals(label))
				display.commandAction(c, display.getCurrent());
		}
	}

	// Selects the Switch button, which fires its default command
	private void pressSwitch() throws Exception
	{
		// Item.select is not public, so it is invoked reflectively on the last item, which is
		// Switch in both the camera and the fail layout.
		Method select = Item.class.getDeclaredMethod("select");
		select.setAccessible(true);
		assertTrue((Boolean)select.invoke(form.get(form.size() - 1)));
	}

	private Object field(Object o, String name) throws Exception
	{
		// getDeclaredField sees only fields declared by the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private String text(int index)
	{
		return ((StringItem)form.get(index)).getText();
	}

	private void assertCamera(String locator)
	{
		// Camera layout: a viewfinder labelled with the locator, the source size, then the Switch
		// button.
		assertEquals(3, form.size());
		assertEquals(locator, form.get(0).getLabel());
		assertEquals("\nsource: 64x48", text(1));
		assertEquals("Switch", text(2));
	}

	private void assertFail()
	{
		assertEquals(2, form.size());
		assertTrue(text(0).startsWith("\nFail: "));
		assertEquals("Switch", text(1));
	}

	@Test
	public void startShowsBackCameraOnceAfterResume() throws Exception
	{
		start("capture://devcam0", "file:///c/");
		assertEquals("Shicam", form.getTitle());
		// Two soft commands; the other tests fire them by the labels Snapshot and Exit.
		assertEquals(2, display.getCurrentUI().getCommandsUI().size());
		assertCamera("capture://devcam0");

		// After a pause and resume, the same form must come back and the size check in
		// assertCamera shows that no second viewfinder was added.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		assertSame(form, waitFor(Form.class));
		assertCamera("capture://devcam0");
	}

	@Test
	public void switchTogglesFrontAndBack() throws Exception
	{
		start("capture://devcam0 capture://devcam1", "file:///c/");
		pressSwitch();
		assertCamera("capture://devcam1");
		pressSwitch();
		assertCamera("capture://devcam0");
	}

	@Test
	public void onlyFrontCameraFallsBack() throws Exception
	{
		start("capture://image", "file:///c/");
		assertFail();
		pressSwitch();
		assertCamera("capture://image");

		start("capture://devcam0", "file:///c/");
		pressSwitch();
		assertFail();
	}

	@Test
	public void snapshotSavesJpegOrShowsFail() throws Exception
	{
		start("capture://devcam0", "file:///c/");
		choose("Snapshot");
		String saved = ((Alert)waitFor(Alert.class)).getString();
		assertTrue(saved, saved.matches("Saved to file:///c/\\d+\\.jpg"));
		BufferedImage photo = ImageIO.read(new File(HOME, ".microemulator/filesystem/c/" + saved.substring(19)));
		assertEquals(64, photo.getWidth());
		assertEquals(48, photo.getHeight());

		start("capture://devcam0", "file:///c/missing/");
		choose("Snapshot");
		// The failure text is added as a fourth item after the three camera items.
		assertTrue(text(3).startsWith("\nFail: "));
		assertFalse(new File(HOME, ".microemulator/filesystem/c/missing").exists());
		// The file connection implementation's list of open connections must be empty, so the
		// failed save left nothing open.
		assertTrue(((List)field(ImplFactory.getCGFImplementation("file:"), "openConnection")).isEmpty());
	}

	@Test
	public void exitGivesScreenBackToLauncher() throws Exception
	{
		start("capture://devcam0", "file:///c/");
		Object midlet = MIDletBridge.getCurrentMIDlet();
		choose("Exit");
		for (int i = 0; i < 250 && !(MIDletBridge.getCurrentMIDlet() instanceof Launcher); i++)
			Thread.sleep(20);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		// Exit must also close the MIDlet's private player.
		assertEquals(Player.CLOSED, ((Player)field(midlet, "player")).getState());
	}
}
