/*
 * Robolectric tests that drive PlacesActivity against the stub server the base class starts, and
 * whose URL the base class stores as the "Server" preference before each test. They cover
 * start-up, the options menu, map taps, both search boxes, the WebView menu and the location
 * permission. The helpers chain together: start builds the activity and idles the looper, map
 * reads its private map, searchPlaces returns the filled place list, and pick taps a row of that
 * list. Preferences in sp survive between starts within one test, so a saved camera and the start
 * count carry over.
 */
package com.lorlanix.streetviewerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlacesActivityTest extends StubServerTestBase {

	/**
	 * Builds the activity and runs it through setup, then clears the started-activity queue so
	 * later getNextStartedActivity calls see only what the test triggers.
	 */
	static PlacesActivity start() {
		PlacesActivity activity = Robolectric.buildActivity(PlacesActivity.class).setup().get();
		// The stub SupportMapFragment hands over its map in a callback posted to the main looper,
		// so mMap is set only after this idle.
		idle();
		// the permission request counts as a started activity
		shadowOf(activity).clearNextStartedActivities();
		return activity;
	}

	/**
	 * Reads the private mMap field, which is the stub GoogleMap whose click and clickInfoWindow
	 * methods stand in for taps.
	 */
	static GoogleMap map(Object activity) {
		return ReflectionHelpers.getField(activity, "mMap");
	}

	@Test
	public void startOpensAtTheDefaultThenTheSavedCameraAndAsksForARatingOnTheThirdStart() {
		PlacesActivity first = start();
		CameraPosition camera = map(first).getCameraPosition();
		assertEquals(40.7485, camera.target.latitude, 1e-3);
		assertEquals(-73.9845, camera.target.longitude, 1e-3);
		assertEquals(16, camera.zoom, 0);
		assertEquals("World Panorama View", first.getTitle());
		assertEquals("Please tap where you want to show Street View.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Saves a camera for later starts to restore; the second start below only advances the
		// start count, and no dialog may appear yet.
		sp.edit().putFloat("Lat", 35.5f).putFloat("Lng", 139.5f).putFloat("Zoom", 12).commit();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		PlacesActivity third = start();
		camera = map(third).getCameraPosition();
		assertEquals(35.5, camera.target.latitude, 1e-6);
		assertEquals(139.5, camera.target.longitude, 1e-6);
		assertEquals(12, camera.zoom, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// Pressing the positive button must start a view intent on the app's store page, taken
		// from the third activity's queue.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(third).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.lorlanix.streetviewerplus", store.getDataString());
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void startFollowsTheJapaneseLocale() {
		PlacesActivity activity = start();
		CameraPosition camera = map(activity).getCameraPosition();
		assertEquals(35.6819, camera.target.latitude, 1e-3);
		assertEquals(139.7634, camera.target.longitude, 1e-3);
		assertEquals("ストリートビュー プラス", activity.getTitle());
		assertEquals("ストリートビューを表示する場所をタップしてください。", ShadowToast.getTextOfLatestToast());
		// A fresh RoboMenu is filled by the activity itself, so the asserted titles come from the
		// localized menu resources.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("世界遺産", menu.findItem(R.id.sekaiisan).getTitle());
		assertEquals("屋内ビュー", menu.findItem(R.id.inddorview).getTitle());
		assertEquals("水中ビュー", menu.findItem(R.id.underwater).getTitle());
	}

	@Test
	public void optionsMenuOpensEachScreen() {
		PlacesActivity activity = start();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		int[] items = {R.id.sekaiisan, R.id.inddorview, R.id.underwater};
		String[] titles = {"World Heritage", "Indoor view", "Underwater"};
		Class<?>[] screens = {World2Activity.class, IndoorViewActivity.class, UnderwaterActivity.class};
		// The three arrays are index-aligned: the item at index i must carry titles[i] and start
		// screens[i].
		for (int i = 0; i < items.length; i++) {
			assertEquals(titles[i], menu.findItem(items[i]).getTitle());
			activity.onOptionsItemSelected(menu.findItem(items[i]));
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * Runs under a German locale, yet the asserted texts stay English.
	 */
	@Test
	@Config(qualifiers = "de-rDE")
	public void tapOnTheMapOpensTheStreetViewOfAPanoramaThereOrSaysNotFound() throws Exception {
		PlacesActivity activity = start();
		// No panorama is found at this point, so the activity only toasts "Not found"; await polls
		// because the answer comes back asynchronously.
		map(activity).click(new LatLng(10, 10));
		await(() -> "Not found".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The Empire State Building spot instead yields PANO_ESB and starts MapsActivity with the
		// name, map type and coverage flag as extras.
		map(activity).click(new LatLng(40.748441, -73.985664));
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("PANO_ESB", intent.getStringExtra("PanoramaID"));
		assertEquals("Empire State Building", intent.getStringExtra("Name"));
		assertEquals(0, intent.getIntExtra("mapType", -1));
		assertTrue(intent.getBooleanExtra("mapCov", false));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void addressSearchListsGeocoderThenLocalSearchRowsAndMovesTheCamera() throws Exception {
		PlacesActivity activity = start();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		((SearchView) activity.findViewById(R.id.searchView1)).setQuery("Coffee", true);
		// Three rows are expected: geocoder addresses first, then the local search result, in the
		// order asserted below.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("W 32nd St, New York, NY 10001", list.getAdapter().getItem(0));
		assertEquals("2-4-1 Marunouchi, Chiyoda, Tokyo", list.getAdapter().getItem(1));
		assertEquals("エンパイア・コーヒー", list.getAdapter().getItem(2));

		// Picking row 1, the Tokyo address, moves the camera at once with no await, and hides the
		// list.
		list.performItemClick(null, 1, 1);
		CameraPosition camera = map(activity).getCameraPosition();
		assertEquals(35.681433, camera.target.latitude, 1e-5);
		assertEquals(139.764017, camera.target.longitude, 1e-5);
		assertEquals(View.INVISIBLE, list.getVisibility());
	}

	/** Searches places with the place search box; returns its list once rows arrive. */
	static ListView searchPlaces(PlacesActivity activity, String query) throws Exception {
		activity.findViewById(R.id.imgbtn4).performClick();
		SearchView search = (SearchView) activity.findViewById(R.id.searchView2);
		assertEquals(View.VISIBLE, search.getVisibility());
		search.setQuery(query, true);
		ListView list = (ListView) activity.findViewById(R.id.listView2);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** Taps row pos of the place list; returns the marker once SearchSV has told its street view. */
	static Marker pick(PlacesActivity activity, ListView list, int pos) throws Exception {
		list.performItemClick(null, pos, pos);
		// Polls until the activity's marker carries a snippet other than "test", because the
		// street view check answers asynchronously.
		await(() -> !"test".equals(((Marker) ReflectionHelpers.getField(activity, "mMarker")).getSnippet()));
		Marker marker = ReflectionHelpers.getField(activity, "mMarker");
		// The marker title must equal the tapped row's text, and only one marker may remain, so
		// each pick replaces the previous one.
		assertEquals(list.getAdapter().getItem(pos), marker.getTitle());
		assertEquals(1, map(activity).getMarkers().size());
		return marker;
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void placeSearchUsesGoogleAndMarksWhetherAPlaceHasStreetView() throws Exception {
		PlacesActivity activity = start();
		ListView list = searchPlaces(activity, "Empire");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Empire State Building", list.getAdapter().getItem(0));
		assertEquals("Empire Coffee", list.getAdapter().getItem(1));

		// Row 1 has no panorama, so tapping its info window must start nothing.
		Marker none = pick(activity, list, 1);
		assertEquals("No Street View", none.getSnippet());
		map(activity).clickInfoWindow(none);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Row 0 has a panorama, so its info window opens MapsActivity with PANO_ESB.
		Marker found = pick(activity, list, 0);
		assertEquals("Show Street View", found.getSnippet());
		assertEquals(40.748441, found.getPosition().latitude, 1e-5);
		map(activity).clickInfoWindow(found);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("PANO_ESB", intent.getStringExtra("PanoramaID"));
		assertEquals("Empire State Building", intent.getStringExtra("Name"));
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void placeSearchUsesYahooInJapanese() throws Exception {
		PlacesActivity activity = start();
		ListView list = searchPlaces(activity, "東京");
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("東京コーヒー", list.getAdapter().getItem(0));
		assertEquals("東京駅", list.getAdapter().getItem(1));
		assertEquals("東京国立博物館", list.getAdapter().getItem(2));
		// The Japanese locale switches to Yahoo as the search source; row 1 must still resolve to
		// a panorama.
		assertEquals("ストリートビューを表示", pick(activity, list, 1).getSnippet());

		// a refused search is tried once, not again and again
		AtomicInteger tries = new AtomicInteger();
		// Port 0 lets the system choose a free port; each request is counted and refused with 401
		// and the 2-byte body "no".
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", exchange -> {
			tries.incrementAndGet();
			exchange.sendResponseHeaders(401, 2);
			exchange.getResponseBody().write("no".getBytes());
			exchange.close();
		});
		refusing.start();
		// Redirects the app to the refusing server, so the repeated query below goes there.
		sp.edit().putString("Server", "http://127.0.0.1:" + refusing.getAddress().getPort()).commit();
		((SearchView) activity.findViewById(R.id.searchView2)).setQuery("東京", true);
		// A fixed wait rather than await, because the check is that no further requests arrive
		// within that second.
		Thread.sleep(1000);
		refusing.stop(0);
		assertEquals(1, tries.get());
	}

	@Test
	public void menuSetsTheMapTypeAndTheCoverage() {
		PlacesActivity activity = start();
		WebView web = (WebView) activity.findViewById(R.id.web);
		activity.findViewById(R.id.imgbtn3).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		// Initially map type 1 carries the selected radio image and coverage shows check_on.
		assertTrue(page(web).contains("type://1'><img src='radio_to_on_mtrl_015.png'"));
		assertTrue(page(web).contains("check_on.png"));

		WebViewClient client = shadowOf(web).getWebViewClient();
		String[] links = {"type://2", "type://3", "type://4", "type://1"};
		int[] types = {GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID,
				GoogleMap.MAP_TYPE_NORMAL};
		for (int i = 0; i < links.length; i++) {
			assertTrue(client.shouldOverrideUrlLoading(web, links[i]));
			assertEquals(types[i], map(activity).getMapType());
			assertTrue(page(web).contains(links[i] + "'><img src='radio_to_on_mtrl_015.png'"));
			// Counts occurrences of the selected image: one occurrence splits the page into 2
			// parts, and 2 − 1 = 1, so exactly one radio is on.
			assertEquals(1, page(web).split("radio_to_on_mtrl_015").length - 1);
		}

		assertEquals(1, map(activity).getTileOverlays().size());
		client.shouldOverrideUrlLoading(web, "type://5");
		assertEquals(0, map(activity).getTileOverlays().size());
		assertFalse(sp.getBoolean("Street", true));
		assertTrue(page(web).contains("check_off.png"));
		client.shouldOverrideUrlLoading(web, "type://5");
		assertEquals(1, map(activity).getTileOverlays().size());
		assertTrue(sp.getBoolean("Street", false));

		// This link closes the menu page.
		client.shouldOverrideUrlLoading(web, "type://10");
		assertEquals(View.INVISIBLE, web.getVisibility());
	}

	/**
	 * Returns the HTML last loaded into the WebView, after checking its MIME type and base URL;
	 * that base URL is what lets names such as check_on.png resolve to drawable resources.
	 */
	static String page(WebView web) {
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		assertEquals("text/html", page.mimeType);
		assertEquals("file:///android_res/drawable/", page.baseUrl);
		return page.data;
	}

	/**
	 * Uses the controller directly rather than start, so the permission request stays readable and
	 * the lifecycle can be ended at the close.
	 */
	@Test
	public void locationIsAskedForAndOnceGrantedTurnsOnTheMyLocationLayer() {
		ActivityController<PlacesActivity> controller = Robolectric.buildActivity(PlacesActivity.class).setup();
		PlacesActivity activity = controller.get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
		// A denied result must not register any location listener.
		activity.onRequestPermissionsResult(1000, permissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

		// The shadow application must grant the permission as well, otherwise the granted result
		// alone would not be enough for the activity's own check.
		shadowOf(activity.getApplication()).grantPermissions(permissions);
		activity.onRequestPermissionsResult(1000, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(activity));
		// The my-location layer stays off until the first location arrives and the looper runs.
		assertFalse(map(activity).isMyLocationEnabled());
		shadowOf(manager).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		idle();
		assertTrue(map(activity).isMyLocationEnabled());
		// Pausing through destroying the activity must unregister it as a location listener.
		controller.pause().stop().destroy();
		assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(activity));
	}
}
