/*
 * Builds a list menu with one tile per forecast detail entry. Each tile is titled by a weekday and
 * day/month date and shows max/min temperature, wind direction and speed, with a weather icon from
 * the app's resources. Setting 1 chooses the temperature suffix, the speed unit text and whether
 * positive temperatures get a plus sign.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ForecastList extends ListMenu {
  public ForecastList(Vector items) {
    super(items);
  }

  public static ForecastList createForecastList() {
    Vector items = new Vector();
    Sprite sprite = ResourceBank.getSprite(9, 4);
    RecordTable details = AppContext.getSettings().getForecast().getDetails();

    for(int i = 0; i < details.size(); ++i) {
      // The entry's second value is passed as the day and its first as the month.
      String date = formatDate(details.getEntry(i).getSecond(), details.getEntry(i).getFirst());
      StringBuffer text = new StringBuffer();
      appendSigned(details.getMaxTemperature(i), text);
      text.append("/");
      appendSigned(details.getMinTemperature(i), text);
      // Setting 1 values of 3 and up use only the first character of message 179 followed by "F".
      // Lower values use the whole message.
      if (SettingsStore.getSetting((byte)1) > 2) {
        text.append(Messages.getMessage(179).charAt(0)).append("F, ");
      } else {
        text.append(Messages.getMessage(179)).append(", ");
      }

      text.append(ForecastController.getWindDirectionName(details.getWindDirection(i)));
      text.append(" ").append(details.getWindSpeed(i)).append(" ");
      if (SettingsStore.getSetting((byte)1) == 0) {
        text.append(Messages.getMessage(89));
      } else if (SettingsStore.getSetting((byte)1) == 1) {
        text.append(Messages.getMessage(181));
      } else {
        text.append(Messages.getMessage(88));
      }

      String icon = details.getText(i);
      // An icon name that starts with 'n' and has '4' as its second character is swapped to its
      // 'd' form, so "n4x" becomes "d4x". The name needs at least two characters.
      if (icon.charAt(1) == '4' && icon.charAt(0) == 'n') {
        icon = new StringBuffer().append("d").append(icon.substring(1)).toString();
      }

      Image image = null;

      // A missing icon leaves image null, and the tile is still added.
      try {
        image = Image.createImage(new StringBuffer().append("/resources/").append(icon).append(".png").toString());
      } catch (IOException e) {
      }

      items.addElement(new TileTitleItem(image, date, Fonts.getOnlyFont(), text.toString(), Fonts.getOnlyFont(), sprite));
    }

    return new ForecastList(items);
  }

  private static String formatDate(int day, int month) {
    Calendar calendar = Calendar.getInstance();
    // The Calendar fields are DAY_OF_MONTH, MONTH (0-based, hence month - 1) and
    // DAY_OF_WEEK (1 = Sunday). Messages from 90 onward therefore hold the weekday names.
    calendar.set(Calendar.DAY_OF_MONTH, day);
    calendar.set(Calendar.MONTH, month - 1);
    StringBuffer buffer = new StringBuffer();
    buffer.append(Messages.getMessage(90 + calendar.get(Calendar.DAY_OF_WEEK) - 1));
    buffer.append(" ").append(day).append("/").append(month);
    return buffer.toString();
  }

  private static void appendSigned(int value, StringBuffer buffer) {
    // A "+" is added to zero and positive values only while setting 1 is below 3. So 5 prints as
    // "+5" in that case and as "5" otherwise.
    if (value >= 0 && SettingsStore.getSetting((byte)1) < 3) {
      buffer.append("+");
    }

    buffer.append(value);
  }
}
