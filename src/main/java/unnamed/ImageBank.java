/*
 * Loads images from class resources into a list indexed by the 1-based keys of a StringTable,
 * whose strings are the resource names. Each image is read fully into memory before
 * Image.createImage decodes it. The list grows to fit any index loaded, so images can be loaded
 * one at a time or all through loadAll. getImage and createSprite only read slots that were loaded
 * earlier.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ImageBank {

    private final Class resourceClass;
    private final StringTable names;
    private final Vector images;

    private ImageBank(StringTable names, Class resourceClass) {
        this.names = names;
        this.resourceClass = resourceClass;
        this.images = new Vector(names.getSize());
    }

    public static ImageBank create(final StringTable table, final Class resourceClass) {
        return new ImageBank(table, resourceClass);
    }

    public void loadAll() {
        // Indexes run from 1 to getSize inclusive, the numbering loadImage expects.
        for (int i = 1; i <= names.getSize(); i++) {
            loadImage(i);
        }
    }

    public void loadImage(final int i) {
        final String name = names.getString(i);
        if (name == null) {
            throw new IllegalArgumentException("No image: " + i);
        }
        final InputStream is = resourceClass
                .getResourceAsStream(name);
        if (is == null) {
            throw new RuntimeException("Can't read: " + name);
        }
        final byte[] buf = new byte[1024];
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            int length = 0;
            while ((length = is.read(buf)) >= 0) {
                os.write(buf, 0, length);
            }
        } catch (IOException e) {
            throw new RuntimeException("Error reading file: " + e.getMessage());
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        byte[] bytes = os.toByteArray();
        final Image image = Image.createImage(bytes, 0, bytes.length);
        
        // setSize pads with nulls, so slots below i that were never loaded stay null and getImage
        // reports them as not loaded.
        if (images.size() < i) {
            images.setSize(i);
        }
        images.setElementAt(image, i - 1);
    }

    public Image getImage(int i) {
        final Image image = (Image) images.elementAt(i - 1);
        if (image == null) {
            throw new IllegalStateException("Not loaded: " + i);
        }
        return image;
    }

    /**
     * Frames lie side by side: a 96-pixel-wide image with frameCount 4 gives 24-pixel frames at
     * the full image height.
     */
    public Sprite createSprite(int i, int frameCount) {
        final Image image = getImage(i);
        return new Sprite(image, image.getWidth() / frameCount, image
                .getHeight());
    }
}
