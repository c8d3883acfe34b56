/*
 * Draws a detail view of the current location's forecast: a day and time header, weather and wind
 * icons with temperature and wind speed, then labelled rows for feels-like, humidity and
 * visibility and a wrapped name. setBounds does all the loading and layout work, so it must run
 * before paint. It reads the forecast from the settings, formats every string, sizes the rows and
 * columns, builds the timestamp and loads both icons. paint then picks one of two layouts from the
 * orientation and landscape flags. Every input handler returns false, so this region consumes no
 * keys or touches.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import com.belrarix.foreca.shared.comms.ForecastData;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ForecastDetailScreen extends TouchRegion {

    private String timestamp;
    private String temperature;
    private String windSpeed;

    private LabelList details;

    private String row7Label;

    private String row6Label;
    private String row5Label;
    private String row4Label;

    private String row4Value;
    private String row5Value;
    private String row6Value;

    private int rowHeight;

    private int leftIconX;
    private int rightIconX;
    private int leftTextX;
    private int rightTextX;
    private Image leftIcon;
    private Image rightIcon;

    private DataEntry forecastData;
    private SplitPanel forecast;
    private int leftColumnX;
    private int rightColumnX;

    public ForecastDetailScreen(SplitPanel forecast) {
		this.forecast = forecast; 
    }

    /**
     * Each call reloads the data and recomputes the layout for the new size, so a size change also
     * picks up fresh forecast values.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        
        RfbFont onlyFont = Fonts.getOnlyFont();

        final ForecastController settings = AppContext.getSettings();
        final ForecastData model = settings.getForecast();
        this.forecastData = model.getLocation();

        MainScreen.setDateTime(forecast, forecastData.getHeader());

        
        this.temperature = ForecastController.formatTemperature(forecastData.getTemperature());
        this.windSpeed = ForecastController.formatWindSpeed(forecastData.getWindSpeed());
        this.row4Value = ForecastController.formatTemperature(forecastData.getFeelsLike());
        this.row5Value = ForecastController.formatHumidity(forecastData.getHumidity());
        this.row6Value = ForecastController.formatVisibility(forecastData.getVisibility());
        
        this.row4Label = Messages.getMessage(152);
        this.row5Label = Messages.getMessage(83);
        this.row6Label = Messages.getMessage(84);
        this.row7Label = Messages.getMessage(153);


        // The label column starts a sixth of the way in, and the value column sits a twelfth past
        // the middle. For example, width 240 gives x 40 and x 140.
        leftColumnX = width / 6;
        rightColumnX = width / 2 + getWidth() / 12;
        


        // The name is wrapped to the space right of the value column, which is 100 px when the
        // width is 240.
        details = TextWrapper.wrapString(forecastData.getName(), onlyFont, getWidth() - rightColumnX);
        
        // A name that wraps to more than two lines gets nine rows instead of eight, after two font
        // heights are kept for the header. For example, height 300 and font height 12 give rows of
        // 34 px, or 30 px with nine rows.
        if (details.labels.size() > 2) {
            rowHeight = (height - onlyFont.getHeight() * 2) / 9;
        } else {
            rowHeight = (height - onlyFont.getHeight() * 2) / 8;
        }

        buildTimestamp();

        final String iconId = forecastData.getIconId();
        // An icon id starting with "n4" loads the image whose name replaces the leading "n" with "d".
        String id = (iconId.startsWith("n4")) ? "d" + iconId.substring(1) : iconId;
        // A missing resource becomes an unchecked exception whose message starts with the icon id.
        try {
            // An empty icon id falls back to the fixed "bdna" image and wind arrow 0.
            if (id.length() > 0) {
                leftIcon = Image.createImage("/resources/b" + id + ".png");
                rightIcon = ForecastController.getWindArrowImage(forecastData.getWindDirection());
            } else {
                leftIcon = Image.createImage("/resources/bdna.png");
                rightIcon = ForecastController.getWindArrowImage(0);
            }
        } catch (IOException e) {
            throw new RuntimeException(id + ": " + e.getMessage());
        }

        int temperatureWidth = Fonts.getBitFont().stringWidth(temperature);
        int windSpeedWidth = Fonts.getBitFont().stringWidth(windSpeed);
        // The width left after both strings is split into three equal gaps: before the
        // temperature, between the two strings, and after the wind speed. For example, width 240,
        // temperature 60 and wind 90 give rest 30, leftTextX 30 and rightTextX 120.
        int rest = (width - temperatureWidth - windSpeedWidth) / 3;
        leftTextX = rest;
        rightTextX = leftTextX + temperatureWidth + rest; 

        // Each icon is centred over its text. The left one is nudged 2 px right. With a 40 px icon
        // over the 60 px temperature at x 30, it lands at 30 + 30 - 20 + 2 = 42.
        leftIconX = leftTextX + temperatureWidth / 2 - leftIcon.getWidth() / 2 + 2;
        rightIconX = rightTextX + windSpeedWidth / 2 - rightIcon.getWidth() / 2;


    }

    /**
     * The full layout is used in portrait when the orientation is 0 and in landscape otherwise.
     * Every other case uses the compact layout.
     */
    public void paint(Graphics g) {
        if (GameCanvas.getOrientation() == 0) {
            if (GameCanvas.isLandscape()) {
                paintCompact(g);
            } else {
                paintFull(g);
            }
        } else {
            if (GameCanvas.isLandscape()) {
                paintFull(g);
            } else {
                paintCompact(g);
            }
        }
    }

    private void paintFull(Graphics g) {
        RfbFont onlyFont = Fonts.getOnlyFont();
        RfbFont bitFont = Fonts.getBitFont();

        g.setColor(15331317);
        g.fillRect(getX(), getY(), getWidth(), getHeight());

        // The timestamp is centred horizontally on the first text line.
        onlyFont.drawString(g, getX() + (getWidth() - onlyFont.stringWidth(timestamp)) / 2, getY(), timestamp, Graphics.TOP | Graphics.LEFT);

        // The values sit one and a half rows below the icon top, offset by half the difference
        // between the icon height and the font height.
        int y = getY() + onlyFont.getHeight();
        y += rowHeight;
        y += rowHeight / 2;

        y += (rightIcon.getHeight() - onlyFont.getHeight()) / 2;

        g.drawImage(leftIcon, leftIconX, getY() + onlyFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(rightIcon, rightIconX, getY() + onlyFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        bitFont.drawString(g, leftTextX, y, temperature, Graphics.TOP | Graphics.LEFT);
        bitFont.drawString(g, rightTextX, y, windSpeed, Graphics.TOP | Graphics.LEFT);

        // The detail rows start half a font height below the header, and rows 4 to 7 are placed at
        // whole multiples of rowHeight from there.
        y = getY() + onlyFont.getHeight() - onlyFont.getHeight() / 2;

        onlyFont.drawString(g, leftColumnX, y + rowHeight * 4, row4Label, Graphics.TOP | Graphics.LEFT);
        onlyFont.drawString(g, rightColumnX, y + rowHeight * 4, row4Value, Graphics.TOP | Graphics.LEFT);

        onlyFont.drawString(g, leftColumnX, y + rowHeight * 5, row5Label, Graphics.TOP | Graphics.LEFT);
        onlyFont.drawString(g, rightColumnX, y + rowHeight * 5, row5Value, Graphics.TOP | Graphics.LEFT);

        onlyFont.drawString(g, leftColumnX, y + rowHeight * 6, row6Label, Graphics.TOP | Graphics.LEFT);
        onlyFont.drawString(g, rightColumnX, y + rowHeight * 6, row6Value, Graphics.TOP | Graphics.LEFT);

        onlyFont.drawString(g, leftColumnX, y + rowHeight * 7, row7Label, Graphics.TOP | Graphics.LEFT);

        // Up to three wrapped name lines are stacked by font height, starting on the row 7 line
        // beside its label.
        for (int i = 0; i < 3 && i < details.labels.size(); i++) {
            onlyFont.drawString(g, rightColumnX, y + rowHeight * 7 + onlyFont.getHeight() * i, (String)details.labels.elementAt(i), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The icons and values line up with the two text columns, and the icons are raised half a row.
     * The detail rows are pushed down one extra row, and at most two name lines are drawn.
     */
    private void paintCompact(Graphics g) {
        RfbFont onlyFont = Fonts.getOnlyFont();
        RfbFont bitFont = Fonts.getBitFont();

        g.setColor(15331317);
        g.fillRect(getX(), getY(), getWidth(), getHeight());

        onlyFont.drawString(g, getX() + (getWidth() - onlyFont.stringWidth(timestamp)) / 2, getY(), timestamp, Graphics.TOP | Graphics.LEFT);

        int y = getY() + onlyFont.getHeight();

        y += rowHeight;
        y += rowHeight / 2;
        y += (rightIcon.getHeight() - onlyFont.getHeight()) / 2;

        g.drawImage(leftIcon, leftColumnX, getY() + onlyFont.getHeight() - rowHeight / 2, Graphics.TOP | Graphics.LEFT);
        g.drawImage(rightIcon, rightColumnX, getY() + onlyFont.getHeight() - rowHeight / 2, Graphics.TOP | Graphics.LEFT);
        bitFont.drawString(g, leftColumnX, y, temperature, Graphics.TOP | Graphics.LEFT);
        bitFont.drawString(g, rightColumnX, y, windSpeed, Graphics.TOP | Graphics.LEFT);

        y = getY() + onlyFont.getHeight() - onlyFont.getHeight() / 2;

        y += rowHeight;

        onlyFont.drawString(g, leftColumnX, y + rowHeight * 4, row4Label, Graphics.TOP | Graphics.LEFT);
        onlyFont.drawString(g, rightColumnX, y + rowHeight * 4, row4Value, Graphics.TOP | Graphics.LEFT);

        onlyFont.drawString(g, leftColumnX, y + rowHeight * 5, row5Label, Graphics.TOP | Graphics.LEFT);
        onlyFont.drawString(g, rightColumnX, y + rowHeight * 5, row5Value, Graphics.TOP | Graphics.LEFT);

        onlyFont.drawString(g, leftColumnX, y + rowHeight * 6, row6Label, Graphics.TOP | Graphics.LEFT);
        onlyFont.drawString(g, rightColumnX, y + rowHeight * 6, row6Value, Graphics.TOP | Graphics.LEFT);

        onlyFont.drawString(g, leftColumnX, y + rowHeight * 7, row7Label, Graphics.TOP | Graphics.LEFT);

        for (int i = 0; i < 2 && i < details.labels.size(); i++) {
            onlyFont.drawString(g, rightColumnX, y + rowHeight * 7 + onlyFont.getHeight() * i, (String)details.labels.elementAt(i), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The header's first field is the month (1-based), the second the day of the month, the third
     * the hour and the fourth the minute. The year comes from the current date.
     */
    private void buildTimestamp() {
        final ByteQuad header = forecastData.getHeader();
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.DAY_OF_MONTH, header.getSecond());
        c.set(Calendar.MONTH, header.getFirst() - 1);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the weekday names are read from messages 97 to
        // 103.
        int day = c.get(Calendar.DAY_OF_WEEK);

        final String name = Messages.getMessage(97 + day - 1);
        // The six extra characters cover the space, two hour digits, the colon and two minute
        // digits. For example, hour 7 and minute 5 give "<weekday> 07:05".
        StringBuffer sb = new StringBuffer(name.length() + 6);
        sb.append(name).append(' ');
        if (header.getThird() < 10) {
            sb.append('0');
        }
        sb.append(header.getThird()).append(':');
        if (header.getFourth() < 10) {
            sb.append('0');
        }
        sb.append(header.getFourth());

        timestamp = sb.toString();
    }

    /**
     * All four input handlers report the event as unhandled.
     */
    public boolean handleKey(int action, int x) {
        return false;
    }

    public boolean onDrag(int x, int y) {
        return false;
    }

    public boolean onPress(int x, int y) {
        return false;
    }

    public boolean onRelease(int x, int y) {
        return false;
    }

}
