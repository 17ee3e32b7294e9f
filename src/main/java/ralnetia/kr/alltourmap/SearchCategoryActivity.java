/*
 * Runs a map screen where the user picks a category and a search radius, searches around a
 * position, and shows each hit as a map marker and as a page in a swipeable pager. onCreate wires
 * the views, the map fragment and the two result listeners, then loadInitialState picks a start
 * position and fires OnClick(option_button2). That position comes from GPS through
 * startLocationUpdates, else from IpLookupTask, else from the 10000/10000 "unknown" sentinel.
 * SearchState.startSearch turns the checked radio buttons into a radius and a query, and the
 * listeners or the local resource path fill state.places. showResults then draws the places and
 * may fetch further pages. All search data lives in the inner SearchState, where searchState
 * coordinates cancellation (-1 idle, 1 running, 0 stop requested) and any coordinate of 1000 or
 * more means no usable location.
 */
package ralnetia.kr.alltourmap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.CameraPosition;
import com.naver.maps.map.CameraUpdate;
import com.naver.maps.map.MapFragment;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.OnMapReadyCallback;
import com.naver.maps.map.overlay.CircleOverlay;
import com.naver.maps.map.overlay.InfoWindow;
import com.naver.maps.map.overlay.LocationOverlay;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.OverlayImage;
import com.naver.maps.map.util.MarkerIcons;

import ralnetia.kr.alltourmap.ads.BannerAdManager;
import ralnetia.kr.alltourmap.dialog.ConfirmDialog;
import ralnetia.kr.alltourmap.location.GpsLocator;
import ralnetia.kr.alltourmap.monkey.KeyActionListener;
import ralnetia.kr.alltourmap.monkey.MonkeyKeyHandler;
import ralnetia.kr.alltourmap.network.IpLookupTask;
import ralnetia.kr.alltourmap.query.TourQuery;
import ralnetia.kr.alltourmap.search.KakaoSearch;
import ralnetia.kr.alltourmap.util.StringUtils;
import ralnetia.kr.alltourmap.viewpager.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own map-ready callback, so the map fragment delivers the NaverMap to
 * onMapReady. It is also a dismiss listener: closing a dialog that was given this activity starts
 * location updates and offers the manual.
 */
