/*
 * Robolectric tests for the place list screens: the underwater and indoor lists, the two World
 * Heritage tabs and the unlimited street view. Each test starts an activity against the server
 * that StubServerTestBase provides. It waits with await until the asynchronous answer has filled
 * the rows, then checks the rows, the intent a tapped row starts and the preferences it stores.
 * Tests under the ja-rJP qualifier check the Japanese titles, tab tags and place names.
 */
package com.lorlanix.streetviewerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBar;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.maps.StreetViewPanorama;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends StubServerTestBase {

	static void assertRows(ListAdapter adapter, String... rows) {
		// Counts are compared first, so extra or missing rows fail even when the listed ones
		// match.
		assertEquals(rows.length, adapter.getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], adapter.getItem(i));
		}
	}

	/** The street view screen that the list opened, with the place's id and name. */
	static void assertOpened(android.app.Activity list, String id, String name, int mode) {
		// getNextStartedActivity hands back the next started intent and removes it, so each call
		// checks one launch.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("PanoramaID"));
		assertEquals(name, intent.getStringExtra("Name"));
		// Underwater and indoor rows open with Mode 3 and World Heritage rows with Mode 1. Because
		// the default is 0, a missing extra fails.
		assertEquals(mode, intent.getIntExtra("Mode", 0));
		// Tested as a bit mask, because other flags may be set as well.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void underwaterListsThePlacesWithoutTheControlEntriesAndOpensOne() throws Exception {
		UnderwaterActivity activity = Robolectric.buildActivity(UnderwaterActivity.class).setup().get();
		assertEquals("Underwater", activity.getSupportActionBar().getTitle().toString());
		ListView list = (ListView) activity.findViewById(R.id.listView4);
		// Rows appear only after the server answers, so the adapter is awaited before it is read.
		await(() -> list.getAdapter() != null);
		assertRows(list.getAdapter(), "Great Barrier Reef", "Kerama Islands");

		// With position 1 the second row is tapped, so the Kerama entry is expected.
		list.performItemClick(null, 1, 1);
		assertOpened(activity, "PANO_KERAMA", "Kerama Islands", 3);
		// The id is also kept under "PanoramaID". MapsActivityTest's back-from-a-list test reads
		// this key when a list screen returns.
		assertEquals("PANO_KERAMA", sp.getString("PanoramaID", null));

		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void indoorViewListsTheIndoorPlacesInJapaneseAndOpensOne() throws Exception {
		// IndoorViewActivity only sets a different php name before UnderwaterActivity.onCreate, so
		// it shares listView4.
		IndoorViewActivity activity = Robolectric.buildActivity(IndoorViewActivity.class).setup().get();
		assertEquals("屋内ビュー", activity.getSupportActionBar().getTitle().toString());
		ListView list = (ListView) activity.findViewById(R.id.listView4);
		await(() -> list.getAdapter() != null);
		assertRows(list.getAdapter(), "グランド・セントラル駅", "東京国立博物館");

		list.performItemClick(null, 0, 0);
		assertOpened(activity, "PANO_GCT", "グランド・セントラル駅", 3);
		assertEquals("PANO_GCT", sp.getString("PanoramaID", null));
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void worldHeritageHasTwoTabsInJapaneseAndABackButton() {
		World2Activity activity = Robolectric.buildActivity(World2Activity.class).setup().get();
		// The tab tags are localized, so the Japanese tags are looked up here.
		ShadowTabHost tabs = shadowOf((FragmentTabHost) activity.findViewById(android.R.id.tabhost));
		assertNotNull(tabs.getSpecByTag("世界遺産リスト"));
		assertNotNull(tabs.getSpecByTag("世界遺産検索"));
		activity.findViewById(R.id.imgbtn5).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void worldHeritageListTabOpensATappedPlace() throws Exception {
		World2Activity activity = Robolectric.buildActivity(World2Activity.class).setup().get();
		// In the default locale the tab carries its English tag.
		ListFragment tab = (ListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("List - World Heritage");
		await(() -> tab.getListAdapter() != null);
		assertRows(tab.getListAdapter(), "Mount Fuji", "Himeji Castle", "Statue of Liberty");

		tab.getListView().performItemClick(null, 1, 1);
		assertOpened(activity, "PANO_HIMEJI", "Himeji Castle", 1);
		assertEquals("PANO_HIMEJI", sp.getString("PanoramaID", null));
	}

	@Test
	public void worldHeritageSearchTabFindsPlacesByKeyword() throws Exception {
		World2Activity activity = Robolectric.buildActivity(World2Activity.class).setup().get();
		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		// The search tab's fragment is added only when the tab is selected;
		// executePendingTransactions makes it exist before the lookup.
		tabHost.setCurrentTabByTag("Search - World Heritage");
		activity.getSupportFragmentManager().executePendingTransactions();
		SearchFragment tab = (SearchFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("Search - World Heritage");
		SearchView search = (SearchView) tab.getView().findViewById(R.id.searchView3);

		// The tab first loads all three places through the inherited onActivityCreated. Waiting
		// for that keeps this first answer from landing after, and overwriting, a search result.
		await(() -> tab.getListAdapter() != null && tab.getListAdapter().getCount() == 3);
		// With submit set to true, setQuery calls onQueryTextSubmit and so getWorld. A keyword
		// with no match gives zero rows.
		search.setQuery("Atlantis", true);
		await(() -> tab.getListAdapter().getCount() == 0);
		search.setQuery("Liberty", true);
		await(() -> tab.getListAdapter().getCount() == 1);
		assertRows(tab.getListAdapter(), "Statue of Liberty");

		tab.getListView().performItemClick(null, 0, 0);
		assertOpened(activity, "PANO_LIBERTY", "Statue of Liberty", 1);
	}

	@Test
	public void unlimitedStreetViewShowsTheKeptPanoramaWithoutCounting() {
		sp.edit().putString("Id", "PANO_FUJI").commit();
		Streetview2Activity activity = Robolectric.buildActivity(Streetview2Activity.class).setup().get();
		idle();
		StreetViewPanorama panorama = ReflectionHelpers.getField(
				activity.getFragmentManager().findFragmentById(R.id.map2), "panorama");
		assertEquals("PANO_FUJI", panorama.getLocation().panoId);
		// COUNT stays 0 because this screen never touches the counter that MapsActivity raises.
		assertEquals(0, sp.getInt("COUNT", 0));
	}
}
