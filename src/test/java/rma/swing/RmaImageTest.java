/*
 * Tests RmaImage: loading images by class-path name and by file path, making grayed disabled
 * images and icons, and building a composite icon factory. The image helper writes a 4 by 3 RGB
 * image with one red pixel at (1, 1) as PNG or BMP. rgbAt draws any Image into an ARGB buffer to
 * read back one pixel's RGB.
 */
package rma.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RmaImageTest
{
	@TempDir
	Path _dir;

	private Path image(String name, String format) throws IOException
	{
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 1, Color.RED.getRGB());
		Path path = _dir.resolve(name);
		ImageIO.write(image, format, path.toFile());
		return path;
	}

	private static int rgbAt(Image image, int x, int y)
	{
		BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		copy.getGraphics().drawImage(image, 0, 0, null);
		return copy.getRGB(x, y) & 0xffffff;
	}

	@Test
	void loadsImagesAndMakesIcons() throws IOException
	{
		image("icon.png", "png");
		String bmp = image("icon.bmp", "bmp").toString();
		// getImageIcon is expected to find "icon.png" through the thread's context class loader.
		// The temp folder is therefore put on a loader that is made the context loader for this
		// call, and the old loader is restored in finally.
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		try (URLClassLoader loader = new URLClassLoader(new URL[] {_dir.toUri().toURL()}, old))
		{
			Thread.currentThread().setContextClassLoader(loader);
			ImageIcon png = RmaImage.getImageIcon("icon.png");
			assertEquals(4, png.getIconWidth());
			assertEquals(Color.RED.getRGB() & 0xffffff, rgbAt(png.getImage(), 1, 1));
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(old);
		}
		Image bitmap = RmaImage.loadURLImage(bmp);
		assertEquals(3, bitmap.getHeight(null));
		// An empty path is expected to give null.
		assertNull(RmaImage.loadURLImage(""));

		Image gray = RmaImage.getDisabledImage(bitmap);
		int grayRgb = rgbAt(gray, 1, 1);
		// After the 0xffffff mask, shifting right by 16 leaves the red byte and & 0xff leaves the
		// blue byte. A gray pixel has the two equal.
		assertEquals(grayRgb >> 16, grayRgb & 0xff);
		Icon grayIcon = RmaImage.getDisabledIcon(new ImageIcon(bitmap));
		assertEquals(4, grayIcon.getIconWidth());

		assertNotNull(RmaImage.getCompositeIconFactory(bmp, 8, 6));
		// An existing BMP with size 8 by 6 is expected to give a factory. A missing file is
		// expected to give null.
		assertNull(RmaImage.getCompositeIconFactory(_dir.resolve("none.bmp").toString(), 8, 6));
	}
}
