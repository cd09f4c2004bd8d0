/*
 * Loads images from a classpath resource or a file path and makes icons, grayed disabled versions
 * and composite icon factories from them. Loading tries the context class loader first and falls
 * back to treating the string as a file path. Bitmap files are read at once through ImageIO, while
 * other formats go through the AWT toolkit. A shared media tracker lets the disabled-image path
 * block until the grayed image is ready. Load failures are logged and turned into a null result
 * rather than thrown.
 */
package rma.swing;

import com.google.common.flogger.FluentLogger;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public final class RmaImage {
	/**
	 * Shared by every caller and always used with id 0; the label only serves as the component the
	 * tracker requires.
	 */
	public static MediaTracker mTracker = new MediaTracker(new JLabel());

	/** Logger */
	private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

    /**
     *  Deprecated for function not needing {@link Component}
     */
	@Deprecated
    public static Image loadURLImage(Component parent, String urlstr) {
        // The parent component is ignored.
        return loadURLImage(urlstr);
    }

	/**
 	 * Load URL Image.
 	 *
 	 * @return the image as an AWT Image object, or null if it could not be loaded
 	 * 
 	 * @param urlstr	The classpath resource or file path to retrieve the image from.
	 */ 	 
    public static Image loadURLImage(String urlstr) {
        // Null or empty input returns null right away, without logging.
        if (urlstr == null
                || urlstr.length() == 0)
            return null;

        Image image = null;
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            URL url = cl.getResource(urlstr);
            if (url == null)
            {
                File f = new File(urlstr);

                // A path that is not a classpath resource is turned into a file URL. Its existence
                // is not checked here.
                url = f.toURI().toURL();
            }
            // The test is on the URL's path and ignores case, so ".BMP" also goes to the ImageIO
            // reader.
            if(url.getFile()!=null && url.getFile().toLowerCase().endsWith(".bmp"))
                image = loadbitmap (url);
            else
                image = loadImageFromUrl(url);

        } catch (Exception ex) {
            // Any failure, including a malformed file URL, is logged with its cause and yields
            // null.
            LOGGER.atWarning().withCause(ex).log("Error loading URL Image: "+urlstr);
        }
        return image;
    }

    /**
     * Get the ImageIcon for a classpath resource or file path.
     */
    public static ImageIcon getImageIcon(String name) {
        Image image = loadURLImage(name);
        if (image == null)
            return null;
        return new ImageIcon (image);
    }

    public static ImageIcon getImageIcon(URL url) {

        Image image = loadImageFromUrl(url);
        if (image == null)
            return null;

        return new ImageIcon (image);
    }

    // The exception cause is only logged when fine logging is enabled
    public static Image loadbitmap (URL url) {
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            FluentLogger.Api api = LOGGER.atWarning();
            // The warning is always logged, but the exception is attached only when fine logging
            // is on.
            if(LOGGER.atFine().isEnabled()){api=api.withCause(e);}
            api.log("Caught exception in loadbitmap!");
            return null;
        }
    }

    private static Image loadImageFromUrl(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);

    }

    public static CompositeIconFactory getCompositeIconFactory(String name, int width, int height) {
        ImageIcon img = getImageIcon(name);
        if (img == null) {
            return null;
        }
        return new CompositeIconFactory(img.getImage(),
                                        width, height);
    }

    /**
     * Return a "disabled" version of the given icon.
     */
    public static synchronized Icon getDisabledIcon(Icon icon) {

        if (icon == null)
            return null;
        Image img;

        if (icon instanceof ImageIcon) {
            img = ((ImageIcon)icon).getImage();
        } else {
            // Icons that are not ImageIcons are painted, with no component, into an ARGB image of
            // the icon's size. A zero width or height makes the BufferedImage constructor throw.
            img =
                new BufferedImage(icon.getIconWidth(),
							icon.getIconHeight(),
 					  BufferedImage.TYPE_INT_ARGB);

            Graphics g = img.getGraphics();
            icon.paintIcon(null, g, 0, 0);
            g.dispose();
        }
        // Unlike getDisabledImage, this does not wait for the grayed image to finish.
        img = GrayFilter.createDisabledImage(img);

        return new ImageIcon(img);
    }
    
   /**
    * Return a "disabled" version of the given image.
    */
   public static synchronized Image getDisabledImage(Image image) {

       if (image == null)
           return null;

       Image dis_img = GrayFilter.createDisabledImage(image);
       // Blocks until the grayed image is produced, so callers get a ready image.
       waitForImage(dis_img);
       return (dis_img);
   }

    private static void waitForImage(Image img){
        try {
            // The image is removed after waiting, also when the wait is interrupted, so the shared
            // tracker does not keep a reference to it.
            mTracker.addImage(img, 0);
            mTracker.waitForID(0);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        finally {
            mTracker.removeImage(img, 0);
        }
    }

}
