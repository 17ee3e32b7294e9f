/*
 * Shows tour places as numbered markers on a Naver map, paired with a swipeable card pager that
 * has one page per place. Places come from the user's bookmark groups when the session flag is
 * set, and otherwise from a query by hashtag number and content title. The loaded list in MapState
 * is index-matched to the markers, the pager pages and, in bookmark mode, the filtered
 * bookmarkList. Selecting a place by marker tap, page swipe or key step stores its position as the
 * selected point and calls refreshMap, which re-enters onMapReady to move the camera there.
 * setSelectedPosition shows or hides the pager and shifts the map padding and the button margin to
 * match. A location request from the floating button starts a ten-second polling chain on the main
 * looper that keeps going while the polling flag stays set.
 */
package ralnetia.kr.alltourmap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.CameraPosition;
import com.naver.maps.map.CameraUpdate;
import com.naver.maps.map.MapFragment;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.OnMapReadyCallback;
import com.naver.maps.map.overlay.InfoWindow;
import com.naver.maps.map.overlay.LocationOverlay;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;
import com.naver.maps.map.overlay.OverlayImage;
import com.naver.maps.map.util.MarkerIcons;

import java.util.ArrayList;

import ralnetia.kr.alltourmap.viewpager.ViewPagerAdapter;
import ralnetia.kr.alltourmap.ads.BannerAdManager;
import ralnetia.kr.alltourmap.query.TourQuery;
import ralnetia.kr.alltourmap.monkey.KeyActionListener;
import ralnetia.kr.alltourmap.monkey.MonkeyKeyHandler;
import ralnetia.kr.alltourmap.location.GpsLocator;
import ralnetia.kr.alltourmap.util.StringUtils;

/**
 * Acts as the map fragment's ready callback, so onMapReady receives the map, and as a dialog
 * dismiss listener that asks for the location again.
 */
public class AreaCategoryActivity extends AppCompatActivity implements OnMapReadyCallback, DialogInterface.OnDismissListener {

    /**
     * Single holder of the map, the info window, the place list and the selection, read and
     * written by the map, pager, location and key callbacks alike.
     */
    MapState mapState = new MapState();
    /**
     * Banner ad lifecycle, paused, resumed and destroyed alongside the activity.
     */
    BannerAdManager adManager = new BannerAdManager();

    MapFragment mapFragment = null;
    ViewPager viewPager = null;
    /**
     * Rebuilt by every setupViewPager call; resetState clears it and sets it to null, which tells
     * addMarkers to build a new pager for the next load.
     */
    ViewPagerAdapter pagerAdapter = null;
    /**
     * Container of the pager, visible while a place is selected and GONE otherwise.
     */
    LinearLayout viewPagerLayout = null;

    private FloatingActionButton fab;

    /**
     * The handler and the polling runnable are created on first use and reused, so removeCallbacks
     * can find a queued run from an earlier start.
     */
    Handler uiHandler = null;
    Runnable locationRunnable = null;

    /**
     * Set by refreshMap from its check argument; onMapReady reads it to choose between a zoom that
     * follows the search radius and a plain scroll.
     */
    private boolean useZoom = false;
    /**
     * True while the location chain should keep rescheduling itself; onPause and onDestroy clear
     * it so the next queued run ends the chain.
     */
    private boolean polling = false;

    /**
     * Bookmark groups as parsed by buildBookmarkGroups; in bookmark mode loadItems filters it so
     * that group i belongs to place i.
     */
    private ArrayList<ArrayList<StringBuffer[]>> bookmarkList = new ArrayList<ArrayList<StringBuffer[]>>();

    /**
     * Attaches the map fragment, wires the location button and creates the one info window that
     * all markers share.
     */
    private void setupMap() {
        // onMapReady is requested for a new fragment and for one restored after a recreation.
        mapFragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        // A fragment already restored under this id is reused, so a recreation does not add a
        // second map.
        if (mapFragment == null) {
            mapFragment = MapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.map_fragment, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);

        fab.setOnClickListener(view -> onFabClick(view));

        // The window text comes from MarkerInfoAdapter, which shows the tag of the marker the
        // window is opened on.
        mapState.infoWindow = new InfoWindow();
        mapState.infoWindow.setAdapter(new MarkerInfoAdapter(this));
    }

    /**
     * Runs from onCreate and again from the first onMapReady; loadItems does nothing new once
     * places are loaded.
     */
    private void initItems() {
        loadItems();
    }

