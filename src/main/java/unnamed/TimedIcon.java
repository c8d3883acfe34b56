package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Wraps an image decoded from an ImageData together with the day, month, hour and minute read from
 * its key and type fields.
 */
public class TimedIcon {

    private int day;
    private int month;
    private int hour;
    private int minute;
    private final Image icon;

    public TimedIcon(ImageData session) {
        final byte[] imageData = session.getData();
        // Decodes eagerly, so bad bytes fail in the constructor.
        this.icon = Image.createImage(imageData, 0, imageData.length);
        this.day = session.getKeyLow();
        this.month = session.getKeyHigh();
        this.hour = session.getTypeHigh();
        this.minute = session.getTypeMid();
    }

    public Image getImage() {
        return icon;
    }
}
