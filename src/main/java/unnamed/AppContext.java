package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;
import com.belrarix.foreca.shared.comms.response.BrandingResponse;

/**
 * Creates and hands out the shared connection, message dispatcher, location manager and forecast
 * controller. The server address and app id come from the JAD attributes Foreca-Server and
 * Foreca-App-Id, the version from MIDlet-Version. init may run more than once; each run creates
 * everything again.
 */
public class AppContext {

    private static ForecaService connection;
    private static MessageDispatcher network;
    private static LocationManager session;
    private static ForecastController settings;
    private static BrandingResponse branding;

    /**
     * Sets up ForecastTypeStore, then replaces every shared object. Each getter returns null until
     * the first call. AppContext.init must run before any screen is built, since FramedScreen
     * reads the session and the branding in its constructor.
     */
    public static void init() {
        ForecastTypeStore.init();
        ForecaMidlet midlet = ForecaMidlet.instance;
        connection = new ForecaClient(midlet.getAppProperty("Foreca-Server"),
                midlet.getAppProperty("MIDlet-Version"), midlet.getAppProperty("Foreca-App-Id"));
        network = new MessageDispatcher(midlet);
        session = new LocationManager();
        settings = new ForecastController();
        // Any branding set before this run is dropped, so headers fall back to the default image
        // until setBranding is called again.
        branding = null;
    }

    public static ForecaService getConnection() {
        return connection;
    }

    public static MessageDispatcher getNetwork() {
        return network;
    }

    public static LocationManager getSession() {
        return session;
    }

    public static ForecastController getSettings() {
        return settings;
    }

    public static BrandingResponse getBranding() {
        return branding;
    }

    public static void setBranding(BrandingResponse value) {
        branding = value;
    }
}
