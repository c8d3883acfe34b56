// Stand-in for the Cloudline Forecast server, which cannot be had. It speaks the client's protocol
// (HTTP POST of one item list to /foreca or /foreca;jsessionid=..., one item list back), written
// by hand with DataInput/OutputStream so that it shares no class with the MIDlet. Java SE only; run: java -cp <classes> standin.ForecaServer [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Settings: args[0] = port (default 18080); system properties {@code standin.cities} = city file
 * (default stubs/standin/cities.txt) and {@code standin.advert} = {@code url:<url>},
 * {@code call:<number>} or {@code sms:<number>:<body>} (absent: no advert), and
 * {@code standin.update} = {@code optional:<url>} or {@code mandatory:<url>} (absent: no update).
 */
public class ForecaServer {

    static final String COMMS = "com.belrarix.foreca.shared.comms.";
    static final String REQ = COMMS + "request.";
    static final String RESP = COMMS + "response.";

    static final String[] COMMANDS = {"login", "search", "places", "forecast", "images", "clicklog", "poll"};

    /** Writes one item body. */
    interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    /** One entry of an item list: the client's fully qualified class name and the body bytes. */
    static final class Item {
        final String name;
        final byte[] body;

        Item(String name, byte[] body) {
            this.name = name;
            this.body = body;
        }
    }

    /** The fields of the request items, as decoded. */
    static final class Request {
        int code = -1;
        Weather.Place place;   // LoginRequest (optional), ForecastRequest, ImageRequest
        int units, width, height, page;
        boolean animated;
        String text;           // CityListRequest.cityName
        int adWidth, adHeight, adSlot;
        boolean wantsAdvert;
    }

    private final List<Weather.Place> cities;
    private final String[] advert; // {kind, target} or null
    private int sessions;
    private int impressions;

    ForecaServer(List<Weather.Place> cities, String[] advert) {
        this.cities = cities;
        this.advert = advert;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String cityFile = System.getProperty("standin.cities", "stubs/standin/cities.txt");
        String advertSetting = System.getProperty("standin.advert");
        ForecaServer server = new ForecaServer(loadCities(cityFile), parseAdvert(advertSetting));

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Registered at "/" and the path checked by hand: whether a "/foreca" context also takes
        // "/foreca;jsessionid=..." depends on the JDK's context matching (prefix or path segment).
        http.createContext("/", server::handle);
        http.start();
        log("listening on http://127.0.0.1:" + port + "/foreca, " + server.cities.size()
                + " cities from " + cityFile + ", advert: "
                + (server.advert == null ? "none" : server.advert[0] + " " + server.advert[1]));
    }

    static String[] parseAdvert(String setting) {
        if (setting == null || setting.isEmpty()) {
            return null;
        }
        int colon = setting.indexOf(':');
        String kind = colon < 0 ? "" : setting.substring(0, colon);
        String target = colon < 0 ? "" : setting.substring(colon + 1);
        boolean ok = (kind.equals("url") || kind.equals("call")) && !target.isEmpty()
                || kind.equals("sms") && target.indexOf(':') > 0;
        if (!ok) {
            throw new IllegalArgumentException("standin.advert must be url:<url>, call:<number> or sms:<number>:<body>, not "
                    + setting);
        }
        return new String[] {kind, target};
    }

