/*
 * Writes ten days of forecast into the device's PIM to-do list, one item per day. Each item gets a
 * summary ending in a "(©FW)" marker and, where supported, a due date. The export returns at once
 * without PIM support. Otherwise it hides the ad banner for the whole export and shows it again on
 * every later exit path. When setting 3 is 0, earlier items that carry the marker are removed
 * first. Errors end the export quietly.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.pim.PIM;
import javax.microedition.pim.ToDo;
import javax.microedition.pim.ToDoList;

public class ToDoExporter {

    public static void exportForecast(RecordTable forecast) {
        final long dayInMillis = 86400000L;

        if (!(FeatureDetector.getInstance().supportsPim())) {
            return;
        }

        ToDoList list = null;

        // dismiss banner
        AdvertBanner.dispose();

        try {
            // open list
            list = (ToDoList)PIM.getInstance().openPIMList(PIM.TODO_LIST, PIM.READ_WRITE);
            // When summaries are not supported, the list is closed and the banner restored before
            // leaving, as at the normal end.
            if (!list.isSupportedField(ToDo.SUMMARY)) {
                // not supported by this device at all
                list.close();
                AdvertBanner.show(null);
                return;
            }

            // remove stored
            if (SettingsStore.getSetting((byte) 3) == 0) {
                removeExported(list);
            }

            // add new items
            Calendar cal = Calendar.getInstance();
            ToDo item;
            // Item i is dated i days from now, with day and month then replaced by the entry's own
            // values. The forecast must hold at least ten entries. The long multiplication keeps i
            // * 86400000 from overflowing.
            for (int i = 0; i < 10; i++) {
                item = list.createToDo();
                cal.setTime(new Date(System.currentTimeMillis() + i * dayInMillis));
                cal.set(Calendar.HOUR, forecast.getEntry(i).getThird()); // 0..11
                cal.set(Calendar.MINUTE, forecast.getEntry(i).getFourth());
                cal.set(Calendar.MILLISECOND, 0);

                // the hour field is set again to a fixed value
                cal.set(Calendar.HOUR_OF_DAY, 12);

                // adjust day and month
                cal.set(Calendar.DAY_OF_MONTH, forecast.getEntry(i).getSecond());
                cal.set(Calendar.MONTH, forecast.getEntry(i).getFirst() - 1); // Calendar months are 0-based


                // For example, max 5, min -2 and wind speed 4 give "+5/-2°C, <direction> 4
                // <unit>". The unit message depends on setting 1: 0 gives 89, 1 gives 181, and any
                // other value gives 88.
                final StringBuffer summary = new StringBuffer();
                appendSigned(forecast.getMaxTemperature(i), summary);
                summary.append("/");
                appendSigned(forecast.getMinTemperature(i), summary);
                summary.append("\u00B0C, ");
                summary.append(ForecastController.getWindDirectionName(forecast.getWindDirection(i)));
                summary.append(" ");
                summary.append(forecast.getWindSpeed(i)).append(" ");
                if (SettingsStore.getSetting((byte) 1) == 0) {
                    summary.append(Messages.getMessage(89));
                } else if (SettingsStore.getSetting((byte) 1) == 1){
                    summary.append(Messages.getMessage(181));
                } else {
                    summary.append(Messages.getMessage(88));
                }

                // A non-empty name is added with suffix message 183 when setting 1 is below 2, and
                // with message 182 otherwise.
                if (forecast.getName(i) != null && forecast.getName(i).length() > 0) {
                    summary.append(", ");
                    summary.append(forecast.getName(i));
                    summary.append(" ");
                    if (SettingsStore.getSetting((byte) 1) < 2) {
                        summary.append(Messages.getMessage(183));
                    } else {
                        summary.append(Messages.getMessage(182));
                    }
                }
                summary.append(". ");
                summary.append(AppContext.getSession().getCurrentLocation().getName());
                summary.append(".");
                // removeExported recognises earlier exports by this marker.
                summary.append(" (\u00A9FW)");

                item.addString(ToDo.SUMMARY, ToDo.ATTR_NONE, summary.toString());
                if (list.isSupportedField(ToDo.DUE)) {
                    item.addDate(ToDo.DUE, ToDo.ATTR_NONE, cal.getTime().getTime());
                }
                item.commit();
            }
        } catch (Throwable pe) {
        }

        // close List
        try {
            list.close();
        } catch (Throwable e) {
        }

        // show the banner again
        AdvertBanner.show(null);
    }

    private static void removeExported(ToDoList list) {
        try {
            Enumeration items = list.items();

            ToDo item;
            String name;
            while (items.hasMoreElements()) {
                item = (ToDo)items.nextElement();
                name = item.getString(ToDo.SUMMARY, 0);

                // The marker must appear after position 0, which holds for exported summaries
                // because they start with a sign.
                if ((name != null) && (name.indexOf("(\u00A9FW)") > 0)) {
                    list.removeToDo(item);
                }
            }
        } catch (Throwable pie) {
        }
    }

    /**
     * Zero and positive values get a leading "+", and negatives keep their own "-". For example, 0
     * gives "+0" and -3 gives "-3".
     */
    private static void appendSigned(int i, StringBuffer item) {
        if (i >= 0) 
            item.append("+");

        item.append(i);
    }
}
