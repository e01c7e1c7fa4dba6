package tw.org.seldeno.ui.factory;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;

/**
 * Utility that loads the application icon from the classpath. It only has static methods and
 * cannot be instantiated.
 */
public class IconFactory {

    // Path of the icon image.
    private static final String iconPath = "/tw/org/seldeno/ui/icon.png";

    private IconFactory() {
        // Avoid the instantiation.
    }

    /**
     * Gets the instance of icon.
     * @return instance of icon.
     */
    public static final Image getImage() {
        // Every call reads the resource again and builds a new Image. getImageData returns null
        // when reading fails.
        final byte[] imageData = getImageData();
        final ImageIcon imageIcon = new ImageIcon(imageData);
        final Image image = imageIcon.getImage();
        return image;
    }

    /**
     * An IOException is printed and swallowed, so callers get null instead of an exception.
     */
    private static byte[] getImageData() {
        // Initialize the byte array of image data.
        byte[] imageData = null;
        try {
            imageData = tryGetImageData();
        } catch (IOException e) {
            // Output the stack trace.
            e.printStackTrace();
        }

        return imageData;
    }

    /**
     * Reads the whole icon resource into memory. The leading slash makes the path absolute from
     * the classpath root rather than relative to this package.
     */
    private static byte[] tryGetImageData() throws IOException {
        // Initialize the byte array of image data.
        byte[] imageData = null;

        // Open the input stream of icon image.
        final InputStream is = IconFactory.class.getResourceAsStream(iconPath);

        // Initialize the output stream of byte.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Initialize the number of bytes read.
        int len = -1;
        // Initialize the buffer.
        byte[] buffer = new byte[1024];

        // Write the data.
        while ((len = is.read(buffer)) != -1) {
            // Only len bytes are written because the last read may fill the buffer only partly.
            // For example, a 2500-byte file arrives as 1024, 1024 and 452 bytes.
            baos.write(buffer, 0, len);
        }

        // Flush the output stream of byte.
        baos.flush();

        // Close the output stream of byte.
        baos.close();

        // Close the input stream of icon image.
        is.close();

        // Get the byte array of image data.
        imageData = baos.toByteArray();

        return imageData;
    }

}