    static List<Weather.Place> loadCities(String file) throws IOException {
        List<Weather.Place> list = new ArrayList<Weather.Place>();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(",");
                list.add(new Weather.Place(Double.parseDouble(f[2].trim()), Double.parseDouble(f[3].trim()),
                        f[0].trim(), f[1].trim()));
            }
        } finally {
            in.close();
        }
        return list;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        try {
            if (!"POST".equals(ex.getRequestMethod()) || !(path.equals("/foreca") || path.startsWith("/foreca;"))) {
                log("refused " + ex.getRequestMethod() + " " + path + " (404)");
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] reply = writeItems(answer(readItems(readAll(ex.getRequestBody())), path));
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
        } catch (Exception e) {
            log("failed " + path + ": " + e);
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Decodes the request items (logging them on one line) and builds the reply items. */
    synchronized List<Item> answer(List<Item> items, String path) throws IOException {
        Request r = new Request();
        StringBuilder line = new StringBuilder();
        int session = path.indexOf(";jsessionid=");
        line.append(session < 0 ? "[no session]" : "[" + path.substring(session + 12) + "]");
        for (Item item : items) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(item.body));
            String name = item.name.substring(item.name.lastIndexOf('.') + 1);
            line.append(' ').append(name).append('{').append(decode(name, in, r)).append('}');
            if (in.available() > 0) {
                line.append("(+").append(in.available()).append(" unread bytes)");
            }
        }
        String command = r.code >= 0 && r.code < COMMANDS.length ? COMMANDS[r.code] : "unknown";
        log("cmd " + r.code + " " + command + " " + line);

        List<Item> reply = new ArrayList<Item>();
        Calendar now = Calendar.getInstance();
        switch (r.code) {
            case 0:
                reply.add(item(RESP + "BrandingResponse", out -> {
                    block(out, Weather.logo());
                    block(out, Weather.splashIcon());
                }));
                final String sessionId = "standin" + (++sessions) + "x" + Long.toString(System.currentTimeMillis(), 36);
                final Request login = r;
                reply.add(item(RESP + "LoginResponse", out -> {
                    out.writeUTF(sessionId);
                    // VersionAvailability: 0 no update, 1 mandatory, 2 optional, then the URL
                    String update = System.getProperty("standin.update");
                    boolean mandatory = update != null && update.startsWith("mandatory:");
                    out.writeByte(update == null ? 0 : mandatory ? 1 : 2);
                    if (update != null) {
                        out.writeUTF(update.substring(update.indexOf(':') + 1));
                    }
                    if (!mandatory) {
                        out.writeBoolean(login.place != null);  // hasForecast
                        if (login.place != null) {
                            writeForecast(out, login, now);
                        }
                    }
                    out.writeBoolean(false);                // subscribed
                }));
                addAdvert(reply, r);
                break;
            case 1:
            case 2:
                final List<Weather.Place> found = r.code == 1 ? search(r.text) : inCountry(r.text);
                reply.add(item(RESP + "LocationsResponse", out -> {
                    out.writeInt(found.size());
                    for (Weather.Place p : found) {
                        writePlace(out, p);
                    }
                }));
                break;
            case 3:
                final Request forecast = r;
                reply.add(item(COMMS + "ForecastData", out -> writeForecast(out, forecast, now)));
                break;
            case 4:
                final Request images = r;
                reply.add(item(RESP + "ImagesResponse", out -> {
                    Calendar at = (Calendar) now.clone();
                    at.set(Calendar.MINUTE, 0);
                    int frames = images.animated ? 4 : 1;
                    out.writeInt(frames);
                    for (int i = 0; i < frames; i++, at.add(Calendar.HOUR_OF_DAY, 1)) {
                        out.writeLong(1);
                        out.writeInt(((at.get(Calendar.MONTH) + 1) << 8) | at.get(Calendar.DAY_OF_MONTH));
                        out.writeInt((at.get(Calendar.HOUR_OF_DAY) << 16) | (at.get(Calendar.MINUTE) << 8));
                        block(out, Weather.pageImage(images.place, images.page, at, images.width, images.height));
                    }
                }));
                break;
            case 6:
                addAdvert(reply, r);
                break;
            default: // 5 (click log, already printed) and unknown codes: empty reply
        }
        return reply;
    }

    /** Reads one request item body; returns its fields for the log line. */
    private static String decode(String name, DataInputStream in, Request r) throws IOException {
        switch (name) {
            case "Command":
                r.code = in.readByte();
                return "code=" + r.code;
            case "AppInfo":
                return "installId=" + in.readUTF() + " language=" + in.readUTF() + " appId=" + in.readUTF();
            case "LoginRequest": {
                String loc = "none";
                if (in.readBoolean()) {
                    r.place = readPlace(in);
                    loc = r.place.toString();
                }
                r.units = in.readInt();  // clientVersion: the units setting
                r.width = in.readInt();
                r.height = in.readInt();
                return "location=" + loc + " clientVersion(units)=" + r.units + " width=" + r.width
                        + " height=" + r.height + " protocolVersion=" + in.readInt() + " buildNumber=" + in.readInt()
                        + " username=" + in.readUTF() + " token=" + in.readUTF() + " deviceModel=" + in.readUTF();
            }
            case "CityListRequest":
                r.text = in.readUTF();
                return "cityName=" + r.text + " locale=" + in.readUTF();
            case "ForecastRequest":
                r.place = readPlace(in);
                r.units = in.readInt();
                r.width = in.readInt();
                r.height = in.readInt();
                return "location=" + r.place + " days(units)=" + r.units + " width=" + r.width + " height=" + r.height
                        + " language=" + in.readUTF();
            case "ImageRequest":
                r.page = in.readInt();
                r.units = in.readInt();
                r.animated = in.readBoolean();
                r.height = in.readInt();
                r.width = in.readInt();
                r.place = readPlace(in);
                return "imageId=" + r.page + " days(units)=" + r.units + " highDensity=" + r.animated
                        + " height=" + r.height + " width=" + r.width + " location=" + r.place;
            case "ClickLogRequest": {
                byte[] log = new byte[in.readInt()];
                in.readFully(log);
                String entries = clickLog(new DataInputStream(new ByteArrayInputStream(log)));
                return "log=" + entries + " deviceId=" + in.readUTF() + " sessionId=" + in.readUTF();
            }
            case "ForecaAdvertRequest": {
                r.wantsAdvert = true;
                r.adWidth = in.readInt();
                r.adHeight = in.readInt();
                String s = "width=" + r.adWidth + " height=" + r.adHeight + " fullScreen=" + in.readBoolean();
                s += " banner=" + (in.readBoolean() ? clickLog(in) : "none");
                s += " deviceId=" + in.readUTF() + " sessionId=" + in.readUTF();
                r.adSlot = in.readInt();
                return s + " slot=" + r.adSlot + " enabled=" + in.readBoolean();
            }
            default:
                return "not understood";
        }
    }

    /** A StringList of event entries "<unix seconds, base 36>:<impressionId>:<code>:", decoded. */
    private static String clickLog(DataInputStream in) throws IOException {
        String[] codes = {"first view", "open URL", "call", "priority-5 click", "?", "send SMS",
            "priority-3 click", "SMS refused", "action failed"};
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        StringBuilder s = new StringBuilder("[");
        for (int i = 0, n = in.readInt(); i < n; i++) {
            String entry = in.readUTF();
            s.append(i == 0 ? "" : ", ").append(entry);
            try {
                String[] f = entry.split(":");
                int code = Integer.parseInt(f[f.length - 1]);
                s.append(" (").append(time.format(new Date(Long.parseLong(f[0], 36) * 1000)))
                        .append(" ad ").append(f[1]).append(": ").append(code < codes.length ? codes[code] : "?").append(')');
            } catch (RuntimeException e) {
                s.append(" (undecoded)");
            }
        }
        return s.append(']').toString();
    }

    private List<Weather.Place> search(String text) {
        String t = fold(text);
        List<Weather.Place> prefix = new ArrayList<Weather.Place>();
        List<Weather.Place> inside = new ArrayList<Weather.Place>();
        for (Weather.Place p : cities) {
            String n = fold(p.name);
            if (t.isEmpty()) {
                continue;
            } else if (n.startsWith(t)) {
                prefix.add(p);
            } else if (n.contains(t)) {
                inside.add(p);
            }
        }
        prefix.addAll(inside);
        return prefix;
    }

    /** Lower case without accents, so "malmo" finds "Malmö". */
    private static String fold(String s) {
        return Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private List<Weather.Place> inCountry(String id) {
        List<Weather.Place> list = new ArrayList<Weather.Place>();
        for (Weather.Place p : cities) {
            if (p.country.equalsIgnoreCase(id.trim())) {
                list.add(p);
            }
        }
        return list;
    }

    /** ForecastData: current conditions, chart PNG, day table, page flags. */
    private static void writeForecast(DataOutputStream out, Request r, Calendar now) throws IOException {
        int units = r.units >= 0 && r.units <= 3 ? r.units : 0;
        Weather.Place p = r.place;
        Weather.Conditions c = Weather.now(p, now, units);
        out.writeBoolean(true);
        writeDate(out, now, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        out.writeUTF(c.text);
        out.writeShort(c.windDirection);
        out.writeShort(c.feelsLike);
        out.writeInt(0);               // flags (unused)
        out.writeByte(c.humidity);
        out.writeBoolean(true);        // place name (TagIo: present flag, then UTF)
        out.writeUTF(p.name);
        out.writeInt(c.visibility);
        out.writeFloat(0f);            // weight (unused)
        out.writeShort(c.windSpeed);
        out.writeShort(c.temperature);
        out.writeUTF(c.symbol);

        block(out, Weather.chart(p, now, units, r.width, r.height));

        Weather.Conditions[] days = Weather.days(p, now, units, 10);
        out.writeInt(days.length);
        Calendar day = (Calendar) now.clone();
        for (Weather.Conditions d : days) {
            writeDate(out, day, 12, 0);
            out.writeShort(d.min);
            out.writeShort(d.max);
            out.writeShort(d.windSpeed);
            out.writeShort(d.windDirection);
            out.writeUTF(d.precipitation); // name: ToDoExporter prints it with the mm/in unit
            out.writeByte(d.cloudClass);   // kind (unused by the client)
            out.writeUTF(d.symbol);
            out.writeByte(0);              // flags (unused)
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        out.writeInt(0x7f);                // image pages 0..6 available
    }

    /** ByteQuad: month (1-based), day, hour, minute. */
    private static void writeDate(DataOutputStream out, Calendar c, int hour, int minute) throws IOException {
        out.writeByte(c.get(Calendar.MONTH) + 1);
        out.writeByte(c.get(Calendar.DAY_OF_MONTH));
        out.writeByte(hour);
        out.writeByte(minute);
    }

    /** AdvertResponse for a top-bar advert (adId 1: not the centred kind 32), sized to the request. */
    private void addAdvert(List<Item> reply, Request r) throws IOException {
        if (advert == null) {
            return;
        }
        final int width = Math.max(40, Math.min(r.adWidth > 0 ? r.adWidth : 176, 240));
        final int height = r.adHeight > 0 ? Math.min(40, r.adHeight) : 40;
        final String id = "standin-ad-" + (++impressions);
        final String kind = advert[0];
        final String target = advert[1];
        reply.add(item(RESP + "AdvertResponse", out -> {
            out.writeUTF(id);
            out.writeUTF("0000ff");
            block(out, Weather.advertImage(kind, target, width, height));
            out.writeInt(kind.equals("url") ? 1 : kind.equals("call") ? 2 : 4);
            out.writeUTF(kind + ":" + target);   // clickUrl: non-empty, so the Click label shows
            out.writeUTF(target);                // altText: URL, number, or number:body
            out.writeInt(1);                     // adId
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(10);                    // duration: views before the client drops it
        }));
        log("  + advert " + id + " (" + kind + " " + target + ", " + width + "x" + height + ")");
    }

    private static Weather.Place readPlace(DataInputStream in) throws IOException {
        double lat = in.readDouble();
        double lon = in.readDouble();
        return new Weather.Place(lat, lon, in.readUTF(), "");
    }

    private static void writePlace(DataOutputStream out, Weather.Place p) throws IOException {
        out.writeDouble(p.lat);
        out.writeDouble(p.lon);
        out.writeUTF(p.name);
    }

    private static void block(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    static Item item(String name, Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        body.write(out);
        out.flush();
        return new Item(name, bytes.toByteArray());
    }

    /** ItemList: int count, then per item UTF class name, int body length, body. */
    static List<Item> readItems(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        List<Item> items = new ArrayList<Item>();
        for (int i = 0, n = in.readInt(); i < n; i++) {
            String name = in.readUTF();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            items.add(new Item(name, body));
        }
        return items;
    }

    static byte[] writeItems(List<Item> items) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(items.size());
        for (Item item : items) {
            out.writeUTF(item.name);
            block(out, item.body);
        }
        return bytes.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            bytes.write(chunk, 0, n);
        }
        return bytes.toByteArray();
    }

    static void log(String s) {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getDefault());
        System.out.println(f.format(new Date()) + " standin: " + s);
    }
}
