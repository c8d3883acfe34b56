/*
 * Checks the binary framing that carries request and reply objects: an item list is a count
 * followed, for each item, by its class name, body length and body. Wire builds such bytes by
 * hand, encode and decode run them through ItemList, and body serialises one packet, so each test
 * can compare bytes in both directions. Request lists must survive a write, read and rewrite
 * unchanged. Hand-built replies must land in the expected getters and rewrite to the exact input.
 * Unreadable entries must be passed over, and a failed connection or a short body must reach the
 * caller as an exception.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import org.junit.Test;

import com.belrarix.foreca.shared.comms.ForecastData;
import com.belrarix.foreca.shared.comms.request.*;
import com.belrarix.foreca.shared.comms.response.*;

/**
 * The item list and the wire objects: what the client writes reads back the same, and replies
 * laid out as the server writes them read into the right fields and
 * write out to the same bytes.
 */
public class WireRulesTest {

    /** Bytes written by hand, as a server would. */
    static final class Wire extends DataOutputStream {
        Wire() {
            super(new ByteArrayOutputStream());
        }

        byte[] bytes() {
            // out is the protected stream that DataOutputStream wraps, set to a
            // ByteArrayOutputStream by the constructor, so the cast holds.
            return ((ByteArrayOutputStream) out).toByteArray();
        }

        /** One item-list entry: class name, body length, body. */
        Wire item(String className, byte[] body) throws IOException {
            // Matches the per-entry layout ItemList reads: writeUTF's two-byte length and string,
            // a four-byte body length, then the raw body.
            writeUTF(className);
            writeInt(body.length);
            write(body);
            return this;
        }
    }

    static byte[] encode(ItemList list) throws IOException {
        Wire w = new Wire();
        list.write(w);
        return w.bytes();
    }

    static ItemList decode(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ItemList list = new ItemList(in);
        // The list must consume exactly its own bytes. read returns -1 only at the end of the
        // array, so a reader that stops short of the end fails here.
        assertEquals("bytes left after the list", -1, in.read());
        return list;
    }

    static byte[] body(Packet p) throws IOException {
        Wire w = new Wire();
        p.writeTo(w);
        return w.bytes();
    }

    @Test
    public void everyRequestReadsBackAsWritten() throws IOException {
        GeoLocation place = new GeoLocation(60.17, 24.94, "Helsinki");
        LoginRequest login = new LoginRequest();
        login.setLocation(place);
        login.setClientVersion(1);
        login.setWidth(216);
        login.setHeight(280);
        login.setProtocolVersion(240);
        login.setBuildNumber(320);
        login.setUsername("cloudline");
        login.setToken("fi");
        login.setDeviceModel("1.0.0");
        // Leaves location, version and screen size unset, so the round trip also covers a login
        // whose optional fields were never filled in.
        LoginRequest anonymous = new LoginRequest();
        anonymous.setUsername("u");
        anonymous.setToken("t");
        anonymous.setDeviceModel("d");
        CityListRequest cities = new CityListRequest("Hels");
        cities.setLocale("en");
        ForecastRequest forecast = new ForecastRequest();
        forecast.setLocation(place);
        forecast.setDays(2);
        forecast.setWidth(216);
        forecast.setHeight(280);
        forecast.setLanguage("de");
        ImageRequest image = new ImageRequest();
        image.setImageId(5);
        image.setDays(3);
        image.setHighDensity(true);
        image.setHeight(320);
        image.setWidth(240);
        image.setLocation(new GeoLocation(-33.9, 18.4, "Cape Town"));
        StringList banner = new StringList();
        banner.add("kf3a:imp1:0:");
        banner.add("kf3b:imp2:1:");

        ItemList list = new ItemList();
        list.addItem(new Command((byte) 4));
        list.addItem(login);
        list.addItem(anonymous);
        list.addItem(cities);
        list.addItem(forecast);
        list.addItem(image);
        list.addItem(new ClickLogRequest(new byte[] {9, 8, 7}, "cloudline", "en"));
        list.addItem(new AppInfo("1700000000000123", "en", "cloudline"));
        list.addItem(new ForecaAdvertRequest(164, 36, true, banner, "cloudline", "en", 32, true));
        // A null banner list and false flags run the other branches of the advert request's writer
        // and reader.
        list.addItem(new ForecaAdvertRequest(1, 2, false, null, "a", "b", 1, false));
        byte[] written = encode(list);

        // The item list's framing: count, then class name, body length and body per item.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(written));
        // Ten items were added. The first, Command 4, has a one-byte body holding 4.
        assertEquals(10, in.readInt());
        assertEquals("com.belrarix.foreca.shared.comms.request.Command", in.readUTF());
        assertEquals(1, in.readInt());
        assertEquals(4, in.readByte());

        // Each item is recreated from its class name (or encode fails on it); the fields are
        // distinct, so a field read out of order or skipped writes other bytes.
        assertArrayEquals(written, encode(decode(written)));
    }