    /**
     * Without polling or a fix, a tap starts a location request. With polling, it recentres on the
     * last known location.
     */
    private void onFabClick(View view) {
        // Refreshing with false scrolls to the last fix and keeps the current zoom.
        if (!polling || !mapState.followUser) {
            requestLocation();
        } else {
            mapState.selectedLatLng = mapState.lastLocation;

            refreshMap(mapState.naverMap, false);
        }
    }

    /**
     * Only the new camera centre is kept; the change reason and the animation flag are ignored.
     */
    private void onCameraChanged(NaverMap naverMap, int reason, boolean aninated) {
        mapState.cameraTarget = naverMap.getCameraPosition().target;
    }
    /**
     * Held in one field so that onMapReady removes and re-adds the same instance.
     */
    private final NaverMap.OnCameraChangeListener cameraChangeListener = (reason, animated) -> onCameraChanged(mapState.naverMap, reason, animated);

    /**
     * The location dot shows only when check is true, the user is being followed and both
     * coordinates are below 1000; the (10000, 10000) value set in onMapReady therefore hides it.
     */
    private void updateLocationOverlay(NaverMap naverMap, boolean check) {
        if (naverMap == null) {
            return;
        }

        LocationOverlay locationOverlay = naverMap.getLocationOverlay();
        if (check && mapState.followUser && mapState.lastLocation.latitude < 1000 && mapState.lastLocation.longitude < 1000) {
            LatLng location = new LatLng(mapState.lastLocation.latitude, mapState.lastLocation.longitude);
            // A zero outline width draws the accuracy circle without a border.
            locationOverlay.setCircleOutlineWidth(0);
            locationOverlay.setPosition(location);
            locationOverlay.setVisible(true);
        } else {
            locationOverlay.setVisible(false);
        }
    }

    /**
     * With no places loaded, the load is posted to the main looper with no delay, so it runs after
     * the current callback returns; with places already present it only sets the map region to 2.
     */
    protected void loadItems() {
        if (this.mapState.items.size() == 0) {
            // Receives the empty message sent at the end of a load, so the region is set to 1 only
            // once a load has gone through without an exception.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    MyApplication.instance.setMapRegion(1);
                }
            };

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList<StringBuffer[]> list = null;

