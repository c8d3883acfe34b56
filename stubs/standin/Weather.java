// Part of the stand-in forecast server (see ForecaServer.java): made-up weather, a deterministic
// function of latitude, longitude and date, and the PNG images drawn with Java2D.
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import javax.imageio.ImageIO;

class Weather {

    static final class Place {
        final double lat, lon;
        final String name, country;

        Place(double lat, double lon, String name, String country) {
            this.lat = lat;
            this.lon = lon;
            this.name = name;
            this.country = country;
        }

        public String toString() {
            return name + "(" + lat + "," + lon + ")";
        }
    }

    /** Values already in the requested units: the client prints them as they come. */
    static final class Conditions {
        int temperature, feelsLike, min, max, windSpeed, windDirection, humidity, visibility, cloudClass;
        String text, symbol, precipitation;
    }

    static final String[] CODES = {"000", "200", "300", "320", "420"};
    static final String[] TEXTS = {"Clear", "Partly cloudy", "Cloudy", "Showers", "Rain"};
    static final long DAY = 86400000L;

    /** Uniform in [0,1) from place, day number and salt. */
    static double noise(Place p, long day, int salt) {
        long h = Math.round(p.lat * 100) * 0x9E3779B97F4A7C15L + Math.round(p.lon * 100) * 0xC2B2AE3D27D4EB4FL
                + day * 0x165667B19E3779F9L + salt * 0x27D4EB2F165667C5L;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return (h >>> 11) * 0x1.0p-53;
    }

    /** Local solar day number of a time at this place. */
    static long solarDay(Place p, long millis) {
        return Math.floorDiv(millis + (long) (p.lon / 15 * 3600000), DAY);
    }

    static double dayMean(Place p, long day) {
        double lat = Math.abs(p.lat);
        double season = Math.cos(2 * Math.PI * ((day % 365.2425) - 200) / 365.2425) * (p.lat < 0 ? -1 : 1);
        return 29 - 0.4 * lat + 0.2 * lat * season + (noise(p, day, 1) - 0.5) * 8;
    }

    /** Temperature in Celsius at a time: day means blended, plus a daily swing peaking at 15h solar. */
    static double temperatureAt(Place p, long millis) {
        double solar = (millis + p.lon / 15 * 3600000) / (double) DAY;
        long day = (long) Math.floor(solar - 0.5);
        double f = solar - 0.5 - day;
        double mean = dayMean(p, day) * (1 - f) + dayMean(p, day + 1) * f;
        double hour = (solar - Math.floor(solar)) * 24;
        double cloud = cloudClass(p, day) * (1 - f) + cloudClass(p, day + 1) * f;
        return mean + (5 - cloud) * Math.cos(2 * Math.PI * (hour - 15) / 24);
    }

    static int cloudClass(Place p, long day) {
        double n = noise(p, day, 3);
        return n < 0.25 ? 0 : n < 0.45 ? 1 : n < 0.65 ? 2 : n < 0.82 ? 3 : 4;
    }

    static int temp(double celsius, int units) {
        return (int) Math.round(inUnits(celsius, units));
    }

    static double inUnits(double celsius, int units) {
        return units == 3 ? celsius * 9 / 5 + 32 : celsius;
    }

    static int speed(double ms, int units) {
        return (int) Math.round(units == 0 ? ms : units == 1 ? ms * 3.6 : ms * 2.237);
    }