    /** A forecast as the server lays it out: current conditions, payload, daily table, page flags. */
    static byte[] forecastBody() throws IOException {
        Wire w = new Wire();
        // Values are distinct, so a getter wired to the wrong field, or a field read at the wrong
        // width, returns a wrong number in the assertions below.
        w.writeBoolean(true);
        w.write(new byte[] {5, 17, 13, 45});
        w.writeUTF("Sunny");
        w.writeShort(225);
        w.writeShort(-3);
        w.writeInt(0);
        w.writeByte(64);
        w.writeBoolean(true);
        w.writeUTF("tag");
        w.writeInt(9000);
        w.writeFloat(1.5f);
        // 7 and 21 come back as the current wind speed and temperature.
        w.writeShort(7);
        w.writeShort(21);
        w.writeUTF("d000");
        // The payload is a four-byte length followed by that many bytes.
        w.writeInt(3);
        w.write(new byte[] {1, 2, 3});
        // Two daily rows follow. Each has a four-byte header whose second byte is the day, four
        // shorts, a name, a byte, a text and a final byte.
        w.writeInt(2);
        for (int day = 18; day <= 19; day++) {
            w.write(new byte[] {5, (byte) day, 0, 0});
            // For day 19 the four shorts are 11, 21, 6 and 95. The first, third and fourth are
            // read back as minimum temperature, wind speed and wind direction.
            w.writeShort(day - 8);
            w.writeShort(day + 2);
            w.writeShort(day - 13);
            w.writeShort(day * 5);
            w.writeUTF("Cloudy " + day);
            w.writeByte(1);
            w.writeUTF("d30" + day);
            w.writeByte(0);
        }
        // 5 is binary 101, so flags 0 and 2 are set and flag 1 is not.
        w.writeInt(5);
        return w.bytes();
    }

