package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The images of the application, numbered from 1 in the image list that is one of the resource
 * files given to initModules.
 */
public class ResourceBank {

    private static String[] paths;

    private static ImageBank[] banks;

    private static byte imageModule;

    public static void initModules(String[] resourcePaths, byte imageIndex) {
        paths = resourcePaths;
        imageModule = imageIndex;
        // Banks start empty; a module must go through loadModule before any image of it is asked
        // for.
        banks = new ImageBank[resourcePaths.length];
    }

    /**
     * Reads the list of the module; unless lazy, every image in it is loaded at once.
     */
    public static void loadModule(byte index, boolean lazy) {
        try {
            banks[index] = ImageBank.create(StringTable.load(ResourceBank.class.getResourceAsStream(paths[index])),
                    ResourceBank.class);
        } catch (IOException e) {
            // Only the path goes into the message; the IOException itself is dropped.
            throw new RuntimeException("Can't read: " + paths[index]);
        }
        if (!lazy) {
            banks[index].loadAll();
        }
    }

    public static Image getImage(int i) {
        // These getters read the image module only, whatever other modules are loaded.
        return banks[imageModule].getImage(i);
    }

    /**
     * Returns a new sprite each call, cut into frameCount frames of equal width.
     */
    public static Sprite getSprite(int i, int frameCount) {
        return banks[imageModule].createSprite(i, frameCount);
    }
}
