/*
 * Declares the operations the client calls: login, location and place searches by query text,
 * image and forecast fetches, a raw byte upload, choosing a locale and a refresh. All of them but
 * setLocale report failure through ChainedException.
 */
package unnamed;

import com.belrarix.foreca.shared.comms.ForecastData;
import com.belrarix.foreca.shared.comms.request.ForecastRequest;
import com.belrarix.foreca.shared.comms.request.ImageRequest;
import com.belrarix.foreca.shared.comms.request.LoginRequest;
import com.belrarix.foreca.shared.comms.response.LoginResponse;

public interface ForecaService {
  LoginResponse login(LoginRequest request) throws ChainedException;

  GeoLocation[] findLocations(String query) throws ChainedException;

  GeoLocation[] findPlaces(String query) throws ChainedException;

  ImageData[] fetchImages(ImageRequest request) throws ChainedException;

  ForecastData fetchForecast(ForecastRequest request) throws ChainedException;

  void uploadData(byte[] data) throws ChainedException;

  void setLocale(String locale);

  void refresh() throws ChainedException;
}