    /** Daily weather; current values taken at the given time. */
    static Conditions at(Place p, long day, long millis, int units) {
        Conditions c = new Conditions();
        c.cloudClass = cloudClass(p, day);
        c.text = TEXTS[c.cloudClass];
        c.symbol = "d" + CODES[c.cloudClass];
        double wind = 1 + 9 * noise(p, day, 4) + (c.cloudClass > 2 ? 3 : 0);
        c.windSpeed = speed(wind, units);
        c.windDirection = (int) (360 * noise(p, day, 5));
        c.humidity = Math.min(100, 40 + 10 * c.cloudClass + (int) (15 * noise(p, day, 6)));
        double metres = new double[] {40000, 30000, 20000, 8000, 3000}[c.cloudClass] * (0.6 + 0.4 * noise(p, day, 7));
        c.visibility = (int) Math.round(units <= 1 ? metres : metres / 1609.344);
        double mm = c.cloudClass == 3 ? 1 + 4 * noise(p, day, 8) : c.cloudClass == 4 ? 5 + 10 * noise(p, day, 8) : 0;
        c.precipitation = mm == 0 ? "" : units < 2 ? String.format(Locale.ROOT, "%.1f", mm)
                : String.format(Locale.ROOT, "%.2f", mm / 25.4);
        double t = temperatureAt(p, millis);
        double feels = t < 10 && wind > 1.3
                ? 13.12 + 0.6215 * t - 11.37 * Math.pow(wind * 3.6, 0.16) + 0.3965 * t * Math.pow(wind * 3.6, 0.16)
                : t > 26 ? t + (c.humidity - 40) / 10.0 : t;
        c.temperature = temp(t, units);
        c.feelsLike = temp(feels, units);
        double min = 999, max = -999;
        long start = day * DAY - (long) (p.lon / 15 * 3600000);
        for (int h = 0; h < 24; h++) {
            double v = temperatureAt(p, start + h * 3600000L);
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        c.min = temp(min, units);
        c.max = temp(max, units);
        return c;
    }

    static Conditions now(Place p, Calendar now, int units) {
        long millis = now.getTimeInMillis();
        Conditions c = at(p, solarDay(p, millis), millis, units);
        double hour = ((millis + p.lon / 15 * 3600000) % DAY + DAY) % DAY / 3600000.0;
        if (hour < 6 || hour >= 18) {
            c.symbol = "n" + c.symbol.substring(1);
        }
        return c;
    }

    static Conditions[] days(Place p, Calendar from, int units, int count) {
        Conditions[] list = new Conditions[count];
        long today = solarDay(p, from.getTimeInMillis());
        for (int i = 0; i < count; i++) {
            list[i] = at(p, today + i, from.getTimeInMillis() + i * DAY, units);
        }
        return list;
    }

    // ---- images ----

    static BufferedImage canvas(int w, int h) {
        return new BufferedImage(Math.max(16, Math.min(w > 0 ? w : 216, 1024)),
                Math.max(16, Math.min(h > 0 ? h : 280, 1024)), BufferedImage.TYPE_INT_RGB);
    }

    static Graphics2D graphics(BufferedImage img, Color background) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(9, Math.min(img.getWidth(), img.getHeight()) / 18)));
        return g;
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static String stamp(Calendar c) {
        return String.format(Locale.ROOT, "%d/%d %02d:%02d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** Temperature over the next 24 hours, as a line chart. */
    static byte[] chart(Place p, Calendar now, int units, int width, int height) {
        BufferedImage img = canvas(width, height);
        Graphics2D g = graphics(img, Color.WHITE);
        int w = img.getWidth(), h = img.getHeight(), fh = g.getFontMetrics().getHeight();
        double[] t = new double[25];
        double min = 999, max = -999;
        for (int i = 0; i <= 24; i++) {
            t[i] = inUnits(temperatureAt(p, now.getTimeInMillis() + i * 3600000L), units);
            min = Math.min(min, t[i]);
            max = Math.max(max, t[i]);
        }
        int lo = (int) Math.floor(min) - 1, hi = (int) Math.ceil(max) + 1;
        int left = g.getFontMetrics().stringWidth("-00") + 4, top = fh + 4, bottom = h - fh - 2, right = w - 4;
        g.setColor(Color.BLACK);
        g.drawString(p.name + ", next 24 h (" + (units == 3 ? "F" : "C") + ")", 2, fh - 2);
        g.drawString(String.valueOf(hi), 2, top + fh / 2);
        g.drawString(String.valueOf(lo), 2, bottom);
        g.setColor(Color.LIGHT_GRAY);
        g.drawRect(left, top, right - left, bottom - top);
        Calendar c = (Calendar) now.clone();
        for (int i = 0; i <= 24; i += 6, c.add(Calendar.HOUR_OF_DAY, 6)) {
            int x = left + (right - left) * i / 24;
            g.setColor(Color.LIGHT_GRAY);
            g.drawLine(x, top, x, bottom);
            g.setColor(Color.BLACK);
            g.drawString(String.format(Locale.ROOT, "%02d", c.get(Calendar.HOUR_OF_DAY)), Math.min(x, right - 14), h - 3);
        }
        g.setColor(new Color(0xD0, 0x30, 0x20));
        g.setStroke(new BasicStroke(2));
        for (int i = 0; i < 24; i++) {
            g.drawLine(left + (right - left) * i / 24, (int) (bottom - (bottom - top) * (t[i] - lo) / (hi - lo)),
                    left + (right - left) * (i + 1) / 24, (int) (bottom - (bottom - top) * (t[i + 1] - lo) / (hi - lo)));
        }
        g.dispose();
        return png(img);
    }

    /** Image page 0..6 at a time: a coloured field around the place, with page number and time. */
    static byte[] pageImage(Place p, int page, Calendar at, int width, int height) {
        BufferedImage img = canvas(width, height);
        Graphics2D g = graphics(img, Color.WHITE);
        int w = img.getWidth(), h = img.getHeight(), fh = g.getFontMetrics().getHeight();
        double shift = at.getTimeInMillis() / 3600000.0;
        float hue = page / 7f;
        for (int y = 0; y < h; y += 8) {
            for (int x = 0; x < w; x += 8) {
                double v = 0.5 + 0.25 * Math.sin((x + shift * 9) / 23.0 + p.lon) + 0.25 * Math.cos((y + page * 13) / 17.0 + p.lat);
                g.setColor(Color.getHSBColor(hue + (float) v * 0.15f, 0.35f + 0.5f * (float) v, 0.95f));
                g.fillRect(x, y, 8, 8);
            }
        }
        g.setColor(Color.BLACK);
        g.drawLine(w / 2 - 6, h / 2, w / 2 + 6, h / 2);
        g.drawLine(w / 2, h / 2 - 6, w / 2, h / 2 + 6);
        g.drawString(p.name, w / 2 + 4, h / 2 - 4);
        g.drawString("Page " + page, 3, fh);
        g.drawString(stamp(at), 3, h - 4);
        g.dispose();
        return png(img);
    }

    static byte[] logo() {
        BufferedImage img = new BufferedImage(120, 24, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = graphics(img, new Color(0x2D, 0xA7, 0xDA));
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        g.drawString("Cloudline", 6, 17);
        g.dispose();
        return png(img);
    }

    static byte[] splashIcon() {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = graphics(img, Color.WHITE);
        g.setColor(new Color(0xF8, 0xC0, 0x20));
        g.fillOval(6, 6, 24, 24);
        g.setColor(new Color(0xB0, 0xB8, 0xC8));
        g.fillOval(14, 22, 20, 16);
        g.fillOval(24, 18, 20, 20);
        g.fillRect(22, 30, 14, 8);
        g.dispose();
        return png(img);
    }

    static byte[] advertImage(String kind, String target, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = graphics(img, new Color(0xF8, 0x37, 0x26));
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(9, height / 3)));
        String label = kind.equals("url") ? "Visit " + target : kind.equals("call") ? "Call " + target
                : "Text " + target.substring(0, target.indexOf(':'));
        g.drawString(label, 4, height / 2 + g.getFontMetrics().getAscent() / 2 - 1);
        g.dispose();
        return png(img);
    }
}
