/*
 * Fetches a list of panoramas as JSON from the server named in the "Server" preference, shows
 * their names in a list, and opens MapsActivity for the tapped entry. onCreate wires the click
 * handler and starts the fetch; the response handler fills the parallel lists strings and ids,
 * which the click handler later reads at the same position. MoveMap saves the chosen id in default
 * shared preferences and passes id, name and mode 3 to the map screen.
 */
package com.lorlanix.streetviewerplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnderwaterActivity extends ActionBarActivity {
	ListView listView;
	String mUrlMap;
	/**
	 * The list that getParonama asks the server for; IndoorViewActivity asks for another.
	 */
	String mPhp = "mapPanorama.php";
	String name;
	ArrayAdapter<String> adapter;
	final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Parallel to ids: entry i here is the name of the panorama whose id is ids.get(i); both are
	 * only appended together in onResponse.
	 */
	ArrayList<String> strings = new ArrayList<String>();
	ArrayList<String> ids = new ArrayList<String>();

	private Handler mHandler = new Handler();

	// volley
	private RequestQueue queue;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_underwater);
		ActionBar actionBar = getSupportActionBar();

		// アクションバーに戻るボタンを生成する
		actionBar.setDisplayHomeAsUpEnabled(true);

		// アクションバーのホームアイコンを非表示にする
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

		// Create a new Queue
		queue = Volley.newRequestQueue(this);
		listView = (ListView) findViewById(R.id.listView4);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The list position indexes both lists directly because the adapter is backed by
				// strings, whose order matches ids.
				String Id = ids.get(position);
				name = strings.get(position);
				// 選択した場所の地図へ移動
				MoveMap(Id);
			}
		});

		getParonama();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley dispatchers so requests still queued are not processed after the screen
		// is gone.
		queue.stop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	public void getParonama() {

		// Default Language(EN is English,JP is Japanese)
		String Language = "EN";

		// Any default locale whose string contains "ja" selects JP, e.g. "ja_JP" gives JP and
		// "en_US" gives EN.
		if (Locale.getDefault().toString().indexOf("ja") == -1) {
			Language = "EN";
		} else {
			Language = "JP";
		}

		// With mPhp "mapPanorama.php" and English, this yields the server prefix followed by
		// "/Search/mapPanorama.php?Language=EN".
		mUrlMap = String
				.format(PreferenceManager.getDefaultSharedPreferences(this).getString("Server", "http://203.0.113.10") + "/Search/%s?Language=%s",
						mPhp, Language);

		// Request JSON From Server
		JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
				mUrlMap, (String) null, new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						try {
							for (int i = 0; i < response.length(); i++) {
								// Get Data
								JSONObject result = (JSONObject) response.get(i);

								String names = result.getString("name");
								// Skipped names are dropped before either list is appended, so
								// strings and ids stay the same length.
								if (names.equals("abc") || names.equals("efg")) {
									continue;
								}
								String pid = result.getString("id");
								Double lat = Double.parseDouble(result
										.getString("lat"));
								Double lng = Double.parseDouble(result
										.getString("lng"));
								strings.add(names);
								ids.add(pid);

							}

							// The adapter is created only after the loop, so a JSONException part
							// way through leaves earlier entries in the lists but no adapter set.
							mHandler.post(new Runnable() {

								@Override
								public void run() {

									adapter = new ArrayAdapter<String>(
											UnderwaterActivity.this,
											android.R.layout.simple_list_item_1,
											strings);
									listView.setAdapter(adapter);

								}

							});

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					// On a failed request nothing is shown or retried, so the list stays empty.
					@Override
					public void onErrorResponse(VolleyError error) {
						// Nothing
					}
				});

		// A 10000 ms timeout with 0 retries means exactly one attempt.
		request.setRetryPolicy(new DefaultRetryPolicy(10000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(request);
	}

	public void MoveMap(String id) {

		Intent intent = new Intent(this, MapsActivity.class);

		// Together with SINGLE_TOP, an existing MapsActivity in the task is brought forward, with
		// activities above it cleared, and it gets this intent instead of a new instance being
		// created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("PanoramaID", id);
		intent.putExtra("Name",name);
		intent.putExtra("Mode", 3);
		// commit writes synchronously, so the saved id is in place before the map screen starts.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.edit().putString("PanoramaID", id).commit();
		this.setResult(RESULT_OK, intent);
		startActivity(intent);

	}



}
