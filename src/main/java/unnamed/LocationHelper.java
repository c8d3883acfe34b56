/*
 * Asks the platform location API for one fix and turns it into a Place named with message 180,
 * returning null when the fix is invalid or any error is thrown.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;

public class LocationHelper {
	
    public static Place getCurrentLocation() {
		try {
		    LocationProvider provider = LocationProvider.getInstance(null);
				    
	        // A timeout of -1 asks the provider to use its default timeout; the call blocks until
	        // a fix arrives or fails.
	        Location location = provider.getLocation(-1);
	        if (!location.isValid()) {
	            return null;
	        }
	        
	        return new Place(
	        		location.getQualifiedCoordinates().getLatitude(),
	        		location.getQualifiedCoordinates().getLongitude(),
	        		Messages.getMessage(180));
	        
		} catch (Throwable e) {
			// Location API missing or failed: no location available
			return null;
		}			
    }

}
