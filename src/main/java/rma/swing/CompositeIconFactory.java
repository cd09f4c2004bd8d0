package rma.swing;

import java.awt.Image;

/**
 * Makes icons of a fixed size from one base image.
 */
public final class CompositeIconFactory {
	private final Image _base;
	private final int _width;
	private final int _height;

	public CompositeIconFactory(Image base, int width, int height) {
		_base = base;
		_width = width;
		_height = height;
	}
}
