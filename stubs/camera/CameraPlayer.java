// Stand-in for a phone camera: a player whose video control films the picture file named by the
// setting camera.picture, or a blank frame when none is set.
package camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

public class CameraPlayer extends BasicPlayer implements VideoControl
{
	private BufferedImage frame;
	private ImageItem viewfinder;

	public CameraPlayer(String locator) throws IOException
	{
		String picture = System.getProperty("camera.picture", "");
		BufferedImage image = picture.length() == 0 ? new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB) : ImageIO.read(new File(picture));
		// The JPEG writer refuses alpha, so the frame is kept as plain RGB.
		frame = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		frame.getGraphics().drawImage(image, 0, 0, null);
		viewfinder = new ImageItem(locator, null, Item.LAYOUT_DEFAULT, null);
		setDisplaySize(frame.getWidth(), frame.getHeight());
	}

	/**
	 * Mode and argument are ignored and the same item comes back on every call, whereas a JSR-135
	 * player throws IllegalStateException on a second call.
	 */
	public Object initDisplayMode(int mode, Object arg)
	{
		return viewfinder;
	}

	public void setDisplaySize(int width, int height)
	{
		BufferedImage shown = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		shown.getGraphics().drawImage(frame, 0, 0, width, height, null);
		viewfinder.setImage(Image.createRGBImage(shown.getRGB(0, 0, width, height, null, 0, width), width, height, false));
	}

	public int getSourceWidth()
	{
		return frame.getWidth();
	}

	public int getSourceHeight()
	{
		return frame.getHeight();
	}

	/**
	 * The imageType argument is ignored: this stub always returns JPEG, unlike JSR-135, which
	 * honours the requested encoding.
	 */
	public byte[] getSnapshot(String imageType) throws MediaException
	{
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		try {
			ImageIO.write(frame, "jpg", jpeg);
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
		return jpeg.toByteArray();
	}

	public Control getControl(String type)
	{
		return type.endsWith("VideoControl") ? this : null;
	}

	public Control[] getControls()
	{
		return new Control[] { this };
	}

	public String getContentType()
	{
		return "image/jpeg";
	}

	public void close()
	{
		setState(CLOSED);
	}
}
