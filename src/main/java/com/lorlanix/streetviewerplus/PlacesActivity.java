package com.lorlanix.streetviewerplus;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//
// StreetViewer Plus のサービス実装Activityコード
//
@SuppressWarnings("deprecation")
public class PlacesActivity extends ActionBarActivity 
implements OnMapReadyCallback,
			ActivityCompat.OnRequestPermissionsResultCallback,
			LocationListener {

	//
	// 地図表示用
	//
	private GoogleMap mMap;
	/**
	 * Adapter for whichever result list was filled last. Each search builds a new one and adds one
	 * name for every LatLng it adds to mArrayList, so a row position is also an index into
	 * mArrayList.
	 */
	private ArrayAdapter<String> mAdapter;
	private WebView mWebmenu;
	private boolean bChkZoom;
	private boolean bChkDrive;
	private boolean bSearchKeywoed = false;
	/**
	 * The single place marker picked from the place list. It is replaced rather than edited:
	 * SearchSV removes it and adds a copy with a new snippet, reading its position and title from
	 * the old one.
	 */
	private Marker mMarker;
	private ListView mListView;
	private ListView mListView2;
	private Handler mHandler = new Handler();
	/**
	 * Coordinates behind the rows of both result lists. setSearchWord, setSearchPlace and
	 * setSearchPlaceYahoo clear it; setSearchWord2 appends to what setSearchWord left.
	 */
	private	ArrayList<LatLng> mArrayList = new ArrayList<LatLng>();

	private	int	mapType = 0;
	/**
	 * Coverage overlay flag. The tile provider reads it on every tile request, it is saved under
	 * "Street", and it is passed to MapsActivity.
	 */
	boolean	mapCov = false;
	
	/**
	 * Last request URL built by a search or by SearchSV; each builder overwrites it just before
	 * queuing its request.
	 */
	private String mUrl;
	private String mUrlId;
	private String mUrlMap;
	/**
	 * Panorama id parsed from the getId response and sent to MapsActivity.
	 */
	private String mId;
	private SearchView mSearch;
	private SearchView mSearch2;
	private ImageView imageMenu;
	private String mText;
	private String mName;
	private String mLocale;
	/**
	 * Panorama id found by SearchSV or by a timer task. While it is null, a tap on the info window
	 * does nothing.
	 */
	private String panoid;

	/**
	 * Position of the last map tap or list pick. getId and SearchSV put it in their URLs, and
	 * setUpMap centres on it.
	 */
	private double mLat;
	private double mLng;
	private float mZoom;

	/**
	 * Screen density used to turn dp into pixels; for example 38 dp at density 2.0 gives 76 px.
	 */
	private	float mDensity;

	/**
	 * Kept once created and reused for each launch of MapsActivity; getId adds clear-top flags
	 * when it reuses it.
	 */
	private Intent intentMap;

	/**
	 * Non-null while a paged place search is running. SearchPlace treats null as the start of a
	 * new search and resets its lists only then.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Token for the next page of place results; null once a response has none, which ends the
	 * paging.
	 */
	private String next_page_token;
	/**
	 * Places read from the paged search. Each entry holds lat, lng, name and place_id;
	 * mArrayMarker2 collects the entries that the timer task turned into markers and records the
	 * marker id in each.
	 */
	private ArrayList<block> mArrayMarker = new ArrayList<block>();
	private ArrayList<block> mArrayMarker2 = new ArrayList<block>();
	/**
	 * Response strings scanned by the timer tasks for a panorama id and a place_id.
	 */
	private ArrayList<String> mArrayStr = new ArrayList<String>();
	private TileOverlay mCoverageTiles;
    /**
     * The three %d are filled with the tile x, y and zoom, in that order.
     */
    private static final String COVERAGE_MAP_URL_FORMAT = "https://mts2.google.com/mapslt?lyrs=svv&x=%d&y=%d&z=%d&w=256&h=256&hl=en&style=40,18";
    /**
     * Markers from SearchPlace2 keyed by place_id. A repeated id replaces the earlier map entry,
     * but the earlier marker stays on the map.
     */
    private HashMap<String, Marker> mMakers = new HashMap<String, Marker>();
	/**
	 * Count of SearchSV calls; SearchPlace resets it to 0 when a new search begins.
	 */
	private int mArrayCnt = 0;
	private int mArrayCnt2 = 0;
	/**
	 * Cancelled in onDestroy and as the first step of each timer task run. A cancelled
	 * java.util.Timer cannot schedule new tasks.
	 */
	private Timer mainTimer;
	private MainTimerTask mainTimerTask;

	/**
	 * Default preferences. They hold the camera (Lat, Lng, Zoom), "Street", "PZoom", "Review" and
	 * an optional "Server" base URL.
	 */
	private SharedPreferences mSp;
	private double						latitude;
	private double						longitude;
	/**
	 * Set by locationStart. onDestroy unregisters this activity from it when it is non-null.
	 */
	private LocationManager locationManager;
	private LocationManager mLocationManager;

    /**
     * The three %d are filled in argument order to make a tile path.
     */
    private static final String OPEN_MAP_URL_FORMAT = "http://tile.openstreetmap.org/%d/%d/%d.png";

	@Override
	//
	// onCreate
	//
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls below and before setUpMapIfNeeded
		// looks up the map fragment.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_places);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		mDensity = metrics.density;

		// One queue serves every request in this activity; onDestroy stops it.
		queue = Volley.newRequestQueue(this);

		// Language code only, such as "ja". getId later overwrites it with the full locale string.
		mLocale = getResources().getConfiguration().locale.getLanguage();
		// 地域を取得 JAPAN
		// 言語を取得 ja
		// 地域 言語
		Locale locale  = Locale.getDefault();

		// Locale.equals compares language and country, so ja_JP matches JAPAN while a plain "ja"
		// locale falls through to the English title.
		if(locale.equals(Locale.JAPAN)){
			setTitle("ストリートビュー プラス");
		}
		else if(locale.equals(Locale.TAIWAN)){
			setTitle("街景升級版");
		}
		else if(locale.equals(Locale.CHINA)){
			setTitle("街景地图加");
		}
		else {
			setTitle("World Panorama View");
		}

		//ビューの作成
		adView = (AdView)findViewById(R.id.adView); 
		//リクエストの作成
		AdRequest adRequest = new AdRequest.Builder().build();
		//view.AdViewに読み込む
		adView.loadAd(adRequest);
		
		// mSp has to be set before setUpMapIfNeeded, which reads the saved camera from it.
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		mainTimer = new Timer();
		mainTimerTask = new MainTimerTask();

		// Fills mLat, mLng and mZoom and asks for the map. The listeners themselves are set once
		// the map arrives in onMapReady.
		setUpMapIfNeeded();

		mListView = (ListView)findViewById(R.id.listView1);
		// Address list: a tap only moves the camera. No marker or panorama lookup happens here.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				CloseSearch();

				// pos indexes mArrayList directly, which holds only while the adapter and
				// mArrayList were filled together.
				CameraUpdate cu = CameraUpdateFactory.newLatLng(
						new LatLng(
								mArrayList.get(pos).latitude,
								mArrayList.get(pos).longitude
								)
						);
				// moveCamera jumps with no animation. The camera-change listener then saves the
				// new target.
				mMap.moveCamera(cu);
			}
		});

		mListView2 = (ListView)findViewById(R.id.listView2);
		// Place list: a tap drops a marker at the place and then checks it for Street View.
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				CloseSearch();

				// pos 番目の項目を取得
				String item = (String)mListView2.getItemAtPosition(pos);
				mName = item;

				// mName, mLat and mLng are set before SearchSV runs, because SearchSV builds its
				// query from them.
				LatLng latLng = mArrayList.get(pos);
				mLat = latLng.latitude;
				mLng = latLng.longitude;

				// Removing the old marker keeps at most one place marker on the map.
				if (mMarker != null) {
					mMarker.remove();
				}

				MarkerOptions options = new MarkerOptions();
				options.position(latLng);
				options.title(item);
				// SearchSV later swaps this marker for one whose snippet says whether Street View
				// was found.
				options.snippet("test");

				mMarker = mMap.addMarker(options);

				CameraUpdate cu = CameraUpdateFactory.newLatLng(latLng);
				mMap.moveCamera(cu);

				// Runs asynchronously. Its response replaces mMarker, and it sets panoid, which
				// the info-window click needs.
				SearchSV();
			}
		});

		mSearch = (SearchView)findViewById(R.id.searchView1);

		// Opening the address search widens it to the width of fLay3, sets it to 38 dp high and
		// hides the place search and the menu.
		mSearch.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				View	fLay3 = findViewById(R.id.fLay3);

				// For example, with fLay3 600 px wide and density 2.0, the box becomes 600 by 76
				// px.
				FrameLayout.LayoutParams layoutParams = 
						new FrameLayout.LayoutParams(
								fLay3.getWidth(),
								(int)(38*mDensity)
								);
				mSearch.setLayoutParams(layoutParams);

				mSearch.setBackgroundColor(Color.WHITE);
				mSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				bSearchKeywoed = false;

				Locale locale  = Locale.getDefault();
				String strMes;

				if(locale.equals(Locale.JAPAN)){
					strMes = "住所、目標物など";
				}
				else if(locale.equals(Locale.TAIWAN)){
					strMes = "地址，目標等。";
				}
				else if(locale.equals(Locale.CHINA)){
					strMes = "地址，目标等。";
				}
				else {
					strMes = "Address, target, etc.";
				}
				// Hint text follows the same locale branches as the title.
				mSearch.setQueryHint(strMes);

				mSearch2.setVisibility(View.INVISIBLE);
				mListView2.setVisibility(View.INVISIBLE);

				mWebmenu.setVisibility(View.INVISIBLE);
			}
		});

		// Closing the address search shrinks it back through CloseSearch.
		mSearch.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				CloseSearch();
				return false;
			}
		});

		mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Starts the geocoder search. Its response chains into setSearchWord2 with the
				// same word.
				setSearchWord(query);
				// Returning false lets the SearchView carry out its own default handling of the
				// submit.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) { // 文字入力される度に呼ばれるらしい
				return false;
			} 
		});

		mSearch2 = (SearchView)findViewById(R.id.searchView2);

		mSearch2.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		// Closing the place search hides both it and its result list.
		mSearch2.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				mSearch2.setVisibility(View.INVISIBLE);
				mListView2.setVisibility(View.INVISIBLE);
				return false;
			}
		});

		mSearch2.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The full locale string, such as "ja_JP", picks the provider: Japanese locales
				// use the Yahoo local search and all others use the Places nearby search.
				String sVal = Locale.getDefault().toString();

				if (sVal.equals("ja_JP") || sVal.equals("ja") ) {
					setSearchPlaceYahoo(query);
				}
				else {
					setSearchPlace(query);
				}
				
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) { // 文字入力される度に呼ばれるらしい
				return false;
			} 
		});

		// The place-search hint is chosen once here, from the locale at creation.
		Locale locale2  = Locale.getDefault();
		String strMes;

		if(locale2.equals(Locale.JAPAN)){
			strMes = "お店、施設など";
		}
		else if(locale2.equals(Locale.TAIWAN)){
			strMes = "お店，設施等。";
		}
		else if(locale2.equals(Locale.CHINA)){
			strMes = "お店，设施等。";
		}
		else {
			strMes = "Place";
		}

		mSearch2.setQueryHint(strMes);
		// Hidden until imgbtn4 shows it.
		mSearch2.setVisibility(View.INVISIBLE);

		imageMenu = (ImageButton)findViewById(R.id.imgbtn3);
		// Toggles the menu. SetMenu rebuilds the HTML on each opening, so the radio and check
		// images match the current mapType and mapCov.
		imageMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				if (mWebmenu.getVisibility() == View.VISIBLE) {
					mWebmenu.setVisibility(View.INVISIBLE);
				}
				else {
					mWebmenu.setVisibility(View.VISIBLE);
					CloseSearch();
					SetMenu();
				}
			}
		});

		ImageButton imgbtn4 = (ImageButton)findViewById(R.id.imgbtn4);
		// Opens the place search and closes the address search and the menu, so only one panel
		// shows at a time.
		imgbtn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				mSearch2.setVisibility(View.VISIBLE);
				// setIconified(false) expands the SearchView right away, so the user can type
				// without tapping it again.
				mSearch2.setIconified(false);
				CloseSearch();
				mWebmenu.setVisibility(View.INVISIBLE);
			}
		});

		//web部品を使って、メニュー表示させる。
		mWebmenu = (WebView)findViewById(R.id.web);
		// JavaScript is switched on for the menu page, although its links are handled by the
		// WebViewClient below.
		mWebmenu.getSettings().setJavaScriptEnabled(true);
		//クリック時のイベント定義
		mWebmenu.setWebViewClient(new WebViewClient() {  
			//shouldOverrideUrlLoading・・・WebView内でurlが読み込まれようとする時に呼ばれる。trueをreturnするとWebview内ではそのurlをロードしない
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				// Each link id maps to a fixed action: 1 to 4 set mapType 0 to 3 and the matching
				// map type, 5 toggles coverage, 7 toggles zoom, and 10 closes the menu.
				if (url.equals("type://1")) {
					mapType = 0;
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					SetMenu();
				}else if (url.equals("type://2")) {
					mapType = 1;
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					SetMenu();
				}else if (url.equals("type://3")) {
					mapType = 2;
					mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					SetMenu();
				}else if (url.equals("type://4")) {
					mapType = 3;
					mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					SetMenu();
				}else if (url.equals("type://5")) {
					if (mapCov == false) {
						mapCov = true;
						// Turning coverage on reruns the whole map setup. It animates the camera
						// back to mLat/mLng, registers the listeners again, and stores a new
						// overlay in mCoverageTiles.
						onMapReady(mMap);
					}
					else {
						mapCov = false;
						// mCoverageTiles is null until onMapReady has run at least once.
						if (mCoverageTiles != null) {
							mCoverageTiles.remove();
						}
					}
					// commit writes the flag synchronously, so the next onCreate reads the new
					// coverage state.
					mSp.edit().putBoolean("Street", mapCov).commit();
					SetMenu();
				}else if (url.equals("type://6")) {

				}else if (url.equals("type://7")) {
					// Flips the zoom flag. Its new state is saved under "PZoom" below.
					if (bChkZoom) {
						bChkZoom = false;
					}
					else {
						bChkZoom = true;
					}
					mSp.edit().putBoolean("PZoom", bChkZoom).commit();
					SetMenu();
				}
				else if (url.equals("type://10")) {
					mWebmenu.setVisibility(View.INVISIBLE);
				}
				
				return true;  
			}
			
		});

		// Defaults to true, so coverage shows on first launch. The tile provider reads mapCov per
		// tile, so this value governs tiles fetched after the map is ready.
		mapCov = mSp.getBoolean("Street", true);

		// The Japanese texts are the defaults; the branches below replace them for the other
		// locales.
		String strTitle = "アプリの評価";
		String strMemo = "「ストリートビュー プラス」をお使いいただきありがとうございます。もしよろしければこのアプリの評価をお願いいたします。";
		String strMemo2 = "評価する";
		String strMemo3 = "いいえ";
		
		if(locale.equals(Locale.JAPAN)){
			Toast.makeText(this, "ストリートビューを表示する場所をタップしてください。",Toast.LENGTH_LONG).show();
		}

		else if(locale.equals(Locale.TAIWAN)){
			Toast.makeText(this, "請點擊您想要顯示街景的位置",Toast.LENGTH_LONG).show();
			strTitle = "應用程序的評價";
			strMemo = "如果你喜歡使用街景升級版，你介意花一點時間給它評分嗎？不會超過一分鐘。感謝您的支持！";
			strMemo2 = "給街景升級版評分";
			strMemo3 = "不，謝謝";
		}

		else if(locale.equals(Locale.CHINA)){
			Toast.makeText(this, "请点击您想要显示街景的位置",Toast.LENGTH_LONG).show();
			strTitle = "应用程序的评价";
			strMemo = "如果你喜欢使用街景地图加，你介意花一点时间给它评分吗？不会超过一分钟。感谢您的支持！";
			strMemo2 = "给街景地图加评分";
			strMemo3 = "不，谢谢";
		}
		else {
			Toast.makeText(this, "Please tap where you want to show Street View.",Toast.LENGTH_LONG).show();
			strTitle = "App rating";
			strMemo = "If you enjoy using StreetViewer plus, would you mind taking a moment to rate it? It won't take more than a minute. Thanks for your support!";
			strMemo2 = "Rate World Panorama View";
			strMemo3 = "No, thanks";
		}

		// Launch counter for the rating prompt. It reads 0, 1, 2 on the first three launches, so
		// the dialog appears only on the third launch and never after, as the count keeps rising.
		int	iCnt = mSp.getInt("Review", 0);

		if (iCnt == 2) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					PlacesActivity.this);
			// アラートダイアログのタイトルを設定します
			alertDialogBuilder.setTitle(strTitle);
			// アラートダイアログのメッセージを設定します
			alertDialogBuilder.setMessage(strMemo);
			// アラートダイアログの肯定ボタンがクリックされた時に呼び出されるコンストラクタ
			alertDialogBuilder.setPositiveButton(strMemo2,
			  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The market: scheme opens this app's store page.
						Intent intent = new Intent(
							Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=com.lorlanix.streetviewerplus"));
						startActivity(intent);
					}
				}
			);
			// アラートダイアログの否定ボタンを設定します
			alertDialogBuilder.setNegativeButton(strMemo3, null);
			AlertDialog alertDialog = alertDialogBuilder.create();
			// アラートダイアログを表示します
			alertDialog.show();
		}
		// The counter is raised and saved on every launch, including the one that showed the
		// dialog.
		iCnt++;
		mSp.edit().putInt("Review", iCnt).commit();

		// Without fine-location permission, ask for it; the answer arrives in
		// onRequestPermissionsResult, which starts location updates when it is granted.
		if( ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
			ActivityCompat.requestPermissions( this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 1000 );
		}
		else {
			locationStart();
			// mMap is set only in onMapReady, which getMapAsync delivers later, so this may find
			// it null. onLocationChanged turns on the location layer again once a fix arrives.
			if (mMap != null) {
				mMap.setMyLocationEnabled(true);
			}
		}
    }

	//地図画面のオプションメニュー作成
	public boolean onCreateOptionsMenu(Menu menu) {

		// The options menu resource is picked by the same exact-locale checks as the title.
		MenuInflater inflater = getMenuInflater();
		Locale locale  = Locale.getDefault();

		if(locale.equals(Locale.JAPAN)){
			inflater.inflate(R.menu.menu_list, menu);
		}
		else if(locale.equals(Locale.TAIWAN)){
			inflater.inflate(R.menu.menu_list_tc, menu);
		}
		else if(locale.equals(Locale.CHINA)){
			inflater.inflate(R.menu.menu_list_sc, menu);
		}
		else {
			inflater.inflate(R.menu.menu_list_en, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Intents for the three menu destinations, made fresh on each selection.
	 */
	private	Intent	intentWorld2 = null;
	private	Intent	intentIndoor = null;
	private	Intent	underwater = null;

	//オプションメニューを押したときの動作
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each menu choice starts its activity for a result with request code 1.
		switch (item.getItemId()) {
		case R.id.sekaiisan:	//世界遺産クリック
			intentWorld2 = new Intent(this, World2Activity.class);
			startActivityForResult(intentWorld2, 1);
			break;
		case R.id.inddorview:	//屋内ビュークリック
			intentIndoor = new Intent(this, IndoorViewActivity.class);
			startActivityForResult(intentIndoor, 1);
			break;
		case R.id.underwater:	//水中ビュークリック
			underwater = new Intent(this, UnderwaterActivity.class);
			startActivityForResult(underwater, 1);
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Picks the start camera and asks for the map asynchronously.
	 */
	private void setUpMapIfNeeded() {
		// A saved latitude of exactly 0 counts as no saved position, so a fixed start point at
		// zoom 16 is used. For example, a first launch reads the default 0 and takes this branch.
		if (mSp.getFloat("Lat", 0) == 0) {
			String sVal = Locale.getDefault().toString();
			// Only the exact "ja_JP" locale string gets the first start point.
			if (sVal.equals("ja_JP")) {
				mLat = 35.681968688964844;
				mLng = 139.76348876953125;
			}
			else {
				mLat = 40.748538970947266;
				mLng = -73.98454284667969;
			}
			mZoom = 16;
		}
		else {
			// The saved values are floats from the camera listener, so they carry float precision.
			mLat = mSp.getFloat("Lat", 0);
			mLng = mSp.getFloat("Lng", 0);
			mZoom = mSp.getFloat("Zoom", 16);
		}

		if (mMap == null) {
			SupportMapFragment fragmentById = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			// getMapAsync returns at once and hands the map to onMapReady later, so on the first
			// call mMap is still null in the check below.
			fragmentById.getMapAsync(this);
			if (mMap != null) {
				setUpMap();
				mMap.setOnMapClickListener(new OnMapClickListener() {

					@Override
					public void onMapClick(LatLng latLng) {
						// ジオコードからpanoramaIDを取得
						mLat = (float) latLng.latitude;
						mLng = (float) latLng.longitude;
						// Looks up a panorama near the tapped point and, on success, opens
						// MapsActivity.
						getId();
						CloseSearch();
						mWebmenu.setVisibility(View.INVISIBLE);
					}
				});

				mMap.setOnCameraChangeListener(new OnCameraChangeListener() {

					@Override
					public void onCameraChange(CameraPosition position) {
						// Saves the camera on every change, with one commit per key, so the next
						// launch starts where this one stopped.
						mSp.edit().putFloat("Lat", (float) position.target.latitude).commit();
						mSp.edit().putFloat("Lng", (float) position.target.longitude).commit();
						mSp.edit().putFloat("Zoom", position.zoom).commit();
					}
				});
				// マーカークリック時の処理
				mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						// Until SearchSV has found a panorama id, a tap on the info window is
						// ignored.
						if (panoid == null) {
							return;
						}
						// マーカークリック時の処理
						if (intentMap == null) {
							intentMap = new Intent(PlacesActivity.this, MapsActivity.class);
						}

						intentMap.putExtra("PanoramaID", panoid);
						intentMap.putExtra("Name", mName);
						intentMap.putExtra("mapType", mapType);
						intentMap.putExtra("mapCov", mapCov);
						// マップ画面に遷移
						startActivityForResult(intentMap, 1);
					}
				});
			}
		}
	}

	//
	// 地図の初期設定
	//
	private void setUpMap() {
		// Sets up the map controls and animates to mLat, mLng and mZoom as they stand when called.
		mMap.getUiSettings().setMyLocationButtonEnabled(true);

		CameraPosition earth = new CameraPosition.Builder().target(
				new LatLng(mLat, mLng)).zoom(mZoom).build();
		// Animates rather than jumps. The camera-change listener saves the target when the move
		// ends.
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(earth));

		mMap.getUiSettings().setIndoorLevelPickerEnabled(false);

		// With rotation off, the map stays north-up.
		mMap.getUiSettings().setRotateGesturesEnabled(false);

	}

	//
	// 検索欄を閉じる
	//
	private void CloseSearch() {
		// Collapses the address search to a 38 dp square icon and hides both result lists.
		mSearch.onActionViewCollapsed();
		mSearch.clearFocus();

		FrameLayout.LayoutParams layoutParams = 
				new FrameLayout.LayoutParams(
						(int)(38*mDensity),
						(int)(38*mDensity)
						);
		mSearch.setLayoutParams(layoutParams);

		// ARGB colour: alpha 0xb4 (180 of 255) gives a partly see-through white.
		mSearch.setBackgroundColor(0xb4ffffff);
		mListView.setVisibility(View.INVISIBLE);
		mListView2.setVisibility(View.INVISIBLE);
	}

	/**
	 * The query is kept in a field so the response runnable can pass the same word to
	 * setSearchWord2.
	 */
	String searchWord;
	RequestQueue queue;
    private AdView adView;

	//
	// 本当の地名、ランドマークの検索
	//
	private void setSearchWord(String query) {

		// Geocodes the query, lists the hits in mListView, then adds local-search hits near the
		// camera to the same list.
		searchWord = query;

		String encodedWord = "";
		try {
			// UTF-8 is a charset every Java platform must support, so this encode does not fail
			// for an unsupported encoding.
			encodedWord = URLEncoder.encode(searchWord, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		 // The base URL comes from the "Server" preference, falling back to the default given
		 // here.
		 mUrl = 
				mSp.getString("Server", "https://map.yahooapis.jp") + "/geocode/V1/geoCoder?output=json&appid=YOUR_YAHOO_APP_ID&query=" + encodedWord;

		// A fresh adapter and a cleared mArrayList start the combined list; setSearchWord2 appends
		// to both afterwards.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		mArrayList.clear();
		mListView.setAdapter(mAdapter);

		//	リクエストを投げる
		JsonObjectRequest	jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET,
				mUrl,
				(String) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// A response without "Feature" throws JSONException, which is caught
							// below, so the list is not shown and the second search does not run.
							JSONArray	jsonArray = response.getJSONArray("Feature");

							//	データ
							for(int i = 0; i < jsonArray.length(); i++){

								JSONObject jsonObject = jsonArray.getJSONObject(i);
								String Name = jsonObject.getString("Name");

	                            JSONObject jsonObject2 = jsonObject.getJSONObject("Geometry");
	                            String Coordinates = jsonObject2.getString("Coordinates");

	                            // Coordinates come as "lng,lat"; for example "12.5,34.25" gives
	                            // lng 12.5 and lat 34.25, which is why index 1 goes first into
	                            // LatLng.
	                            String[] strBuf = Coordinates.split(",", 0);

								String lng = strBuf[0];
								String lat = strBuf[1];

								mAdapter.add(Name);
								// Float.parseFloat keeps about seven significant digits before the
								// value is widened to double.
								mArrayList.add(
										new LatLng(
												Float.parseFloat(lat),
												Float.parseFloat(lng)
												)
										);
							}

							// The UI work is posted through mHandler, which was created on the
							// main thread.
							mHandler.post(new Runnable() {
								public void run() {
									mListView.setVisibility(View.VISIBLE);
									mListView.setAdapter(mAdapter);

									// The second search starts only after the geocoder results are
									// in, so its rows come after them in the list.
									setSearchWord2(searchWord);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					// A failed request does nothing, and the list stays as it was.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}
		);

		//	タイムアウト時間を指定
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		// 10-second timeout with no retries.
		jsonObjectRequest.setRetryPolicy(retryPolicy);
		queue.add(jsonObjectRequest);
	}

	//
	// お店、施設等を検索
	//
	private void setSearchWord2(String query) {
		// Local search around the current camera target. It appends to the adapter and list that
		// setSearchWord just built.
		String yourQuery = query;
		try {
			yourQuery = URLEncoder.encode(yourQuery, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		CameraPosition cu = mMap.getCameraPosition();

		 // Locale.US keeps a dot as the decimal separator in %f; a locale that uses a comma would
		 // otherwise break the lat and lon values.
		 mUrl = String.format(Locale.US, mSp.getString("Server", "https://map.yahooapis.jp") + "/search/local/V1/localSearch?output=json&gc=0306006&lat=%f&lon=%f&dist=10&appid=YOUR_YAHOO_APP_ID&query=%s",
					 cu.target.latitude,
					 cu.target.longitude,
					 yourQuery);

		//	リクエストを投げる
		JsonObjectRequest	jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET,
				mUrl,
				(String) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONArray	jsonArray = response.getJSONArray("Feature");

							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								String Name = jsonObject.getString("Name");

								JSONObject jsonObject2 = jsonObject.getJSONObject("Geometry");
								String Coordinates = jsonObject2.getString("Coordinates");

								String[] strBuf = Coordinates.split(",", 0);

								String lng = strBuf[0];
								String lat = strBuf[1];

								// Appends to the shared mAdapter, so the rows stay aligned with
								// mArrayList.
								mAdapter.add(Name);
								mArrayList.add(
										new LatLng(
												Float.parseFloat(lat),
												Float.parseFloat(lng)
												)
										);
							}

							mHandler.post(new Runnable() {
								public void run() {
									mListView.setVisibility(View.VISIBLE);
									mListView.setAdapter(mAdapter);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}
		);

		//	タイムアウト時間を指定
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		jsonObjectRequest.setRetryPolicy(retryPolicy);
		queue.add(jsonObjectRequest);	
	}

	//
	//	お店、施設等を検索
	//
	private boolean setSearchPlace(String query) {
		// Places nearby search around the camera target, ranked by distance, with results shown in
		// mListView2.
		String yourQuery = query;
		try {
			yourQuery = URLEncoder.encode(yourQuery, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		// The full locale string, such as "en_US", is sent as the language parameter.
		String sVal = Locale.getDefault().toString();

		CameraPosition cu = mMap.getCameraPosition();

		// The %s placeholders take the language and then the encoded name; the location comes
		// first as latitude,longitude.
		mUrl = String.format(Locale.US, mSp.getString("Server", "https://maps.googleapis.com") + "/maps/api/place/nearbysearch/json?location=%f,%f&rankby=distance&language=%s&key=YOUR_GOOGLE_API_KEY&types=&name=%s",
				 cu.target.latitude,
				 cu.target.longitude,
				 sVal,
				 yourQuery);


		// mListView2 gets the new, empty adapter at once, so old rows disappear while the request
		// runs.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		mArrayList.clear();
		mListView2.setAdapter(mAdapter);

		//	リクエストを投げる
		JsonObjectRequest	jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET,
				mUrl,
				(String) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
                            // Each result supplies geometry.location.lat and lng plus name; a
                            // missing key throws and stops the loop, keeping the rows added so
                            // far.
                            JSONArray jsonArray = response.getJSONArray("results");

							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject item = (JSONObject) jsonArray.get(i);

								JSONObject geometry = item.getJSONObject("geometry");

								if (geometry != null) {
									JSONObject jsonObject = geometry.getJSONObject("location");

									String Name;
									String lat = jsonObject.getString("lat");
									String lng = jsonObject.getString("lng");
									Name = item.getString("name");

									mAdapter.add(Name);
									mArrayList.add(
											new LatLng(
													Float.parseFloat(lat),
													Float.parseFloat(lng)
													)
											);
								}
							}

							mHandler.post(new Runnable() {
								public void run() {
									mListView2.setVisibility(View.VISIBLE);
									mListView2.setAdapter(mAdapter);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}
		);
		// No retry policy is set here, so the queue's default timeout and retries apply.
		queue.add(jsonObjectRequest);

		// The returned value is not used by the caller shown here.
		return false;
	}

	//
	//	お店、施設等を検索
	//
	private boolean setSearchPlaceYahoo(String query) {
		// Local search for Japanese locales within a set distance of the camera, sorted by
		// distance, with results shown in mListView2.
		String yourQuery = query;
		try {
			yourQuery = URLEncoder.encode(yourQuery, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		CameraPosition cu = mMap.getCameraPosition();

		// No Locale is given, so %f uses the default locale's number format.
		mUrl = String.format(mSp.getString("Server", "https://map.yahooapis.jp") + "/search/local/V1/localSearch?appid=YOUR_YAHOO_APP_ID&lat=%f&lon=%f&dist=5&output=json&query=%s&sort=geo",
				 cu.target.latitude,
				 cu.target.longitude,
				 yourQuery);

		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		mArrayList.clear();
		mListView2.setAdapter(mAdapter);

		//	リクエストを投げる
		JsonObjectRequest	jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET,
				mUrl,
				(String) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONArray jsonArray = response.getJSONArray("Feature");

							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject item = (JSONObject) jsonArray.get(i);

								String Name = item.getString("Name");

								JSONObject geometry = item.getJSONObject("Geometry");

								if (geometry != null) {

									String Coordinates = geometry.getString("Coordinates");

									String[] strBuf = Coordinates.split(",", 0);

									String lng = strBuf[0];
									String lat = strBuf[1];

									mAdapter.add(Name);
									mArrayList.add(
											new LatLng(
													Float.parseFloat(lat),
													Float.parseFloat(lng)
													)
											);
								}
							}

							mHandler.post(new Runnable() {
								public void run() {
									mListView2.setVisibility(View.VISIBLE);
									mListView2.setAdapter(mAdapter);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}
		);

		//	timeout指定
		jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
			// Every attempt waits up to 50 seconds.
			public int getCurrentTimeout() {
				return 50*1000;
			}
			// This value only reports the retry count to the queue; the number of attempts is
			// decided by retry below.
			public int getCurrentRetryCount() {
				return 50*1000;
			}
			// Rethrowing from retry makes Volley give up after the first failure and call the
			// error listener.
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}
		});
		queue.add(jsonObjectRequest);

		return false;
	}

	//
	//	設定メニューの表示
	//	
	private void SetMenu() {
		// Builds the menu HTML from mapType and mapCov and loads it into mWebmenu; the place
		// search is hidden first.
		mSearch2.setVisibility(View.INVISIBLE);
		mListView2.setVisibility(View.INVISIBLE);

		String strMap[] = {
		"地図の種類",
		"通常の地図",
		"航空写真",
		"地形図",
		"地図＋航空写真",
		"ストリートビュー対応道路",
		"ドライブ",
		"ズーム"};

		String strMapEn[] = {
				"Map Type",
				"Normal",
				"Satellite",
				"Terrain",
				"Hybrid",
				"Street view coverage",
				"Drive",
				"Zoom"};

		String sbpWB = "";

		// All four radio images start unselected; the switch below marks only the one for mapType.
		String strImgMapNormal = "radio_to_on_mtrl_000.png";
		String strImgMapSatellite = "radio_to_on_mtrl_000.png";
		String strImgMapTerrain = "radio_to_on_mtrl_000.png";
		String strImgMapHybrid = "radio_to_on_mtrl_000.png";

		// Values outside 0 to 3 leave every radio image unselected.
		switch (mapType) {
			case 0:
				strImgMapNormal = "radio_to_on_mtrl_015.png";
				break;
			case 1:
				strImgMapSatellite = "radio_to_on_mtrl_015.png";
				break;
			case 2:
				strImgMapTerrain = "radio_to_on_mtrl_015.png";
				break;
			case 3:
				strImgMapHybrid = "radio_to_on_mtrl_015.png";
				break;
		}

		// The coverage row shows a checked box only while mapCov is true.
		String strImgCheck = "check_off.png";
		
		if (mapCov == true) {
			strImgCheck = "check_on.png";
		}

		Locale locale  = Locale.getDefault();

		// The header row shows the title and a close link. Japanese text is used only for the
		// exact Locale.JAPAN; every other locale gets English.
		sbpWB = sbpWB +
			"<!DOCTYPE html><html><head><meta http-equiv='content-type' content='text/html; charset=UTF-8'/><meta name='description' content=''>" + 
			"<meta name = 'format-detection' content = 'telephone=no'>";
		
		sbpWB += 
			"<style type='text/css'>" + 
			"a:link {color:#000000}a:visited {color:#000000}a {text-decoration:none;}" + 
			"<!--"+
			".table-css { "+
			"border-collapse: collapse; "+
			"font-size: 7pt;"+
			"}"+
			".td-css11  "+
			"{border: 1px solid black;border-top-style:none;border-left-style:none;}"+
			".td-css12  "+
			"{border: 1px solid silver;border-top-style:none;border-left-style:none;border-right-style:none;border-bottom-style:none;font-size: 14pt;padding:6px 0px 4px 8px;}"+
			".td-css12-1  "+
			"{border: 1px solid silver;border-top-style:none;border-left-style:none;border-right-style:none;border-bottom-style:none;font-size: 14pt;padding:4px 0px 0px 10px;}"+
			".td-css12-2  "+
			"{border: 1px solid silver;border-left-style:none;border-right-style:none;border-bottom-style:none;font-size: 14pt;padding:4px 0px 0px 14px;}"+
			".td-css12-3  "+
			"{border: 1px solid silver;border-left-style:none;border-right-style:none;border-bottom-style:none;font-size: 13pt;padding:2px 0px 0px 10px;}"+
			".td-css12-4  "+
			"{border: 1px solid silver;border-top-style:none;border-left-style:none;border-right-style:none;border-bottom-style:none;font-size: 12pt;padding:4px 0px 0px 14px;}"+
			".td-css12-5  "+
			"{border: 1px solid silver;border-top-style:none;border-left-style:none;border-right-style:none;border-bottom-style:none;font-size: 13pt;padding:4px 0px 0px 6px;}"+
			".td-css14  "+
			"{border: 1px solid silver;border-top-style:none;border-left-style:none;border-right-style:none;background-color: #FFFFCC;}"+
			".td-css13  "+
			"{ border-style:none; }"+
			".td-css    "+
			"{ border: 1px solid black; }"+
			"-->"+
			"</style>"+
			"<title></title>"+
			"<style type='text/css'><!--"+
			"body { margin:0px;}-->"+
			"</style></head><body>"+
			"<table cellpadding='4' width='100%%' class='table-css'><tr><td width='90%' valign='middle' class='td-css12-1'>" +
			
			(
			locale.equals(Locale.JAPAN) ? strMap[0] : strMapEn[0]
					
			) + "</td><td width='10%' valign='middle' class='td-css12-1'><a href='type://10'><img src='close.png' width='22' height='22'></a></td></tr></table>";

			sbpWB = sbpWB + 
		"<table cellpadding='4' width='100%%' class='table-css'>" +
			"<tr>" +
			"<td width='15%%' valign='middle' class='td-css12-1'><a href='type://1'><img src='" + strImgMapNormal + "' width='26' height='26'></a></td>" +
			"<td width='85%%' valign='middle' class='td-css12'>" +
			"<a href='type://1'>" +
			(
			locale.equals(Locale.JAPAN) ? strMap[1] : strMapEn[1]
			) +
			"</a></td>" +
			"</tr>" +
			"<tr>" +
			"<td width='15%%' valign='middle' class='td-css12-1'><a href='type://2'><img src='" + strImgMapSatellite + "' width='26' height='26'></a></td>" +
			"<td width='85%%' valign='middle' class='td-css12'>" +
			"<a href='type://2'>" +
			(
			locale.equals(Locale.JAPAN) ? strMap[2] : strMapEn[2]
			) + 
			"</a></td>" +
			"</tr>" +
			"<tr>" +
			"<td width='15%%' valign='middle' class='td-css12-1'><a href='type://3'><img src='" + strImgMapTerrain + "' width='26' height='26'></a></td>" +
			"<td width='85%%' valign='middle' class='td-css12'>" +
			"<a href='type://3'>" +
			(
			locale.equals(Locale.JAPAN) ? strMap[3] : strMapEn[3]
			) +
			"</a></td>" +
			"</tr>" +
			"<tr>" +
			"<td width='15%%' valign='middle' class='td-css12-1'><a href='type://4'><img src='" + strImgMapHybrid + "' width='26' height='26'></a></td>" +
			"<td width='85%%' valign='middle' class='td-css12'>" +
			"<a href='type://4'>" +
			(
			locale.equals(Locale.JAPAN) ? strMap[4] : strMapEn[4]
			) +
			"</a></td>" +
			"</tr>" +
			
			// ストリートビュー対応道路
			"<tr>" +
			"<td width='15%%' valign='middle' class='td-css12-2'><a href='type://5'><img src='" + strImgCheck + "' width='21' height='21'></a></td>" +
			"<td width='85%%' valign='middle' class='td-css12-3'>" +
			"<a href='type://5'>" +
			(
			locale.equals(Locale.JAPAN) ? strMap[5] : strMapEn[5]
			) +
			"</a></td>" +
			"</tr>" +
			"</table>" +
			
			"</div</body></html>";
	
		 // With the drawable folder as base URL, the relative image names above load from the
		 // app's drawable resources.
		 mWebmenu.loadDataWithBaseURL("file:///android_res/drawable/", sbpWB, "text/html", "UTF-8", null);
	}

    /**
     * Request timeout for the paged place search, in ms. It starts at 10 s and is raised to 30 s
     * once the user retries after a timeout, staying there for later searches.
     */
    private int timeout = 10000;
    
    @Override  
    public void onMapReady(GoogleMap googleMap) {
		// Also rerun by the coverage toggle; each run sets the camera and listeners again and adds
		// a new coverage overlay.
		mMap = googleMap;
		
		if (mMap != null) {  
        setUpMap();

		// Tapping the map stores the point, closes the search and menu, and starts the panorama
		// lookup.
		mMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				// ジオコードからpanoramaIDを取得
				mLat = (float) latLng.latitude;
				mLng = (float) latLng.longitude;
				getId();
				CloseSearch();
				mWebmenu.setVisibility(View.INVISIBLE);
			}
		});

		// Saves the camera after each move so setUpMapIfNeeded can restore it on the next launch.
		mMap.setOnCameraChangeListener(new OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {
				mSp.edit().putFloat("Lat", (float) position.target.latitude).commit();
				mSp.edit().putFloat("Lng", (float) position.target.longitude).commit();
				mSp.edit().putFloat("Zoom", position.zoom).commit();
			}
		});
		// マーカークリック時の処理
		mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
			// Opens MapsActivity with the panorama id found by SearchSV; it does nothing until one
			// is found.
			@Override
			public void onInfoWindowClick(Marker marker) {
				if (panoid == null) {
					return;
				}
				// マーカークリック時の処理
				if (intentMap == null) {
					intentMap = new Intent(PlacesActivity.this, MapsActivity.class);
				}

				intentMap.putExtra("PanoramaID", panoid);
				intentMap.putExtra("Name", mName);
				intentMap.putExtra("mapType", mapType);
				intentMap.putExtra("mapCov", mapCov);
				// マップ画面に遷移
				startActivityForResult(intentMap, 1);
			}
		});

		}
		
		// Tiles are 256 by 256 px, matching the w and h values in the URL format.
		TileProvider tileProvider = new UrlTileProvider(256, 256) {

            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {

                    // For example x 3, y 5, z 4 fills the format's x, y and z slots with 3, 5 and
                    // 4.
                    String s = String.format(Locale.US, COVERAGE_MAP_URL_FORMAT, x, y, z);
                    URL url = null;
                    if (mapCov == false) {
                    	return url;
                    }
                    
                    try {
                            url = new URL(s);
                    } catch (MalformedURLException e) {
                            // Only a malformed URL lands here; it becomes an AssertionError.
                            throw new AssertionError(e);
                    }
                    return url;
            }
     };
     //マップにタイルレイヤーのTileOverlayインスタンスを生成して追加
     mCoverageTiles = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
	}

    //
    // 周辺の場所をページ単位で検索する
    //
	public void SearchPlace() {
        // Fetches one page of nearby places from mUrlMap and queues the next page until no token
        // comes back. The dialog's null state marks a new search, and only then are the counters
        // and lists reset.
        if (mProgressDialog == null) {
		   	mProgressDialog = 
		   		ProgressDialog.show(
		   		this,
		   		"検索中", 
		   		"しばらくお待ち下さい..."
		   		);
		   	mArrayCnt = 0;
			mArrayCnt2 = 0;
			mArrayMarker.clear();
			mArrayMarker2.clear();
			mArrayStr.clear();
        }
		//	リクエストを投げる
        JsonObjectRequest	jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                mUrlMap,
                (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	try {
                    		
                    		boolean bEnd = false;
                    		
                            // Each page adds its places to mArrayMarker, so the list grows over
                            // all pages of one search.
                            JSONArray	jsonArray = response.getJSONArray("results");

                            String next_page_token;
                            
                            // A response without next_page_token marks the last page: the token
                            // becomes null and bEnd stops further paging.
                            try {
                            	next_page_token = response.getString("next_page_token");
                            	PlacesActivity.this.next_page_token = next_page_token;
                            }
                            catch (JSONException e) {
                            	PlacesActivity.this.next_page_token = null;
                            	bEnd = true;
                            }
                            
                            //	データ
                            for(int i = 0; i < jsonArray.length(); i++){
                            	
                            	JSONObject item = (JSONObject) jsonArray.get(i);

                            	JSONObject geometry = item.getJSONObject("geometry");

                            	// ヌルチェック
                            	if (geometry != null) {
                            		// One record per result, holding coordinates, name and
                            		// place_id.
                            		block	mapb = new block();

                            		JSONObject jsonObject = geometry.getJSONObject("location");

                            		String lat = jsonObject.getString("lat");
                            		String lng = jsonObject.getString("lng");

                            		mapb.lat = Double.parseDouble(lat);
                            		mapb.lng = Double.parseDouble(lng);
                            		
                            		mapb.name = item.getString("name");
                            		
                            		mapb.plid = item.getString("place_id");

                            		mArrayMarker.add(mapb);
                            		
                            		// A SearchSV check is posted per result. Any exception it
                            		// throws, for example when mMarker is null, is caught and
                            		// dropped.
                            		mHandler.post(new Runnable() {
                            			public void run() {
                            				try {
                            					SearchSV();
                            				} catch (Exception e) {
                            				}
                            			}
                            		});
                            	}
                            }
                            
                            if (bEnd == false) {
                            	String	sVal = Locale.getDefault().toString();

                            	mUrlMap = String.format("https://maps.googleapis.com/maps/api/place/nearbysearch/json?pagetoken=%s&rankby=distance&key=YOUR_GOOGLE_API_KEY&language=%s",
                            			PlacesActivity.this.next_page_token,
                            			sVal);
                        		// The next page is posted through mHandler, so it starts on the
                        		// main thread after this callback returns.
                        		mHandler.post(new Runnable() {
                        			public void run() {
                        				try {
                                        	String	sVal = Locale.getDefault().toString();

                                        	mUrlMap = String.format("https://maps.googleapis.com/maps/api/place/nearbysearch/json?pagetoken=%s&rankby=distance&key=YOUR_GOOGLE_API_KEY&language=%s",
                                        			PlacesActivity.this.next_page_token,
                                        			sVal);

                        					// mProgressDialog is still non-null here, so the call
                        					// keeps the lists and counters built so far.
                        					SearchPlace();
                        				} catch (Exception e) {
                        				}
                        			}
                        		});
                            }
                            else {
                               	// Last page reached: closing the dialog and clearing the field
                               	// lets the next search start fresh.
                               	mProgressDialog.dismiss();
                            	mProgressDialog = null;
                            }
                        } catch (JSONException e) {
                        	e.printStackTrace();
                        	// A parse error also ends the search and closes the dialog.
                        	mProgressDialog.dismiss();
                        	mProgressDialog = null;
                        }
                    }
                },      
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	// The field stays non-null after this dismiss, so a retry keeps the
                    	// results gathered so far instead of starting over.
                    	mProgressDialog.dismiss();

                        // Only a timeout offers a retry; this is found by comparing the error's
                        // toString with the Volley timeout class name.
                        if (error.toString().equals("com.android.volley.TimeoutError"))
                        {
		                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
		                            PlacesActivity.this);
		                    // アラートダイアログのタイトルを設定します
		                    alertDialogBuilder.setTitle("タイムアウト");
		                    // アラートダイアログのメッセージを設定します
		                    alertDialogBuilder.setMessage("再度検索しますか？");
		                    // アラートダイアログの肯定ボタンがクリックされた時に呼び出されるコンストラクタ
		                    alertDialogBuilder.setPositiveButton("はい",
		                      new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int which) {
		                            	// The retry uses a 30-second timeout, which also stays in
		                            	// place for later searches.
		                            	PlacesActivity.this.timeout = 30000;
		                            	SearchPlace();
		                            }
		                        }
		                    );
		                    // アラートダイアログの否定ボタンがクリックされた時に呼び出されるコンストラクタ
		                    alertDialogBuilder.setNegativeButton("いいえ",
		                      new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int which) {
		                            }
		                        }
		                    );

		                  	AlertDialog alertDialog = alertDialogBuilder.create();
		                    // アラートダイアログを表示します
		                  	alertDialog.show();
                        }
                    }
                }
        );

		//	timeout指定
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        timeout,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Sent with the current timeout and no automatic retries.
		queue.add(jsonObjectRequest);
    }
    
	/**
	 * Same paging request as SearchPlace, but it puts a marker on the map for every result and
	 * records it by place_id. It does not reset any lists.
	 */
	public void SearchPlace2() {
        if (mProgressDialog == null) {
		   	mProgressDialog = 
		   		ProgressDialog.show(
		   		this,
		   		"検索中", 
		   		"しばらくお待ち下さい..."
		   		);
        }
		//	リクエストを投げる
        JsonObjectRequest	jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                mUrlMap,
                (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	try {
                            JSONArray	jsonArray = response.getJSONArray("results");

                            //	データ
                            for(int i = 0; i < jsonArray.length(); i++){
                            	
                            	JSONObject item = (JSONObject) jsonArray.get(i);
                            	
                            	JSONObject geometry = item.getJSONObject("geometry");

                            	// ヌルチェック
                            	if (geometry != null) {

                            		JSONObject jsonObject = geometry.getJSONObject("location");

                            		String lat = jsonObject.getString("lat");
                            		String lng = jsonObject.getString("lng");
                            		
                            		double	dlat = Double.parseDouble(lat);
                            		double	dlng = Double.parseDouble(lng);
                            		
                                    MarkerOptions options = new MarkerOptions();
                                    options.position(new LatLng(dlat, dlng));
                                    
                            		String	placeid = item.getString("place_id");

                                    // Save marker in hash map for reference
                                    Marker m = mMap.addMarker(options);

                                    // Keyed by place_id; a place that comes back again replaces
                                    // the earlier map entry.
                                    mMakers.put(placeid, m);
                            	}
                            }
                            
                            // Later pages are fetched through SearchPlace, so from page two on,
                            // results go to mArrayMarker instead of markers.
                            if (PlacesActivity.this.next_page_token != null) {
                        		mHandler.post(new Runnable() {
                        			public void run() {
                        				try {
                                        	String	sVal = Locale.getDefault().toString();

                                        	mUrlMap = String.format("https://maps.googleapis.com/maps/api/place/nearbysearch/json?pagetoken=%s&rankby=distance&key=YOUR_GOOGLE_API_KEY&language=%s",
                                        			PlacesActivity.this.next_page_token,
                                        			sVal);

                                        	SearchPlace();
                        				} catch (Exception e) {
                        				}
                        			}
                        		});
                            }
                            else {
                            	// No token left: the dialog closes and the next search starts
                            	// fresh.
                            	mProgressDialog.dismiss();
                            	mProgressDialog = null;
                            }
                        } catch (JSONException e) {
                        	e.printStackTrace();
                        	mProgressDialog.dismiss();
                        	mProgressDialog = null;
                        }
                    }
                },      
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	// As in SearchPlace, only a timeout leads to a retry prompt.
                    	mProgressDialog.dismiss();

                        if (error.toString().equals("com.android.volley.TimeoutError"))
                        {
		                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
		                            PlacesActivity.this);
		                    // アラートダイアログのタイトルを設定します
		                    alertDialogBuilder.setTitle("タイムアウト");
		                    // アラートダイアログのメッセージを設定します
		                    alertDialogBuilder.setMessage("再度検索しますか？");
		                    // アラートダイアログの肯定ボタンがクリックされた時に呼び出されるコンストラクタ
		                    alertDialogBuilder.setPositiveButton("はい",
		                      new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int which) {
		                            	PlacesActivity.this.timeout = 30000;
		                            	SearchPlace();
		                            }
		                        }
		                    );
		                    // アラートダイアログの否定ボタンがクリックされた時に呼び出されるコンストラクタ
		                    alertDialogBuilder.setNegativeButton("いいえ",
		                      new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int which) {
		                            }
		                        }
		                    );

		                  	AlertDialog alertDialog = alertDialogBuilder.create();
		                    // アラートダイアログを表示します
		                  	alertDialog.show();
                        }
                    }
                }
        );

		//	timeout指定
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        timeout,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsonObjectRequest);
    }
	//
	// 街景有り無しを調べる
	//
	private boolean SearchSV() {
		// Asks the search endpoint about mName near mLng and mLat and marks mMarker with the
		// result. It needs mMarker to be non-null when the response arrives.
		String	MarkerName = mName;
		
		try {
			// mName may be null when it was last set by getId; URLEncoder then throws an unchecked
			// exception that this catch does not handle.
			MarkerName = URLEncoder.encode(MarkerName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

        // Arguments fill, in order, the locale, mLng, mLat and the encoded name twice; Locale.US
        // keeps a dot in the %f values.
        mUrl = String.format(Locale.US, mSp.getString("Server", "https://www.google.com") + "/search?tbm=map&fp=1&authuser=0&hl=%s&pb=!4m12!1m3!1d27982.45698325551!2d%f!3d%f!2m3!1f0!2f0!3f0!3m2!1i1445!2i411!4f13.1!7i10!10b1!12m6!2m3!5m1!2b0!20e3!10b1!16b1!19m3!2m2!1i392!2i106!20m40!2m2!1i203!2i100!3m1!2i4!6m6!1m2!1i86!2i86!1m2!1i408!2i256!7m26!1m3!1e1!2b0!3e3!1m3!1e2!2b1!3e2!1m3!1e2!2b0!3e3!1m3!1e3!2b0!3e3!1m3!1e4!2b0!3e3!1m3!1e3!2b1!3e2!2b1!4b0!9b0!22m6!1ssz1FVozdMIe7mQW3vKqACQ!4m1!2i11887!7e81!12e3!18e15!24m1!2b1!26m3!2m2!1i80!2i92!30m28!1m6!1m2!1i0!2i0!2m2!1i458!2i411!1m6!1m2!1i1395!2i0!2m2!1i1445!2i411!1m6!1m2!1i0!2i0!2m2!1i1445!2i20!1m6!1m2!1i0!2i391!2m2!1i1445!2i411!37m1!1e81&q=%s&oq=%s&gs_l=maps.12..38i69.35284.35284.1.39837.4.4.0.0.0.0.229.609.0j1j2.3.0....0...1ac.1.64.maps..3.1.215.0.&tch=1&ech=1&psi=sz1FVozdMIe7mQW3vKqACQ.1447378360664.1",
				Locale.getDefault().toString(),
				mLng, mLat,
				MarkerName,
				MarkerName
				);
        
        // Counts the lookups sent during the current search.
        mArrayCnt++;

		//	リクエストを投げる
		StringRequest	jsonObjectRequest = new StringRequest(
				mUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						boolean	bFound = false;
						
						int	iCnt;
						
		                // Json上から"panoramaID"=の文字列を検索
		                iCnt = response.indexOf("cbk?panoid");
		                
		                // indexOf returns -1 when the marker text is absent, and the page then
		                // counts as having no panorama.
		                if (iCnt != -1) {
		                    // The id window starts 17 characters past the match and is 183
		                    // characters long; for a match at index 100 it covers characters 117
		                    // to 299. A response ending inside this window throws.
		                    String strPanoramaID = response.substring(iCnt + 17, iCnt + 200);
	                        final int nIn = strPanoramaID.indexOf( "\\u0026" );
                            if (nIn != -1) {
                            	// The window is cut one character before the escaped ampersand; if
                            	// that escape starts at index 40, the id is the first 39
                            	// characters.
                            	strPanoramaID = strPanoramaID.substring(0, nIn - 1);

                            	// Setting panoid here allows the info-window click to open
                            	// MapsActivity.
                            	PlacesActivity.this.panoid = strPanoramaID;

                            	// The marker swap is posted to the main thread, since map objects
                            	// must be changed there.
                            	mHandler.post(new Runnable() {
                        				public void run() {
                        					MarkerOptions options = new MarkerOptions();
                        					options.position(mMarker.getPosition());
                        					options.title(mMarker.getTitle());
                        					Locale locale  = Locale.getDefault();
                        					if(locale.equals(Locale.JAPAN)){
                        						options.snippet("ストリートビューを表示");
                        					}
                        					else if(locale.equals(Locale.TAIWAN)){
                        						options.snippet("顯示街景");
                        					}
                        					else if(locale.equals(Locale.CHINA)){
                        						options.snippet("显示街景");
                        					}
                        					else {
                        						options.snippet("Show Street View");
                        					}

	                                        // The old marker is removed before its copy is added,
	                                        // so only one place marker remains.
	                                        mMarker.remove();
                        					mMarker = mMap.addMarker(options);
                        				}
                        			});

                            	bFound = true;
                            }
		                }

		                // 見つかっていない場合の処理
		                if (bFound == false) {
		                	// Clearing panoid makes a tap on the info window do nothing for this
		                	// place.
		                	panoid = null;
		                	mHandler.post(new Runnable() {
		                		public void run() {
		                			// panoid is checked again when the runnable runs, because a
		                			// later response may have found an id in between.
		                			if (panoid == null) {
		                				MarkerOptions options = new MarkerOptions();
		                				options.position(mMarker.getPosition());
		                				options.title(mMarker.getTitle());
		                				Locale locale  = Locale.getDefault();
		                				if(locale.equals(Locale.JAPAN)){
		                					options.snippet("ストリートビュー無し");
		                				}
		                				else if(locale.equals(Locale.TAIWAN)){
		                					options.snippet("沒有街景");
		                				}
		                				else if(locale.equals(Locale.CHINA)){
		                					options.snippet("没有街景");
		                				}
		                				else {
		                					options.snippet("No Street View");
		                				}

		                                mMarker.remove();
		                				mMarker = mMap.addMarker(options);
		                			}
		                		}
		                	});
		                }
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}
		);
	       	// No retry policy is set, so the queue's default timeout and retries apply.
	       	queue.add(jsonObjectRequest);

		return false;
	}

    /**
     * Starts a paged search from the current mUrlMap.
     */
    private void Next() {
    	 
        SearchPlace();
    }

  	/**
  	 * Asks the photo endpoint for the panorama at mLat and mLng. On a hit it opens MapsActivity
  	 * with the id and name; otherwise it shows a localised not-found toast.
  	 */
  	public void getId()	{
  
  		// The full locale string goes into the hl parameter below.
  		mLocale = Locale.getDefault().toString();
  		// Arguments fill, in order, the locale, mLng and mLat; note the longitude comes first.
  		mUrlId = String.format(Locale.US, mSp.getString("Server", "https://www.google.co.jp") + "/maps/preview/photo?authuser=0&hl=%s&pb=!1e3!5m7!1e1!1e4!1e5!1e13!1e11!1e2!5smaps_sv.tactile!6m3!1s3U6zVemjDYXN0gTKl674Dw!7e81!15i11021!9m2!2d%f!3d%f!10d25"
		  			,mLocale
		  			,mLng
		  			,mLat);
  		
		//	リクエストを投げる
  		StringRequest	jsonObjectRequest = new StringRequest(
  				mUrlId,
  				new Response.Listener<String>() {
  					@Override
  					public void onResponse(String response) {
  		  				// The id is the first quoted string after a bracket; for example, with the
  		  				// bracket at index 5, the id starts at 7 and runs to the next quote,
  		  				// searched for from 8.
  		  				int nIn = response.indexOf( "[\"" );
  		  			    if( nIn != -1 ){
  		  			        int nIn2 = response.indexOf( "\"", nIn + 3 );
  		  			        mId = response.substring(nIn + 2, nIn2);
  		  			        mName = null;
  		  			        // The name is the quoted text after the first "11,", if present;
  		  			        // otherwise mName stays null.
  		  			        nIn2 = response.indexOf( "11,\"", 0 );
  		  			        
  		  			        if( nIn2 != -1 ){
  		  			            int nIn3 = response.indexOf( "\"", nIn2 + 4 );
  		  			            mName = response.substring(nIn2 + 4, nIn3);
  		  			        }

  		  			        // The whole response is kept in mText; the not-found branch reuses the
  		  			        // field for its toast text.
  		  			        mText = response;
  		  		  			
  		  					mHandler.post(new Runnable() {
  		  						public void run() {
  		  	  					    // The first launch creates the intent. Later launches reuse it
  		  	  					    // with clear-top and single-top flags, so an existing
  		  	  					    // MapsActivity at the top receives the new extras instead of a
  		  	  					    // new copy being stacked.
  		  	  					    if (intentMap == null) {
  		  	  					    	intentMap = new Intent(PlacesActivity.this, MapsActivity.class);
  		  	  					    }
  		  	  					    else {
  		  	  					        intentMap.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		  	  					        intentMap.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
  		  	  					    }

  		  	  					    intentMap.putExtra("PanoramaID", mId);
  		  	  					    intentMap.putExtra("Name", mName);
  		  	  					    intentMap.putExtra("mapType", mapType);
  		  	  					    intentMap.putExtra("mapCov", mapCov);

  		  	  					    // マップ画面に遷移
  		  	  	  					startActivityForResult(intentMap, 1);
  		  						}
  		  					});
  		  			    }
  		  			    else {
  		  			    		// Same locale branches as elsewhere, choosing the not-found
  		  			    		// message.
  		  			    		Locale locale  = Locale.getDefault();
  		  	  					if(locale.equals(Locale.JAPAN)){
  		  	  						mText = "見つかりません";
  		  	  					}
  		  	  					else if(locale.equals(Locale.TAIWAN)){
  		  	  						mText = "無法找到";
  		  	  					}
  		  	  					else if(locale.equals(Locale.CHINA)){
  		  	  					mText = "无法找到";
  		  	  					}
  		  	  					else {
  		  	  						mText = "Not found";
  		  	  					}
  		  	  					// The toast is posted through mHandler onto the main thread.
  		  	  					mHandler.post(new Runnable() {
  		  	  						public void run() {
  		  	  							Toast.makeText(PlacesActivity.this, mText, Toast.LENGTH_LONG).show();
  		  	  						}
  		  						});
  		  			    }
  					}
  				},
  				new Response.ErrorListener() {
  					@Override
  					public void onErrorResponse(VolleyError error) {
  					}
  				}
  		);

  		// No retry policy is set, so the queue's default timeout and retries apply.
  		queue.add(jsonObjectRequest);
	}

  	/**
  	 * The permission request in onCreate and locationStart uses 1000 instead of this constant.
  	 */
  	private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
  	/**
  	 * Read in onResumeFragments, where it triggers the missing-permission dialog and is then
  	 * reset.
  	 */
  	private boolean mPermissionDenied = false;
  	private boolean mLocationPermissionDenied = false;

  	// ユーザへのリクエスト内容の確認結果
  	@Override
  	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
  		// The request code is not checked; any result that grants fine location starts location
  		// updates.
  		if (PermissionUtils.isPermissionGranted(permissions, grantResults,
  				Manifest.permission.ACCESS_FINE_LOCATION)) {
  			locationStart();
  		}
  	}

  		// パーミッション確認でエラーがあった時に、エラーが出た旨のダイアログを表示する
  	@Override
	protected void onResumeFragments() {
  		// Shows the error dialog once per denied request, then clears the flag so it does not show
  		// again on the next resume.
  		super.onResumeFragments();
  		if (mPermissionDenied) {
  			// Permission was not granted, display error dialog.
  			showMissingPermissionError();
  			mPermissionDenied = false;
  		}
  	}

	@Override
	protected void onDestroy() {
		// Stops location updates, cancels the timer and stops the queue, so no callbacks arrive
		// after the activity is gone.
		super.onDestroy();
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		// Cancelling an already-cancelled Timer does nothing, so this is harmless after a timer
		// task has run.
		mainTimer.cancel();
		queue.stop();
	}

  	/**
  	 * Displays a dialog with error message explaining that the location permission is missing.
  	 */
  	private void showMissingPermissionError() {
  		// The dialog is attached through the support fragment manager under the tag "dialog".
  		PermissionUtils.PermissionDeniedDialog.newInstance(true).show(getSupportFragmentManager(), "dialog");
  	}
    
	  @Override
	  public void onLocationChanged(Location location) {

	      // Each fix turns on the map's location layer again when permission is held, covering the
	      // case where the map was not ready when permission was granted.
	      if( ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
	      {
	    	  if (mMap != null) {
	    		  mMap.setMyLocationEnabled(true);
	    	  }
	      }
	  }
	  
      /**
       * Registers GPS updates; it sends the user to the location settings screen when GPS is off
       * and asks for permission when it is missing.
       */
      private void locationStart(){
		  Log.d("debug","locationStart()");

      	// LocationManager インスタンス生成
      	locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

      	// GPSを優先
      	boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      	// GPSが利用可能になっているかどうかをチェック
      	if (!gpsEnable) {
          	// GPSを設定するように促す
      		Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      		// The settings screen is opened, but the method still goes on to the permission check
      		// and the registration below.
      		startActivity(settingsIntent);
      		Log.d("debug","not gpsEnable, startActivity");
      	}
      	else {
      		Log.d("debug","gpsEnabled");
      	}

          // Without permission it asks again and returns; onRequestPermissionsResult calls this
          // method again once permission is granted.
          if( ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
          {
	          	// 権限を取得する。
		      	ActivityCompat.requestPermissions( this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 1000 );
          		Log.d("debug","checkSelfPermission false");
          		
          		return;
          }

          // Updates come at most every 1000 ms and only after moving at least 50 m.
          locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 50, this);
      }
      
      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {
	  		// Provider status changes are only logged.
	  		switch (status) {
	          case LocationProvider.AVAILABLE:
	      		Log.d("debug","LocationProvider.AVAILABLE");
	              break;
	          case LocationProvider.OUT_OF_SERVICE:
	      		Log.d("debug","LocationProvider.OUT_OF_SERVICE");
	              break;
	          case LocationProvider.TEMPORARILY_UNAVAILABLE:
	      		Log.d("debug","LocationProvider.TEMPORARILY_UNAVAILABLE");
	              break;
	      }
      }

	    @Override
	    public void onProviderDisabled(String provider) {
	    }

	    @Override
	    public void onProviderEnabled(String provider) {

	    }

	    /**
	     * Matches each saved response that holds a panorama id to the first place whose place_id
	     * appears in it, and adds one marker for that place.
	     */
	    public class MainTimerTaskbak extends TimerTask{
	        public void run(){
	    		mHandler.post(new Runnable() {
	        		public void run() {
	        			// The timer is cancelled first, so this task cannot run again on the same
	        			// timer.
	        			mainTimer.cancel();
	        			for (int i = 0; i < PlacesActivity.this.mArrayStr.size(); i++) {
	        				String	html = PlacesActivity.this.mArrayStr.get(i);

			                int iCnt = html.indexOf("cbk?panoid");
			                if (iCnt != -1) {
			                    String strPanoramaID = html.substring(iCnt + 17, iCnt + 200);
	                            final int nIn = strPanoramaID.indexOf( "\\u0026" );
	                            if (nIn != -1) {

		                            strPanoramaID = strPanoramaID.substring(0, nIn - 1);
		                            PlacesActivity.this.panoid = strPanoramaID;

		                            for (int j = 0; j < PlacesActivity.this.mArrayMarker.size(); j++) {
		                            	block	b3 = PlacesActivity.this.mArrayMarker.get(j);
			    	                    // Places without a place_id, or whose id is not in this
			    	                    // response, are skipped.
			    	                    if (b3.plid == null || html.indexOf(b3.plid) == -1) {
			    	                    	continue;
			    	                    }
		                            	
		                            	MarkerOptions options = new MarkerOptions();
		                            	
	                                    options.position(new LatLng(b3.lat, b3.lng));
	                                    options.title(b3.name);

	                                    b3.mid = mMap.addMarker(options).getId();
	                                    PlacesActivity.this.mArrayMarker2.add(b3);
	                                    // Stops after the first matching place, so each response
	                                    // adds at most one marker.
	                                    break;
		                            }

	                            }
			                }
	        			}
	        		}
	    		});
	        }
	    }

    /**
     * For each place, scans the saved responses and adds a marker for the first response that has
     * a panorama id and mentions the place's place_id; panoid ends as the id from the last such
     * response it parsed.
     */
    public class MainTimerTask extends TimerTask{
        public void run(){
    		mHandler.post(new Runnable() {
        		public void run() {
        			// The timer is cancelled at the start, so this task runs once.
        			mainTimer.cancel();

        			for (int j = 0; j < PlacesActivity.this.mArrayMarker.size(); j++) {
                    	block	b3 = PlacesActivity.this.mArrayMarker.get(j);

        				// The inner loop runs over all responses for each place, so the cost grows
        				// with places times responses.
        				for (int i = 0; i < PlacesActivity.this.mArrayStr.size(); i++) {
	
	        				String	html = PlacesActivity.this.mArrayStr.get(i);

			                int iCnt = html.indexOf("cbk?panoid");
			                if (iCnt != -1) {
			                    String strPanoramaID = html.substring(iCnt + 17, iCnt + 200);
	                            final int nIn = strPanoramaID.indexOf( "\\u0026" );
				                
	                            if (nIn != -1) {
		                            strPanoramaID = strPanoramaID.substring(0, nIn - 1);
		                            PlacesActivity.this.panoid = strPanoramaID;

		    	                    // A place without a place_id gets no marker.
		    	                    if (b3.plid != null && html.indexOf(b3.plid) != -1) {
	                            	
		                            	MarkerOptions options = new MarkerOptions();
		                            	
	                                    options.position(new LatLng(b3.lat, b3.lng));
	                                    options.title(b3.name);

	                                    b3.mid = mMap.addMarker(options).getId();
	                                    PlacesActivity.this.mArrayMarker2.add(b3);
	                                    // Leaves the inner loop, so each place gets at most one
	                                    // marker even if several responses mention it.
	                                    break;
	                            	}
                                }
                            }
    	                }
        			}
        		}
    		});
        }
    }
}
