// Stand-in for the phone's JSR-135 Manager: it opens the stand-in camera for each capture locator
// listed in the setting camera.locators, and no other player.
package javax.microedition.media;

import java.io.IOException;

import camera.CameraPlayer;

public final class Manager
{
	public static Player createPlayer(String locator) throws IOException, MediaException
	{
		String cameras = " " + System.getProperty("camera.locators", "capture://devcam0 capture://devcam1") + " ";
		if (cameras.indexOf(" " + locator + " ") < 0)
			throw new MediaException("No camera at " + locator);
		return new CameraPlayer(locator);
	}
}
