package com.lorlanix.streetviewerplus;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.lorlanix.streetviewerplus.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the stub server on this machine, the "Server" setting pointed at it, and the
 * launcher activity started under Robolectric as a person starts it; then what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
					.edit().putString("Server", server.url()).commit();
			PlacesActivity activity = Robolectric.buildActivity(PlacesActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println("Title: " + activity.getTitle());
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			print(activity.getWindow().getDecorView(), "");
		} finally {
			server.stop();
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() > 0xffff) {
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		if (view instanceof SearchView) {
			line += " hint \"" + ((SearchView) view).getQueryHint() + "\"";
		}
		System.out.println(line + " " + view.getWidth() + "x" + view.getHeight());
		// a search box is one control: its inner views are not listed
		if (view instanceof ViewGroup && !(view instanceof SearchView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
