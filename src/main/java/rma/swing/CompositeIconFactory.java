package rma.swing;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Makes icons of a fixed size that draw overlay images on top of one base image.
 */
public final class CompositeIconFactory
{
	private final Image _base;
	private final int _width;
	private final int _height;

	public CompositeIconFactory(Image base, int width, int height)
	{
		_base = base;
		_width = width;
		_height = height;
	}

	/**
	 * @return an icon of the factory's size: the base image with each overlay drawn over it in turn
	 */
	public ImageIcon getCompositeIcon(Image... overlays)
	{
		BufferedImage image = new BufferedImage(_width, _height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.drawImage(_base, 0, 0, _width, _height, null);
		for (Image overlay : overlays)
		{
			g.drawImage(overlay, 0, 0, _width, _height, null);
		}
		g.dispose();
		return new ImageIcon(image);
	}
}
