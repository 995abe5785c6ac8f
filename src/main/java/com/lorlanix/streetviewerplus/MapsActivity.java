/*
 * Shows a Google map and a Street View panorama side by side, keeps them in step, and saves the
 * viewed place in default SharedPreferences so the next launch resumes there. Setup is
 * asynchronous. onCreate calls setUpMapIfNeeded, and onMapReady then places the marker and calls
 * getParonama. The control entry in that server response drives SetStreet, which may load the
 * panorama; its ready callback restores the saved "Id". Map taps go through getId to find a
 * panorama id, and panorama moves return through onStreetViewPanoramaChange to move the marker and
 * camera, with the "Id", "Lat", "Lng" and "Zoom" keys as shared state. A draggable button splits
 * the two frames by layout weight, and an HTML WebView menu and a search box drive the remaining
 * options.
 */
package com.lorlanix.streetviewerplus;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own map, panorama, sensor, location and permission callbacks. All UI state lives
 * in fields, so a callback can read values that another callback or an earlier request left
 * behind.
 */
public class MapsActivity extends FragmentActivity implements
    View.OnTouchListener,
    StreetViewPanorama.OnStreetViewPanoramaChangeListener,
    StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener,
    StreetViewPanorama.OnStreetViewPanoramaClickListener,
    OnMapReadyCallback,
    SensorEventListener,
    OnStreetViewPanoramaReadyCallback,
    ActivityCompat.OnRequestPermissionsResultCallback,
    LocationListener
{

    private static final int MATRIX_SIZE = 16;

    /**
     * The three %d slots take the tile x, y and zoom, in that order, from the tile provider built
     * in onMapReady.
     */
    private static final String COVERAGE_MAP_URL_FORMAT =
            "https://mts2.google.com/mapslt?lyrs=svv&x=%d&y=%d&z=%d&w=256&h=256&hl=en&style=40,18";

    /**
     * Set only in onStreetViewPanoramaReady, so it stays null until SetStreet has asked for the
     * panorama. Every use is guarded by a null check.
     */
    private StreetViewPanorama mStreet;
    /**
     * Assigned in onMapReady; code that runs before the map is ready sees null here.
     */
    private GoogleMap mMap;
    /**
     * The single Volley queue that every request built here is added to. onDestroy stops it.
     */
    private RequestQueue queue;
    private RequestQueue mQueue;
    //地図
    private String mUrlMap;
    /**
     * Overwritten by each search request, so it only holds the URL of the most recent search or
     * geocode call.
     */
    private String mUrl = "";
    private String mId;
    private String mName;
    private String mText;
    private String mLocale;
    private double mLat;
    private double mLng;
    /**
     * Holds the formatted panorama lookup URL from getId, and later the upload URL built by
     * PutData.
     */
    private String mUrlId;
    private float mZoom;

    private View mSview;
    private Marker mMarker;
    private double mLatOld;
    private double mLngOld;
    /**
     * Maps a marker title to the panorama id that getParonama received for it. A later entry with
     * the same name replaces the earlier id.
     */
    private HashMap<String, String> mMakers;

    private static final String OPEN_MAP_URL_FORMAT =
            "http://tile.openstreetmap.org/%d/%d/%d.png";

    private Handler mHandler = new Handler();

    private String TAG = "StreetViewPlus";

    String mlocale;

    /**
     * Counts panorama camera changes since SetStreet reset it. onStreetViewPanoramaCameraChange
     * uses it to skip the first three.
     */
    private int mBkaiten;
    /**
     * False until the first panorama location arrives, so only that first move applies mZoom to
     * the map camera.
     */
    private boolean mIni = false;

    /**
     * Index 0 to 3, matching the normal, satellite, terrain and hybrid map types. SetMenu uses it
     * as an array index, so it must stay in that range.
     */
    private int mapType = 0;
    /**
     * When false, the coverage tile provider returns null for every tile, which hides the overlay
     * without removing it.
     */
    boolean mapCov = false;

    private Timer mainTimer;
    private MainTimerTask mainTimerTask;
    private TextView txAddress;
    private ImageView imageViewCompass;
    private String addressName;

    /**
     * The last panorama bearing in degrees that was accepted after the first three camera changes.
     * It drives the compass and the marker icon.
     */
    private float mBerring = 0;

    private int frameWidth;
    /**
     * Zero means the total frame height has not been measured yet. LayOut fills it in once, and
     * onTouch uses it to clamp drags and to compute weights.
     */
    private int frameHight = 0;
    private int kyoukaiTop;
    private int kyoukaiLeft;

    private ImageButton imageButtonDai;
    private ImageButton imageButtonSyo;
    private ImageButton imageButtonSize;
    private ImageButton imageButtonUp;
    private ImageButton imageButtonDown;
    private ArrayAdapter<String> mAdapter;
    private SearchView mSearch;

    private ListView mListView;
    private ListView mListMenu;
    private ImageView imageMenu;
    private WebView mWebmenu;
    private ArrayList<LatLng> mArrayList;
    private Time nowOld;
    private ImageButton dragView;
    private int oldx;
    private int oldy;
    /**
     * -1 selects the pegman icons in ResetMarker and KaitenMarker. Any other value selects the
     * navi icon and stops KaitenMarker from changing the icon.
     */
    private int nWalk = -1;
    private Handler mHandler2 = new Handler();
    private TileOverlay mCoverageTiles;
    private boolean bTimer = false;
    private Marker mMarker2;
    /**
     * Screen density from DisplayMetrics, for example 2.0 on an xhdpi screen. It scales dp sizes
     * to pixels and picks the marker size.
     */
    private float mDensity;
    private LocationManager locationManager;
    private SharedPreferences mSp;
    private boolean bChkDrive;
    private boolean bChkZoom;

    private AdView adView;

    private float fYoko = 0;
    private boolean bLayout = false;
    private Intent intentWorld2 = null;
    /**
     * Timeout in milliseconds given to DefaultRetryPolicy on the search and geocode requests.
     */
    private int timeout = 10000;
    /**
     * Taken from the "Mode" intent extra. Any nonzero value makes setUpMapIfNeeded raise a saved
     * zoom below 16 up to 16.
     */
    private int back_mode = 0;

    private boolean mPermissionDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both the layout and the preferences must exist before setUpMapIfNeeded runs, because it
        // reads the saved position and mlocale.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        mSp = PreferenceManager.getDefaultSharedPreferences(this);
        mDensity = getResources().getDisplayMetrics().density;

        queue = Volley.newRequestQueue(this);
        mMakers = new HashMap<String, String>();

        Intent intent1 = getIntent();
        // A panorama id passed by the caller. It is stored under "Id" below so that
        // onStreetViewPanoramaReady and the timer open that panorama.
        PanoramaID = (String)intent1.getSerializableExtra("PanoramaID");
        mapType = intent1.getIntExtra("mapType", 0);
        // Defaults to true when the caller passes no "mapCov" extra, so the coverage overlay shows
        // unless it is explicitly turned off.
        mapCov = intent1.getBooleanExtra("mapCov", true);
        mName = (String)intent1.getSerializableExtra("Name");
        back_mode = intent1.getIntExtra("Mode", 0);
        mlocale = Locale.getDefault().toString();

        if(mName != null && mName.length() > 0) {
            Toast toast = Toast.makeText(this, mName, Toast.LENGTH_LONG);
            toast.show();
        }

        if(PanoramaID != null)
            mSp.edit().putString("Id", PanoramaID).commit();

        // Starts the asynchronous map load. mMap is still null for the rest of onCreate, and
        // onMapReady finishes the setup later.
        setUpMapIfNeeded();

        // タイマーを作る。1秒後から0.5秒毎に起動する
        mainTimer = new Timer();
        mainTimerTask = new MainTimerTask();
        // The first run comes one second in. The task then cancels the timer from its posted
        // block, so the panorama is only pointed north once per launch.
        mainTimer.schedule(mainTimerTask, 1000, 500);

        adView = (AdView)this.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        // The ad banner changes how tall the frames are, so the layout is recomputed once the ad
        // is loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // 広告のダウンロードが完了した時
                final Handler handler = new Handler();
                // Runs at 0, 500 and 1000 ms. count reaches 3 on the third run, so LayOut fires
                // about one second after the ad loads and the runnable then stops posting itself.
                handler.post(new Runnable() {
                    int count;
                    @Override
                    public void run() {
                        count++;
                        if(count > 2) {
                            LayOut();
                            return;
                        }
                        handler.postDelayed(this, 500);
                    }
                });
            }

            @Override
            public void onAdOpened() {
                // 広告をオーバーレイした時
            }
            @Override
            public void onAdClosed() {
                // 広告を閉じてもとに戻ったとき
            }

            @Override
            public void onAdLeftApplication() {
                // 広告から飛んで、さらに遷移した時
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // 広告の読み込みが失敗した時
            }
        });

        // 方位の表示

        imageViewCompass = (ImageView)findViewById(R.id.compass);

        imageButtonSize = (ImageButton)findViewById(R.id.imgbtn2);
        // dragView is the same button. onTouch reads its Y to find the divider position.
        dragView = imageButtonSize;
        imageButtonSize.setOnTouchListener(this);

        imageButtonSize.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


            }
        });

        imageButtonDai = (ImageButton)findViewById(R.id.imgbtnDai);
        // Enlarges the lower view. It hides the top frame fLay1, the divider, the menu and the
        // search box, and allows any orientation unless nWalk is set.
        imageButtonDai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (nWalk == -1){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                imageButtonSize.setVisibility(View.INVISIBLE);
                imageButtonDai.setVisibility(View.INVISIBLE);
                imageButtonSyo.setVisibility(View.VISIBLE);
                mWebmenu.setVisibility(View.INVISIBLE);
                findViewById(R.id.fLay1).setVisibility(View.GONE);
                mSearch.setVisibility(View.INVISIBLE);
                // Saves the divider's current Y so the shrink button can put it back at the same
                // place.
                kyoukaiTop = (int) imageButtonSize.getY();
            }
        });

        imageButtonSyo = (ImageButton)findViewById(R.id.imgbtnSyo);
        // Restores the split view. It forces portrait, shows the top frame and search again, and
        // moves the divider back to the Y saved by the enlarge button.
        imageButtonSyo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                imageButtonSize.setVisibility(View.VISIBLE);
                imageButtonDai.setVisibility(View.VISIBLE);
                imageButtonSyo.setVisibility(View.INVISIBLE);
                findViewById(R.id.fLay1).setVisibility(View.VISIBLE);
                mSearch.setVisibility(View.VISIBLE);
                imageButtonSize.setY(kyoukaiTop);
            }
        });

        imageMenu = (ImageButton)findViewById(R.id.imgbtn3);
        // Toggles the HTML menu. Opening it collapses the search box first and rebuilds the menu
        // HTML so the checkmarks match the current state.
        imageMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWebmenu.getVisibility() == View.VISIBLE){
                    mWebmenu.setVisibility(View.INVISIBLE);
                } else {
                    mWebmenu.setVisibility(View.VISIBLE);
                    CloseSearch();
                    SetMenu();
                }
            }
        });

        mWebmenu = (WebView)findViewById(R.id.web);
        WebSettings webSettings = mWebmenu.getSettings();

        // JAVA Script
        webSettings.setJavaScriptEnabled(true);

        mWebmenu.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {

                if (urlNewString.equals("type://1")){
                    mapType = 0;
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    SetMenu();
                } else
                if (urlNewString.equals("type://2")){
                    mapType = 1;
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    SetMenu();
                } else
                if (urlNewString.equals("type://3")){
                    mapType = 2;
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    SetMenu();
                } else
                if (urlNewString.equals("type://4")){
                    mapType = 3;
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    SetMenu();
                } else
                if (urlNewString.equals("type://5")){
                    // Turning coverage on calls onMapReady again, which adds a new tile overlay
                    // and also repeats the marker and server setup. Turning it off removes the
                    // current overlay. Either way the choice is saved under "Street".
                    if (!mapCov){
                        mapCov = true;
                        onMapReady(mMap);
                    } else {
                        mapCov = false;
                        if (mCoverageTiles != null){
                            mCoverageTiles.remove();
                        }
                    }
                    mSp.edit().putBoolean("Street", mapCov).commit();
                    SetMenu();
                } else
                if (urlNewString.equals("type://6")){
                    // 何もしない
                } else
                if (urlNewString.equals("type://7")){
                    // Shows or hides the zoom buttons and saves the choice under "PZoom", which is
                    // read back further down in onCreate.
                    if (bChkZoom){
                        bChkZoom = false;
                        imageButtonUp.setVisibility(View.INVISIBLE);
                        imageButtonDown.setVisibility(View.INVISIBLE);
                    } else {
                        bChkZoom = true;
                        imageButtonUp.setVisibility(View.VISIBLE);
                        imageButtonDown.setVisibility(View.VISIBLE);
                    }
                    mSp.edit().putBoolean("PZoom", bChkZoom).commit();
                    SetMenu();
                } else
                if (urlNewString.equals("type://10")){
                    mWebmenu.setVisibility(View.INVISIBLE);
                } else
                if (urlNewString.equals("type://11")){
                    // Types 11 to 14 close the menu and start another activity with request code
                    // 1. onActivityResult then repositions the panorama.
                    mWebmenu.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(MapsActivity.this, IndoorViewActivity.class);
                    startActivityForResult(intent, 1);
                } else
                if (urlNewString.equals("type://12")){
                    mWebmenu.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(MapsActivity.this, UnderwaterActivity.class);
                    startActivityForResult(intent, 1);
                } else
                if (urlNewString.equals("type://13")){
                    mWebmenu.setVisibility(View.INVISIBLE);
                    intentWorld2 = new Intent(MapsActivity.this, World2Activity.class);
                    startActivityForResult(intentWorld2, 1);
                } else
                if (urlNewString.equals("type://14")){
                    mWebmenu.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(MapsActivity.this, Streetview2Activity.class);
                    startActivityForResult(intent, 1);
                }

                return true;
            }
        });
        bChkDrive = mSp.getBoolean("Drive", true);
        // Defaults to true, so the zoom buttons stay visible on a first launch.
        bChkZoom = mSp.getBoolean("PZoom", true);
        if (!bChkZoom){
            imageButtonUp.setVisibility(View.INVISIBLE);
            imageButtonDown.setVisibility(View.INVISIBLE);
        }

        mListView = (ListView) findViewById(R.id.listView1);

        // Tapping a search result drops a second marker there and centres the map on it without
        // changing the zoom. Any earlier result marker is removed first.
        mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                CloseSearch();
                LayOut();

                //アイテムを取得
                String item = (String)mListView.getItemAtPosition(position);

                // Works only because the search callbacks append to mAdapter and mArrayList in the
                // same order, so a list position is also an index into mArrayList.
                final LatLng latLng = mArrayList.get(position);
                if (mMarker2 != null) {
                    mMarker2.remove();
                }

                // Markerを設置
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title(item);
                mMarker2 = mMap.addMarker(markerOptions);
                CameraUpdate update = CameraUpdateFactory.newLatLng(
                        latLng);
                mMap.moveCamera(update);
            }
        });

        mSearch = (SearchView) findViewById(R.id.searchView1);
        // Opening the search widens it to the full width of fLay3 at 38 dp high and hides the
        // divider. The hint is Japanese, Traditional Chinese or Simplified Chinese for those exact
        // locales, and English for all others.
        mSearch.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View fLay3 = MapsActivity.this.findViewById(R.id.fLay3);

                FrameLayout.LayoutParams LayoutParamsSearch =
                        new FrameLayout.LayoutParams(fLay3.getWidth(), (int)(38 * mDensity));

                mSearch.setLayoutParams(LayoutParamsSearch);

                mSearch.setBackgroundColor(Color.WHITE);

                imageButtonSize.setVisibility(View.INVISIBLE);

                String mstrSearch;
                Locale locale = Locale.getDefault();

                mstrSearch = "Address, target, etc.";
                if (locale.equals(Locale.JAPAN) ) {
                    mstrSearch = "住所、目標物など";
                }
                if (locale.equals(Locale.TAIWAN) ) {
                    mstrSearch = "地址，目標等。";
                }
                if (locale.equals(Locale.CHINA) ) {
                    mstrSearch = "地址，目标等。";
                }
                mSearch.setQueryHint(mstrSearch);

                mWebmenu.setVisibility(View.INVISIBLE);

            }
        });

        mSearch.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                CloseSearch();
                return false;
            }
        });

        // Submitting starts the two-step search. Returning false lets the SearchView do its
        // default submit handling as well.
        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                setSearchWord(query);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Search results are shown in two parallel lists: titles in mAdapter and coordinates in
        // mArrayList.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        mArrayList = new ArrayList<LatLng>();

        //Street
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

        // パーミッションの確認
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            // Request code 1000. The result arrives in onRequestPermissionsResult, which starts
            // location updates if the permission was granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        } else {
            locationStart();
            // mMap is normally still null here because the map loads asynchronously. setUpMap
            // enables the location layer again once the map exists.
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
            }
        }

        // Only for the exact ja_JP locale: a blocking progress dialog is shown and then closed
        // about five seconds later.
        if (mlocale.equals("ja_JP")) {
            mProgressDialog = ProgressDialog.show(MapsActivity.this, "読み込み中", "Google ストリートビュー の使用料が大幅にアップしたため、ストリートビューの表示制限を行っています。\nメニューの表示制限解除で対応できます。");
            final Handler handler = new Handler();
            // Runs at 0, 1, 2, 3, 4 and 5 seconds. At the sixth run count is 6, so the dialog is
            // dismissed and the runnable stops.
            handler.post(new Runnable() {
                int count;
                @Override
                public void run() {
                    count++;
                    if(count > 5) {
                        mProgressDialog.dismiss();
                        return;
                    }
                    handler.postDelayed(this, 1000);
                }
            });

        }

    }

    private ProgressDialog mProgressDialog;

    //Street
    private SensorManager mSensorManager;

    /**
     * Comma-split list from the server's "abc" entry. Each element must parse as an integer, which
     * SetStreet compares with a random 1 to 100 roll.
     */
    String[] seigen;
    private String PanoramaID;

    @Override
    protected void onStop() {
        super.onStop();
        // Also saves the current map zoom, so a stopped activity reopens at the same zoom level.
        mSensorManager.unregisterListener(this);

        if (mMap != null) {
            CameraPosition camera = mMap.getCameraPosition();

            mSp.edit().putFloat("Zoom", camera.zoom).commit();
        }
    }

    private boolean mIsMagSensor;
    private boolean mIsAccSensor;

    @Override
    protected void onResume() {
        super.onResume();

        // 地磁気センサーと加速度センサーを有効にする
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);

        // Registers for the magnetic and accelerometer sensors and records which were found, so
        // onPause only unregisters when at least one was registered.
        for (Sensor sensor : sensors) {
            if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mSensorManager.registerListener(
                        this, sensor, SensorManager.SENSOR_DELAY_UI);
                mIsMagSensor = true;
            }
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mSensorManager.registerListener(
                        this, sensor, SensorManager.SENSOR_DELAY_UI);
                mIsAccSensor = true;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mIsMagSensor || mIsAccSensor)
            mSensorManager.unregisterListener(this);
        mIsMagSensor = false;
        mIsAccSensor = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        // Stopping the queue keeps pending Volley responses from reaching this activity after it
        // is destroyed.
        queue.stop();
    }

    /**
     * Rounds down, not toward zero. For example, 1 rad is 57.29 degrees and becomes 57, while -0.5
     * rad is -28.6 degrees and becomes -29.
     */
    int radianToDegree(float rad){
        return (int)Math.floor( Math.toDegrees(rad) );
    }

    float[] inR = new float[MATRIX_SIZE];
    float[] outR = new float[MATRIX_SIZE];
    float[] I = new float[MATRIX_SIZE];
    float[] orientationValues = new float[3];
    float[] magneticValues = new float[3];
    float[] accelerometerValues = new float[3];

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings the sensor marks as unreliable are dropped, so the arrays keep their last good
        // values.
        if(event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            return;
        }

        switch(event.sensor.getType()){
            case Sensor.TYPE_MAGNETIC_FIELD:
                // The values are cloned because Android may reuse the event's values array for
                // later events.
                magneticValues = event.values.clone();
                break;
            case Sensor.TYPE_ACCELEROMETER:
                accelerometerValues = event.values.clone();
                break;
            default :
                break;
        }
        if(magneticValues != null && accelerometerValues != null) {
        }
    }



    /**
     * First step of a search: it geocodes the query against the configured "Server" and then
     * chains setSearchWord2 for a nearby place search. Both steps add to the same list.
     */
    private void setSearchWord(String word) {
        searchWord = word;
        String searchWord_encoded = "";
        try {
            // UTF-8 is a charset every Java runtime must support, so the catch below does not run
            // in practice.
            searchWord_encoded = URLEncoder.encode(searchWord, "UTF-8");
        } catch (UnsupportedEncodingException e3) {

        }

        mUrl = mSp.getString("Server", "https://map.yahooapis.jp") + "/geocode/V1/geoCoder?output=json&appid=YOUR_YAHOO_APP_ID"
                + "&query="
                + searchWord_encoded;

        // A fresh adapter and a cleared coordinate list make each new search start with an empty
        // result list.
        mAdapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

        mArrayList.clear();
        mListView.setAdapter(mAdapter);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, mUrl, (String) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // JSONの解読
                            JSONArray results = response.getJSONArray("Feature");


                            for (int i = 0; i < results.length(); i++) {

                                JSONObject feature = results.getJSONObject(i);
                                String addres = feature.getString("Name");
                                JSONObject geometry = feature.getJSONObject("Geometry");
                                String coordinates = geometry.getString("Coordinates");
                                // Coordinates arrive as "longitude,latitude". For example,
                                // "139.76,35.68" gives split[1] = 35.68 as the latitude and
                                // split[0] = 139.76 as the longitude. A string without a comma
                                // throws ArrayIndexOutOfBoundsException, which this catch does not
                                // handle.
                                String[] split = coordinates.split(",", 0);
                                String mLats = split[1];
                                String mLngs = split[0];
                                // Parsed as float and then widened to double, so results keep only
                                // float precision, about seven significant digits.
                                double mLats2 = Float.parseFloat(mLats);
                                double mLngs2 = Float.parseFloat(mLngs);

                                mAdapter.add(addres);
                                mArrayList.add(new LatLng(mLats2, mLngs2));
                            }

                            // Showing the list and starting the second request are posted to the
                            // main looper, after the loop has filled both lists.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListView.setVisibility(View.VISIBLE);
                                    mListView.setAdapter(mAdapter);

                                    setSearchWord2(searchWord);
                                }
                            });

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }



                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Zero retries, so a request that times out after timeout milliseconds fails once and the
        // empty error listener drops it.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeout,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsObjRequest);



    }

    String searchWord;

    /**
     * Second search step: a place search centred on the map camera target, with dist=10 in the
     * query. Its results are appended after the geocode results, not substituted for them.
     */
    private void setSearchWord2(String word) {
        String searchWord_encoded = "";
        try {
            searchWord_encoded = URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e3) {

        }

        CameraPosition mPosition = mMap.getCameraPosition();

        // Locale.US keeps the %f values written with a dot decimal point whatever the device
        // locale is. The encoded query goes in as a %s argument, so any % signs it contains are
        // not read as format codes.
        mUrl = String.format(Locale.US, mSp.getString("Server", "https://map.yahooapis.jp") + "/search/local/V1/localSearch?output=json&gc=0306006&lat=%f&lon=%f&dist=10&appid=YOUR_YAHOO_APP_ID"
                + "&query=%s",
                mPosition.target.latitude, mPosition.target.longitude,
                searchWord_encoded );

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, mUrl, (String) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // JSONの解読
                            JSONArray results = response.getJSONArray("Feature");


                            for (int i = 0; i < results.length(); i++) {

                                JSONObject feature = results.getJSONObject(i);
                                String addres = feature.getString("Name");
                                JSONObject geometry = feature.getJSONObject("Geometry");
                                String coordinates = geometry.getString("Coordinates");
                                String[] split = coordinates.split(",", 0);
                                String mLats = split[1];
                                String mLngs = split[0];
                                double mLats2 = Float.parseFloat(mLats);
                                double mLngs2 = Float.parseFloat(mLngs);

                                // Appended to the same mAdapter and mArrayList that setSearchWord
                                // filled, which keeps list positions and coordinates aligned.
                                mAdapter.add(addres);
                                mArrayList.add(new LatLng(mLats2, mLngs2));
                            }

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListView.setVisibility(View.VISIBLE);
                                    mListView.setAdapter(mAdapter);
                                }
                            });

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeout,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsObjRequest);



    }

    /**
     * Views have real sizes by the first focus change, so LayOut runs here once. bLayout blocks
     * later focus changes from undoing a divider the user has dragged.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!bLayout){
            LayOut();
        }
        bLayout = true;
    }

    /**
     * Places the divider button between fLay1 and fLay2 and, if a divider position was saved, sets
     * both frames' layout weights to match it.
     */
    private void LayOut(){
        int heightFLay1 = findViewById(R.id.fLay1).getHeight();
        int heightFLay2 = findViewById(R.id.fLay2).getHeight();
        int heightFrames = heightFLay1 + heightFLay2;
        // frameHight is measured only once. Later calls keep the first total, even after the ad
        // banner changes size.
        if (frameHight == 0) {
            frameHight = heightFrames;
            frameHight = frameHight + adView.getHeight();
        }
        // With no saved position, the button is centred on the combined frame height. For example,
        // 1500 px of frames and a 100 px button give kyoukaiTop = 700.
        kyoukaiTop = heightFrames / 2 - imageButtonSize.getHeight() / 2;
        this.kyoukaiLeft = findViewById(R.id.fLay2).getWidth() / 2 - imageButtonSize.getWidth() / 2;

        frameWidth = findViewById(R.id.fLay2).getWidth();

        // 保存された境界位置がある時
        int kyoukai = this.mSp.getInt("Kyoukai", 0);
        if (kyoukai != 0){
            // The saved value is the button centre plus the ad height, so the button top is found
            // by subtracting half the button and the ad.
            kyoukaiTop = kyoukai - (imageButtonSize.getHeight() / 2 + adView.getHeight());

            // This works out to the saved value divided by (frameHight + ad height). With a saved
            // 850 and frameHight 1600 including a 100 px ad, weight = 850 / 1700 = 0.5, so each
            // frame gets 0.5.
            float weight = (float)(kyoukaiTop + (imageButtonSize.getHeight() / 2 +
                    adView.getHeight())) / (float) (this.frameHight + adView.getHeight());
            View ll1 = findViewById(R.id.fLay1);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1.0f - weight;
            ll1.setLayoutParams(lp);

            View ll2 = findViewById(R.id.fLay2);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp2.weight = weight;
            ll2.setLayoutParams(lp2);
        }

        imageButtonSize.setX(this.kyoukaiLeft);
        imageButtonSize.setY(this.kyoukaiTop);

        imageViewCompass.setVisibility(View.VISIBLE);
        imageButtonSize.setVisibility(View.VISIBLE);

        imageButtonDai.setVisibility(View.VISIBLE);

    }

    /**
     * Adds 0.5 before truncating, which rounds positive values to the nearest integer. For
     * example, 300 px at density 2.75 is 109.09 dp, which gives 109.
     */
    public int PXtoDP(int pxValue) {
        return (int) ((pxValue / getResources().getDisplayMetrics().density) + 0.5f);
    }
    /**
     * Rounds the same way. For example, 10 dp at density 2.75 is 27.5 px; adding 0.5 gives 28.0,
     * which truncates to 28.
     */
    public int DPtoPX(int dpValue) {
        return (int) ((dpValue * getResources().getDisplayMetrics().density) + 0.5f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    private void setUpMapIfNeeded() {
        // A saved latitude of exactly 0 counts as nothing saved, so the locale-based start point
        // and zoom 17 are used instead.
        if (mSp.getFloat("Lat", 0) == 0){

            if (mlocale.equals("ja_JP")){
                mLat = 35.681968688964844;
                mLng = 139.76348876953125;
            } else {
                mLat = 40.748538970947266;
                mLng = -73.98454284667969;
            }

            mZoom = 17;
        } else {
            mLat = mSp.getFloat("Lat", 0);
            mLng = mSp.getFloat("Lng", 0);
            mZoom = mSp.getFloat("Zoom", 17);
        }

        if (back_mode != 0){
            // With a nonzero back mode, a saved zoom below 16 is raised to 16, for example 12
            // becomes 16. Higher zooms are kept.
            if (mZoom < 16)
                mZoom = 16;
        }


        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {

            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(this);

        }

    }

    /**
     * Decides whether to load the panorama this time. A random 1 to 100 roll that is at or below
     * the seigen threshold for this launch count skips loading.
     */
    void SetStreet() {
        int nSeigen = mSp.getInt("COUNT", 0);
        Random rnd1 = new Random();
        int nNum = rnd1.nextInt(100) + 1; //Androidでランダム値をつくる
        int nSuu = 0;
        // The "COUNT" preference picks which threshold applies. For example, with seigen
        // {"30","60"} and COUNT 0, a roll of 25 is not above 30, so nSuu = 1 and loading is
        // skipped. Once COUNT is past the end, the last threshold applies. An empty list always
        // skips.
        if (nSeigen < seigen.length) {
            if (nNum <= Integer.parseInt(seigen[nSeigen])) {
                nSuu = 1;
            } else {
                nSuu = 0;
            }
        } else {
            if (seigen.length > 0) {
                int nLen = seigen.length - 1;
                if (nNum <= Integer.parseInt(seigen[nLen])) {
                    nSuu = 1;
                } else {
                    nSuu = 0;
                }
            } else {
                nSuu = 1;
            }
        }


        // The counter goes up on every call, whether or not the panorama loads, so each launch
        // moves one step along the seigen list.
        nSeigen++;
        mSp.edit().putInt("COUNT", nSeigen).commit();

        if (nSuu == 1) {
            return;
        }

        {
            // The panorama lives in a platform fragment, found through getFragmentManager rather
            // than the support manager that holds the map.
            if (mStreet == null) {
                StreetViewPanoramaFragment streetViewPanoramaFragment =
                        (StreetViewPanoramaFragment) getFragmentManager()
                                .findFragmentById(R.id.map2);

                // Listeners and the start position are set in onStreetViewPanoramaReady once the
                // panorama object exists.
                streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
                mSview = streetViewPanoramaFragment.getView();
                //Panorama set

                if (mStreet != null) {
                    mStreet.setOnStreetViewPanoramaChangeListener(MapsActivity.this);
                    mStreet.setOnStreetViewPanoramaCameraChangeListener(this);
                    mStreet.setOnStreetViewPanoramaClickListener(this);
                    if (PanoramaID != null)
                        mStreet.setPosition(PanoramaID);
                }
                // Resetting the counter makes onStreetViewPanoramaCameraChange skip the first
                // three camera changes of the new panorama.
                mBkaiten = 0;
            }
        }
    }

    /**
     * Called by the panorama fragment after SetStreet asks for it. It registers this activity for
     * location, camera and click events, then opens the panorama id saved under "Id".
     */
    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        mStreet = panorama;
        if (mStreet != null) {
            mStreet.setOnStreetViewPanoramaChangeListener(MapsActivity.this);
            mStreet.setOnStreetViewPanoramaCameraChangeListener(this);
            mStreet.setOnStreetViewPanoramaClickListener(this);
            //Street Map
            PanoramaID = mSp.getString("Id", "");
            if(PanoramaID != null)
                mStreet.setPosition(PanoramaID);
        }
    }

    /**
     * Each panorama move is saved under "Id" and the map marker follows it. onSaveInstanceState
     * does not store this, so the preference is what restores the place.
     */
    @Override
    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {

        if (location == null) { return; }
        //Street Map
        mSp.edit().putString("Id", location.panoId).commit();

        mMarker.setPosition(location.position);
        if (!mIni){
            // The first location applies mZoom together with the position. Later moves only pan,
            // so any zoom the user has chosen on the map is kept.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location.position, mZoom));
        } else {
            CameraUpdate update = CameraUpdateFactory.newLatLng(
                    location.position);
            mMap.moveCamera(update);
        }

        if (mZoom > 16){

        } else
        if (mZoom == 16){

        }     else
        {

        }
        mIni = true;
    }

    /**
     * Turns the compass and the marker icon to follow the panorama's heading.
     */
    @Override
    public void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera) {

        StreetViewPanoramaOrientation orientation = camera.getOrientation();

        //方位の表示
        mBkaiten++;
        // The bearing is ignored while mBkaiten counts 1, 2 and 3 after SetStreet. From the fourth
        // change on, it is clamped back to 3, so every later change updates mBerring.
        if (mBkaiten > 3) {
            mBerring = orientation.bearing;
            mBkaiten = 3;
        }

        KaitenCompass(mBerring);

        KaitenMarker();


    }

    /**
     * Runs when the map is ready. It requests the server markers, places the main marker, enables
     * the location layer if the permission is held, and restores the saved camera and map type.
     */
    private void setUpMap() {

        getParonama();

        SetMarker();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            if (mMap != null){
                mMap.setMyLocationEnabled(true);

                mMap.getUiSettings().setRotateGesturesEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
            }


        }

        // This camera move uses the position and zoom that setUpMapIfNeeded read from preferences,
        // which may have been adjusted by back mode.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLng), mZoom));

        if (mapType == 0){
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else
        if (mapType == 1){
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else
        if (mapType == 2){
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else
        if (mapType == 3){
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }

    }

    /**
     * Creates the main marker on the first call and only moves it on later calls, so map taps
     * reuse one marker.
     */
    private void SetMarker(){
        if (mMarker == null){
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(mLat, mLng));
            if (mName != null){
                options.title(mName);
            } else {
                options.title("Street View");
            }

            Resources res = getResources();
            Bitmap bmp1 = BitmapFactory.decodeResource(res, R.drawable.peg0);

            float scale = (float) 1.0;
            // Only densities of exactly 1, 2 and 4 change the scale. For example, density 2.0
            // gives 39 x 74 px, 1.0 gives 19 x 37, 4 gives 156 x 296, and any other density keeps
            // 78 x 148.
            if (mDensity == 2.0){
                scale = (float) 0.5;
            } else
            if (mDensity == 1.0){
                scale = (float) 0.25;
            } else
            if (mDensity == 4){
                scale = 2;
            }

            bmp1 = Bitmap.createScaledBitmap(bmp1, (int)(78 * scale), (int)(148 * scale), true);

            // An anchor of 0.79 down the icon puts that point of the pegman, not its bottom edge,
            // on the coordinate.
            options.anchor((float)0.5, (float)0.79);
            options.icon(BitmapDescriptorFactory.fromBitmap(bmp1));
            mMarker = mMap.addMarker(options);

            // With no name from the caller, the marker title is filled in later by the reverse
            // geocode in SetAddress.
            if (mName == null){
                SetAddress(mLat, mLng);
            }

        } else {
            mMarker.setPosition(new LatLng(mLat, mLng));
        }
    }

    /**
     * Replaces the marker outright, titled "Street View", and sizes the icon by 1.2 / density. For
     * example, density 3 gives a scale of 0.4: the pegman is 78 x 148 px and the navi icon is 75 x
     * 100.
     */
    private void ResetMarker(){
        if (mMarker != null){
            mMarker.remove();
        }
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(mLat, mLng));
        options.title("Street View");


        Resources res = getResources();

        Bitmap bmp1;
        if (nWalk == -1) {
            bmp1 = BitmapFactory.decodeResource(res, R.drawable.peg0);
            float scale = (float) 1.2 / mDensity;
            bmp1 = Bitmap.createScaledBitmap(bmp1, (int)(195 * scale), (int)(371 * scale), false);

            options.anchor((float)0.5, (float)0.79);

            options.icon(BitmapDescriptorFactory.fromBitmap(bmp1));
        } else {
            bmp1 = BitmapFactory.decodeResource(res, R.drawable.navi);
            float scale = (float) 1.2 / mDensity ;
            bmp1 = Bitmap.createScaledBitmap(bmp1, (int)(188 * scale), (int)(250 * scale), false);

            options.anchor((float)0.5, (float)0.65);

            options.icon(BitmapDescriptorFactory.fromBitmap(bmp1));
        }

        mMarker = mMap.addMarker(options);
    }

    private void setUpMap2() {

    }

    public void Check(int i, boolean z) {

    }

    public void Next(int i) {

    }

    /**
     * Turning the compass image by 360 minus the bearing keeps its north mark pointing north. For
     * example, a bearing of 90 rotates it 270 degrees.
     */
    private void KaitenCompass(float nkaiten){
        float fkaiten = 360 - nkaiten;
        imageViewCompass.setRotation(fkaiten);

    }

    private void KaitenMarker(){
        // Picks one of 36 icons in 10-degree steps. For example, a bearing of 45 gives (360 - 45)
        // / 10 = 31.5, which truncates to 31 and selects peg310. A bearing of 0 gives 36, and
        // values outside 0 to 36 fall to default; both use peg0.
        int idou = (int)((360 - mBerring) / 10);

        if (nWalk != -1) return;

        Resources res = getResources();
        Bitmap bmp0;
        switch (idou){
            case 0:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg0);
                break;
            case 1:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg10);
                break;
            case 2:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg20);
                break;
            case 3:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg30);
                break;
            case 4:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg40);
                break;
            case 5:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg50);
                break;
            case 6:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg60);
                break;
            case 7:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg70);
                break;
            case 8:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg80);
                break;
            case 9:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg90);
                break;
            case 10:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg100);
                break;
            case 11:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg110);
                break;
            case 12:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg120);
                break;
            case 13:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg130);
                break;
            case 14:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg140);
                break;
            case 15:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg150);
                break;
            case 16:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg160);
                break;
            case 17:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg170);
                break;
            case 18:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg180);
                break;
            case 19:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg190);
                break;
            case 20:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg200);
                break;
            case 21:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg210);
                break;
            case 22:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg220);
                break;
            case 23:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg230);
                break;
            case 24:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg240);
                break;
            case 25:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg250);
                break;
            case 26:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg260);
                break;
            case 27:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg270);
                break;
            case 28:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg280);
                break;
            case 29:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg290);
                break;
            case 30:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg300);
                break;
            case 31:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg310);
                break;
            case 32:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg320);
                break;
            case 33:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg330);
                break;
            case 34:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg340);
                break;
            case 35:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg350);
                break;
            case 36:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg0);
                break;
            default:
                bmp0 = BitmapFactory.decodeResource(res, R.drawable.peg0);
        }

        // Unlike SetMarker, the icon is always scaled to a fixed 78 x 148 px, whatever the
        // density.
        bmp0 = Bitmap.createScaledBitmap(bmp0, 78, 148, false);

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bmp0);

        mMarker.setIcon(descriptor);
    }


    /**
     * Moves the divider button vertically as it is dragged, updates both frame weights, and saves
     * the new position under "Kyoukai" for LayOut to restore.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int moveX = (int)event.getRawX();
        int moveY = (int)event.getRawY();

        if(event.getAction() == MotionEvent.ACTION_MOVE){
            int l = v.getLeft();
            // The new top is the old top plus the raw Y moved since the last touch event. Only the
            // vertical position changes.
            int t = v.getTop() + (moveY-oldy);
            // Drags are ignored outside 25% to 80% of frameHight in raw screen Y. For example,
            // with frameHight 1600 the divider only moves while the finger is between 400 and
            // 1280.
            if (moveY < frameHight * 0.25 || moveY > frameHight * 0.8){
                Log.d("deb","top:" + t );
            } else {
                int r = l + v.getWidth();
                int b = t + v.getHeight();
                v.layout(l, t, r, b);

                int top = (int) dragView.getY();
                int adHeight;
                adHeight = adView.getHeight();

                // This is the same weight formula LayOut uses, so a saved divider position and a
                // live drag give the same split.
                float weight = (float) (top + (adHeight + (imageButtonSize.getHeight() / 2))) /
                        (float) (this.frameHight + adHeight);

                View ll1 = findViewById(R.id.fLay1);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1.0f - weight;
                ll1.setLayoutParams(lp);

                View ll2 = findViewById(R.id.fLay2);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp2.weight = weight;
                ll2.setLayoutParams(lp2);

                int kyoukai = (int) dragView.getY() + (adHeight + (imageButtonSize.getHeight() / 2));
                this.mSp.edit().putInt("Kyoukai", kyoukai).commit();
            }
        }
        // Updated on every event, including ACTION_DOWN, so the first move measures its distance
        // from where the finger went down.
        oldx = moveX;
        oldy = moveY;

        return true;
    }

    /**
     * Puts the search back into its collapsed state: a 38 dp square with a translucent white
     * background, the result list hidden, and the divider shown again.
     */
    private void CloseSearch(){
        mSearch.onActionViewCollapsed();
        mSearch.clearFocus();

        FrameLayout.LayoutParams LayoutParamsSearch =
                new FrameLayout.LayoutParams((int)(38 * mDensity), (int)(38 * mDensity));

        mSearch.setLayoutParams(LayoutParamsSearch);
        mSearch.setBackgroundColor(Color.parseColor("#B4FFFFFF"));

        mListView.setVisibility(View.INVISIBLE);

        imageButtonSize.setVisibility(View.VISIBLE);
    }


    private void SetMenu(){
        String[] mstr = {"地図の種類", "通常の地図", "航空写真", "地形図", "地図＋航空写真",
                "ストリートビュー対応道路", "ドライブ", "ズーム"};
        String[] mstre = {"Map Type", "Normal", "Satellite",
                "Terrain", "Hybrid", "Street view coverage", "Drive", "Zoom"};

        String[] mIcon = {"radio_to_on_mtrl_000.png", "radio_to_on_mtrl_000.png", "radio_to_on_mtrl_000.png",
                "radio_to_on_mtrl_000.png"};

        // Marks the current map type's radio icon. mapType must be 0 to 3, because mIcon has four
        // entries.
        mIcon[mapType] = "radio_to_on_mtrl_015.png";

        Locale locale;
        locale = Locale.getDefault();

        final String htmlHead =
                "<!DOCTYPE html><html><head>" +
                        "<meta http-equiv='content-type' content='text/html; charset=UTF-8'/>" +
                        "<meta name='description' content=''>" +
                        "<meta name = 'format-detection' content = 'telephone=no'>" +
                        "<style type='text/css'>" +
                        "a:link {color:#000000}" +
                        "a:visited {color:#000000}" +
                        "a {text-decoration:none;}" +
                        "<!--" +
                        ".table-css { border-collapse: collapse; font-size: 7pt;}" +

                        ".td-css11  {border: 1px solid black;border-top-style:none;border-left-style:none;}" +
                        ".td-css12  {border: 1px solid silver;border-top-style:none;border-left-style:none;" +
                        "border-right-style:none;border-bottom-style:none;font-size: 14pt;" +
                        "padding:6px 0px 4px 8px;}" +
                        ".td-css12-1  {border: 1px solid silver;border-top-style:none;border-left-style:none;" +
                        "border-right-style:none;border-bottom-style:none;font-size: 14pt;" +
                        "padding:4px 0px 0px 10px;}" +
                        ".td-css12-2  {border: 1px solid silver;border-left-style:none;" +
                        "border-right-style:none;border-bottom-style:none;font-size: 14pt;" +
                        "padding:4px 0px 0px 14px;}" +
                        ".td-css12-3  {border: 1px solid silver;border-left-style:none;" +
                        "border-right-style:none;border-bottom-style:none;font-size: 13pt;" +
                        "padding:2px 0px 0px 10px;}" +
                        ".td-css12-4  {border: 1px solid silver;border-top-style:none;border-left-style:none;" +
                        "border-right-style:none;border-bottom-style:none;font-size: 12pt;" +
                        "padding:4px 0px 0px 14px;}" +
                        ".td-css12-5  {border: 1px solid silver;border-top-style:none;border-left-style:none;" +
                        "border-right-style:none;border-bottom-style:none;font-size: 13pt;" +
                        "padding:4px 0px 0px 6px;}" +
                        ".td-css14  {border: 1px solid silver;border-top-style:none;border-left-style:none;" +
                        "border-right-style:none;" +
                        "background-color: #FFFFCC;}" +
                        ".td-css13  { border-style:none; }" +
                        ".td-css    { border: 1px solid black; }" +

                        "-->" +
                        "</style>" +
                        "<title></title>" +
                        "<style type='text/css'><!--body { margin:0px;}--></style>" +
                        "</head><body>";

        String strlanguage;

        String strHtmlz = htmlHead;

        String busyo = "Panorama displayable Place";
        if (locale.equals(Locale.JAPAN) ) {
            busyo = "パノラマ表示できるお店や施設";
        }
        strHtmlz += "<table cellpadding='4' width='100%%' class='table-css'>" +
                "<tr>" +
                "<td width='90%' valign='middle' class='td-css12-1'><a href='type://11'>" + busyo + "</a></td>" +
                "<td width='10%' valign='middle' class='td-css12-1'><a href='type://10'><img src='close.png' width='22' height='22'></a></td>" +
                "</tr>";

        String kaitei = "Underwater panorama";
        if (locale.equals(Locale.JAPAN) ) {
            kaitei = "海中パノラマ　　　　";
        }
        strHtmlz += "<tr>" +
                "<td width='90%' valign='middle' class='td-css12-1'><a href='type://12'>" + kaitei + "</a></td>" +
                "<td width='10%' valign='middle' class='td-css12-1'></td>" +
                "</tr>";

        String sekaiisan = "World Heritage";
        if (locale.equals(Locale.JAPAN) ) {
            sekaiisan = "世界遺産　　　　　　　　";
        }
        strHtmlz += "<tr>" +
                "<td width='90%' valign='middle' class='td-css12-1'><a href='type://13'>" + sekaiisan + "</a></td>" +
                "<td width='10%' valign='middle' class='td-css12-1'></td>" +
                "</tr>";

        if (locale.equals(Locale.JAPAN) ) {
            strHtmlz += "<tr>" +
                    "<td width='90%' valign='middle' class='td-css12-1'><a href='type://14'>ストリートビュー表示制限解除</a></td>" +
                    "<td width='10%' valign='middle' class='td-css12-1'></td>" +
                    "</tr>";
        }
        strHtmlz += "</table>";

        if (locale.equals(Locale.JAPAN) ) {
            strlanguage = mstr[0];
        } else {
            strlanguage = mstre[0];
        }
        strHtmlz +=
                "<table cellpadding='4' width='100%%' class='table-css'>" +
                        "<tr>" +
                        "<td width='90%' valign='middle' class='td-css12-2'>" + strlanguage + "</td>" +
                        "<td width='10%' valign='middle' class='td-css12-2'></tr>" +
                        "</table>";

        if (locale.equals(Locale.JAPAN) ) {
            strlanguage = mstr[1];
        } else {
            strlanguage = mstre[1];
        }

        strHtmlz +=
                "<table cellpadding='4' width='100%%' class='table-css'>" +
                        "<tr>" +
                        "<td width='15%%' valign='middle' class='td-css12-1'><a href='type://1'><img src='" + mIcon[0] + "' width='26' height='26'></a></td>" +
                        "<td width='85%%' valign='middle' class='td-css12'><a href='type://1'>" + strlanguage + "</a></td>" +
                        "</tr>";
        if (locale.equals(Locale.JAPAN) ) {
            strlanguage = mstr[2];
        } else {
            strlanguage = mstre[2];
        }
        strHtmlz += "<tr>" +
                "<td width='15%%' valign='middle' class='td-css12-1'><a href='type://2'><img src='" + mIcon[1] + "' width='26' height='26'></a></td>" +
                "<td width='85%%' valign='middle' class='td-css12'><a href='type://2'>" + strlanguage + "</a></td>" +
                "</tr>";
        if (locale.equals(Locale.JAPAN) ) {
            strlanguage = mstr[3];
        } else {
            strlanguage = mstre[3];
        }
        strHtmlz += "<tr>" +
                "<td width='15%%' valign='middle' class='td-css12-1'><a href='type://3'><img src='" + mIcon[2] + "' width='26' height='26'></a></td>" +
                "<td width='85%%' valign='middle' class='td-css12'><a href='type://3'>" + strlanguage + "</a></td>" +
                "</tr>";
        if (locale.equals(Locale.JAPAN) ) {
            strlanguage = mstr[4];
        } else {
            strlanguage = mstre[4];
        }
        strHtmlz += "<tr>" +
                "<td width='15%%' valign='middle' class='td-css12-1'><a href='type://4'><img src='" + mIcon[3] + "' width='26' height='26'></a></td>" +
                "<td width='85%%' valign='middle' class='td-css12'><a href='type://4'>" + strlanguage + "</a></td>" +
                "</tr>";
        if (locale.equals(Locale.JAPAN) ) {
            strlanguage = mstr[5];
        } else {
            strlanguage = mstre[5];
        }
        // The coverage row shows check_on.png or check_off.png to match mapCov.
        String CovName = "check_off.png";
        if (mapCov)
            CovName = "check_on.png";

        strHtmlz += "<tr>" +
                "<td width='15%%' valign='middle' class='td-css12-2'><a href='type://5'><img src='" + CovName + "' width='21' height='21'></a></td>" +
                "<td width='85%%' valign='middle' class='td-css12-3'><a href='type://5'>" + strlanguage + "</a></td>" +
                "</tr>" +
                "</table>";

        strHtmlz += "</div</body></html>";
        // The base URL points at the app's drawable resources, so image names such as close.png
        // load from there.
        mWebmenu.loadDataWithBaseURL("file:///android_res/drawable/", strHtmlz, "text/html", "UTF-8", null);

    }

    //緯度経度から住所取得のリクエストを作る（キューには追加しない）
    private boolean setAddress(final LatLng location) {

        // Reverse-geocodes a point. The response handler puts the first result's formatted address
        // into addressName. The method returns false in every case.
        Locale loc = Locale.getDefault();
        String mLocale;
        mLocale = loc.toString();

        mUrl = String.format("http://maps.google.com/maps/api/geocode/json?latlng=%f,%f&sensor=false&language=%s",
                location.latitude, location.longitude, mLocale);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, mUrl, (String) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray results = response.getJSONArray("results");
                            if (results.length() > 0) {
                                JSONObject result = results.getJSONObject(0); //とりあえず一番マッチする住所を取得
                                addressName = result.getString("formatted_address");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        return false;

    }

    /**
     * Runs on the Timer's background thread, so its work is posted to mHandler on the main thread,
     * where the panorama must be used.
     */
    public class MainTimerTask extends TimerTask {
        @Override
        public void run() {
            // 呼び出し元のクラスのメンバを呼び出す場合
            mHandler.post(new Runnable() {
                public void run() {

                    // The constructor's arguments are zoom, tilt and bearing, so this camera faces
                    // bearing 0, which is north.
                    StreetViewPanoramaCamera north = new
                            StreetViewPanoramaCamera(0, 1, 0);

                    String PanoramaID = mSp.getString("Id", "");

                    if (mStreet != null) {
                        //Street Map
                        if (PanoramaID.length() > 0) {
                            mStreet.setPosition(PanoramaID);
                        } else {
                            mStreet.setPosition(new LatLng(mLat, mLng));
                        }

                        mStreet.animateTo(north, 1000);

                    }

                    // Cancelled even when mStreet is still null, so a panorama that loads later is
                    // not turned north by this task.
                    mainTimer.cancel();
                }
            });
        }
    }

    /**
     * Finishes map setup. It moves the my-location button, runs setUpMap, wires the click, camera
     * and info window listeners, and adds the coverage overlay.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.mMap = map;

        if (mMap != null) {
            // 現在地取得ボタンの配置

            View btnMylocation = ((View) ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getView()
                    .findViewById(Integer.parseInt("1")).getParent())
                    .findViewById(Integer.parseInt("2"));
            // Clearing ALIGN_PARENT_TOP and setting ALIGN_PARENT_BOTTOM moves the my-location
            // button to the bottom corner, 30 px from the edges.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btnMylocation.getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlp.setMargins(0, 0, 30, 30);

            setUpMap();
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // The tap point is cast to float before being stored, so the marker and
                    // lookups use float precision.
                    mLat = (float)latLng.latitude;
                    mLng = (float)latLng.longitude;
                    SetMarker();
                    // getId looks up the panorama for the tapped point and SetAddress looks up its
                    // address. Their responses arrive separately, so the marker title ends up
                    // being whichever reply comes last.
                    getId();
                    SetAddress(mLat, mLng);
                    CloseSearch();
                }
            });

            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {

                    // Saving position and zoom on every camera change is what setUpMapIfNeeded
                    // reads on the next launch. Each commit writes synchronously on the main
                    // thread.
                    mSp.edit().putFloat("Lat", (float)position.target.latitude).commit();
                    mSp.edit().putFloat("Lng", (float)position.target.longitude).commit();
                    mSp.edit().putFloat("Zoom", position.zoom).commit();

                    mLat = position.target.latitude;
                    mLng = position.target.longitude;
                    mZoom = position.zoom;

                    bTimer = false;

                }
            });

            // Returning null from both methods makes the map draw its default info window with the
            // marker's title.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    final String name = marker.getTitle();
                    // Marker titles map to panorama ids through mMakers. A duplicate name
                    // overwrites the earlier id. A title that was never added, such as the main
                    // marker's, yields null, and then the tap is ignored.
                    final String id = mMakers.get(name);
                    if (id == null) {
                        return;
                    }
                    if (mStreet != null){
                        mStreet.setPosition(id);
                    }
                    mSp.edit().putString("Id", id).commit();
                }
            });
        }

        // Serves 256 x 256 tiles from the coverage URL format. The method is synchronized because
        // the map calls tile providers from several worker threads.
        UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int zoom) {
                String s = String.format(Locale.US, COVERAGE_MAP_URL_FORMAT, x, y, zoom);

                // Checked on every tile request, so turning mapCov off stops new tiles from
                // loading even before the overlay is removed.
                if(mapCov == false)
                    return null;

                try {
                    return new URL(s);
                } catch (MalformedURLException e) {
                    // The format only inserts integers into a fixed https address, so a malformed
                    // URL would mean the format constant itself is broken.
                    throw new AssertionError(e);
                }
            }
        };

        mCoverageTiles = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));

    }

    /**
     * For a CheckBox onClick: the overlay fades tiles in when the box is checked. It does nothing
     * if no overlay exists yet.
     */
    public void setFadeIn(View v) {
        if (mCoverageTiles == null) {
            return;
        }
        boolean fadeIn = ((CheckBox) v).isChecked();
        mCoverageTiles.setFadeIn(fadeIn);
    }

    /**
     * Rotates the point (x, y) about (x0, y0) by r degrees with the y axis flipped, and writes the
     * result into mLng and mLat. For example, (1, 0) about (0, 0) by 90 degrees gives about mLng 0
     * and mLat -1.
     */
    void rotation2D(double x, double y, double x0, double y0, double r){
        double pi = 3.14;
        double x2,y2;
        double radian;

        radian = r * (pi / 180);

        x =  x - x0; y = (y * -1) - (y0 * -1);
        x2 = x * Math.cos(radian) - y * Math.sin(radian);
        y2 = x * Math.sin(radian) + y * Math.cos(radian);
        mLng = x2 + x0; mLat = (y2 + (y0 * -1)) * -1;

    }

    //アクティビティ破棄などの場合
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    //復帰時
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Fetches the server's list of panorama places around the map. Each entry becomes a marker
     * recorded in mMakers, except the "abc" entry, which supplies seigen and starts SetStreet.
     */
    public void getParonama() {
        int nMeter = 5;

        mUrlMap = String.format(mSp.getString("Server", "http://203.0.113.10") + "/Search/mapPanorama.php",
                0, nMeter, mLat, mLng);

        JsonArrayRequest jr = new JsonArrayRequest(Request.Method.GET, mUrlMap, (String) null ,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            for(int i = 0; i < response.length(); i++){
                                JSONObject jo = (JSONObject)response.get(i);
                                final String name = jo.getString("name");
                                // This entry is not a place: its comma-separated id field becomes
                                // seigen, and SetStreet is posted to the main thread, so the
                                // panorama decision waits for this response.
                                if(name.equals("abc")){
                                    final String id = jo.getString("id");
                                    seigen = id.split(",", 0);
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            SetStreet();
                                        }
                                    });
                                    continue;
                                }
                                String id = jo.getString("id");
                                double ia = Double.parseDouble(jo.getString("lat"));
                                double io = Double.parseDouble(jo.getString("lng"));
                                MarkerOptions mo = new MarkerOptions();
                                mo.position(new LatLng(ia, io));
                                mo.title(name);
                                mMap.addMarker(mo);
                                // Registers the marker's panorama id so that tapping its info
                                // window opens that panorama.
                                mMakers.put(name, id) ;
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                } ,
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // ここはエラーのときに呼び出される。
                    }
                });
        // タイムアウトの設定
        jr.setRetryPolicy(new DefaultRetryPolicy(timeout,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jr);

    }

    /**
     * Asks the configured server which panorama is near the current point. The first quoted value
     * in the reply becomes mId, and a following name, if found, becomes mName.
     */
    public void getId() {
        Locale loc = Locale.getDefault();

        mLocale = loc.toString();

        StringBuffer urlStrBuf = new StringBuffer();
        urlStrBuf.append(mSp.getString("Server", "https://www.google.co.jp") + "/maps/preview/photo?authuser=0&hl=%s");
        urlStrBuf.append("&pb=!1e3!5m7!1e1!1e4!1e5!1e13!1e11!1e2!5smaps_sv.tactile");
        urlStrBuf.append("!6m3!1s3U6zVemjDYXN0gTKl674Dw!7e81!15i11021!9m2!2d%f!3d%f!10d25");
        String urlStr = urlStrBuf.toString();
        // The %s slot takes the locale and the two %f slots take longitude and then latitude.
        // Locale.US keeps dot decimals.
        mUrlId = String.format(Locale.US, urlStr, mLocale, mLng, mLat);

        StringRequest mStringRequest = new StringRequest(mUrlId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        int start = response.indexOf("[\"");
                        if(start != -1) {
                            // Searching for the closing quote from start + 3 makes the id at least
                            // one character long. For example, in ["ab",... the id is ab.
                            int end = response.indexOf("\"", start + 3);
                            mId = response.substring(start + 2, end);
                            mName = null;
                            // The name is taken after 1," if present, skipping three characters,
                            // or otherwise after 0,2,", skipping five. If neither appears, mName
                            // stays null and no toast or upload follows.
                            start = response.indexOf("1,\"");
                            if(start == -1) {
                                start = response.indexOf("0,2,\"");
                                if(start != -1) {
                                    start += 5;
                                }
                            } else {
                                start += 3;
                            }
                            if(start != -1) {
                                end = response.indexOf("\"", start);
                                mName = response.substring(start, end);
                            }
                            mText = response;
                            // Posted so the panorama, preference and marker are changed on the
                            // main thread, in that order.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mStreet != null)
                                        mStreet.setPosition(mId);
                                    mSp.edit().putString("Id", mId).commit();
                                    if (mName != null) {
                                        mMarker.setTitle(mName);
                                        Toast toast = Toast.makeText(MapsActivity.this, mName, Toast.LENGTH_LONG);
                                        toast.show();

                                        PutData();
                                    }

                                }
                            });
                        }
                        else{
                            // Mentions of a non-match are localized for Japan, Taiwan and China;
                            // every other locale gets "Not found".
                            Locale locale = Locale.getDefault();
                            if (locale.equals(Locale.JAPAN) ) {
                                mText = "見つかりません";
                            } else if (locale.equals(Locale.TAIWAN) ) {
                                mText = "無法找到";
                            } else if (locale.equals(Locale.CHINA) ) {
                                mText = "无法找到";
                            } else {
                                mText = "Not found";
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    Toast toast = Toast.makeText(MapsActivity.this, mText, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 何もしない
                    }
                });
        // リクエストの追加
        queue.add(mStringRequest);

    }

    /**
     * Builds an upload URL for the found panorama from mLat, mLng, mId, the encoded mName and
     * mLocale, and stores it in mUrlId.
     */
    public void PutData() {
        String mUrlText = "";
        try {
            mUrlText = URLEncoder.encode(mName, "UTF-8");
        } catch (UnsupportedEncodingException e3) {

        }

        StringBuffer urlStrBuf = new StringBuffer();
        urlStrBuf.append("http://203.0.113.10/Search/PanoramaAdd.php?");
        urlStrBuf.append("lat=%f&lng=%f&id=%s&name=%s&locale=%s");
        String urlStr = urlStrBuf.toString();
        mUrlId = String.format(urlStr, mLat, mLng, mId, mUrlText, mLocale);


    }

    /**
     * Runs after any of the menu's sub-activities returns, whatever the result code. It reads the
     * "PanoramaID" preference, a different key from the "Id" key this class writes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String ParonamaID = mSp.getString("PanoramaID", "");
        if (mStreet != null)
            mStreet.setPosition(ParonamaID);

    }

    //住所
    //緯度経度から住所取得
    public void SetAddress(double mLatOld, double mLngOld) {

        Locale loc = Locale.getDefault();
        String mLocate;
        mLocate = loc.toString();

        mUrlMap = String.format(Locale.US, mSp.getString("Server", "http://maps.google.com") + "/maps/api/geocode/json?latlng=%f,%f&sensor=false&language=%s",
                mLatOld, mLngOld, mLocate);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, mUrlMap, (String) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray results = response.getJSONArray("results");
                            if (results.length() > 0) {
                                JSONObject result = results.getJSONObject(0); //とりあえず一番マッチする住所を取得
                                String address = result.getString("formatted_address");
                                mMarker.setTitle(address);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        //タイムアウトの設定
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeout,
                0, 1f));

        queue.add(jsObjRequest);

    }

    /**
     * Sends the user to the location settings screen when GPS is off. Without the permission it
     * asks again and returns; with it, it subscribes to GPS updates.
     */
    private void locationStart(){
        Log.d("debug", "locationStart()");

        // LocationManager インスタンス生成
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // GPSを設定するように促す
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            Log.d("debug", "not gpsEnable, startActivity");
        } else {
            Log.d("debug", "gpsEnabled");
        }

        // 権限チェック 許可されてるならtrue
        boolean checkPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if(!checkPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            Log.d("debug", "checkSelfPermission false");
            return;
        }

        // GPSプロバイダから位置情報を取得
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 50, this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any permission result is handled here, whatever its request code. Location updates start
        // only when fine location was granted.
        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationStart();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The dialog is shown once and the flag is then cleared, so the next resume does not show
        // it again.
        if (mPermissionDenied) {
            // Permission was not granted, display error dialog.
            showMissingPermissionError();
            mPermissionDenied = false;
        }
    }

    /**
     * Displays a dialog with error message explaining that the location permission is missing.
     */
    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getSupportFragmentManager(), "dialog");
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                Log.d("debug", "LocationProvider.OUT_OF_SERVICE");
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Log.d("debug", "LocationProvider.TEMPORARILY_UNAVAILABLE");
                break;
            case LocationProvider.AVAILABLE:
                Log.d("debug", "LocationProvider.AVAILABLE");
                break;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Location fixes are only used to turn on the map's my-location layer. The fix itself is not
     * read.
     */
    @Override
    public void onLocationChanged(final Location location) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            if (mMap != null){
                mMap.setMyLocationEnabled(true);
            }


        }
    }

    @Override
    public void onStreetViewPanoramaClick(StreetViewPanoramaOrientation orientation) {

    }

}