public class SearchCategoryActivity
        extends AppCompatActivity

        implements OnMapReadyCallback, DialogInterface.OnDismissListener {
    /**
     * Built by the first showManual call and reused afterwards, so the manual dialog is created at
     * most once per activity instance; onDestroy drops the reference.
     */
    ConfirmDialog manualDialog = null;
    /**
     * Single holder for map objects, positions, result places and search flags, shared by every
     * callback, handler and runnable in this activity.
     */
    SearchState state = new SearchState();
    BannerAdManager adManager = new BannerAdManager();
    MapFragment mapFragment = null;

    /**
     * selected* tracks the button currently checked in the option panel, while default* is the
     * pick that was current when the last search started; a cancelled back dialog restores the
     * defaults.
     */
    RadioButton selectedCategoryButton = null;
    RadioButton defaultCategoryButton = null;
    RadioButton selectedAreaButton = null;
    RadioButton defaultAreaButton = null;
    /**
     * Besides showing the summary text, this view id is dispatched through OnClick to start a
     * search at the current camera center.
     */
    TextView optionText = null;
    ViewPager viewPager = null;
    /**
     * Replaced by setupViewPager and set to null by SearchState.resetState; showResults creates a
     * new one when it finds null.
     */
    ViewPagerAdapter pagerAdapter = null;
    LinearLayout optionLayout = null;
    LinearLayout viewPagerLayout = null;
    LinearLayout adViewLayout = null;

    /**
     * Created lazily and reused by startLocationPolling; the runnable reschedules itself on this
     * handler every 10 seconds.
     */
    Handler handler = null;
    Runnable locationRunnable = null;
    /**
     * Read only by startSearch: 0 after onCreate, 2 once a search has started, and dropped to 1
     * after more than 10 further searches, which makes the next search reset the counter and go
     * back to 2.
     */
    private int mode = 0;
    /**
     * Set by moveMapToCamera just before it calls onMapReady, which reads it to choose between
     * zooming to fit the search radius and a plain scroll.
     */
    private boolean moveToCenter = false;
    /**
     * True while a location poll is scheduled or running; onPause clears it so the next scheduled
     * run does nothing and the polling chain ends.
     */
    private boolean searching = false;
    /**
     * True between onCreate or onResume and onPause or onDestroy; the self-reposting runnables in
     * startSearch and showResults stop retrying once it is false.
     */
    private boolean active = false;
    private FloatingActionButton refreshButton;
    private FloatingActionButton locationButton;

    /**
     * Handed to the pager adapter for its page views. Taps on the text or image of a page open the
     * detail screen through saveSelection, and a tap on the bookmark icon toggles the bookmark of
     * the current page.
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title:
                case R.id.address:
                case R.id.category:
                case R.id.imageView: {
                    saveSelection();
                }
                break;
                case R.id.bookmark: {
                    // The view tag holds the drawable id currently shown, so swapping image and
                    // tag together keeps the next tap's comparison correct; the cast assumes the
                    // adapter stored an Integer tag.
                    if ((Integer)v.getTag() == R.drawable.item0_off) {
                        ((ImageView) v).setImageResource(R.drawable.item0_on);
                        v.setTag(R.drawable.item0_on);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.item0_off);
                        v.setTag(R.drawable.item0_off);
                    }
                    // The key is "hashtags" + hashtag number + "|" + title + "=" + placeId, e.g.
                    // number 4, title "A" and id "12" give "hashtags4|A=12"; the same string is
                    // built for adding and removing so the two match.
                    StringBuffer bookmark = new StringBuffer("hashtags").append(MyApplication.instance.getHashtagNumber()).append("|")
                                    .append(state.places.get(pagerAdapter.getCurrentIndex()).title).append("=")
                                    .append(state.places.get(pagerAdapter.getCurrentIndex()).placeId);
                    // The tag was flipped just above, so "on" here means the icon was just
                    // switched on.
                    if ((Integer) v.getTag() == R.drawable.item0_on) {
                        MyApplication.instance.addBookmark(bookmark);
                    } else {
                        MyApplication.instance.removeBookmark(bookmark);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
    GpsLocator.LocationCallback locationCallback = null;
    KakaoSearch placeSearchApi = null;
    TourQuery categorySearchApi = null;

    /**
     * Creates both search clients and their listeners; each listener turns raw results into
     * PlaceItems appended to state.places and hands them to showResults. It must run before
     * startSearch sends any query, which onCreate ensures by calling it before loadInitialState.
     */
    private void initSearchCallbacks() {
        placeSearchApi = new KakaoSearch();
        placeSearchApi.setListener(new KakaoSearch.SearchListener() {
            @Override
            public void onResults(HashMap<String, ArrayList<StringBuffer[]>> data, int requestMode) {
                // Only category searches, request mode 0, are handled. Any other mode leaves the
                // result list and searchState untouched, and nothing is rendered.
                if (requestMode == 0) {
                    // Assumes this page is the last unless some place entry carries is_end with
                    // the text "false"; showResults then asks for the next page.
                    state.endOfResults = true;
                    StringBuffer title = null;
                    StringBuffer addr = null;
                    StringBuffer tel = null;
                    StringBuffer category;
                    String[] category_divided = null;
                    if (!data.isEmpty()) {
                        // Each key is one place and its value a list of [name, value] pairs; pairs
                        // of any other length are skipped, and names not listed below are ignored.
                        for (String label : data.keySet()) {
                            title = new StringBuffer();
                            addr = new StringBuffer();
                            tel = new StringBuffer();
                            // A place without category_name still yields a category, the empty
                            // string at index 0 of this default.
                            category_divided = new String[]{""};
                            ArrayList<StringBuffer[]> value = data.get(label);
                            double y = 0.0;
                            double x = 0.0;
                            for (int j = 0; j < value.size(); j++) {
                                if (value.get(j).length == 2) {
                                    if (StringUtils.equalsContent(value.get(j)[0], "place_name")) {
                                        title = value.get(j)[1];
                                    } else if (StringUtils.equalsContent(value.get(j)[0], "x")) {
                                        x = Double.parseDouble(value.get(j)[1].toString());
                                    } else if (StringUtils.equalsContent(value.get(j)[0], "y")) {
                                        y = Double.parseDouble(value.get(j)[1].toString());
                                    } else if (StringUtils.equalsContent(value.get(j)[0], "road_address_name")) {
                                        addr = value.get(j)[1];
                                    } else if (StringUtils.equalsContent(value.get(j)[0], "category_name")) {
                                        // The category text is split on spaces and only its last
                                        // word is kept below, e.g. "A > B" becomes "B".
                                        category_divided = value.get(j)[1].toString().split(" ");
                                    } else if (StringUtils.equalsContent(value.get(j)[0], "phone")) {
                                        tel = value.get(j)[1];
                                    } else if ((StringUtils.equalsContent(value.get(j)[0], "is_end")) && value.get(j)[1].toString().equals("false")) {
                                        state.endOfResults = false;
                                    }
                                }
                            }
                            // A place is kept only with a non-empty title and both coordinates
                            // non-zero; y is the latitude and x the longitude, hence LatLng(y, x).
                            if (!StringUtils.equalsContent(title, "") && (y != 0.0) && (x != 0.0)) {
                                category = new StringBuffer(category_divided[category_divided.length-1]);
                                state.places.add(
                                        new PlaceItem(title, new LatLng(y, x), addr, category, tel));
                            }
                        }
                        // A searchState of 0 means a stop was requested. It is acknowledged by
                        // resetting to -1, rendering is skipped and the places parsed above are
                        // dropped, as the new search has already cleared the list.
                        if (state.searchState == 0) {
                            state.searchState = -1;
                            state.places.clear();
                            return;
                        }
                    } else {
                        // With an empty result nothing was added, so a pending stop only needs to
                        // be acknowledged, with no list to clear.
                        if (state.searchState == 0) {
                            state.searchState = -1;
                            return;
                        }
                    }
                    // Reached only while the search is still running; showResults draws the places
                    // added since its last pass and then fetches the next page or finishes.
                    state.showResults();
                }
            }
        });
        // Results in mode 0 arrive as one batch in valueMap, one list of fields per place; other
        // modes are ignored.
        categorySearchApi = new TourQuery();
        categorySearchApi.setListener(new TourQuery.ResultListener() {
            @Override
            public void onResult(TourQuery.QueryResult queryResult) {
                if (queryResult.mode == 0) {
                    if (queryResult.valueMap.size() == 0) {
                        // This path has no paging, so every mode 0 result marks the end of
                        // results.
                        state.endOfResults = true;
                        if (state.searchState == 0) {
                            state.searchState = -1;
                            return;
                        }
                        state.showResults();
                    } else {
                        state.endOfResults = true;
                        ArrayList< ArrayList<StringBuffer> > places = new ArrayList<>();
                        places.addAll(queryResult.valueMap.values());
                        for (int i = 0; i < places.size(); i++) {
                            // Null rows, rows of 3 fields or fewer, and rows whose description at
                            // index 1 is null or empty are skipped. Fields read are 0 title, 1
                            // description, 2 placeId, 3 image uri, 4 latitude, 5 longitude, 6
                            // address, 8 category and 9 tel; index 7 is not used.
                            if ((null != places.get(i)) && 3 < places.get(i).size()) {
                                if ((places.get(i).get(1) != null) &&
                                        !StringUtils.equalsContent(places.get(i).get(1), "")) {
                                    state.places.add(
                                            new PlaceItem(
                                                    places.get(i).get(0),
                                                    places.get(i).get(1),
                                                    places.get(i).get(2),
                                                    places.get(i).get(3),
                                                    new LatLng(
                                                            Double.parseDouble(places.get(i).get(4).toString()),
                                                            Double.parseDouble(places.get(i).get(5).toString())
                                                    ),
                                                    places.get(i).get(6),
                                                    places.get(i).get(8),
                                                    places.get(i).get(9)
                                            )
                                    );
                                }
                            }
                        }
                        if (state.searchState == 0) {
                            state.searchState = -1;
                            return;
                        }
                        state.showResults();
                    }
                }
            }
        });
    }
    /**
     * Permission results are forwarded unchanged, so GpsLocator decides what a grant or denial
     * leads to.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GpsLocator.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Request code 1 restarts location updates unless a poll is already scheduled; every other
     * request code is passed on to GpsLocator.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (!searching) {
                startLocationUpdates();
            }
        } else {
            GpsLocator.instance.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * The flag refers to the map controls: false opens the option layout and hides the summary
     * text and both floating buttons, true closes options and ads and brings the text and buttons
     * back.
     */
    private void setPanelVisible(boolean visible) {
        if (!visible) {
            optionLayout.setVisibility(View.VISIBLE);
            // The ad layout is hidden while options are open only when either app check holds;
            // otherwise its current visibility is left as it is.
            if (MyApplication.isBeforeExpiry() ||  MyApplication.instance.isDataReady()) {
                adViewLayout.setVisibility(View.GONE);
            }
            optionText.setVisibility(View.GONE);
            refreshButton.hide();
            locationButton.hide();
        } else {
            optionLayout.setVisibility(View.GONE);
            adViewLayout.setVisibility(View.GONE);
            optionText.setVisibility(View.VISIBLE);
            refreshButton.show();
            locationButton.show();
        }
    }
    /**
     * The location overlay is shown at initialPosition only when show is true, a real fix exists
     * and both coordinates are below 1000; in every other case it is hidden, so the sentinel
     * position never gets a dot.
     */
    private void updateMyLocation(NaverMap map, boolean show) {
        if (map == null) return;
        boolean visible = false;
        LocationOverlay overlay = map.getLocationOverlay();
        if (show && state.hasCurrentLocation && (state.initialPosition.latitude < 1000.0 && state.initialPosition.longitude < 1000.0)) {
            LatLng position = new LatLng(state.initialPosition.latitude, state.initialPosition.longitude);
            overlay.setCircleOutlineWidth(0);
            overlay.setPosition(position);
            visible = true;
        }
        overlay.setVisible(visible);
    }
    /**
     * Reuses the fragment already in the layout, as after a recreation, and otherwise adds a new
     * one; getMapAsync later calls onMapReady. The info window and its adapter are made here,
     * before any marker can be shown through showMarkerInfo or hideInfo.
     */
    private void initMapFragment() {
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        if (mapFragment == null) {
            mapFragment = MapFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.map_fragment, mapFragment)
                    .commit();
        }
        mapFragment.getMapAsync(this);
        refreshButton.setOnClickListener(view ->
                onRefreshClick(view));
        locationButton.setOnClickListener(view ->
                onLocationClick(view));
        state.infoWindow = new InfoWindow();
        state.infoWindow.setAdapter(new PlaceInfoAdapter(this));
    }
    /**
     * Posting with zero delay on the main looper runs the setup after the current call returns; it
     * runs once from onCreate and again from the first onMapReady, when the map exists.
     */
    private void loadInitialState() {
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
            }
        };
        Runnable r = new Runnable() {
            public void run() {
                try {
                    refreshButton.hide();
                    locationButton.hide();
                    // Puts the screen in map mode, checks the current picks and clears any
                    // previous search through resetState before a new position is chosen.
                    setPanelVisible(true);
                    selectedCategoryButton.setChecked(true);
                    selectedAreaButton.setChecked(true);
                    optionText.setVisibility(View.GONE);
                    state.resetState();
                    // With GPS on and permission granted, the first location fix chooses the
                    // position and starts the first search. Otherwise the IP lookup position is
                    // used when available, else the 10000 sentinel, and the search starts at once
                    // if the map is ready.
                    if (GpsLocator.isGpsEnabled(SearchCategoryActivity.this) &&
                            GpsLocator.hasLocationPermission(SearchCategoryActivity.this)) {
                        startLocationUpdates();
                    } else {
                        if ((IpLookupTask.instance != null) && IpLookupTask.instance.isSuccess()) {
                            state.initialPosition = new LatLng(
                                    Double.parseDouble(IpLookupTask.instance.getLatitude()),
                                    Double.parseDouble(IpLookupTask.instance.getLongitude()));
                        } else {
                            // Both coordinates of 10000 exceed the 1000 limit, so OnClick will not
                            // copy this value into the camera positions and updateMyLocation will
                            // not show it.
                            state.initialPosition = new LatLng(10000.0, 10000.0);
                        }
                        if (state.naverMap != null) {
                            SearchCategoryActivity.this.OnClick(findViewById(R.id.option_button2));
                        }
                    }
                    h.sendEmptyMessage(0);
                } catch (Exception ex) {
                }
            }
        };
        h.postDelayed(r, 0);

    }
    /**
     * Scrolls back to cameraOrigin, the center of the last search, keeping the current zoom.
     */
    private void onRefreshClick(View view) {
        state.selectedPosition = state.cameraOrigin;
        moveMapToCamera(state.naverMap, false);
    }
    /**
     * With no poll scheduled a new location request starts; otherwise the map scrolls to the last
     * known initialPosition.
     */
    private void onLocationClick(View view) {
        if (!searching) {
            startLocationUpdates();
        } else {
            state.selectedPosition = state.initialPosition;
            moveMapToCamera(state.naverMap, false);
        }
    }
    /**
     * Keeps cameraTarget equal to the live camera center; this map-event listener is registered by
     * onMapReady.
     */
    private void onCameraMoved(NaverMap map, int reason, boolean animated) {
        state.cameraTarget = map.getCameraPosition().target;
    }
    // One listener, added once however often the camera moves.
    private final NaverMap.OnCameraChangeListener cameraMoveListener = (reason, animated) -> onCameraMoved(state.naverMap, reason, animated);
    /**
     * Stores the zoom choice and calls onMapReady with the stored map; since state.naverMap is
     * then non-null, onMapReady takes its camera-move branch. A null map makes this a no-op.
     */
    public void moveMapToCamera(NaverMap map, boolean centered) {
        if (map == null) return;
        moveToCenter = centered;
        onMapReady(state.naverMap);
    }
    /**
     * A non-negative index shows the pager on that page and uses the "viewpager_on" padding and
     * button margins so the markers and buttons stay above the pager; a negative index hides the
     * pager and uses the "off" values. The index branch needs pagerAdapter and both branches need
     * state.naverMap.
     */
    public void setPagerPadding(int index) {
        ConstraintLayout.LayoutParams fabParams;
        if (0 <= index) {
            viewPagerLayout.setVisibility(View.VISIBLE);
            pagerAdapter.showPage(viewPager, index);
            state.naverMap.setContentPadding(
                    getResources().getDimensionPixelSize(R.dimen.map_padding_left),
                    getResources().getDimensionPixelSize(R.dimen.map_padding_top),
                    getResources().getDimensionPixelSize(R.dimen.map_padding_right),
                    getResources().getDimensionPixelSize(R.dimen.map_padding_bottom_viewpager_on));
            fabParams = (ConstraintLayout.LayoutParams) refreshButton.getLayoutParams();
            fabParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.map_fab1_margin_viewpager_on);
            refreshButton.setLayoutParams(fabParams);
            fabParams = (ConstraintLayout.LayoutParams) locationButton.getLayoutParams();
            fabParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.map_fab2_margin_viewpager_on);
            locationButton.setLayoutParams(fabParams);
        } else {
            viewPagerLayout.setVisibility(View.GONE);
            state.naverMap.setContentPadding(
                    getResources().getDimensionPixelSize(R.dimen.map_padding_left),
                    getResources().getDimensionPixelSize(R.dimen.map_padding_top),
                    getResources().getDimensionPixelSize(R.dimen.map_padding_right),
                    getResources().getDimensionPixelSize(R.dimen.map_padding_bottom_viewpager_off));
            fabParams = (ConstraintLayout.LayoutParams) refreshButton.getLayoutParams();
            fabParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.map_fab1_margin_viewpager_off);
            refreshButton.setLayoutParams(fabParams);
            fabParams = (ConstraintLayout.LayoutParams) locationButton.getLayoutParams();
            fabParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.map_fab2_margin_viewpager_off);
            locationButton.setLayoutParams(fabParams);
        }
    }
    /**
     * Only the major part of the version name is kept, e.g. "3.2.1" gives "3.0"; if the package
     * lookup fails the name stays "2". The dialog is given key "1", two images, a hidden first
     * button, this activity as listener and the tag "Manual1".
     */
    public void showManual() {
        String versionName = "2";
        if (manualDialog == null) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
                String[] sp = versionName.split("\\.");
                versionName = sp[0] + ".0";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            manualDialog = ConfirmDialog.newInstance("기능 소개","",versionName);
            ArrayList<Integer> imgList = new ArrayList<Integer>();
            imgList.add(R.drawable.c);
            imgList.add(R.drawable.d);
            manualDialog.setKeyAndImages("1", imgList).setHideFirstButton(true);
            manualDialog.showIfNeeded(this, this, "Manual1", 0);
        }
    }
    /**
     * Each "_b" view maps to its radio button, which is checked through checkCategory; afterwards
     * the same path as tapping option_textview3 starts a search at the camera center when no
     * search is running.
     */
    public void OnCategory(View v) {
        switch (v.getId()) {
            case R.id.tourinfo1_b:
                checkCategory(R.id.tourinfo1);
                break;
            case R.id.tourinfo2_b:
                checkCategory(R.id.tourinfo2);
                break;
            case R.id.tourinfo3_b:
                checkCategory(R.id.tourinfo3);
                break;
            case R.id.tourinfo4_b:
                checkCategory(R.id.tourinfo4);
                break;
            case R.id.tourinfo5_b:
                checkCategory(R.id.tourinfo5);
                break;
            case R.id.tourinfo6_b:
                checkCategory(R.id.tourinfo6);
                break;
            case R.id.tourinfo7_b:
                checkCategory(R.id.tourinfo7);
                break;
            case R.id.tourinfo8_b:
                checkCategory(R.id.tourinfo8);
                break;
            case R.id.tourinfo9_b:
                checkCategory(R.id.tourinfo9);
                break;
            case R.id.tourinfo10_b:
                checkCategory(R.id.tourinfo10);
                break;
            case R.id.category1_b:
                checkCategory(R.id.category1);
                break;
            case R.id.category2_b:
                checkCategory(R.id.category2);
                break;
            case R.id.category3_b:
                checkCategory(R.id.category3);
                break;
            case R.id.category4_b:
                checkCategory(R.id.category4);
                break;
            case R.id.category5_b:
                checkCategory(R.id.category5);
                break;
            case R.id.category6_b:
                checkCategory(R.id.category6);
                break;
            case R.id.category7_b:
                checkCategory(R.id.category7);
                break;
            case R.id.category8_b:
                checkCategory(R.id.category8);
                break;
            case R.id.category9_b:
                checkCategory(R.id.category9);
                break;
            case R.id.category10_b:
                checkCategory(R.id.category10);
                break;
            case R.id.category11_b:
                checkCategory(R.id.category11);
                break;
            case R.id.category12_b:
                checkCategory(R.id.category12);
                break;
            default:
                break;
        }
        OnClick(findViewById(R.id.option_textview3));
    }
    /**
     * Keeps one category button checked by unchecking the previous selection before checking the
     * new one.
     */
    private void checkCategory(int resId) {
        if (selectedCategoryButton != null) {
            selectedCategoryButton.setChecked(false);
        }
        selectedCategoryButton = findViewById(resId);
        selectedCategoryButton.setChecked(true);
    }
    public void OnClick(View view) {
        switch (view.getId()) {
            // Opens the option panel so the user can change category and radius.
            case R.id.option_button1:
                setPanelVisible(false);
                break;
            // A running search (1) is flagged to stop (0) and this new search goes ahead; a stop
            // already pending (0) makes this tap do nothing; an idle state (-1) starts directly.
            case R.id.option_button2: {
                state.searchPending = false;
                if (state.searchState == 1) {
                    state.searchState = 0;
                } else if (state.searchState != -1) {
                    break;
                }
                // The picks used for this search become the defaults that a cancelled back dialog
                // returns to.
                defaultCategoryButton = selectedCategoryButton;
                defaultAreaButton = selectedAreaButton;
                // Only a real position recenters the search; with the sentinel the previous
                // selectedPosition stays as the search center.
                if ((state.initialPosition.latitude < 1000.0 && state.initialPosition.longitude < 1000.0)) {
                    state.cameraOrigin = state.initialPosition;
                    state.cameraTarget = state.cameraOrigin;
                    state.selectedPosition = state.cameraOrigin;
                }
                state.startSearch(false);
            }
            break;
            // Runs only when idle; the radius button follows the zoom: up to 9 area7, up to 10
            // area6, up to 12 area5, up to 13 area4, up to 14 area3, up to 15 area2, above that
            // area1. For example zoom 12.5 selects area4, which startSearch turns into 1000 m.
            case R.id.option_textview3: {
                if (state.searchState == -1) {
                    // Needs state.naverMap to be set, i.e. onMapReady has run at least once.
                    CameraPosition position = state.naverMap.getCameraPosition();
                    if (position.zoom <= 9.0) {
                        ((RadioButton) findViewById(R.id.area7)).setChecked(true);
                        onAreaClicked(findViewById(R.id.area7));
                    } else if (position.zoom <= 10.0) {
                        ((RadioButton) findViewById(R.id.area6)).setChecked(true);
                        onAreaClicked(findViewById(R.id.area6));
                    } else if (position.zoom <= 12.0) {
                        ((RadioButton) findViewById(R.id.area5)).setChecked(true);
                        onAreaClicked(findViewById(R.id.area5));
                    } else if (position.zoom <= 13.0) {
                        ((RadioButton) findViewById(R.id.area4)).setChecked(true);
                        onAreaClicked(findViewById(R.id.area4));
                    } else if (position.zoom <= 14.0) {
                        ((RadioButton) findViewById(R.id.area3)).setChecked(true);
                        onAreaClicked(findViewById(R.id.area3));
                    } else if (position.zoom <= 15.0) {
                        ((RadioButton) findViewById(R.id.area2)).setChecked(true);
                        onAreaClicked(findViewById(R.id.area2));
                    } else {
                        ((RadioButton) findViewById(R.id.area1)).setChecked(true);
                        onAreaClicked(findViewById(R.id.area1));
                    }
                    // Searches around the current camera center and makes it the new origin for
                    // the refresh button.
                    state.cameraTarget = position.target;
                    state.selectedPosition = state.cameraTarget;
                    state.cameraOrigin = state.cameraTarget;
                    state.startSearch(true);
                }
            }
            break;
            default:
                break;
        }
    }
    /**
     * A new adapter is made on every call, and the pager is set to null first so the old pages are
     * dropped. Only the first call adds padding and the page listener: with density 2.0 the sides
     * get 60 px and the page margin 30 px, so neighbor pages peek in. It ends by showing page 0.
     */
    public void setupViewPager() {
        boolean isNew = false;
        if (viewPager == null) {
            viewPager = findViewById(R.id.viewPager);
            isNew = true;
        }
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter( null );
        viewPager.setAdapter( pagerAdapter );
        pagerAdapter.setClickListener( itemClickListener );
        if (isNew) {
            viewPager.setClipToPadding(false);
            float DENSITY = getResources().getDisplayMetrics().density;
            int padding = (int) (DENSITY * 30);
            viewPager.setPadding(padding, 0, padding, 0);
            viewPager.setPageMargin(padding / 2);
            setPageChangeListener();
        }
        setPagerPadding(0);
    }
    /**
     * Schedules a location request 10 seconds later. The runnable clears searching, calls
     * GpsLocator.start, and on success sets it again and reschedules itself 10 seconds later; on
     * failure it marks the location unknown and hides the dot. Because scheduling happens only
     * while searching is false, repeated calls from each fix do not stack runnables.
     */
    protected void startLocationPolling() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                }
            };
        }
        if (locationRunnable == null) {
            locationRunnable = new Runnable() {
                public void run() {
                    try {
                        if (searching) {
                            // Clearing first means only a successful start keeps the polling chain
                            // alive; a run after onPause finds searching false and stops.
                            searching = false;
                            if (GpsLocator.instance.start(
                                    SearchCategoryActivity.this,
                                    locationCallback)) {
                                searching = true;
                                handler.postDelayed(this, 10000);
                            } else {
                                state.hasCurrentLocation = false;
                                updateMyLocation(state.naverMap, false);
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            };
        }
        if (!searching) {
            searching = true;
            handler.postDelayed(locationRunnable, 10000);
        }
    }
    /**
     * The callback is created once and reused by every start call. Each fix updates
     * initialPosition when valid, moves the camera on the first fix or else just the dot, starts
     * the first search once the map exists, and keeps polling going.
     */
    protected void startLocationUpdates() {
        if (locationCallback == null) {
            locationCallback = new GpsLocator.LocationCallback() {
                public void onLocation(double lat, double lng) {
                    // A coordinate of 1000 or more counts as no fix; initialPosition then keeps
                    // its previous value.
                    if (1000.0 <= lat || 1000.0 <= lng) {
                        state.hasCurrentLocation = false;
                    } else {
                        state.hasCurrentLocation = true;
                        state.initialPosition = new LatLng(lat, lng);
                    }
                    boolean search =false;
                    // Only the first fix seeds cameraTarget and selectedPosition and moves the
                    // camera; later fixes only move the dot, leaving the user's view where it is.
                    if (state.cameraTarget == null) {
                        state.cameraTarget = state.initialPosition;
                        search = true;
                    }
                    if (state.selectedPosition == null) {
                        state.selectedPosition = state.initialPosition;
                        search = true;
                    }
                    if (search) {
                        moveMapToCamera(state.naverMap, false);
                    } else {
                        updateMyLocation(state.naverMap, true);
                    }
                    // locationReady becomes true even when the map was still null, so this search
                    // trigger fires on at most one fix.
                    if (!state.locationReady && (state.naverMap != null)) {
                        SearchCategoryActivity.this.OnClick(findViewById(R.id.option_button2));
                    }
                    state.locationReady = true;
                    startLocationPolling();
                }
            };
        }
        GpsLocator.instance.start(SearchCategoryActivity.this, locationCallback);
    }
    /**
     * mapRegion is 0 during a search and 1 or 2 after it; only outside a search does swiping to a
     * page scroll the map to that place and open its info window.
     */
    protected void setPageChangeListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float p, int b) {}
            public void onPageScrollStateChanged(int position) {}
            public void onPageSelected(int position) {
                if (MyApplication.instance.getMapRegion() != 0) {
                    pagerAdapter.movePage(viewPager, position);
                    state.cameraTarget = state.places.get(pagerAdapter.getCurrentIndex()).position;
                    state.selectedPosition = state.cameraTarget;
                    moveMapToCamera(state.naverMap, false);
                    state.showMarkerInfo(state.places.get(pagerAdapter.getCurrentIndex()).marker);
                }
            }
        });
    }
    /**
     * Only places with a non-empty description are passed on; places from placeSearchApi keep the
     * empty default description, so for them this returns false and nothing opens.
     */
    protected boolean saveSelection() {
        if (!StringUtils.equalsContent(state.places.get(pagerAdapter.getCurrentIndex()).description, "")) {
            MyApplication.instance.setCategoryName(new StringBuffer(selectedCategoryButton.getText()));
            MyApplication.instance.setHashtagName(state.places.get(pagerAdapter.getCurrentIndex()).title);
            MyApplication.instance.setHashtagLabel(state.places.get(pagerAdapter.getCurrentIndex()).description);
            MyApplication.instance.startVisitkorea(this);
            return true;
        }
        return false;
    }
    /**
     * Ignores events where the button ends unchecked and re-taps of the current button; otherwise
     * it unchecks the previous area button and tracks this one.
     */
    public void onAreaClicked(View v) {
        RadioButton rb = (RadioButton)v;
        if (rb.isChecked()) {
            if (selectedAreaButton != v) {
                if (selectedAreaButton != null) {
                    selectedAreaButton.setChecked(false);
                }
                selectedAreaButton = (RadioButton)v;
            }
        }
    }
    /**
     * With the option panel open, back asks whether to search. The positive button runs the same
     * search as option_button2; the negative one restores the picks saved at the last search and
     * returns to the map. With the panel closed, back behaves normally.
     */
    public void onBackPressed() {
        if (optionLayout.getVisibility() == View.VISIBLE) {
            // Both buttons close over the current selected and default fields, so they act on the
            // values at the time of the tap, not at the time the dialog was built.
            AlertDialog.Builder build = new AlertDialog.Builder(this);
                    build.setTitle("주변 검색을 실행 할까요?").
                            setPositiveButton("검색", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SearchCategoryActivity.this.OnClick(findViewById(R.id.option_button2));
                        }
                    }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (selectedCategoryButton != defaultCategoryButton) {
                                selectedCategoryButton.setChecked(false);
                                selectedCategoryButton = defaultCategoryButton;
                                selectedCategoryButton.setChecked(true);
                            }
                            if (selectedAreaButton != defaultAreaButton) {
                                selectedAreaButton.setChecked(false);
                                selectedAreaButton = defaultAreaButton;
                                selectedAreaButton.setChecked(true);
                            }
                            setPanelVisible(true);
                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Views are looked up before initMapFragment, which attaches the floating button listeners.
     * initSearchCallbacks runs before loadInitialState, whose posted runnable can start a search
     * after onCreate returns.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_category);

        // Start-up picks are category1 and area5, which startSearch turns into a 2000 m radius.
        selectedCategoryButton = findViewById(R.id.category1);
        defaultCategoryButton = selectedCategoryButton;
        selectedAreaButton = findViewById(R.id.area5);
        defaultAreaButton = selectedAreaButton;

        viewPagerLayout = findViewById(R.id.viewPagerlayout);
        adViewLayout = findViewById(R.id.adViewlayout);
        refreshButton = findViewById(R.id.fab1);
        locationButton = findViewById(R.id.fab2);
        optionLayout = findViewById(R.id.option_fragmentlayout);
        optionText = findViewById(R.id.option_textview3);
        mode = 0;
        active = true;
        initMapFragment();
        initSearchCallbacks();
        MyApplication.instance.showSearchDialog(this, true );
        initAds();
        state.locationReady = false;
        loadInitialState();
        registerKeySteps(this.getClass().getName());
    }

    @Override
    protected void onDestroy() {
        state.resetState();
        state.places.clear();
        manualDialog = null;
        searching = false;
        active = false;
        adManager.destroy();
        super.onDestroy();
    }
    /**
     * The app-wide key handler gets each key first; the activity's default handling runs only when
     * it returns false.
     */
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return MyApplication.keyHandler.handleKeyUp(this, keyCode, keyEvent) || super.onKeyUp(keyCode, keyEvent);
    }
    /**
     * The first call with a real map stores it and re-runs loadInitialState. Later calls, mostly
     * through moveMapToCamera, move the camera. With no selectedPosition yet, all positions are
     * seeded from the current camera and initialPosition is set to the sentinel, with no move.
     */
    public void onMapReady(NaverMap map) {
        boolean ready = (state.naverMap == null) && (map != null);
        state.naverMap = map;
        if (ready) {
            loadInitialState();
        } else {
            if (state.selectedPosition == null) {
                state.cameraTarget = state.naverMap.getCameraPosition().target;
                state.cameraOrigin = state.cameraTarget;
                state.selectedPosition = state.cameraTarget;
                state.initialPosition = new LatLng(10000.0, 10000.0);
                return;
            }
            try {
                LatLng position = new LatLng(state.selectedPosition.latitude, state.selectedPosition.longitude);
                updateMyLocation(map, true);
                CameraUpdate cameraUpdate;
                if (moveToCenter) {
                    int zoom;
                    // Zoom follows the search radius: below 300 gives 16, below 500 gives 15,
                    // below 1000 gives 14, below 2000 gives 13, below 10000 gives 12, below 20000
                    // gives 10, else 9. For example 2000 m gives 12 and 20000 m gives 9.
                    if (state.radius < 300) {
                        zoom = 16;
                    } else if (state.radius < 500) {
                        zoom = 15;
                    } else if (state.radius < 1000) {
                        zoom = 14;
                    } else if (state.radius < 2000) {
                        zoom = 13;
                    } else if (state.radius < 10000) {
                        zoom = 12;
                    } else if (state.radius < 20000) {
                        zoom = 10;
                    } else {
                        zoom = 9;
                    }
                    cameraUpdate = CameraUpdate.toCameraPosition(new CameraPosition(position, zoom));
                } else {
                    cameraUpdate = CameraUpdate.scrollTo(position);
                }
                state.naverMap.moveCamera(cameraUpdate);
                state.naverMap.removeOnCameraChangeListener(cameraMoveListener);
                state.naverMap.addOnCameraChangeListener(cameraMoveListener);
            } catch (OutOfMemoryError memoryErr) {
                Log.d(null, "==================> " + memoryErr.toString());
            }
        }
    }

    /**
     * Clearing searching makes the scheduled location run do nothing, and clearing active stops
     * the retry loops of pending searches and renders.
     */
    protected void onPause() {
        searching = false;
        active = false;
        adManager.pause();
        super.onPause();
    }

    /**
     * Polling restarts only after a valid fix has been seen; otherwise a new fix has to come from
     * startLocationUpdates.
     */
    protected void onResume() {
        super.onResume();
        if (state.hasCurrentLocation) {
            startLocationPolling();
        }
        active = true;
        adManager.resume();
    }

    /**
     * Same tracking as onAreaClicked, applied to the category buttons.
     */
    public void onTourinfoClicked(View v) {
        RadioButton rb = (RadioButton) v;
        if (rb.isChecked()) {
            if (selectedCategoryButton != v) {
                if (selectedCategoryButton != null) {
                    selectedCategoryButton.setChecked(false);
                }
                selectedCategoryButton = (RadioButton) v;
            }
        }
    }
    protected void initAds() {
        adManager.loadBanner(this);
    }
    /**
     * Registers once per class name, since a true from enterKey skips the rest. Step n maps to
     * place n: showStep opens its info window, shows its pager page and scrolls to it; tryAdvance
     * opens details through saveSelection, or returns false when the step is out of range.
     */
    protected void registerKeySteps(String clsName) {
        if (MyApplication.keyHandler.enterKey(clsName)) return;
        MonkeyKeyHandler.KeyData keyData = new MonkeyKeyHandler.KeyData();
        keyData.setData(
                null,
                new KeyActionListener() {
                    @Override
                    public Boolean tryAdvance(int[] keyCodes, int step) {
                        if ((state.places.size() == 0) || (state.places.size() <= step)) return Boolean.FALSE;
                        return saveSelection();
                    }
                    @Override
                    public void showStep(int[] keyCodes, int step) {
                        if ((state.places.size() == 0) || (state.places.size() <= step)) return;
                        state.showMarkerInfo(state.places.get(step).marker);
                        state.selectedPosition = state.places.get(step).position;
                        setPagerPadding(step);
                        moveMapToCamera(state.naverMap, false);
                    }
                });
        MyApplication.keyHandler.register(clsName, keyData);
    }
    /**
     * One search hit. The short constructor, used for placeSearchApi results, leaves description,
     * placeId and imageUri empty. marker is set by showResults and removed by clearMarker.
     */
    private static class PlaceItem {
        StringBuffer title = new StringBuffer();
        LatLng position = null;
        StringBuffer description = new StringBuffer();
        StringBuffer placeId = new StringBuffer();
        StringBuffer imageUri = new StringBuffer();
        Marker marker = null;
        StringBuffer address = new StringBuffer();
        StringBuffer category = new StringBuffer();
        StringBuffer tel = new StringBuffer();
        PlaceItem(StringBuffer title, LatLng position, StringBuffer address, StringBuffer category, StringBuffer tel) {
            this.title = title;
            this.position = position;
            this.address = address;
            this.category = category;
            this.tel = tel;
        }
        PlaceItem(StringBuffer title, StringBuffer description, StringBuffer placeId, StringBuffer imageUri, LatLng position, StringBuffer address, StringBuffer category, StringBuffer tel) {
            this.title = title;
            this.position = position;
            this.description = description;
            this.placeId = placeId;
            this.imageUri = imageUri;
            this.address = address;
            this.category = category;
            this.tel = tel;
        }
        /**
         * Drops the click listener and removes the marker from the map, so resetState leaves no
         * old markers behind.
         */
        void clearMarker() {
            if (marker != null) {
                marker.setOnClickListener(null);
                marker.setMap(null);
                marker = null;
            }
        }
    }
    /**
     * The info window shows the tag of its marker, which showResults sets to "n: title"; with no
     * marker it shows an empty string. The cast assumes the tag is a CharSequence.
     */
    private static class PlaceInfoAdapter extends InfoWindow.DefaultTextAdapter {
        private PlaceInfoAdapter(Context context) {
            super(context);
        }
        @NonNull
        @Override
        public CharSequence getText(@NonNull InfoWindow infoWindow) {
            if (infoWindow.getMarker() != null) {
                return (CharSequence)infoWindow.getMarker().getTag();
            } else {
                return "";
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        startLocationUpdates();
        showManual();
    }
    /**
     * Inner, non-static class so it can reach the activity's views, buttons and clients.
     * initialPosition is the device, IP or sentinel location; cameraOrigin is the center of the
     * last search; selectedPosition is where the camera moves and where a search is centered;
     * cameraTarget follows the live camera center.
     */
    private class SearchState {
        /**
         * Half the intrinsic size of the black marker icon, computed on the first reset; the
         * marker under an open info window is shrunk to 0 and restored to these values.
         */
        public int markerWidth = 0;
        public int markerHeight = 0;
        NaverMap naverMap = null;
        InfoWindow infoWindow = null;
        CircleOverlay circleOverlay = null;
        LatLng initialPosition = null;
        LatLng cameraOrigin = null;
        LatLng selectedPosition = null;
        LatLng cameraTarget = null;
        ArrayList<PlaceItem> places = new ArrayList<PlaceItem>();
        String[] placeCategories = null;
        boolean locationReady = false;
        boolean hasCurrentLocation = false;
        boolean searchPending = false;
        /**
         * Zero-based count of pages fetched; queries send pageIndex + 1, so the first request asks
         * for page 1.
         */
        int pageIndex = 0;
        boolean endOfResults = true;
        String categoryCode = "";
        int radius = 500;
        // -1: idle; 1: running; 0: stop the running search
        int searchState = -1;
        /**
         * Number of places already drawn; showResults starts from here so later pages add only
         * their new places.
         */
        int renderIndex = 0;
        int retryCount = 0;

        /**
         * Clears everything left by the previous search: pager pages, markers, places and the
         * radius circle. It then restores the default radius, category and paging values and hides
         * the pager, which needs naverMap to be set.
         */
        private void resetState() {
            if (markerWidth == 0) {
                OverlayImage img = MarkerIcons.BLACK;
                markerWidth = img.getIntrinsicWidth(SearchCategoryActivity.this) / 2;
                markerHeight = img.getIntrinsicHeight(SearchCategoryActivity.this) / 2;
            }
            if (pagerAdapter != null) {
                pagerAdapter.clearInfos();
                pagerAdapter = null;
            }
            if (places != null) {
                for (int i = 0; i < places.size(); i++) {
                    places.get(i).clearMarker();
                }
                places.clear();
            }
            if (circleOverlay != null) {
                circleOverlay.setMap(null);
                circleOverlay = null;
            }
            categoryCode = "";
            radius = 500;
            renderIndex = 0;
            pageIndex = 0;
            endOfResults = true;
            setPagerPadding(-1);
        }
        /**
         * Tapping empty map closes the info window and hides the pager.
         */
        private void onMapClick(PointF pointF, LatLng latLng) {
            hideInfo();
            setPagerPadding(-1);
        }
        /**
         * Resets the old results, then posts a runnable that reads the checked buttons into
         * radius, category code or hashtag id, updates the summary label and draws the radius
         * circle. Once searchState is back to -1 it sends the query through the handler message.
         */
        public void startSearch(boolean performSearch) {
            // Counts searches: the first sets mode 2, the twelfth after it sets mode 1, and the
            // next one starts the count again.
            if (mode < 2) {
                retryCount = 0;
                mode = 2;
            } else {
                if (10 < ++retryCount) {
                    mode = 1;
                }
            }
            // Region 0 marks a search in progress, so page swipes do not move the camera until
            // showResults sets 1 or 2.
            MyApplication.instance.setMapRegion(0);
            resetState();
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // A category code sends page pageIndex + 1 to placeSearchApi, and its listener
                    // continues the flow. Without one, a non-zero hashtag id reads places from
                    // resources around selectedPosition and hands them to showResults directly.
                    if (!StringUtils.equalsContent(categoryCode, "")) {
                        placeSearchApi.searchCategory(selectedPosition.longitude, selectedPosition.latitude, categoryCode, radius, pageIndex + 1);
                    } else {
                        if (MyApplication.instance.getSelectedHashtagId() != 0) {
                            placeCategories = getOuter().getResources().getStringArray(MyApplication.instance.getSelectedHashtagId());
                            ArrayList<StringBuffer[]> results = TourQuery.ExtractAroundResource(MyApplication.instance.getHashtagNumber(),
                                selectedPosition.latitude, selectedPosition.longitude, radius, 45);
                            if (results.size() == 0) {
                                state.endOfResults = true;
                                if (state.searchState == 0) {
                                    state.searchState = -1;
                                    return;
                                }
                                state.showResults();
                            } else {
                                state.endOfResults = true;
                                for (int i = 0; i < results.size(); i++) {
                                    // Rows need at least 9 fields; the inline labels give the
                                    // order used.
                                    if (null != results.get(i) && 8 < results.get(i).length) {
                                        state.places.add(
                                                new PlaceItem(
                                                        results.get(i)[0],    //title
                                                        results.get(i)[1],    //description
                                                        results.get(i)[2],    //placeId
                                                        results.get(i)[3],    //imgUri
                                                        new LatLng(
                                                                Double.parseDouble(results.get(i)[4].toString()),
                                                                Double.parseDouble(results.get(i)[5].toString())),
                                                        results.get(i)[6],            //address
                                                        results.get(i)[7],            //category
                                                        results.get(i)[8])            //tel
                                        );
                                    }
                                }
                                if (state.searchState == 0) {
                                    state.searchState = -1;
                                    return;
                                }
                                state.showResults();
                            }
                        }
                    }
                }
            };

            handler.postDelayed(
                    new Runnable() {
                        public void run() {
                            try {
                                // Starting from 0 means category-code picks leave the hashtag id
                                // unset, so the message handler takes the categoryCode branch.
                                MyApplication.instance.setSelectedHashtagId(0);
                                StringBuffer optionLabel = new StringBuffer("\uB0B4 \uC8FC\uBCC0 \uAC80\uC0C9 \u2714 ");
                                Button optionButton1 = findViewById(R.id.option_button1);
                                // Area buttons map to radii in meters: area7 20000, area6 10000,
                                // area5 2000, area4 1000, area3 500, area2 300, area1 100,
                                // anything else 500.
                                switch (selectedAreaButton.getId()) {
                                    case R.id.area7: {
                                        state.radius = 20000;
                                        optionLabel.append("[\uAC80\uC0C9 \uC601\uC5ED 20km");
                                        break;
                                    }
                                    case R.id.area6: {
                                        state.radius = 10000;
                                        optionLabel.append("[\uAC80\uC0C9 \uC601\uC5ED 10km");
                                        break;
                                    }
                                    case R.id.area5: {
                                        state.radius = 2000;
                                        optionLabel.append("[\uAC80\uC0C9 \uC601\uC5ED 2km");
                                        break;
                                    }
                                    case R.id.area4: {
                                        state.radius = 1000;
                                        optionLabel.append("[\uAC80\uC0C9 \uC601\uC5ED 1km");
                                        break;
                                    }
                                    case R.id.area3: {
                                        state.radius = 500;
                                        optionLabel.append("[\uAC80\uC0C9 \uC601\uC5ED 500m");
                                        break;
                                    }
                                    case R.id.area2: {
                                        state.radius = 300;
                                        optionLabel.append("[\uAC80\uC0C9 \uC601\uC5ED 300m");
                                        break;
                                    }
                                    case R.id.area1: {
                                        state.radius = 100;
                                        optionLabel.append("[\uAC80\uC0C9 \uC601\uC5ED 100m");
                                        break;
                                    }
                                    default: {
                                        state.radius = 500;
                                        optionLabel.append("[\uAC80\uC0C9 \uC601\uC5ED 500m");
                                    }
                                }
                                MyApplication.instance.setSelectedHashtagId(0);
                                // Category buttons set categoryCode. Tourinfo buttons leave it
                                // empty, as resetState cleared it, and set a hashtag array id
                                // instead, which routes the query to the local resource path.
                                switch (selectedCategoryButton.getId()) {
                                    case R.id.category1: {
                                        state.categoryCode = "BK9";  //은행
                                        optionLabel.append(", \uC740\uD589]");
                                        break;
                                    }
                                    case R.id.category2: {
                                        state.categoryCode = "OL7";  //주유소, 충전소
                                        optionLabel.append(", \uC8FC\uC720\uC18C/\uCDA9\uC804\uC18C]");
                                        break;
                                    }
                                    case R.id.category3: {
                                        state.categoryCode = "CS2";  //편의점
                                        optionLabel.append(", \uD3B8\uC758\uC810]");
                                        break;
                                    }
                                    case R.id.category4: {
                                        state.categoryCode = "MT1";  //대형마트
                                        optionLabel.append(", \uB300\uD615\uB9C8\uD2B8]");
                                        break;
                                    }
                                    case R.id.category5: {
                                        state.categoryCode = "PM9";  //약국
                                        optionLabel.append(", \uC57D\uAD6D]");
                                        break;
                                    }
                                    case R.id.category6: {
                                        state.categoryCode = "HP8";  //병원
                                        optionLabel.append(", \uBCD1\uC6D0]");
                                        break;
                                    }
                                    case R.id.category7: {
                                        state.categoryCode = "PK6";  //주차장
                                        optionLabel.append(", \uC8FC\uCC28\uC7A5]");
                                        break;
                                    }
                                    case R.id.category8: {
                                        state.categoryCode = "AD5";  //숙박
                                        optionLabel.append(", \uC219\uBC15]");
                                        break;
                                    }
                                    case R.id.category9: {
                                        state.categoryCode = "FD6";  //음식점
                                        optionLabel.append(", \uC74C\uC2DD\uC810]");
                                        break;
                                    }
                                    case R.id.category10: {
                                        state.categoryCode = "CE7";  //카페
                                        optionLabel.append(", \uCE74\uD398]");
                                        break;
                                    }
                                    case R.id.category11: {
                                        state.categoryCode = "CT1";  //문화시설
                                        optionLabel.append(", \uBB38\uD654\uC2DC\uC124]");
                                        break;
                                    }
                                    case R.id.category12: {
                                        state.categoryCode = "AT4";  //관광명소
                                        optionLabel.append(", \uAD00\uAD11\uBA85\uC18C]");
                                        break;
                                    }
                                    case R.id.tourinfo1: {
                                        MyApplication.instance.setSelectedHashtagId(R.array.hashtags4);    //공연, 행사
                                        optionLabel.append(", \uACF5\uC5F0,\uD589\uC0AC]");
                                        break;
                                    }
                                    case R.id.tourinfo2: {
                                        MyApplication.instance.setSelectedHashtagId(R.array.hashtags1);    //숙박
                                        optionLabel.append(", \uC219\uBC15]");
                                        break;
                                    }
                                    case R.id.tourinfo3: {
                                        MyApplication.instance.setSelectedHashtagId(R.array.hashtags2);    //음식
                                        optionLabel.append(", \uC74C\uC2DD]");
                                        break;
                                    }
                                    case R.id.tourinfo4: {
                                        MyApplication.instance.setSelectedHashtagId(R.array.hashtags7);    //산, 숲, 동굴
                                        optionLabel.append(", \uC0B0,\uC232,\uB3D9\uAD74]");
                                        break;
                                    }
                                    case R.id.tourinfo5: {
                                        MyApplication.instance.setSelectedHashtagId(R.array.hashtags3);    //축제
                                        optionLabel.append(", \uCD95\uC81C]");
                                        break;
                                    }
                                    case R.id.tourinfo6: {
                                        MyApplication.instance.setSelectedHashtagId(R.array.hashtags5);    //섬
                                        optionLabel.append(", \uC12C]");
                                        break;
                                    }
                                    case R.id.tourinfo7: {
                                        MyApplication.instance.setSelectedHashtagId(R.array.hashtags10);    //관광지, 명소
                                        optionLabel.append(", \uAD00\uAD11\uC9C0,\uBA85\uC18C]");
                                        break;
                                    }
                                    case R.id.tourinfo8: {
                                        MyApplication.instance.setSelectedHashtagId(R.array.hashtags6);    //바다
                                        optionLabel.append(", \uBC14\uB2E4]");
                                        break;
                                    }
                                    case R.id.tourinfo9: {
                                        MyApplication.instance.setSelectedHashtagId(R.array.hashtags9);    //레포츠
                                        optionLabel.append(", \uB808\uD3EC\uCE20]");
                                        break;
                                    }
                                    case R.id.tourinfo10: {
                                        MyApplication.instance.setSelectedHashtagId(R.array.hashtags8);    //계곡, 강, 폭포
                                        optionLabel.append(", \uACC4\uACE1,\uAC15,\uD3ED\uD3EC]");
                                        break;
                                    }
                                    default: {
                                        state.categoryCode = "BK9";  //은행
                                        optionLabel.append(", \uC740\uD589]");
                                        break;
                                    }
                                }
                                optionButton1.setText(optionLabel);
                                // The circle is centered on selectedPosition with the chosen
                                // radius, filled with the theme color at alpha 61 of 255 and
                                // outlined in the full color; moveMapToCamera(true) then zooms to
                                // fit that radius.
                                if (naverMap != null) {
                                    int color = ResourcesCompat.getColor(getOuter().getResources(), R.color.navermap, getTheme());
                                    circleOverlay = new CircleOverlay();
                                    circleOverlay.setCenter(new LatLng(selectedPosition.latitude, selectedPosition.longitude));
                                    circleOverlay.setRadius(radius);
                                    circleOverlay.setColor(ColorUtils.setAlphaComponent(color, 61));
                                    circleOverlay.setOutlineColor(color);
                                    circleOverlay.setOutlineWidth(getOuter().getResources().getDimensionPixelSize(R.dimen.overlay_line_width));
                                    circleOverlay.setMap(naverMap);
                                    getOuter().moveMapToCamera(naverMap, true);
                                }
                                // A new search may only send its query once searchState is back to
                                // -1. While it holds any other value, this runnable reposts itself
                                // on every loop pass, waiting for the running callbacks to see the
                                // 0 and reset it. It gives up once the activity is no longer
                                // active. A search that sends its query is running, 1.
                                if (searchState == -1) {
                                    searchState = 1;
                                    handler.sendEmptyMessage(0);
                                } else if (getOuter().active) {
                                    handler.postDelayed(this, 0);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }, 0);
        }
        /**
         * Restores the marker that held the info window to normal size, shrinks the new marker to
         * 0 and opens the window on it, so the window takes the marker's place.
         */
        public void showMarkerInfo(Marker marker) {
            if (null!= infoWindow.getMarker()) {
                infoWindow.getMarker().setWidth(markerWidth);
                infoWindow.getMarker().setHeight(markerHeight);
            }
            marker.setWidth(0);
            marker.setHeight(0);
            infoWindow.open(marker);
        }
        /**
         * Works in two stages. The runnable draws new places once the map exists and retries while
         * it is null and the activity is active. The handler then ends the search, or fetches the
         * next page when more results exist and a category code is set.
         */
        public void showResults() {
            final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // A stop requested after drawing still restores the map controls and sets the
                    // region: 2 for no places, 1 otherwise.
                    if (searchState == 0) {
                        getOuter().setPanelVisible(true);
                        if (places.size() == 0) {
                            MyApplication.instance.setMapRegion(2);
                        } else {
                            MyApplication.instance.setMapRegion(1);
                        }
                        searchState = -1;
                    } else {
                        // More pages are fetched only for category-code searches; with more
                        // results flagged but no code, the search is finished the same way as at
                        // the last page.
                        if (!endOfResults) {
                            ++pageIndex;
                            if (!StringUtils.equalsContent(categoryCode, "")) {
                                placeSearchApi.searchCategory(selectedPosition.longitude, selectedPosition.latitude, categoryCode, radius, pageIndex + 1);
                            } else {
                                endOfResults = true;
                                getOuter().setPanelVisible(true);
                                if (state.places.size() != 0) {
                                    MyApplication.instance.setMapRegion(1);
                                } else {
                                    MyApplication.instance.setMapRegion(2);
                                }
                                searchState = -1;
                            }
                        } else {
                            getOuter().setPanelVisible(true);
                            if (state.places.size() != 0) {
                                MyApplication.instance.setMapRegion(1);
                            } else {
                                MyApplication.instance.setMapRegion(2);
                            }
                            searchState = -1;
                        }
                    }
                }
            };
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (naverMap != null) {
                        // searchState is checked before and after each marker so a new search can
                        // cut the drawing short; resetting to -1 there lets the waiting
                        // startSearch runnable go ahead.
                        for (int i = renderIndex; i < places.size(); i++) {
                            if (searchState == 0) {
                                searchState = -1;
                                return;
                            }
                            Marker marker = new Marker();
                            marker.setIconTintColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, getTheme()));
                            marker.setIcon(MarkerIcons.BLACK);
                            marker.setWidth(markerWidth);
                            marker.setHeight(markerHeight);
                            marker.setPosition(places.get(i).position);
                            final int index = i;
                            // Toggles on each tap: a marker without the info window opens it,
                            // selects its pager page and scrolls to it; tapping it again closes
                            // the window and hides the pager.
                            marker.setOnClickListener((overlay -> {
                                Marker currentMarker = (Marker)overlay;
                                if (currentMarker.getInfoWindow() == null) {
                                    showMarkerInfo(currentMarker);
                                    selectedPosition = places.get(index).position;
                                    setPagerPadding(index);
                                    getOuter().moveMapToCamera(naverMap, false);
                                } else {
                                    hideInfo();
                                    setPagerPadding(-1);
                                }
                                return true;
                            }));
                            StringBuffer title = new StringBuffer();
                            // Titles over 15 characters are cut to 15 plus "..." and prefixed with
                            // the 1-based number; for example a 20-character title at i = 2
                            // becomes "3: " plus its first 15 characters and "...".
                            if (15 < places.get(i).title.length()) {
                                title.append((i + 1) + ": ").append(places.get(i).title.substring(0, 15)).append("...");
                            } else {
                                title.append((i + 1) + ": ").append(places.get(i).title);
                            }
                            marker.setTag(title);
                            marker.setMap(naverMap);
                            places.get(i).marker = marker;
                            Bundle info = new Bundle();
                            StringBuffer bookmark = new StringBuffer("");
                            // A bookmark key is built only for tourinfo categories; for other
                            // categories it stays empty, which also makes imgid 0.
                            switch (SearchCategoryActivity.this.selectedCategoryButton.getId()) {
                                case R.id.tourinfo1:
                                    bookmark = new StringBuffer("hashtags4|").append(places.get(i).title).append("=").append(MyApplication.instance.getAreaName());    //공연, 행사
                                    break;
                                case R.id.tourinfo2:
                                    bookmark = new StringBuffer("hashtags1|").append(places.get(i).title).append("=").append(MyApplication.instance.getAreaName());    //숙박
                                    break;
                                case R.id.tourinfo3:
                                    bookmark = new StringBuffer("hashtags2|").append(places.get(i).title).append("=").append(MyApplication.instance.getAreaName());    //음식
                                    break;
                                case R.id.tourinfo4:
                                    bookmark = new StringBuffer("hashtags7|").append(places.get(i).title).append("=").append(MyApplication.instance.getAreaName());    //산, 숲, 동굴
                                    break;
                                case R.id.tourinfo5:
                                    bookmark = new StringBuffer("hashtags3|").append(places.get(i).title).append("=").append(MyApplication.instance.getAreaName());    //축제
                                    break;
                                case R.id.tourinfo6:
                                    bookmark = new StringBuffer("hashtags5|").append(places.get(i).title).append("=").append(MyApplication.instance.getAreaName());    //섬
                                    break;
                                case R.id.tourinfo7:
                                    bookmark = new StringBuffer("hashtags10|").append(places.get(i).title).append("=").append(MyApplication.instance.getAreaName());    //관광지, 명소
                                    break;
                                case R.id.tourinfo8:
                                    bookmark = new StringBuffer("hashtags6|").append(places.get(i).title).append("=").append(MyApplication.instance.getAreaName());    //바다
                                    break;
                                case R.id.tourinfo9:
                                    bookmark = new StringBuffer("hashtags9|").append(places.get(i).title).append("=").append(MyApplication.instance.getAreaName());    //레포츠
                                    break;
                                case R.id.tourinfo10:
                                    bookmark = new StringBuffer("hashtags8|").append(places.get(i).title).append("=").append(MyApplication.instance.getAreaName());    //계곡, 강, 폭포
                                    break;
                            }
                            info.putCharSequence("bookmark", bookmark);
                            info.putInt(
                                    "imgid",
                                    (!StringUtils.equalsContent(bookmark, "")) ?
                                            MyApplication.instance.getHashtagImageRes() : 0);
                            info.putCharSequence("imgUri", places.get(i).imageUri);
                            info.putCharSequence("title", title);
                            info.putCharSequence("category", places.get(i).category);
                            info.putCharSequence("address", places.get(i).address);
                            info.putCharSequence("tel", places.get(i).tel);
                            // The first place drawn after a reset creates the pager and zooms the
                            // map to fit the search radius.
                            if (pagerAdapter == null) {
                                setupViewPager();
                                getOuter().moveMapToCamera(naverMap, true);
                            }
                            pagerAdapter.addInfo(info);
                            // The first place's info window opens on its own so a result is
                            // visible without a tap.
                            if (i == 0) {
                                showMarkerInfo(marker);
                            }

                            if (searchState == 0) {
                                searchState = -1;
                                return;
                            }

                        }
                        // notifyDataSetChanged is called only after the first batch; later pages skip it.
                        if (renderIndex == 0) {
                            PagerAdapter adapter = getOuter().pagerAdapter;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Marks every current place as drawn, so the next page's pass draws only
                        // the places appended after this point.
                        renderIndex = places.size();
                        if (places.size() != 0) {
                            if (searchState == 0) {
                                searchState = -1;
                                return;
                            }
                        }
                        handler.sendEmptyMessage(0);
                    } else {
                        if (getOuter().active) {
                            handler.postDelayed(this, 0);
                        }
                    }
                }
            };
            // The map click listener that closes the info window and pager is attached only when
            // there are places to show.
            if (places.size() > 0) {
                naverMap.setOnMapClickListener((point, latLng) ->
                    onMapClick(point, latLng));
            }
            handler.postDelayed(r, 0);
        }
        /**
         * Undoes showMarkerInfo: the marker under the window gets its normal size back before the
         * window closes.
         */
        public void hideInfo() {
            if (infoWindow.getMarker() != null) {
                infoWindow.getMarker().setWidth(markerWidth);
                infoWindow.getMarker().setHeight(markerHeight);
            }
            infoWindow.close();
        }
        /**
         * Names the outer activity for code inside this class's anonymous handlers and runnables.
         */
        final private SearchCategoryActivity getOuter() {
            return SearchCategoryActivity.this;
        }
    }
}
