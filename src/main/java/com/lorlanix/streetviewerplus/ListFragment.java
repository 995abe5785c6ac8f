/*
 * Loads place names and ids from the server's World Heritage search with Volley, shows the names
 * as list rows, and passes a tapped row's id and name to the hosting World2Activity's MoveMap.
 * onActivityCreated creates the request queue and fetches the full list with an empty keyword.
 * getWorld can be called again later, as SearchFragment does, to replace the rows. Each response
 * rebuilds both parallel lists and sets a fresh adapter, and the click handler reads both lists at
 * the same position.
 */
package com.lorlanix.streetviewerplus;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * World2Activity's list tab: the World Heritage places; a tapped row opens it on the map.
 */
public class ListFragment extends android.support.v4.app.ListFragment {
	/**
	 * strings and ids are parallel lists: index i in one belongs with index i in the other.
	 */
	ArrayList<String> strings = new ArrayList<String>();
	ArrayList<String> ids = new ArrayList<String>();

	/**
	 * Created in onActivityCreated, so getWorld may only run after that callback.
	 */
	private RequestQueue queue;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		queue = Volley.newRequestQueue(getActivity());
		getWorld("");
	}

	/**
	 * Asks the server for the World Heritage places; a keyword that is not empty narrows them.
	 */
	public void getWorld(String keyword) {
		// Any default locale whose string contains "ja", such as "ja_JP", sends JP; every other
		// locale sends EN.
		String Language = Locale.getDefault().toString().indexOf("ja") == -1 ? "EN" : "JP";

		// The base comes from the "Server" preference, with a built-in default when it is unset;
		// an English device asks for base + "/Search/mapWorld.php?Language=EN".
		String url = String.format(PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString("Server", "http://203.0.113.10") + "/Search/mapWorld.php?Language=%s", Language);
		if (keyword.length() > 0) {
			try {
				// Encoding keeps spaces and non-ASCII keywords valid in the query; "Mount Fuji"
				// becomes "Mount+Fuji". UTF-8 is a charset every Java platform supports, so the
				// catch is not reached in practice.
				url += "&Keyword=" + URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}

		JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, (String) null,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// Clearing first makes each response replace the rows instead of appending
						// to them; an empty array leaves an empty list.
						strings.clear();
						ids.clear();
						try {
							for (int i = 0; i < response.length(); i++) {
								JSONObject result = response.getJSONObject(i);
								strings.add(result.getString("name"));
								ids.add(result.getString("id"));
							}
						} catch (JSONException e) {
							// A JSONException stops the loop at that element; the rows added
							// before it are still shown.
							e.printStackTrace();
						}
						// A new adapter is set on every response so the list shows the rebuilt
						// strings.
						setListAdapter(new ArrayAdapter<String>(getActivity(),
								android.R.layout.simple_list_item_1, strings));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Nothing
					}
				});

		// This gives a 10 second timeout with zero retries. A slow or failed request leaves the
		// current rows unchanged, because the error listener does nothing.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * The position indexes both parallel lists. The host activity must be a World2Activity, or the
	 * cast throws ClassCastException.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((World2Activity) getActivity()).MoveMap(ids.get(position), strings.get(position));
	}
}