    @Test
    public void everyReplyReadsIntoItsFieldsAndWritesBackTheSameBytes() throws IOException {
        Wire login = new Wire();
        login.writeUTF("S1");
        // Update kind 2 reads as an optional update: hasUpdate is true, isMandatory is false, and
        // a URL follows.
        login.writeByte(2);
        login.writeUTF("http://example.com/new.jad");
        // This true says a forecast follows. The boolean after the forecast is the subscription
        // flag.
        login.writeBoolean(true);
        login.write(forecastBody());
        login.writeBoolean(true);
        Wire branding = new Wire();
        // Logo and icon are each a four-byte length followed by that many bytes.
        branding.writeInt(3);
        branding.write(new byte[] {1, 2, 3});
        branding.writeInt(2);
        branding.write(new byte[] {9, 8});
        Wire places = new Wire();
        // A place count, then latitude, longitude and name for each place.
        places.writeInt(2);
        places.writeDouble(60.17);
        places.writeDouble(24.94);
        places.writeUTF("Helsinki");
        places.writeDouble(51.5);
        places.writeDouble(-0.12);
        places.writeUTF("London");
        Wire images = new Wire();
        images.writeInt(1);
        images.writeLong(1);
        // The key packs 5 into the second byte and 17 into the low byte (5 << 8 | 17 = 1297), read
        // back by getKeyHigh and getKeyLow.
        images.writeInt(5 << 8 | 17);
        // 13 sits in the third byte and 45 in the second (13 << 16 | 45 << 8 = 863488), read back
        // by getTypeHigh and getTypeMid.
        images.writeInt(13 << 16 | 45 << 8);
        images.writeInt(2);
        images.write(new byte[] {7, 7});
        Wire advert = new Wire();
        advert.writeUTF("imp1");
        advert.writeUTF("ff0000");
        advert.writeInt(2);
        advert.write(new byte[] {4, 4});
        advert.writeInt(4);
        advert.writeUTF("http://example.com/click");
        advert.writeUTF("12345:hello");
        // The last four ints come back, in order, as ad id 32, width 120, an unasserted 40, and
        // duration 3.
        advert.writeInt(32);
        advert.writeInt(120);
        advert.writeInt(40);
        advert.writeInt(3);

        Wire reply = new Wire();
        // Entries are written in a different order from the lookups below, so findItem must search
        // by class, not by position.
        reply.writeInt(6);
        reply.item(BrandingResponse.class.getName(), branding.bytes());
        reply.item(LoginResponse.class.getName(), login.bytes());
        reply.item(ForecastData.class.getName(), forecastBody());
        reply.item(LocationsResponse.class.getName(), places.bytes());
        reply.item(ImagesResponse.class.getName(), images.bytes());
        reply.item(AdvertResponse.class.getName(), advert.bytes());
        ItemList list = decode(reply.bytes());

        BrandingResponse b = (BrandingResponse) list.findItem(BrandingResponse.class);
        assertArrayEquals(new byte[] {1, 2, 3}, b.getLogo());
        assertArrayEquals(new byte[] {9, 8}, b.getIcon());
        LoginResponse l = (LoginResponse) list.findItem(LoginResponse.class);
        assertEquals("S1", l.getSessionId());
        assertTrue(l.getVersionAvailability().hasUpdate());
        assertFalse(l.getVersionAvailability().isMandatory());
        assertEquals("http://example.com/new.jad", l.getVersionAvailability().getUpdateUrl());
        assertTrue(l.isSubscribed());
        // The forecast nested in the login must rewrite to the same bytes as forecastBody on its
        // own.
        assertArrayEquals(forecastBody(), body(l.getForecast()));
        ForecastData f = (ForecastData) list.findItem(ForecastData.class);
        DataEntry now = f.getLocation();
        assertEquals(5, now.getHeader().getFirst());
        assertEquals(17, now.getHeader().getSecond());
        assertEquals("Sunny", now.getName());
        assertEquals(225, now.getWindDirection());
        assertEquals(7, now.getWindSpeed());
        assertEquals(21, now.getTemperature());
        assertEquals("d000", now.getIconId());
        assertArrayEquals(new byte[] {1, 2, 3}, f.getPayload());
        RecordTable days = f.getDetails();
        // Index 1 is the second daily row, day 19; the expected values are traced in forecastBody.
        assertEquals(19, days.getEntry(1).getSecond());
        assertEquals(11, days.getMinTemperature(1));
        assertEquals(6, days.getWindSpeed(1));
        assertEquals(95, days.getWindDirection(1));
        assertEquals("Cloudy 19", days.getName(1));
        assertEquals("d3019", days.getText(1));
        assertTrue(f.hasFlag(0) && !f.hasFlag(1) && f.hasFlag(2));
        GeoLocation[] found = ((LocationsResponse) list.findItem(LocationsResponse.class)).getLocations();
        assertEquals("London", found[1].getName());
        ImageData frame = ((ImagesResponse) list.findItem(ImagesResponse.class)).getImages()[0];
        assertEquals(5, frame.getKeyHigh());
        assertEquals(17, frame.getKeyLow());
        assertEquals(13, frame.getTypeHigh());
        assertEquals(45, frame.getTypeMid());
        AdvertResponse a = (AdvertResponse) list.findItem(AdvertResponse.class);
        assertEquals("imp1", a.getAdvert().impressionId);
        assertEquals("12345:hello", a.getAdvert().altText);
        assertEquals(32, a.getAdId());
        assertEquals(120, a.getWidth());
        assertEquals(3, a.getDuration());
        // Rewriting the decoded list reproduces the reply byte for byte, including class names,
        // body lengths and every field the assertions above skip.
        assertArrayEquals(reply.bytes(), encode(list));

        // A mandatory update carries no forecast marker; no update carries no URL.
        Wire mandatory = new Wire();
        mandatory.writeUTF("S2");
        mandatory.writeByte(1);
        mandatory.writeUTF("http://example.com/must.jad");
        // Kind 1 is followed by the URL and one boolean. Kind 0 in S3 skips the URL and is
        // followed by two booleans, false then true, in the marker-then-subscription order of the
        // first login.
        mandatory.writeBoolean(false);
        Wire current = new Wire();
        current.writeUTF("S3");
        current.writeByte(0);
        current.writeBoolean(false);
        current.writeBoolean(true);
        LoginResponse[] r = {new LoginResponse(), new LoginResponse()};
        Wire[] w = {mandatory, current};
        for (int i = 0; i < 2; i++) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(w[i].bytes()));
            r[i].read(in);
            // Each body must be read to its last byte and, with no forecast, getForecast is null.
            // Writing it back must give the same bytes.
            assertEquals(-1, in.read());
            assertNull(r[i].getForecast());
            assertArrayEquals(w[i].bytes(), body(r[i]));
        }
        assertTrue(r[0].getVersionAvailability().isMandatory());
        assertFalse(r[1].getVersionAvailability().hasUpdate());
        assertNull(r[1].getVersionAvailability().getUpdateUrl());
    }

    @Test
    public void unknownItemsAreSkippedAndLookupsMatchTheExactClass() throws IOException {
        // A place list that counts two places but holds one: its read fails past its own bytes.
        Wire places = new Wire();
        places.writeInt(2);
        places.writeDouble(60.17);
        places.writeDouble(24.94);
        places.writeUTF("Helsinki");
        Wire reply = new Wire();
        reply.writeInt(4);
        // A class that cannot be loaded, and one that loads but is not an item, must both be
        // skipped by their body length.
        reply.item("com.example.NoSuchItem", new byte[] {1, 2, 3, 4, 5});
        reply.item("java.lang.String", new byte[] {6, 7});
        reply.item(LocationsResponse.class.getName(), places.bytes());
        // Command still decodes after the broken place list, so each entry is bounded by its
        // stated length rather than by how far its reader got.
        reply.item(Command.class.getName(), new byte[] {6});
        ItemList list = decode(reply.bytes());
        assertArrayEquals(new byte[] {6}, body((Packet) list.findItem(Command.class)));
        // Nothing is found for String. Packet matches no item even though the Command is passed
        // around as a Packet, because lookup compares the exact class.
        assertNull(list.findItem(String.class));
        assertNull(list.findItem(Packet.class));

        ItemList sent = new ItemList();
        sent.addItem(new Command((byte) 1) {
        });
        assertNull("a subclass is not the class looked up", sent.findItem(Command.class));
    }

    @Test
    public void aFailedOrCutShortReplyReachesTheCallerAsAnError() throws Exception {
        // Port 0 lets the system pick a free port. Closing the socket at once leaves a local port
        // where nothing listens, so the connection fails.
        ServerSocket probe = new ServerSocket(0);
        String closed = "http://localhost:" + probe.getLocalPort();
        probe.close();
        // These statics are set for the duration of the call; their old values are put back in the
        // finally block.
        Object settings = RulesTest.swap(SettingsStore.class, "settings", new byte[6]);
        Object id = RulesTest.swap(InstallId.class, "installId", "1700000000000123");
        Object adverts = RulesTest.swap(AdvertQueue.class, "advertsEnabled", false);
        try {
            ForecastRequest request = new ForecastRequest();
            request.setLocation(new GeoLocation(60.17, 24.94, "Helsinki"));
            new ForecaClient(closed, "1.0.0", "cloudline").fetchForecast(request);
            fail("no server");
        } catch (ChainedException e) {
            assertNotNull("the cause's message", e.getMessage());
        } finally {
            RulesTest.swap(SettingsStore.class, "settings", settings);
            RulesTest.swap(InstallId.class, "installId", id);
            RulesTest.swap(AdvertQueue.class, "advertsEnabled", adverts);
        }

        // readFully is private and takes a stream and a byte count, so it is reached through
        // reflection.
        Method readFully = HttpClient.class.getDeclaredMethod("readFully", InputStream.class, int.class);
        readFully.setAccessible(true);
        try {
            // Three bytes are offered where ten are asked for, so the stream ends early.
            // Method.invoke wraps the IOException thrown inside in an InvocationTargetException.
            readFully.invoke(new HttpClient(), new ByteArrayInputStream(new byte[] {1, 2, 3}), 10);
            fail("a body cut short after 3 of its 10 bytes");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause().toString(), e.getCause() instanceof IOException);
        }
    }
}
