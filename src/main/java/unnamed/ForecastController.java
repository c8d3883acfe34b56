/*
 * Fetches and serves forecast data for a current state between 0 and 9. States 0 to 2 read the
 * location, payload and details fields of ForecastData. States 3 to 9 read image pages held in a
 * pool keyed by state. refresh checks whether the current state already has data, fetches the
 * forecast or images through the shared connection if not, and on reload falls back through reset
 * to the first state that has data. login stores the returned forecast and response, and static
 * helpers format readings and pick wind direction text and arrow images.
 */
package unnamed;

import com.belrarix.foreca.shared.comms.ForecastData;
import com.belrarix.foreca.shared.comms.request.ForecastRequest;
import com.belrarix.foreca.shared.comms.request.ImageRequest;
import com.belrarix.foreca.shared.comms.request.LoginRequest;
import com.belrarix.foreca.shared.comms.response.LoginResponse;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ForecastController {

    /**
     * Holds MapPage entries looked up by state id. fetchImages adds one page per non-empty image
     * fetch, and discardPage removes a page by flag plus 3.
     */
    private ObjectPool pageQueue = new ObjectPool(7);

    /**
     * States 3 to 9 map to image flags 0 to 6, found by subtracting 3.
     */
    private int state;
    private int viewWidth;
    private int viewHeight;

    private ForecastData forecast;
    private LoginResponse lastLogin;

    /**
     * reload drops the queued pages and the forecast before fetching. The method returns early,
     * after a connection refresh, when the current state already has its data.
     */
    public void refresh(boolean reload)
            throws ChainedException {

        // Clear any locally cached data
        if (reload) {
            pageQueue.clear();
            forecast = null;
        }

        // && binds tighter than ||, so the test below reads as (state above 2, forecast present
        // and page stored) or (state below 3 and forecast present). For example, state 4 with a
        // forecast but no page falls through to a fetch.
        boolean hasForecast = forecast != null;

        // Data for the current page is already present
        if (state > 2 && hasForecast && pageQueue.getById(state) != null || state < 3 && hasForecast) {
            AppContext.getConnection().refresh();
            return;
        }

        // Fetch the data for the current page
        switch (state) {
            case 0:
            case 1:
            case 2:
                fetchForecast();
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // A reload cleared the forecast above, so it is fetched again before the images.
                // Without a reload, any forecast already held is kept, even a null one.
                if (reload) {
                    fetchForecast();
                }
                fetchImages();
                break;
        }

        // forecast is non-null here only if a fetch succeeded. For states 0 to 2 the page lookup
        // finds nothing, so reset always runs after a reload refresh.
        if (reload && (state == 0 && forecast.getLocation() == null
                || state == 1 && forecast.getPayload() == null
                || state == 2 && forecast.getDetails() == null
                || pageQueue.getById(state) == null)) {

            reset();
        }
    }

    private void fetchForecast()
            throws ChainedException {

        Place location = AppContext.getSession().getCurrentLocation();
        GeoLocation geo = new GeoLocation(location.getLatitude(),
                location.getLongitude(),
                location.getName());

        ForecastRequest request = new ForecastRequest();
        request.setLocation(geo);
        request.setDays(SettingsStore.getSetting((byte) 1));
        request.setWidth(viewWidth - (viewWidth / 10));
        request.setHeight(viewHeight - (viewHeight / 8));

        forecast = AppContext.getConnection().fetchForecast(request);

        if (forecast == null) {
            throw new ChainedException((byte) 0);
        }

        if (forecast.getDetails() != null
                && SettingsStore.getSetting((byte) 2) == 1
                && FeatureDetector.getInstance().supportsPim()) {

            ToDoExporter.exportForecast(forecast.getDetails());
        }
    }

    /**
     * Uses flag state minus 3, so it belongs to states 3 to 9. An empty reply adds no page, which
     * leaves getById(state) null and triggers reset after a reload.
     */
    private void fetchImages()
            throws ChainedException {

        ImageRequestParams requestParams = buildPageRequest(state - 3);
        ImageRequest request = requestParams.toRequest();

        ImageData[] images = AppContext.getConnection().fetchImages(request);

        if (images.length > 0) {
            pageQueue.add(new MapPage(state, images));
        }
    }

    /**
     * Delegates to the pool's removeFirst, not to the clear that refresh uses on reload.
     */
    public void clearPages() {
        pageQueue.removeFirst();
    }

    public boolean isPageQueueEmpty() {
        return pageQueue.isEmpty();
    }

    /**
     * The page id is flag plus 3, matching the state minus 3 used in buildPageRequest. For
     * example, flag 2 removes the page for state 5.
     */
    public void discardPage(int flag) {
        pageQueue.removeById(flag + 3);
    }

    /**
     * The canvas width and height are passed to setProtocolVersion and setBuildNumber. The view
     * size is reduced the same way as in fetchForecast. The location and setting 1 are added only
     * when a place is given, and the response's forecast, which may be null, replaces the stored
     * one.
     */
    public LoginResponse login(Place location)
            throws ChainedException {

        LoginRequest request = new LoginRequest();
        request.setProtocolVersion(GameCanvas.getInstance().getWidth());
        request.setBuildNumber(GameCanvas.getInstance().getHeight());
        request.setWidth(viewWidth - (viewWidth / 10));
        request.setHeight(viewHeight - (viewHeight / 8));

        if (location != null) {
            request.setLocation(new GeoLocation(location.getLatitude(), location.getLongitude(), location.getName()));
            request.setClientVersion(SettingsStore.getSetting((byte) 1));
        }

        LoginResponse response = AppContext.getConnection().login(request);

        this.forecast = response.getForecast();
        this.lastLogin = response;

        return response;
    }

    /**
     * Uses the full view size, unlike forecast requests. Cropping is on when ForecastTypeStore
     * gives type 1 for this flag, and the flag is also passed as the zoom value.
     */
    private ImageRequestParams buildPageRequest(int flag) {

        ImageRequestParams params = new ImageRequestParams();
        params.setLocation(AppContext.getSession().getCurrentLocation());
        params.setWidth(viewWidth);
        params.setHeight(viewHeight);
        params.setCropped(ForecastTypeStore.getType((byte) flag) == 1);
        params.setQuality(SettingsStore.getSetting((byte) 1));
        params.setZoom(flag);

        return params;
    }

    /**
     * Chooses the first state with data: location gives 0, payload 1 and details 2. Otherwise it
     * takes the first i from 3 to 9 whose flag i-3 is set, so if only flag 2 is set the state
     * becomes 5. With no flag set the state is unchanged, and nothing happens while forecast is
     * null.
     */
    public void reset() {
        if (forecast == null) {
            return;
        }

        if (this.forecast.getLocation() != null) {
            state = 0;
        } else if (forecast.getPayload() != null) {
            state = 1;
        } else if (forecast.getDetails() != null) {
            state = 2;
        } else {
            for (int i = 3; i < 10; i++) {
                if (forecast.hasFlag(i - 3)) {
                    state = i;
                    break;
                }
            }
        }
    }

    /**
     * Must be called before any fetch or login, because every request size is derived from these
     * values.
     */
    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public ForecastData getForecast() {
        return forecast;
    }

    public LoginResponse getAccount() {
        return lastLogin;
    }

    /**
     * Returns null when no page is stored for the state. Index 0 is present because fetchImages
     * adds pages only for non-empty arrays.
     */
    public ImageData getCurrentImage() {
        MapPage group = pageQueue.getById(state);

        if (group != null) {
            return group.getImages()[0];
        }

        return null;
    }

    public ImageData[] getCurrentImages() {
        MapPage group = pageQueue.getById(state);

        if (group != null) {
            return group.getImages();
        }

        return null;
    }

    /**
     * When setting 1 equals 3, only the first character of message 179 is kept and F is appended.
     * Otherwise the whole message follows the number.
     */
    public static String formatTemperature(int temperature) {
        if (isValidReading(temperature)) {
            if (SettingsStore.getSetting((byte) 1) == 3) {
                return temperature + " " + Messages.getMessage(179).charAt(0) + "F";
            }
            return temperature + " " + Messages.getMessage(179);
        }

        return Messages.getMessage(196);
    }

    public static String formatHumidity(int humidity) {
        if (isValidReading(humidity)) {
            return humidity + " %";
        }

        return Messages.getMessage(196);
    }

    /**
     * Setting 1 picks the unit message: 0 uses 89, 1 uses 181, and any other value uses 88.
     */
    public static String formatWindSpeed(int windSpeed) {
        if (isValidReading(windSpeed)) {
            if (SettingsStore.getSetting((byte) 1) == 0) {
                return windSpeed + " " + Messages.getMessage(89);
            } else if (SettingsStore.getSetting((byte) 1) == 1) {
                return windSpeed + " " + Messages.getMessage(181);
            } else {
                return windSpeed + " " + Messages.getMessage(88);
            }
        }

        return Messages.getMessage(196);
    }

    /**
     * When setting 1 is at most 1, values above 1000 are divided by 1000 with truncation, so 2500
     * shows 2 with message 86, while exactly 1000 stays 1000 with message 87. Other settings show
     * the raw value with message 85.
     */
    public static String formatVisibility(int visibility) {
        if (isValidReading(visibility)) {
            if (SettingsStore.getSetting((byte) 1) <= 1) {
                if (visibility > 1000) {
                    return (visibility / 1000) + " " + Messages.getMessage(86);
                } else {
                    return visibility + " " + Messages.getMessage(87);
                }
            } else {
                return visibility + " " + Messages.getMessage(85);
            }
        }

        return Messages.getMessage(196);
    }

    /**
     * The limit is exclusive: -199 counts as a reading, while -200 and below show message 196 in
     * every formatter.
     */
    private static boolean isValidReading(int value) {
        return value > -200;
    }

    /**
     * Splits the circle into eight sectors whose boundaries lie 23 below each multiple of 45.
     * Below 22 or above 337 gives message 104; each later boundary at 67, 112, 157, 202, 247 and
     * 292 steps the result from 105 to 110, and 292 to 337 gives 111. For example, 100 is not
     * below 67 but is below 112, so it gives 106.
     */
    public static String getWindDirectionName(int angle) {
        int diff = 23;

        if (angle < 45 - diff || angle > 360 - diff) {
            return Messages.getMessage(104);
        }

        if (angle < 90 - diff) {
            return Messages.getMessage(105);
        }

        if (angle < 135 - diff) {
            return Messages.getMessage(106);
        }

        if (angle < 180 - diff) {
            return Messages.getMessage(107);
        }

        if (angle < 225 - diff) {
            return Messages.getMessage(108);
        }

        if (angle < 270 - diff) {
            return Messages.getMessage(109);
        }

        if (angle < 315 - diff) {
            return Messages.getMessage(110);
        }

        return Messages.getMessage(111);
    }

    /**
     * Uses the same sectors as getWindDirectionName and builds every direction from two loaded
     * images, a base image and a 45-degree one, rotated by 0, 90, 180 or 270. For example, 200 is
     * below 202 and returns the base image rotated 180. Both images are loaded on every call.
     */
    public static Image getWindArrowImage(int angle) {
        Image norm = null;
        Image rotated = null;

        int diff = 23;
        boolean unknown = angle < 45 - diff || angle > 360 - diff;

        try {
            norm = Image.createImage("/resources/arrow.png");
            rotated = Image.createImage("/resources/arrow45.png");
        } catch (IOException e) {
            // nothing to do
        }

        if (unknown) {
            return norm;
        }

        if (angle < 90 - diff) {
            return rotated;
        }

        if (angle < 135 - diff) {
            return Image.createImage(norm, 0, 0, norm.getWidth(), norm.getHeight(),
                    Sprite.TRANS_ROT90);
        }

        if (angle < 180 - diff) {
            return Image.createImage(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(),
                    Sprite.TRANS_ROT90);
        }

        if (angle < 225 - diff) {
            return Image.createImage(norm, 0, 0, norm.getWidth(), norm.getHeight(),
                    Sprite.TRANS_ROT180);
        }

        if (angle < 270 - diff) {
            return Image.createImage(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(),
                    Sprite.TRANS_ROT180);
        }

        if (angle < 315 - diff) {
            return Image.createImage(norm, 0, 0, norm.getWidth(), norm.getHeight(),
                    Sprite.TRANS_ROT270);
        }

        return Image.createImage(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(),
                Sprite.TRANS_ROT270);
    }
}
