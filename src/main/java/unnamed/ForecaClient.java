/*
 * Turns each service call into one binary request to a single URL and reads back one binary reply.
 * Public methods build a request item and pass it to send with a command byte. They then pick
 * their typed answer out of the returned ItemList by class. send always adds the command and the
 * app info, and adds an advert request when adverts may show or the command is 0. Any
 * AdvertResponse in the reply goes straight to AdvertQueue. login has to run before the other
 * calls because it appends the session id that later requests carry in the URL.
 */
package unnamed;

import com.belrarix.foreca.shared.comms.ForecastData;
import com.belrarix.foreca.shared.comms.request.AppInfo;
import com.belrarix.foreca.shared.comms.request.CityListRequest;
import com.belrarix.foreca.shared.comms.request.ClickLogRequest;
import com.belrarix.foreca.shared.comms.request.Command;
import com.belrarix.foreca.shared.comms.request.ForecaAdvertRequest;
import com.belrarix.foreca.shared.comms.request.ForecastRequest;
import com.belrarix.foreca.shared.comms.request.ImageRequest;
import com.belrarix.foreca.shared.comms.request.LoginRequest;
import com.belrarix.foreca.shared.comms.response.AdvertResponse;
import com.belrarix.foreca.shared.comms.response.BrandingResponse;
import com.belrarix.foreca.shared.comms.response.ImagesResponse;
import com.belrarix.foreca.shared.comms.response.LocationsResponse;
import com.belrarix.foreca.shared.comms.response.LoginResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ForecaClient implements ForecaService {
  private final Requester transport = new HttpClient();
  private final String version;
  private String url;
  private String language;
  private String appId;
  private AppInfo appInfo;
  /**
   * Class objects are looked up lazily on first use and cached in these statics, so each response
   * type is resolved by name only once across all instances.
   */
  public static Class brandingClass;
  public static Class loginResponseClass;
  public static Class locationsResponseClass;
  public static Class forecastDataClass;
  public static Class imagesResponseClass;
  public static Class advertResponseClass;

  public ForecaClient(String url, String version, String appId) {
    // The service path is appended once here; login later appends the session id to this same
    // field.
    this.url = (url + "/foreca");
    this.version = version;
    this.language = SettingsStore.getLanguageCode();

    // Falls back to "en" when no language code is stored, so the app info and the requests never
    // carry a null language.
    if (this.language == null) {
      this.language = "en";
    }

    this.appId = appId;
    // App info is rebuilt whenever the language changes, because send attaches this object to
    // every request.
    this.appInfo = new AppInfo(InstallId.getInstallId(), language, appId);
  }

  public void setLocale(String language) {
    this.language = language;
    this.appInfo = new AppInfo(InstallId.getInstallId(), language, appId);
  }

  public LoginResponse login(LoginRequest request) throws ChainedException {
    // Fills the request with the app id, language and version before sending command 0. Command 0
    // is the only command for which send attaches an advert request regardless of AdvertQueue.
    request.setUsername(appId);
    request.setToken(language);
    request.setDeviceModel(version);

    ItemList list = send((byte) 0, new Persistable[] { request });

    // Branding from the reply is published to AppContext before the login response is read.
    BrandingResponse branding = (BrandingResponse) list.findItem((brandingClass == null)
        ? (brandingClass = ForecaClient.loadClass("com.belrarix.foreca.shared.comms.response.BrandingResponse"))
        : brandingClass);
    AppContext.setBranding(branding);

    LoginResponse response = (LoginResponse) list.findItem((loginResponseClass == null)
        ? (loginResponseClass = ForecaClient.loadClass("com.belrarix.foreca.shared.comms.response.LoginResponse"))
        : loginResponseClass);
    // Later sends reuse this URL, so every request after login carries the session id.
    this.url = (this.url + (";jsessionid=" + response.getSessionId()));

    // A subscribed response turns advert fetching on through the shared AdvertQueue flag.
    if (response.isSubscribed()) {
      AdvertQueue.advertsEnabled = true;
    }

    return response;
  }

  public GeoLocation[] findLocations(String searchTerm) throws ChainedException {
    return requestLocations((byte) 1, searchTerm, false);
  }

  public GeoLocation[] findPlaces(String searchTerm) throws ChainedException {
    return requestLocations((byte) 2, searchTerm, false);
  }

  /**
   * Both location searches share this path and differ only in the command byte: 1 for
   * findLocations and 2 for findPlaces.
   */
  private GeoLocation[] requestLocations(byte type, String country, boolean sortByDistance)
    throws ChainedException {
    CityListRequest listRequest = new CityListRequest(country);
    listRequest.setLocale(language);

    ItemList list = send(type, new Persistable[] { listRequest });
    LocationsResponse locations = (LocationsResponse) list
        .findItem((locationsResponseClass == null)
            ? (locationsResponseClass = ForecaClient
                .loadClass("com.belrarix.foreca.shared.comms.response.LocationsResponse"))
            : locationsResponseClass);

    return locations.getLocations();
  }

  public ForecastData fetchForecast(ForecastRequest request) throws ChainedException {
    request.setLanguage(language);

    ItemList list = send((byte) 3, new Persistable[] { request });
    return (ForecastData) list.findItem((forecastDataClass == null)
        ? (forecastDataClass = ForecaClient.loadClass("com.belrarix.foreca.shared.comms.ForecastData"))
        : forecastDataClass);
  }

  public ImageData[] fetchImages(ImageRequest request) throws ChainedException {
    ItemList list = send((byte) 4, new Persistable[] { request });
    ImagesResponse response = (ImagesResponse) list
        .findItem((imagesResponseClass == null)
            ? (imagesResponseClass = ForecaClient
                .loadClass("com.belrarix.foreca.shared.comms.response.ImagesResponse"))
            : imagesResponseClass);

    return response.getImages();
  }

  public void uploadData(byte[] clicks) throws ChainedException {
    // Pending network entries are taken, and their value dropped, before the click log is sent
    // with the app id and language.
    AppContext.getNetwork().takeEntries();
    send((byte) 5, new Persistable[] { new ClickLogRequest(clicks, appId, language) });
  }

  public void refresh() throws ChainedException {
    // Sends command 6 with no payload, and only when an advert can show. The reply matters only
    // for the advert that send queues from it.
    if (AdvertQueue.canShowAdvert()) {
      send((byte) 6, new Persistable[0]);
    }
  }

  /**
   * Builds the outgoing list in a fixed order: command, payload items, app info, then the optional
   * advert request. The list is written in one piece before the transport call.
   */
  private ItemList send(byte type, Persistable[] openItems) throws ChainedException {
    DataOutputStream out = null;
    DataInputStream in = null;

    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      out = new DataOutputStream(bytes);

      ItemList list = new ItemList();
      list.addItem(new Command(type));

      for (int i = 0; i < openItems.length; i++) {
        list.addItem(openItems[i]);
      }

      list.addItem(appInfo);

      if (AdvertQueue.canShowAdvert() || (type == 0)) {
        StringList versions = null;
        MessageDispatcher network = AppContext.getNetwork();

        // The version list stays null unless the network reports pending entries, which are taken
        // here.
        if (network.hasPending()) {
          versions = new StringList(AppContext.getNetwork().takeEntries());
        }

        // The advert height is derived from the canvas width at send time.
        ForecaAdvertRequest advert = new ForecaAdvertRequest(AdvertQueue
            .adHeight(GameCanvas.getInstance().getWidth()), AdvertQueue.adTop(),
            AppContext.getNetwork().isAvailable(), versions, appId, language, AdvertQueue
                .nextAdvertType(), AdvertQueue.advertsEnabled);

        list.addItem(advert);
      }

      list.write(out);

      byte[] output = bytes.toByteArray();
      byte[] input = transport.sendRequest(url, output);

      in = toInputStream(input);

      ItemList listIn = new ItemList(in);
      // Every reply is searched for an advert response; when a reply has none, nothing is queued.
      AdvertResponse response = (AdvertResponse) listIn
          .findItem((advertResponseClass == null)
              ? (advertResponseClass = ForecaClient
                  .loadClass("com.belrarix.foreca.shared.comms.response.AdvertResponse"))
              : advertResponseClass);

      if (response != null) {
        AdvertQueue.addAdvert(response);
      }

      return listIn;
    } catch (Error e) {
      e.printStackTrace();
      throw new ChainedException((byte) 0, null, e);
    } catch (Exception e) {
      e.printStackTrace();
      throw new ChainedException((byte) 0, null, e);
    } finally {
      // Close failures are swallowed so they cannot replace the result or an exception already in
      // flight.
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException io) {
      }

      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException io) {
      }
    }
  }

  private DataInputStream toInputStream(byte[] buffer) throws IOException {
    return new DataInputStream(new ByteArrayInputStream(buffer));
  }

  /**
   * Turns a missing class into NoClassDefFoundError, which is unchecked, so the cached lookups
   * above need no try block.
   */
  public static Class loadClass(String classId) {
    try {
      return Class.forName(classId);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
