/*
 * Collects the settings for one image fetch through setters, turns them into an ImageRequest, and
 * compares two parameter sets field by field.
 */
package unnamed;

import com.belrarix.foreca.shared.comms.request.ImageRequest;

public class ImageRequestParams {
    private Place location;
    private int height;
    private int width;
    private int zoom;
    private boolean cropped;
    private int quality;

    public void setLocation(Place location) {
        this.location = location;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * Builds a fresh request on each call. The location must be set first, since its latitude,
     * longitude and name are read without a null check. The other values pass through as given:
     * cropped becomes high density, quality becomes days and zoom becomes the image id.
     */
    public ImageRequest toRequest() {
        ImageRequest request = new ImageRequest();
        request.setLocation(new GeoLocation(location.getLatitude(), location.getLongitude(), location.getName()));
        request.setHeight(height);
        request.setWidth(width);
        request.setHighDensity(cropped);
        request.setDays(quality);
        request.setImageId(zoom);
        return request;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ImageRequestParams))
            return false;

        ImageRequestParams other = (ImageRequestParams) obj;

        // Two null locations count as equal; otherwise Place.equals decides before the primitive
        // fields are compared.
        if (location == null) {
            if (other.location != null) {
                return false;
            }
        } else if (!location.equals(other.location)) {
            return false;
        }
        return cropped == other.cropped &&
                zoom == other.zoom &&
                height == other.height &&
                width == other.width &&
                quality == other.quality;
    }
}
