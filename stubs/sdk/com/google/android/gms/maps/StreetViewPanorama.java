// Stand-in for the Google Maps Android SDK, which no registry here serves: a plain map and
// panorama that keep their state and let the app's code run; nothing is drawn or fetched.
// What a person does on the real panorama (walking to another place, turning it) is offered as
// the plain methods walkTo and turnTo, which call the listeners that the app set.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

public class StreetViewPanorama {

    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    public interface OnStreetViewPanoramaCameraChangeListener {
        void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera);
    }

    public interface OnStreetViewPanoramaClickListener {
        void onStreetViewPanoramaClick(StreetViewPanoramaOrientation orientation);
    }

    private StreetViewPanoramaLocation location;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0, 0, 0);
    private OnStreetViewPanoramaChangeListener changeListener;
    private OnStreetViewPanoramaCameraChangeListener cameraChangeListener;
    private OnStreetViewPanoramaClickListener clickListener;

    public void setPosition(String panoId) {
        location = new StreetViewPanoramaLocation(null, panoId);
    }

    public void setPosition(LatLng position) {
        location = new StreetViewPanoramaLocation(position, null);
    }

    public StreetViewPanoramaLocation getLocation() {
        return location;
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        this.camera = camera;
        if (cameraChangeListener != null) {
            cameraChangeListener.onStreetViewPanoramaCameraChange(camera);
        }
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        changeListener = listener;
    }

    public void setOnStreetViewPanoramaCameraChangeListener(OnStreetViewPanoramaCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnStreetViewPanoramaClickListener(OnStreetViewPanoramaClickListener listener) {
        clickListener = listener;
    }

    /** A person walks the panorama to the panorama panoId at position. */
    public void walkTo(String panoId, LatLng position) {
        location = new StreetViewPanoramaLocation(position, panoId);
        if (changeListener != null) {
            changeListener.onStreetViewPanoramaChange(location);
        }
    }

    /** A person turns the panorama to face bearing. */
    public void turnTo(float bearing) {
        animateTo(new StreetViewPanoramaCamera(camera.zoom, camera.tilt, bearing), 0);
    }
}
