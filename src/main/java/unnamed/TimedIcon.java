/*
 * Decodes an image from an ImageData's byte array and records the day, month, hour and minute
 * taken from its key and type fields. Only the image is exposed.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class TimedIcon {

    private int day;
    private int month;
    private int hour;
    private int minute;
    private final Image icon;

    public TimedIcon(ImageData data) {
        final byte[] imageData = data.getData();
        this.icon = Image.createImage(imageData, 0, imageData.length);
        this.day = data.getKeyLow();
        this.month = data.getKeyHigh();
        this.hour = data.getTypeHigh();
        this.minute = data.getTypeMid();
    }

    public Image getImage() {
        return icon;
    }
}