                    try {
                        PlaceItem placeItem = null;
                        // The old list is cleared, then replaced by freshly parsed groups.
                        bookmarkList.clear();
                        bookmarkList = MyApplication.instance.buildBookmarkGroups("=", "|", "");
                        // Removes the previous markers and pager pages before new ones are added,
                        // so a reload does not stack duplicates.
                        mapState.resetState();

                        // The session flag selects bookmark mode; otherwise places are queried for
                        // the current hashtag and content title.
                        if (MyApplication.instance.getSessionFlag()) {
                            if (bookmarkList != null) {
                                for (int i = 0; i < bookmarkList.size(); i++) {
                                    ArrayList<StringBuffer[]> item = bookmarkList.get(i);
                                    // A bookmark group is used only when it has exactly two
                                    // entries, the first with two fields, and the first field is
                                    // not "hashtags0". Other groups, and those without a
                                    // summary, are dropped, so that group i stays the group of
                                    // item i.
                                    if (!(item.size() == 2 && item.get(0).length == 2 && !StringUtils.equalsContent(item.get(0)[0], "hashtags0"))) {
                                        bookmarkList.remove(i--);
                                    } else {
                                        // The group's first field goes to selectHashtag before
                                        // getHashtagNumber is read for the details query on the
                                        // next line.
                                        MyApplication.instance.selectHashtag(item.get(0)[0]);
                   
                                        StringBuffer[] details = TourQuery.Extract1ResourceDetails(MyApplication.instance.getHashtagNumber(), item.get(0)[1]);
                                        // A summary needs at least 8 fields. Fields [3] and [4]
                                        // are latitude and longitude. The place name comes from
                                        // the bookmark group, not the summary. A name that no row
                                        // matches gives null fields, so no summary.
                                        if (details != null && 7 < details.length && details[0] != null) {
                                            // Summary mapping: field [0] is the code, [2] the
                                            // image URI, [5] the address, [6] the category and [7]
                                            // the telephone; field [1] goes to the unstored third
                                            // argument. A coordinate that is not a number throws,
                                            // and the outer catch then ends the whole load.
                                            placeItem = new PlaceItem(item.get(0)[1], details[0], details[1], details[2], new LatLng(Double.parseDouble(details[3].toString()), Double.parseDouble(details[4].toString())), details[5], details[6], details[7]);
                                            mapState.items.add(placeItem);
                                        } else {
                                            bookmarkList.remove(i--);
                                        }
                                    }
                                }

                                // Markers and pages are built only after the list has been
                                // filtered, so addMarkers can read bookmarkList by the same index.
                                mapState.addMarkers();
                            }
                        } else {
                            // Query mode: each returned row describes one place, and bookmarkList
                            // is not used to build the list.
                            list = TourQuery.ExtractDetail(MyApplication.instance.getHashtagNumber(), MyApplication.instance.getContentTitle());

                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    StringBuffer[] row = list.get(i);
                                    // Rows need at least 9 fields: [0] name, [1] code, [2]
                                    // unstored, [3] image URI, [4] and [5] latitude and longitude,
                                    // [6] address, [7] category, [8] telephone. Null or shorter
                                    // rows are skipped.
                                    if (row != null && 8 < row.length) {
                                        placeItem = new PlaceItem(row[0], row[1], row[2], row[3], new LatLng(Double.parseDouble(row[4].toString()), Double.parseDouble(row[5].toString())), row[6], row[7], row[8]);
                                        mapState.items.add(placeItem);
                                    }
                                }

                                mapState.addMarkers();
                            }
                        }

                        // Reached only when nothing above threw; any exception skips the region
                        // update without a message.
                        handler.sendEmptyMessage(0);
                    }
                    catch (Exception e) {}
                }
            }, 0);
        } else {
            // Places are already on the map, so only the region changes.
            MyApplication.instance.setMapRegion(2);
        }
    }

    /**
     * Each call installs a new adapter; clearing the adapter first detaches the old one before the
     * new one is set.
     */
    public void setupViewPager() {
        boolean init = false;
        // The view lookup, padding and page listener are set up only on the first call.
        if (viewPager == null) {
            viewPager = findViewById(R.id.viewPager);
            init = true;
        }

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(null);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setClickListener(itemClickListener);

        if (init) {
            viewPager.setClipToPadding(false);

            // 30 dp of side padding with clipToPadding off lets the neighbouring cards peek in; at
            // density 2.0 the margin is 60 px and the gap between pages is 30 px.
            int dpValue = 30;
            float d = getResources().getDisplayMetrics().density;
            int margin = (int)(dpValue * d);
            viewPager.setPadding(margin, 0, margin, 0);
            viewPager.setPageMargin(margin / 2);

            this.setupPageListener();
        }

        // Opens the pager on the first page.
        setSelectedPosition(0);
    }

    /**
     * Starts a chain that calls GpsLocator every 10 seconds, unless one is already running.
     */
    protected void startLocationPolling() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                }
            };
        }

        if (locationRunnable == null) {
            locationRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // polling is cleared before the call, so a failed or throwing start leaves
                        // it false and ends the chain; only a successful start sets it again and
                        // queues the next run.
                        if (polling) {
                            polling = false;

                            if (GpsLocator.instance.start(AreaCategoryActivity.this, locationListener)) {
                                polling = true;

                                uiHandler.postDelayed(this, 10000);
                            } else {
                                // When the locator cannot start, following stops and the dot is
                                // hidden.
                                mapState.followUser = false;
                                updateLocationOverlay(mapState.naverMap, false);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            };
        }

        // While a chain is running this does nothing, so repeated fixes do not start extra chains.
        if (!polling) {
            polling = true;
            // A run still queued from before a pause is dropped, so one chain runs.
            uiHandler.removeCallbacks(locationRunnable);
            uiHandler.postDelayed(locationRunnable, 10000);
        }
    }

    /**
     * Creates the location callback once and hands the same instance to GpsLocator on every
     * request.
     */
    protected void requestLocation() {
        if (locationListener == null) {
            locationListener = new GpsLocator.LocationCallback() {
                @Override
                public void onLocation(double latitude, double longitude) {
                    // A coordinate of 1000 or more means no fix: following stops and lastLocation
                    // keeps its previous value.
                    if (1000 <= latitude || 1000 <= longitude) {
                        mapState.followUser = false;
                    } else {
                        mapState.followUser = true;
                        mapState.lastLocation = new LatLng(latitude, longitude);
                    }

                    updateLocationOverlay(mapState.naverMap, true);

                    // Each fix ensures polling is running; startLocationPolling ignores the call
                    // while a chain is active.
                    startLocationPolling();
                }
            };
        }

        GpsLocator.instance.start(this, locationListener);
    }

    /**
     * Shared map and selection state; it uses the activity's pager, the bookmark list and
     * setSelectedPosition directly.
     */
    private class MapState {
        /**
         * Half of the black marker icon's intrinsic size, measured once in resetState; markers are
         * drawn at this size and go back to it when their info window moves away.
         */
        public int iconHalfWidth = 0;
	    public int iconHalfHeight = 0;
	
	    NaverMap naverMap = null;
        InfoWindow infoWindow = null;
        /**
         * Last fix from the locator, or (10000, 10000) when onMapReady marks it as unknown.
         */
        LatLng lastLocation = null;
        LatLng savedLocation = null;
        /**
         * Camera destination for onMapReady; while it is null, the next refresh records the
         * current camera centre instead of moving.
         */
        LatLng selectedLatLng = null;
        LatLng cameraTarget = null;
        /**
         * Place i owns marker i and pager page i.
         */
        ArrayList<PlaceItem> items = new ArrayList<>();
	    String[] tags = null;
        boolean followUser = false;
        boolean locating = false;	
	    int selectedIndex = 0;
        boolean firstLoad = true;
        /**
         * Chooses the zoom when useZoom is on; the reset value of 500 gives zoom 14.
         */
        int searchRadius = 500;
        /**
         * When addMarkers finds this at 0, it stops adding markers and sets it back to -1.
         */
        int pendingAction = -1;
        int markerCount = 0, pendingCount;
	
	    /**
	     * Clears markers, pages and selection before a load; setSelectedPosition(-1) uses
	     * naverMap, so the map must be ready.
	     */
	    private void resetState() {
		    // The icon size is measured only once per activity.
		    if (iconHalfWidth == 0) {
			    OverlayImage markerIcon = MarkerIcons.BLACK;
			    iconHalfWidth = (markerIcon.getIntrinsicWidth(AreaCategoryActivity.this))/2;
			    iconHalfHeight = (markerIcon.getIntrinsicHeight(AreaCategoryActivity.this))/2;
		    }
	
		    // Setting the adapter to null makes the next addMarkers build a fresh pager.
		    if (pagerAdapter != null) {
			    pagerAdapter.clearInfos();
			    pagerAdapter = null;
		    }
	
		    // Each marker is taken off the map before the list is emptied, so none is left drawn.
		    if (items != null) {
			    for (int i = 0; i < items.size(); i++) {
				    items.get(i).removeMarker();
			    }		
			    items.clear();
		    }
	
		    searchRadius = 500;
		    markerCount = 0;
		    selectedIndex = 0;
		    firstLoad = true;
	
		    setSelectedPosition(-1);
	    }
	
        /**
         * A tap on empty map closes the window and hides the pager.
         */
        private void onMapClick(PointF pointF, LatLng latLng) {
            closeInfoWindow();
            setSelectedPosition(-1);
        }

	    /**
	     * A marker whose info window is open closes it on a second tap; otherwise the tap opens
	     * it, selects place i and scrolls the camera there. Returning true marks the tap as
	     * handled.
	     */
	    private boolean onMarkerClick(int i, Overlay overlay) {
		    Marker marker = (Marker)overlay;
		    if (marker.getInfoWindow() == null) {
			    openInfoWindow(marker);
			    // The selected point must be set before refreshMap, which moves the camera to it.
			    mapState.selectedLatLng = items.get(i).position;
	
			    setSelectedPosition(i);
			    refreshMap(mapState.naverMap, false);
		    } else {
	 		    closeInfoWindow();
	
			    setSelectedPosition(-1);
		    }
		
		    return true;
	    }

        /**
         * Builds one marker and one pager page per place, in list order; needs naverMap to be set.
         */
        public void addMarkers() {
            StringBuffer caption = null;
            int i, cnt = items.size();
            
            if (cnt > 0) {
               // The map tap listener is set only when there is at least one place.
               mapState.naverMap.setOnMapClickListener((pointF, latLng) -> {
                    onMapClick(pointF, latLng);
                });
            }
                
            for (i = 0; i < cnt; i++) {
                if (pendingAction == 0) {
                    pendingAction = -1;
                    break;
                }

                Marker marker = new Marker();
                marker.setIcon(MarkerIcons.BLACK);
                marker.setIconTintColor(ResourcesCompat.getColor(AreaCategoryActivity.this.getResources(), R.color.colorPrimary, AreaCategoryActivity.this.getTheme()));
                // New markers take the half-size icon, the same size closeInfoWindow restores.
                marker.setWidth(iconHalfWidth);
                marker.setHeight(iconHalfHeight);
                marker.setPosition(items.get(i).position);
                // The loop index is copied so each click listener keeps its own place.
                final int index = i;
                marker.setOnClickListener(overlay -> {
                    return onMarkerClick(index, overlay);
                });
		
                // Long names are cut to 15 characters in the caption
                StringBuffer name = items.get(i).name;
                // Numbering starts at 1: place index 2 with a 20-character name gets "3: " plus
                // its first 15 characters and "...".
                if (15 < name.length()) {
                    caption = new StringBuffer(((i + 1) + ": " + name.substring(0, 15) + "..."));
                } else {
                    caption = new StringBuffer((i + 1) + ": " + name);
                }

                // The tag carries the caption, and MarkerInfoAdapter shows it as the window text.
                marker.setTag(caption);		
                marker.setCaptionColor(ResourcesCompat.getColor(AreaCategoryActivity.this.getResources(), R.color.colorAccent, AreaCategoryActivity.this.getTheme()));
                marker.setHideCollidedCaptions(true);
                marker.setCaptionText(caption.toString());
                marker.setMap(mapState.naverMap);
                items.get(i).marker = marker;

                Bundle bundle = new Bundle();

                StringBuffer bookmark = new StringBuffer();
                // Bookmark keys take the form first|second=area; in query mode, hashtag number 3,
                // name A and area B give "hashtags3|A=B".
                if (MyApplication.instance.getSessionFlag()) {
                    // Relies on loadItems having filtered bookmarkList so that group i matches
                    // place i.
                    ArrayList<StringBuffer[]> item = bookmarkList.get(i);
                    if (item.size() == 2 && item.get(0).length == 2) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(item.get(0)[0]);
                        sb.append("|");
                        sb.append(item.get(0)[1]);
                        sb.append("=");
                        sb.append(item.get(1)[0]);
                        bookmark = new StringBuffer(sb.toString());
                    }
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("hashtags");
                    sb.append(MyApplication.instance.getHashtagNumber());
                    sb.append("|");
                    sb.append(items.get(i).name);
                    sb.append("=");
                    sb.append(MyApplication.instance.getAreaName());
                    bookmark = new StringBuffer(sb.toString());
                }

                bundle.putCharSequence("bookmark", bookmark);
                bundle.putInt("imgid", MyApplication.instance.getHashtagImageRes());
                bundle.putCharSequence("imgUri", items.get(i).imageUri);
                bundle.putCharSequence("title", caption);
                bundle.putCharSequence("category", items.get(i).category);
                bundle.putCharSequence("address", items.get(i).address);
                bundle.putCharSequence("tel", items.get(i).tel);
				
                // The first marker of a load builds the pager and refreshes with check true, so a
                // move to a selected point uses the radius-based zoom.
                if (pagerAdapter == null) {
                    setupViewPager();
                    refreshMap(mapState.naverMap, true);
                }

                pagerAdapter.addInfo(bundle);

                // The first place starts with its window open.
                if (i == 0) {
                    openInfoWindow(marker);
                }

                // Checked again after each page is added, so a stop request also ends the loop
                // between places.
                if (pendingAction == 0) {
                    pendingAction = -1;
                    break;
                }
            }
        }

        // Hides the marker under the opened info window and restores the previously selected one
        public void openInfoWindow(Marker marker) {
            // The marker that had the window before is given back its normal size.
            if (infoWindow.getMarker() != null) {
                infoWindow.getMarker().setWidth(iconHalfWidth);
                infoWindow.getMarker().setHeight(iconHalfHeight);
            }

            // A zero size hides the marker while its window is open above it.
            marker.setWidth(0);
            marker.setHeight(0);

            infoWindow.open(marker);
        }

        /**
         * Restores the size of the marker that had the window, then closes the window.
         */
        public void closeInfoWindow() {
            if (infoWindow.getMarker() != null) {
                infoWindow.getMarker().setWidth(iconHalfWidth);
                infoWindow.getMarker().setHeight(iconHalfHeight);
            }

            infoWindow.close();
        }
    }

    /**
     * Text fields for one place together with the marker drawn for it, which removeMarker takes
     * off the map.
     */
    private static class PlaceItem {
        StringBuffer name = new StringBuffer();
        LatLng position = null;
        StringBuffer code = new StringBuffer();
        StringBuffer imageUri = new StringBuffer();
	Marker marker = null;

	StringBuffer address= new StringBuffer();
        StringBuffer category = new StringBuffer();
        StringBuffer tel = new StringBuffer();
	
	// The third value is not stored
	PlaceItem(StringBuffer name, StringBuffer code, StringBuffer extra, StringBuffer imageUri, LatLng position, StringBuffer address, StringBuffer category, StringBuffer tel) {
		this.name = name;	
		this.position = position;
		this.code = code;
		this.imageUri = imageUri;
		this.address = address;
		this.category = category;
		this.tel = tel;	    
	}
	
	/**
	 * Drops the click listener and detaches the marker; the null check makes a second call do
	 * nothing.
	 */
	void removeMarker() {
		if (marker != null) {
            marker.setOnClickListener(null);
            marker.setMap(null);
        	marker = null;
        }
	}
    }

    /**
     * Window text is the tag of the marker the window is opened on, or an empty string when there
     * is none.
     */
    private static class MarkerInfoAdapter extends InfoWindow.DefaultTextAdapter {
        private MarkerInfoAdapter(Context context) {
            super(context);
        }
        
        @Override
        public CharSequence getText(InfoWindow infoWindow) {
            if (infoWindow.getMarker() != null) {
                return (CharSequence)infoWindow.getMarker().getTag();
            }

            return "";
        }
    }
	
    /**
     * Taps on a card's image, title, address or category open the current place; the bookmark icon
     * toggles, and its tag holds the drawable id it currently shows.
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.imageView:
            case R.id.title:
            case R.id.address:
            case R.id.category:
                selectItem();
                break;

            case R.id.bookmark:
                Integer tag = (Integer)view.getTag();
                // Off becomes on and anything else becomes off; the stored tag then decides
                // between add and remove below.
                if (tag == R.drawable.item0_off) {
                    ((ImageView)view).setImageResource(R.drawable.item0_on);
                    tag = R.drawable.item0_on;
                } else {
                    ((ImageView)view).setImageResource(R.drawable.item0_off);
                    tag = R.drawable.item0_off;
                }
                view.setTag(tag);

                // Bookmark mode builds the key from the current page's group and does not rebuild
                // bookmarkList, so its indexes keep matching the pages.
                if (MyApplication.instance.getSessionFlag()) {
                    // Skips the change when the current page has no matching group.
                    if (pagerAdapter.getCurrentIndex() < bookmarkList.size()) {
                        ArrayList<StringBuffer[]> item = bookmarkList.get(pagerAdapter.getCurrentIndex());
                        if (item.size() == 2 && item.get(0).length == 2) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(item.get(0)[0]);
                            sb.append("|");
                            sb.append(item.get(0)[1]);
                            sb.append("=");
                            sb.append(item.get(1)[0]);
                            StringBuffer bookmark = new StringBuffer(sb.toString());

                            if ((Integer)view.getTag() == R.drawable.item0_on) {
                                MyApplication.instance.addBookmark(bookmark);
                            } else {
                                MyApplication.instance.removeBookmark(bookmark);
                            }
                        }
                    }
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("hashtags");
                    sb.append(MyApplication.instance.getHashtagNumber());
                    sb.append("|");
                    // Query mode builds the key from the current place's name, in the same form
                    // addMarkers uses.
                    sb.append(mapState.items.get(pagerAdapter.getCurrentIndex()).name);
                    sb.append("=");
                    sb.append(MyApplication.instance.getAreaName());
                    StringBuffer bookmark = new StringBuffer(sb.toString());
                    if ((Integer)view.getTag() == R.drawable.item0_on) {
                        MyApplication.instance.addBookmark(bookmark);
                    } else {
                        MyApplication.instance.removeBookmark(bookmark);
                    }

                    // Reparsed so the list reflects the change; in query mode it is not
                    // index-matched to the places.
                    bookmarkList.clear();
                    bookmarkList = MyApplication.instance.buildBookmarkGroups("=", "|", "");
                }

                break;
            }
        }
    };

    /**
     * Keeps the camera and the info window in step with the page the user swipes to.
     */
    protected void setupPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float xOffset, int xOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            
            }    

            @Override
            public void onPageSelected(int index) {
                // Lets the adapter update its current index before it is read below.
                pagerAdapter.movePage(viewPager, index);

                // Both the selection and the recorded camera centre move to the new page's place,
                // and the refresh scrolls there.
                mapState.selectedLatLng = mapState.cameraTarget = mapState.items.get(pagerAdapter.getCurrentIndex()).position;

                refreshMap(mapState.naverMap, false);

                mapState.openInfoWindow(mapState.items.get(pagerAdapter.getCurrentIndex()).marker);
            }
        });
    }

    /**
     * Returns false without leaving the screen when the current place has an empty code; otherwise
     * hands the place to the app and calls startVisitkorea.
     */
    protected boolean selectItem() {
        if (StringUtils.equalsContent(mapState.items.get(pagerAdapter.getCurrentIndex()).code, "")) {
            return false;
        }

        // The place's name and code are stored in the app before the start call, which runs after
        // them.
        MyApplication.instance.setHashtagName(mapState.items.get(pagerAdapter.getCurrentIndex()).name);
        MyApplication.instance.setHashtagLabel(mapState.items.get(pagerAdapter.getCurrentIndex()).code);

        // In bookmark mode the category name and area come from the current page's group.
        if (MyApplication.instance.getSessionFlag()) {
            if (pagerAdapter.getCurrentIndex() < bookmarkList.size()) {
                ArrayList<StringBuffer[]> item = bookmarkList.get(pagerAdapter.getCurrentIndex());
                if (item.size() == 2 && item.get(0).length == 2) {
                    int hashCode = MyApplication.instance.selectHashtag(item.get(0)[0]);
                    MyApplication.instance.setCategoryName(MyApplication.titleMap.get(hashCode));

                    StringBuffer area = new StringBuffer(item.get(1)[0]);
                    MyApplication.instance.setAreaName(area);
                }
            }
        }

        MyApplication.instance.startVisitkorea(this);

        return true;
    }

    /**
     * Request code 1 asks for the location again; other results go to GpsLocator.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            requestLocation();
        } else {
            GpsLocator.instance.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * setupMap needs fab already looked up, since it sets the button's click listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.area_category);

        viewPagerLayout = findViewById(R.id.viewPagerlayout);

        fab = findViewById(R.id.fab1);

        setupMap();

        MyApplication.instance.initActivity(this, true);

        initAds();

        // The key steps are registered under the class name, so each activity class has its own
        // entry.
        initItems();
        registerKeySteps(getClass().getName());
    }

    /**
     * Clearing polling makes the next queued location run end without rescheduling.
     */
    @Override
    protected void onDestroy() {
        bookmarkList.clear();
        // Before the map is ready there are no markers or pages to clear.
        if (mapState.naverMap != null) mapState.resetState();
        mapState.items.clear();

        polling = false;

	    adManager.destroy();
        
	    super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow that initActivity turns on goes back.
        onBackPressed();
        return true;
    }

    /**
     * Any dialog this activity listens to asks for the location again when it closes.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        requestLocation();
    }

    /**
     * The app's key handler gets the key first; keys it does not handle go to the default
     * handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(MyApplication.instance.keyHandler.handleKeyUp(this, keyCode, event)) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Also called by refreshMap with the stored map; only the fragment's first callback sees a
     * null map and loads the places.
     */
    @Override
    public void onMapReady(NaverMap naverMap) {
        NaverMap current = mapState.naverMap;
        mapState.naverMap = naverMap;

        if (current == null) {
            initItems();
        } else {
            if (mapState.selectedLatLng == null) {
                mapState.cameraTarget = mapState.savedLocation = mapState.selectedLatLng = naverMap.getCameraPosition().target;
                // Out-of-range coordinates mark the user location as unknown
                mapState.lastLocation = new LatLng(10000, 10000);
            } else {
                try {
                    LatLng latLng = new LatLng(mapState.selectedLatLng.latitude, mapState.selectedLatLng.longitude);

                    CameraUpdate cameraUpdate = null;
                    // Radius to zoom examples: 250 gives 16, 1500 gives 13, 15000 gives 10 and
                    // 20000 or more gives 9.
                    if (useZoom) {
                        // Zoom level follows the search radius
                        int zoom = 0;
                        if (mapState.searchRadius < 300) {
                            zoom = 16;
                        } else if (mapState.searchRadius < 500) {
                            zoom = 15;
                        } else if (mapState.searchRadius < 1000) {
                            zoom = 14;
                        } else if (mapState.searchRadius < 2000) {
                            zoom = 13;
                        } else if (mapState.searchRadius < 10000) {
                            zoom = 12;
                        } else if (mapState.searchRadius < 20000) {
                            zoom = 10;
                        } else {
                            zoom = 9;
                        }

                        cameraUpdate = CameraUpdate.toCameraPosition(new CameraPosition(latLng, zoom));
                    } else {
                        cameraUpdate = CameraUpdate.scrollTo(latLng);
                    }

                    naverMap.moveCamera(cameraUpdate);

                    // The camera change listener is added once, however often the map is refreshed,
                    // and it only records the camera target.
                    naverMap.removeOnCameraChangeListener(cameraChangeListener);
                    naverMap.addOnCameraChangeListener(cameraChangeListener);
                } catch (OutOfMemoryError ex) {
                    Log.e(null, "==================> " + ex.toString());
                }
            }
        }
    }

    /**
     * Stops the location chain at its next run; onResume restarts it while the user is followed.
     */
    @Override
    protected void onPause() {
        polling = false;

        adManager.pause();

        super.onPause();
    }

    /**
     * Permission results are passed to GpsLocator.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GpsLocator.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restarts polling only while a fix is being followed, and shows the pager again when a page
     * was selected.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mapState.followUser) {
            startLocationPolling();
        }

        if (pagerAdapter != null && pagerAdapter.getCurrentIndex() != -1) {
            setSelectedPosition(pagerAdapter.getCurrentIndex());
        }

        adManager.resume();
    }

    protected void initAds() {
        adManager.loadBanner(this);
    }

    /**
     * Created lazily by requestLocation and reused afterwards.
     */
    GpsLocator.LocationCallback locationListener = null;

    /**
     * Registers the key actions only when enterKey returns false for this key.
     */
    protected void registerKeySteps(String key) {
        if (!MyApplication.instance.keyHandler.enterKey(key)) {
            MonkeyKeyHandler.KeyData keyData = new MonkeyKeyHandler.KeyData();
            keyData.setData(null, new KeyActionListener() {
                // Mirrors opening a marker: window, selection, pager page and camera scroll, for
                // an index inside the list.
                @Override
                public void showStep(int[] args, int index) {
                    if (mapState.items.size() == 0 || mapState.items.size() <= index) {
                        return;
                    }

                    mapState.openInfoWindow(mapState.items.get(index).marker);
                    mapState.selectedLatLng = mapState.items.get(index).position;

                    setSelectedPosition(index);
                    refreshMap(mapState.naverMap, false);
                }

                // Out-of-range indexes return false; otherwise the result of selectItem is
                // returned.
                @Override
                public Boolean tryAdvance(int[] args, int index) {
                    if (mapState.items.size() == 0 || mapState.items.size() <= index) {
                        return false;
                    }

                    return selectItem();
                }
            });

            MyApplication.instance.keyHandler.register(key, keyData);
        }
    }

    /**
     * Only null is checked on the argument; the refresh then reruns onMapReady with the stored map
     * and the new zoom choice.
     */
    public void refreshMap(NaverMap naverMap, boolean check) {
        if (naverMap == null) {
            return;
        }

        useZoom = check;

        onMapReady(mapState.naverMap);
    }

    /**
     * A non-negative index shows that pager page and uses the padding and button margin for an
     * open pager; a negative one hides the pager. Both paths need the map, and a non-negative
     * index also needs the adapter.
     */
    public void setSelectedPosition(int index) {
        int resId = 0;
        ConstraintLayout.LayoutParams layoutParams = null;

        if (index >= 0) {
            viewPagerLayout.setVisibility(View.VISIBLE);
            pagerAdapter.showPage(viewPager, index); 

            mapState.naverMap.setContentPadding(
                    getResources().getDimensionPixelSize(R.dimen.map_padding_left),
                    getResources().getDimensionPixelSize(R.dimen.map_padding_top),
                    getResources().getDimensionPixelSize(R.dimen.map_padding_right),
                    getResources().getDimensionPixelSize(R.dimen.map_padding_bottom_viewpager_on)
            );

            layoutParams = (ConstraintLayout.LayoutParams)fab.getLayoutParams();
            resId = R.dimen.map_fab1_margin_viewpager_on;
        } else {
            viewPagerLayout.setVisibility(View.GONE);
    
            mapState.naverMap.setContentPadding(
                    getResources().getDimensionPixelSize(R.dimen.map_padding_left),
                    getResources().getDimensionPixelSize(R.dimen.map_padding_top),
                    getResources().getDimensionPixelSize(R.dimen.map_padding_right),
                    getResources().getDimensionPixelSize(R.dimen.map_padding_bottom_viewpager_off)
                );
    
                layoutParams = (ConstraintLayout.LayoutParams)fab.getLayoutParams();
                resId = R.dimen.map_fab2_margin_viewpager_off;
        }

        // Applies whichever bottom margin the branch above chose.
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(resId);
        fab.setLayoutParams(layoutParams);
    }
}
