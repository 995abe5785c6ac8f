/*
 * Shows one Street View panorama whose id is read from the "Id" preference. onCreate finds the
 * panorama fragment in the layout and asks for it asynchronously. The ready callback then sets the
 * position, so an unset preference passes an empty id.
 */
package com.lorlanix.streetviewerplus;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;

/**
 * The street view of the kept "Id", shown without MapsActivity.SetStreet's display limit.
 */
public class Streetview2Activity extends FragmentActivity implements OnStreetViewPanoramaReadyCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_streetview2);

		((StreetViewPanoramaFragment) getFragmentManager().findFragmentById(R.id.map2))
				.getStreetViewPanoramaAsync(this);
	}

	@Override
	public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
		// The preference is read when the panorama is ready, not in onCreate, so a value written
		// in between is the one shown.
		panorama.setPosition(PreferenceManager.getDefaultSharedPreferences(this).getString("Id", ""));
	}
}
