/*
 * Robolectric tests of MapsActivity: the map and its markers, the Street View panorama, the menu
 * page in a WebView, the address search list, the draggable divider, the sensors, location and
 * saved preferences. Private fields such as mMap, mStreet, mMarker and frameHight are read through
 * ReflectionHelpers. start builds and idles the activity, then discards startup launches so that
 * later intent checks see only what the test caused. Answers from StubServerTestBase's server
 * arrive asynchronously, so the tests wait with await before they check toasts, markers or
 * preferences.
 */
package com.lorlanix.streetviewerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest extends StubServerTestBase {

	static ActivityController<MapsActivity> start(Intent intent) {
		// setup drives the activity through create, start, postCreate, resume and visible.
		ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, intent).setup();
		idle();
		// Startup launches are cleared so that getNextStartedActivity later returns only intents
		// started by the test's own actions.
		shadowOf(controller.get()).clearNextStartedActivities();
		return controller;
	}

	/**
	 * The extras a list screen sends: mapType 2 shows as MAP_TYPE_TERRAIN, mapCov true gives the
	 * coverage tile overlay that the fade-in test finds, and Mode 3 matches the underwater list.
	 */
	static Intent reef() {
		return new Intent().putExtra("PanoramaID", "PANO_REEF").putExtra("Name", "Great Barrier Reef")
				.putExtra("mapType", 2).putExtra("mapCov", true).putExtra("Mode", 3);
	}

	static GoogleMap map(MapsActivity activity) {
		// The field names must match MapsActivity's fields; if one is renamed there, these lookups
		// throw.
		return ReflectionHelpers.getField(activity, "mMap");
	}

	static StreetViewPanorama panorama(MapsActivity activity) {
		return ReflectionHelpers.getField(activity, "mStreet");
	}

	/**
	 * Titles are collected so that membership can be checked whatever the marker order.
	 */
	static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	@Test
	public void startFromAnIntentShowsTheNameThePlacesAndThePanoramaFacingNorth() throws Exception {
		// The stored camera is restored only in part: the test expects the saved latitude but zoom
		// 16 for a start from an intent.
		sp.edit().putFloat("Lat", 35.5f).putFloat("Lng", 139.5f).putFloat("Zoom", 12).commit();
		// a first start loads the classes, so that the panorama of the next is there within 1 s
		MapsActivity first = start(reef()).get();
		await(() -> panorama(first) != null);
		// COUNT is reset after the warm-up start has raised it, because the displayLimit test
		// shows that a second start from 0 gets no panorama.
		sp.edit().putInt("COUNT", 0).commit();
		MapsActivity activity = start(reef()).get();
		// The place name is shown as a toast, and its id is kept under "Id", the key
		// Streetview2Activity reads.
		assertEquals("Great Barrier Reef", ShadowToast.getTextOfLatestToast());
		assertEquals("PANO_REEF", sp.getString("Id", null));
		CameraPosition camera = map(activity).getCameraPosition();
		assertEquals(35.5, camera.target.latitude, 1e-6);
		assertEquals(16, camera.zoom, 0);
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map(activity).getMapType());
		assertEquals("Great Barrier Reef", map(activity).getMarkers().get(0).getTitle());

		// Four markers are expected in all, including Kerama; the server entry titled "abc" must
		// not become a marker.
		await(() -> map(activity).getMarkers().size() == 4 && panorama(activity) != null);
		assertTrue(titles(map(activity)).contains("Kerama Islands"));
		assertFalse(titles(map(activity)).contains("abc"));

		// The sleep lets more than one second of real time pass and idle then runs what is due.
		// The panorama should then face north with bearing 0 and tilt 1.
		Thread.sleep(1100);
		idle();
		assertEquals("PANO_REEF", panorama(activity).getLocation().panoId);
		assertEquals(0, panorama(activity).getPanoramaCamera().bearing, 0);
		assertEquals(1, panorama(activity).getPanoramaCamera().tilt, 0);

		// After 1.5 s of looper time, the divider, the enlarge button and the compass are visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgbtn2).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgbtnDai).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.compass).getVisibility());
	}

	@Test
	public void bareStartTitlesThePegByItsAddress() throws Exception {
		MapsActivity activity = start(new Intent()).get();
		CameraPosition camera = map(activity).getCameraPosition();
		// With no extras and nothing stored, the camera starts at latitude 40.7485 and zoom 17.
		assertEquals(40.7485, camera.target.latitude, 1e-3);
		assertEquals(17, camera.zoom, 0);
		Marker peg = ReflectionHelpers.getField(activity, "mMarker");
		// The peg's title comes from an address lookup that answers later, so it is awaited.
		await(() -> "350 5th Ave, New York, NY 10118".equals(peg.getTitle()));
	}

	@Test
	public void displayLimitFollowsTheThresholdThatCountPicks() throws Exception {
		// Starting from COUNT 0, the first start shows a panorama and raises the count to 1; the
		// second start raises it to 2 and shows none.
		sp.edit().putInt("COUNT", 0).commit();
		MapsActivity shown = start(reef()).get();
		await(() -> sp.getInt("COUNT", 0) == 1 && panorama(shown) != null);

		MapsActivity limited = start(reef()).get();
		await(() -> sp.getInt("COUNT", 0) == 2);
		// A null mStreet means no panorama was ever assigned on this start.
		assertNull(panorama(limited));

		// past the end of the thresholds the last one holds
		sp.edit().putInt("COUNT", 7).commit();
		MapsActivity past = start(reef()).get();
		await(() -> sp.getInt("COUNT", 0) == 8);
		assertNull(panorama(past));
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void japaneseStartShowsTheNoticeForFiveSecondsAndTheMenuTheUnlimitedScreen() {
		// The Japanese start shows a notice dialog: it is still up after 4 s and gone after 6 s,
		// so it closes at about five seconds.
		MapsActivity activity = start(new Intent()).get();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(notice.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(notice.isShowing());

		WebView web = (WebView) activity.findViewById(R.id.web);
		activity.findViewById(R.id.imgbtn3).performClick();
		assertTrue(PlacesActivityTest.page(web).contains("type://14"));
		// Menu links are handled in shouldOverrideUrlLoading, so calling it directly stands for a
		// tap on the link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "type://14");
		assertEquals(Streetview2Activity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void tapOnTheMapMovesThePegAndThePanoramaOrSaysNotFound() throws Exception {
		MapsActivity activity = start(reef()).get();
		await(() -> panorama(activity) != null);
		Marker peg = ReflectionHelpers.getField(activity, "mMarker");

		// A tap where no panorama exists still moves the peg, but it shows "Not found" and leaves
		// "Id" at the old panorama.
		map(activity).click(new LatLng(10, 10));
		await(() -> "Not found".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("PANO_REEF", sp.getString("Id", null));
		assertEquals(10, peg.getPosition().latitude, 1e-6);

		// near an address but no panorama: the address titles the peg
		int toasts = ShadowToast.shownToastCount();
		map(activity).click(new LatLng(40.7440, -73.9870));
		await(() -> "W 32nd St, New York, NY 10001".equals(peg.getTitle()) && ShadowToast.shownToastCount() > toasts);
		assertEquals("Not found", ShadowToast.getTextOfLatestToast());

		// A tap on a place that has a panorama moves the peg and the panorama there, toasts the
		// place name and stores its id.
		map(activity).click(new LatLng(40.748441, -73.985664));
		await(() -> "Empire State Building".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("PANO_ESB", sp.getString("Id", null));
		assertEquals("PANO_ESB", panorama(activity).getLocation().panoId);
		assertEquals(40.748441, peg.getPosition().latitude, 1e-5);
		// the name and the address lookups answer in either order
		await(() -> peg.getTitle().equals("Empire State Building")
				|| peg.getTitle().equals("350 5th Ave, New York, NY 10118"));
	}

	@Test
	public void infoWindowOfAServerPlaceMovesThePanoramaThere() throws Exception {
		MapsActivity activity = start(reef()).get();
		await(() -> map(activity).getMarkers().size() == 4 && panorama(activity) != null);
		// Kerama is clicked before the Reef, so each click must change the panorama; clicking the
		// place already shown would prove nothing.
		String[][] places = {{"Kerama Islands", "PANO_KERAMA"}, {"Great Barrier Reef", "PANO_REEF"}};
		for (String[] place : places) {
			for (Marker marker : map(activity).getMarkers()) {
				// Server place markers have no icon, while the peg has a bitmap icon, so this
				// picks only the place markers.
				if (place[0].equals(marker.getTitle()) && marker.getIcon() == null) {
					map(activity).clickInfoWindow(marker);
				}
			}
			assertEquals(place[1], panorama(activity).getLocation().panoId);
			assertEquals(place[1], sp.getString("Id", null));
		}
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void addressSearchPutsAMarkerOnTheChosenRow() throws Exception {
		MapsActivity activity = start(reef()).get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		SearchView search = (SearchView) activity.findViewById(R.id.searchView1);
		search.setQuery("Coffee", true);
		await(() -> list.getAdapter().getCount() == 3);
		// the rows of the last search are gone before the next one answers
		search.setQuery("Coffee", true);
		assertEquals(0, list.getAdapter().getCount());
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals("エンパイア・コーヒー", list.getAdapter().getItem(2));

		// Tapping a row puts mMarker2 at that row's place, titled with its address, and moves the
		// camera there.
		list.performItemClick(null, 0, 0);
		Marker first = ReflectionHelpers.getField(activity, "mMarker2");
		assertEquals("W 32nd St, New York, NY 10001", first.getTitle());
		assertEquals(40.7479, map(activity).getCameraPosition().target.latitude, 1e-5);

		list.performItemClick(null, 1, 1);
		Marker second = ReflectionHelpers.getField(activity, "mMarker2");
		assertEquals("2-4-1 Marunouchi, Chiyoda, Tokyo", second.getTitle());
		assertEquals(35.681433, second.getPosition().latitude, 1e-5);
		// The second tap removes the first search marker, so at most one search marker is on the
		// map.
		assertFalse(map(activity).getMarkers().contains(first));
		assertEquals(35.681433, map(activity).getCameraPosition().target.latitude, 1e-5);
	}

	@Test
	public void menuSetsTheMapAndOpensTheListScreens() {
		MapsActivity activity = start(reef()).get();
		WebView web = (WebView) activity.findViewById(R.id.web);
		activity.findViewById(R.id.imgbtn3).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(PlacesActivityTest.page(web).contains("type://3'><img src='radio_to_on_mtrl_015.png'"));
		assertFalse(PlacesActivityTest.page(web).contains("type://14"));

		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "type://2");
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(activity).getMapType());
		assertTrue(PlacesActivityTest.page(web).contains("type://2'><img src='radio_to_on_mtrl_015.png'"));
		client.shouldOverrideUrlLoading(web, "type://5");
		assertTrue(map(activity).getTileOverlays().isEmpty());
		assertFalse(sp.getBoolean("Street", true));
		client.shouldOverrideUrlLoading(web, "type://5");
		assertEquals(1, map(activity).getTileOverlays().size());
		client.shouldOverrideUrlLoading(web, "type://10");
		assertEquals(View.INVISIBLE, web.getVisibility());

		// Links 11, 12 and 13 open the indoor, underwater and World Heritage screens, in that
		// order.
		String[] links = {"type://11", "type://12", "type://13"};
		Class<?>[] screens = {IndoorViewActivity.class, UnderwaterActivity.class, World2Activity.class};
		for (int i = 0; i < links.length; i++) {
			client.shouldOverrideUrlLoading(web, links[i]);
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void walkingMovesThePegAndTheCameraAndTurningTurnsTheCompassAndThePeg() throws Exception {
		MapsActivity activity = start(reef()).get();
		await(() -> panorama(activity) != null);
		Thread.sleep(1100);
		idle();
		StreetViewPanorama panorama = panorama(activity);
		Marker peg = ReflectionHelpers.getField(activity, "mMarker");

		// Each walk stores the new id and moves the peg and the camera there. The first walk ends
		// at zoom 17; the second keeps the zoom of 12 set just before it.
		panorama.walkTo("PANO_ESB", new LatLng(40.748441, -73.985664));
		assertEquals("PANO_ESB", sp.getString("Id", null));
		assertEquals(40.748441, peg.getPosition().latitude, 1e-6);
		assertEquals(40.748441, map(activity).getCameraPosition().target.latitude, 1e-6);
		assertEquals(17, map(activity).getCameraPosition().zoom, 0);
		map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(peg.getPosition(), 12));
		panorama.walkTo("PANO_GCT", new LatLng(40.752726, -73.977229));
		assertEquals(40.752726, peg.getPosition().latitude, 1e-6);
		assertEquals(40.752726, map(activity).getCameraPosition().target.latitude, 1e-6);
		assertEquals(12, map(activity).getCameraPosition().zoom, 0);

		ImageView compass = (ImageView) activity.findViewById(R.id.compass);
		// the first three turns leave the compass alone; the timer's turns to the north, as many
		// as it fired before the main looper ran, count among them
		for (int turns = ReflectionHelpers.getField(activity, "mBkaiten"); turns < 3; turns++) {
			panorama.turnTo(90);
			assertEquals(360, compass.getRotation(), 0);
		}
		panorama.turnTo(90);
		// From the fourth turn on, the compass turns to 360 minus the bearing: bearing 90 gives
		// 270 and bearing 45 gives 315. The peg icon changes with it, peg270 for the first and
		// peg310 for the second.
		assertEquals(270, compass.getRotation(), 0);
		assertTrue(peg.getIcon().getBitmap().sameAs(pegImage(activity, R.drawable.peg270)));
		panorama.turnTo(45);
		assertEquals(315, compass.getRotation(), 0);
		assertTrue(peg.getIcon().getBitmap().sameAs(pegImage(activity, R.drawable.peg310)));
		assertFalse(peg.getIcon().getBitmap().sameAs(pegImage(activity, R.drawable.peg270)));
	}

	static Bitmap pegImage(MapsActivity activity, int id) {
		// sameAs compares size and pixels, so the expected image is built at the icon's 78x148
		// size without filtering.
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), id), 78, 148, false);
	}

	static void touch(MapsActivity activity, int action, float y) {
		View divider = activity.findViewById(R.id.imgbtn2);
		// onTouch is called directly with an event at the divider's x and the given y.
		activity.onTouch(divider, MotionEvent.obtain(0, 0, action, divider.getX(), y, 0));
	}

	static float weight(MapsActivity activity, int pane) {
		return ((LinearLayout.LayoutParams) activity.findViewById(pane).getLayoutParams()).weight;
	}

	@Test
	public void draggingTheDividerWithinTheBandSetsThePanesAndTheFullPanelHidesTheMap() {
		MapsActivity activity = start(reef()).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		View divider = activity.findViewById(R.id.imgbtn2);
		int ad = activity.findViewById(R.id.adView).getHeight();
		int frameHight = ReflectionHelpers.getField(activity, "frameHight");

		// Down at 40% of frameHight, then a move to 50%, which is inside the band where the
		// divider follows the finger.
		touch(activity, MotionEvent.ACTION_DOWN, frameHight * 0.4f);
		touch(activity, MotionEvent.ACTION_MOVE, frameHight * 0.5f);
		int kyoukai = sp.getInt("Kyoukai", 0);
		// Kyoukai is the divider's centre measured with the ad added: its top plus the ad height
		// plus half its own height.
		assertEquals((int) divider.getY() + ad + divider.getHeight() / 2, kyoukai);
		// fLay2's weight is Kyoukai / (frameHight + ad), and fLay1 takes the rest, so the two
		// weights add up to 1.
		assertEquals((float) kyoukai / (frameHight + ad), weight(activity, R.id.fLay2), 1e-6);
		assertEquals(1, weight(activity, R.id.fLay1) + weight(activity, R.id.fLay2), 1e-6);

		// outside the band (25% to 80%) the divider stays
		touch(activity, MotionEvent.ACTION_MOVE, frameHight * 0.9f);
		assertEquals(kyoukai, sp.getInt("Kyoukai", 0));
		assertEquals((float) kyoukai / (frameHight + ad), weight(activity, R.id.fLay2), 1e-6);

		float y = divider.getY();
		// imgbtnDai hides the map pane, the search box, the menu and the divider, and shows
		// imgbtnSyo. imgbtnSyo brings them back with the divider at the same y.
		activity.findViewById(R.id.imgbtnDai).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.fLay1).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.searchView1).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.web).getVisibility());
		assertEquals(View.INVISIBLE, divider.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgbtnSyo).getVisibility());
		activity.findViewById(R.id.imgbtnSyo).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fLay1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.searchView1).getVisibility());
		assertEquals(View.VISIBLE, divider.getVisibility());
		assertEquals(y, divider.getY(), 0);

		// the next layout restores the kept divider
		MapsActivity next = start(reef()).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals((float) kyoukai / (frameHight + ad), weight(next, R.id.fLay2), 1e-6);
	}

	@Test
	public void backFromAListScreenMovesThePanoramaToTheStoredPlace() throws Exception {
		MapsActivity activity = start(reef()).get();
		await(() -> panorama(activity) != null);
		WebView web = (WebView) activity.findViewById(R.id.web);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "type://12");
		Intent list = shadowOf(activity).getNextStartedActivity();
		sp.edit().putString("PanoramaID", "PANO_KERAMA").commit();
		shadowOf(activity).receiveResult(list, Activity.RESULT_OK, null);
		assertEquals("PANO_KERAMA", panorama(activity).getLocation().panoId);
	}

	@Test
	public void sensorsFollowResumeAndPauseZoomIsKeptOnStopAndLocationAsOnTheMainScreen() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// Both sensors must exist before the activity can register for them; it listens while
		// resumed and stops on pause.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		ActivityController<MapsActivity> controller = start(reef());
		MapsActivity activity = controller.get();
		assertTrue(shadowOf(sensors).hasListener(activity));

		String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
		shadowOf(activity.getApplication()).grantPermissions(permissions);
		// After the grant result under request code 1000, the activity asks for location updates,
		// and the my-location layer is on once a fix arrives.
		activity.onRequestPermissionsResult(1000, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
		LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(location).getLocationUpdateListeners().contains(activity));
		shadowOf(location).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		idle();
		assertTrue(map(activity).isMyLocationEnabled());

		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(activity));
		// Zoom is set to 3 first so that the check proves stop writes the camera's own zoom over
		// it.
		sp.edit().putFloat("Zoom", 3).commit();
		controller.stop();
		assertEquals(map(activity).getCameraPosition().zoom, sp.getFloat("Zoom", 0), 0);
		controller.destroy();
		// destroy removes the activity's location listener.
		assertFalse(shadowOf(location).getLocationUpdateListeners().contains(activity));

		// stopped before the map is there
		Robolectric.buildActivity(MapsActivity.class, reef()).create().start().stop();
	}

	@Test
	public void fadeInCheckBoxSetsTheCoverageOverlaysFadeInOnceThereIsOne() {
		ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, reef()).create();
		MapsActivity activity = controller.get();
		// The fade-in check box is the second child of fLay1.
		View checkBox = ((ViewGroup) activity.findViewById(R.id.fLay1)).getChildAt(1);
		// before the map is ready there is no overlay, and the check box does nothing
		checkBox.performClick();
		controller.start().resume().visible();
		idle();
		TileOverlay overlay = map(activity).getTileOverlays().get(0);
		// The coverage overlay starts with fade-in on, and each click of the check box toggles it.
		assertTrue(overlay.getFadeIn());
		checkBox.performClick();
		assertFalse(overlay.getFadeIn());
		checkBox.performClick();
		assertTrue(overlay.getFadeIn());
	}
}
