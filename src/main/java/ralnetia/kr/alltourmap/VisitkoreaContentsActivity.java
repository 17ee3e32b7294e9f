/*
 * Shows tour content for the hashtag, category and area held in MyApplication.instance as a
 * scrolling list of cards above a Naver map that marks each content's coordinates. onCreate
 * installs the TourQuery listener and requests the map asynchronously. The first onMapReady sets
 * the title and runs setupCards, which starts loading page 0. Each loaded result adds a card and a
 * RoutePoint, then calls onMapReady again to draw markers. For the "여행코스" (course) category the
 * listener loads pages one after another through pageTitles, and favoriteKey ties both bookmark
 * menu items to the app's bookmark store.
 */
package ralnetia.kr.alltourmap;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.CameraPosition;
import com.naver.maps.map.CameraUpdate;
import com.naver.maps.map.MapFragment;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.OnMapReadyCallback;
import com.naver.maps.map.overlay.InfoWindow;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.PolylineOverlay;

import java.util.ArrayList;

import ralnetia.kr.alltourmap.AutoRolling.AutoRollItem;
import ralnetia.kr.alltourmap.ads.BannerAdManager;
import ralnetia.kr.alltourmap.menu.MenuItem2;
import ralnetia.kr.alltourmap.menu.RecyclerController;
import ralnetia.kr.alltourmap.monkey.KeyActionListener;
import ralnetia.kr.alltourmap.monkey.MonkeyKeyHandler;
import ralnetia.kr.alltourmap.query.TourQuery;
import ralnetia.kr.alltourmap.util.StringUtils;

public class VisitkoreaContentsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Groups the polyline and the per-point markers drawn on the map so they can be detached from
     * it together.
     */
    private static class RouteOverlays {

        PolylineOverlay overlay;
        ArrayList<RoutePoint> points;

        /**
         * One stop on the map: its label, its coordinates and the marker that onMapReady places
         * for it, which stays null until it is drawn.
         */
        private static class RoutePoint {
            StringBuffer tag;
            LatLng position;
            Marker marker;

            /**
             * The first three assignments are replaced right away. The point keeps the caller's
             * StringBuffer reference as its tag rather than a copy.
             */
            RoutePoint(StringBuffer tag, LatLng position) {
                this.tag = new StringBuffer();
                this.position = null;
                this.marker = null;
                this.tag = tag;
                this.position = position;
            }

            /**
             * Drops the click listener and detaches the marker from the map. Nulling it makes a
             * second call do nothing.
             */
            void clearMarker() {
                if (this.marker != null) {
                    this.marker.setOnClickListener(null);
                    this.marker.setMap(null);
                    this.marker = null;
                }
            }
        }

        RouteOverlays() {
            this.points = new ArrayList<>();
        }

        /**
         * Detaches the polyline and every point's marker but keeps the points themselves.
         * clearRoutes empties the list afterwards.
         */
        void clearOverlays() {
            if (this.overlay != null) {
                this.overlay.setMap(null);
                this.overlay = null;
            }
            for (int i = 0; i < this.points.size(); i++) {
                this.points.get(i).clearMarker();
            }
        }
    }

    RouteOverlays routes = new RouteOverlays();
    /**
     * Built in setupCards; the loader callback calls notifyItemAdded on it each time a card is
     * appended.
     */
    RecyclerController cardController;
    BannerAdManager adManager = new BannerAdManager();
    /**
     * Both bookmark menu items are assigned in onCreateOptionsMenu and are read by setupCards and
     * onOptionsItemSelected.
     */
    private MenuItem favoriteMenuItem;
    private MenuItem favoriteMenuItemAlt;
    private StringBuffer favoriteKey = new StringBuffer();
    /**
     * Content ids for the course steps, indexed by page number; the loader callback walks it to
     * request the next page.
     */
    ArrayList<StringBuffer> pageTitles = new ArrayList<>();
    /**
     * Step names aligned with pageTitles by page index; they prefix course card titles only when
     * both lists have the same size.
     */
    ArrayList<StringBuffer> pageNames = new ArrayList<>();
    ArrayList<MenuItem2> cards = null;
    MenuItem2.ItemClickListener cardCallback = null;
    TourQuery contentsLoader = null;
    private LinearLayout mapLayout;
    MapFragment mapFragment = null;
    /**
     * Tracks whether the map layout currently has its expanded weight, so collapseMap and
     * expandMap only touch the layout on a real change.
     */
    boolean mapExpanded = false;
    /**
     * Stays null until the first onMapReady; that null is how onMapReady recognises its first
     * call.
     */
    NaverMap naverMap = null;


    /**
     * Called from onDestroy; removes overlays before clearing the point and page lists so no
     * marker is left attached to the map.
     */
    private void clearRoutes() {
        this.routes.clearOverlays();
        if (this.routes.points != null) {
            this.routes.points.clear();
        }
        if (this.pageTitles != null) {
            this.pageTitles.clear();
        }
        if (this.pageNames != null) {
            this.pageNames.clear();
        }
    }

    /**
     * Builds a title such as "name [category,area]" from the app state, then starts card loading.
     * It runs only on the first onMapReady, so loading begins once the map exists.
     */
    private void updateTitle() {
        setTitle(new StringBuffer(MyApplication.instance.getHashtagName() + " [" + MyApplication.instance.getCategoryName() + "," + MyApplication.instance.getAreaName() + "]"));
        setupCards();
    }

    private void setupLoader() {
        this.contentsLoader = new TourQuery();
        this.contentsLoader.setListener(result -> {
            // Only results with mode 1 are handled; any other mode is ignored.
            if (result.mode == 1) {
                StringBuffer description = TourQuery.get_description_in_coords(result);
                StringBuffer title;
                if (StringUtils.equalsContent(MyApplication.instance.getCategoryName(), "여행코스")) {
                    if (!(result.label == null || StringUtils.equalsContent(result.label, ""))) {
                        // With matching list sizes, page 2 named "X" with label "Y" produces the
                        // title "X [Y]"; otherwise the bare label is used.
                        if (pageNames.size() == pageTitles.size()) {
                            title = new StringBuffer(pageNames.get(result.page) + " [" + result.label + "]");
                        } else {
                            title = result.label;
                        }
                        cards.add(new MenuItem2(title, "menus_contents", result.items, description, cardCallback));
                        cardController.notifyItemAdded();
                        // Coordinates must be exactly a latitude and longitude pair. Otherwise map
                        // region 3 is set and a toast says the page was deleted on the server, but
                        // course loading still goes on to the next page.
                        if (result.coords.length == 2) {
                            this.routes.points.add(new RouteOverlays.RoutePoint(result.label, new LatLng(result.coords[0], result.coords[1])));
                        } else {
                            MyApplication.instance.setMapRegion(3);
                            Toast.makeText(this, "서버에서 일부 페이지가 삭제되어 더 이상 존재 하지 않습니다.", 0).show();
                        }
                    }
                    // Requests the next page only when its index is in range and its id is
                    // non-empty, and returns so the map is redrawn once at the end. With three
                    // page ids, page 0 requests 1, page 1 requests 2, and page 2 falls through to
                    // onMapReady.
                    if (result.page + 1 < this.pageTitles.size() && this.pageTitles.get(result.page + 1) != null && !StringUtils.equalsContent(this.pageTitles.get(result.page + 1), "")) {
                        this.contentsLoader.Process_Resource(this.pageTitles.get(result.page + 1), result.page + 1);
                        return;
                    }
                } else if (!((result.label == null || StringUtils.equalsContent(result.label, "")) ? false : true)) {
                    return;
                } else {
                    // Gives a card with no images one rolling item built from the hashtag's image
                    // resource, when such a resource exists.
                    if (result.items.isEmpty() && MyApplication.instance.getHashtagImageRes() != 0) {
                        result.items.add(new AutoRollItem("0", MyApplication.instance.getHashtagImageRes()));
                    }
                    cards.add(new MenuItem2(result.label, "menus_contents", result.items, description, cardCallback));
                    cardController.notifyItemAdded();
                    if (result.coords.length == 2) {
                        this.routes.points.add(new RouteOverlays.RoutePoint(result.label, new LatLng(result.coords[0], result.coords[1])));
                    } else {
                        // The card stays in the list, but with no coordinates the map is not
                        // redrawn for this result.
                        MyApplication.instance.setMapRegion(3);
                        Toast.makeText(this, "서버에서 해당 페이지가 삭제되어 더 이상 존재 하지 않습니다.", 0).show();
                        return;
                    }
                }
                // naverMap is already set by now because loading starts from the first onMapReady,
                // so this call redraws markers without re-running updateTitle.
                onMapReady(naverMap);
            }
        });
    }

    /**
     * Resets the points and cards, builds the bookmark key and sends the first content request.
     * The course branch reads page 0, so ExtractSubContentIds must return at least one id.
     */
    protected void setupCards() {
        this.routes.points = new ArrayList<>();
        this.cards = new ArrayList<>();
        if (StringUtils.equalsContent(MyApplication.instance.getCategoryName(), "여행코스")) {
            // Course bookmarks always use the fixed prefix "hashtags0"; other categories embed the
            // hashtag number.
            this.favoriteKey = new StringBuffer("hashtags0|" + MyApplication.instance.getHashtagName() + "=" + MyApplication.instance.getAreaName());
            ArrayList<AutoRollItem> images = TourQuery.Extract1FirstImageList(MyApplication.instance.getHashtagName());
            if (images != null) {
                // Reads the first element without a size check. An empty image source is replaced
                // by the hashtag's drawable resource by switching the item to type 1.
                if (StringUtils.equalsContent(images.get(0).getSource(), "") && MyApplication.instance.getHashtagImageRes() != 0) {
                    images.get(0).setType(1);
                    images.get(0).setResourceId(MyApplication.instance.getHashtagImageRes());
                }
                cards.add(new MenuItem2(MyApplication.instance.getHashtagName(), "menus", images, cardCallback));
            }
            this.pageNames = TourQuery.get_course_steps(MyApplication.instance.getHashtagName());
            this.pageTitles = TourQuery.ExtractSubContentIds(TourQuery.Extract1ContentId(MyApplication.instance.getHashtagName()));
            this.contentsLoader.Process_Resource(this.pageTitles.get(0), 0);
        } else {
            this.favoriteKey = new StringBuffer("hashtags" + MyApplication.instance.getHashtagNumber() + "|" + MyApplication.instance.getHashtagName() + "=" + MyApplication.instance.getAreaName());
            this.contentsLoader.Process_Resource(MyApplication.instance.getHashtagLabel(), 0);
        }
        // Only switches to the "remove" state, so this runs after onCreateOptionsMenu has assigned
        // both items; the "add" state comes from the menu resource.
        if (MyApplication.instance.containsBookmark(this.favoriteKey)) {
            this.favoriteMenuItem.setIcon(R.drawable.item0_on);
            this.favoriteMenuItem.setTitle("가볼 곳 삭제");
            this.favoriteMenuItemAlt.setTitle("가볼 곳 삭제");
        }
        cardController = new RecyclerController();
        RecyclerView rv = cardController.setup(this, new RecyclerController.Config(R.layout.viewcard_visitkorea_contents, R.id.search_view, cards, 1));
        if (rv != null) {
            // The second argument is the scroll state, where 0 means idle. At the top the map
            // expands; away from the top it collapses while moving or at the bottom, and stays as
            // it is when settled in the middle.
            rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int dy) {
                    if (recyclerView.canScrollVertically(-1)) {
                        if (recyclerView.canScrollVertically(1) && dy == 0) {
                            return;
                        }
                        collapseMap();
                        return;
                    }
                    expandMap();
                }
            });
        }
    }

    /**
     * Reuses a map fragment already held by the fragment manager, so a recreated activity does not
     * add a second one. onMapReady arrives later through getMapAsync.
     */
    public void setupMap() {
        this.mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment); // 지도가 이미 있다면 재사용
        if (mapFragment == null) { // 없다면 생성하고 fm에 추가
            mapFragment = MapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.map_fragment, mapFragment).commit();
        }
        mapFragment.getMapAsync(this); // getMapAsync는 NaverMap 객체를 받음 (비동기)
        // The points list is still empty at this moment, so expandMap returns early and
        // mapExpanded stays false.
        mapExpanded = false;
        expandMap();
    }

    /**
     * Does nothing while there are no points, leaving the layout weight as it is. Setting the
     * weight to zero hands the space to the card list.
     */
    public void collapseMap() {
        if (this.routes.points.size() == 0) {
            return;
        }
        if (this.mapExpanded) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.mapLayout.getLayoutParams();
            layoutParams.weight = 0.0f;
            this.mapLayout.setLayoutParams(layoutParams);
            this.mapExpanded = false;
        }
    }

    public void expandMap() {
        if (this.routes.points.size() == 0) {
            return;
        }
        if (!this.mapExpanded) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.mapLayout.getLayoutParams();
            // The expanded size comes from the map_layout_weight integer resource, so it can
            // differ per configuration.
            layoutParams.weight = (float) getResources().getInteger(R.integer.map_layout_weight);
            this.mapLayout.setLayoutParams(layoutParams);
            this.mapExpanded = true;
        }
    }

    protected void initAds() {
        this.adManager.loadBanner(this);
    }

    /**
     * Registers key handling for this screen only when enterKey reports the screen as unknown.
     * showStep scrolls the card list to the index given as level, and tryAdvance never advances.
     */
    protected void registerKeySteps(String screenName) {
        if (!MyApplication.keyHandler.enterKey(screenName)) {
            MonkeyKeyHandler.KeyData keyData = new MonkeyKeyHandler.KeyData();
            keyData.setData(null, new KeyActionListener() {
                @Override
                public Boolean tryAdvance(int[] data, int level) {
                    return false;
                }

                @Override
                public void showStep(int[] data, int level) {
                    cardController.scrollToPositionSafely(level);
                }
            });
            MyApplication.keyHandler.register(screenName, keyData);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_visitkorea_contents);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // mapLayout must be set before setupMap, because expandMap reads its layout params.
        this.mapLayout = findViewById(R.id.map_layout);
        // The loader has to exist before setupMap, since the first onMapReady goes through
        // setupCards, which calls Process_Resource.
        setupLoader();
        setupMap();
        MyApplication.instance.setMapRegion(0);
        initAds();
        registerKeySteps(getClass().getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contents_menu_scrolling, menu);
        this.favoriteMenuItem = menu.findItem(R.id.action_settings3);
        this.favoriteMenuItemAlt = menu.findItem(R.id.action_settings3t);
        return true;
    }

    @Override
    protected void onDestroy() {
        this.adManager.destroy();
        clearRoutes();
        MenuItem2.stopAllRolling(this.cards);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The shared key handler gets the event first; only unconsumed keys reach the default
        // handling.
        if (MyApplication.keyHandler.handleKeyUp(this, keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * On the first call updateTitle runs setupCards, which replaces routes.points with an empty
     * list, so nothing is drawn then. Each later call places markers for every collected point.
     */
    @Override
    public void onMapReady(NaverMap naverMap) {
        NaverMap oldMap = this.naverMap;
        this.naverMap = naverMap;
        if (oldMap == null) {
            updateTitle();
        }
        if (this.routes.points.size() != 0) {
            try {
                // With a single point, the camera centres 0.0008 degrees of latitude north of it
                // at zoom 14, leaving room above the marker for its open info window.
                if (this.routes.points.size() == 1) {
                    InfoWindow infoWindow = new InfoWindow();
                    infoWindow.setAdapter(new MarkerTagAdapter(this));
                    Marker marker = new Marker();
                    marker.setPosition(this.routes.points.get(0).position);
                    marker.setTag(this.routes.points.get(0).tag);
                    marker.setMap(naverMap);
                    infoWindow.open(marker);
                    this.routes.points.get(0).marker = marker;
                    LatLng target = new LatLng(this.routes.points.get(0).position.latitude + 0.0008d, this.routes.points.get(0).position.longitude);  // 원소가 하나일 때는 원소 좌표보다 약간 위쪽을 지도 중심으로
                    CameraUpdate cameraUpdate = CameraUpdate.toCameraPosition(new CameraPosition(target, 14.0)); // 지도 이동, zoom 크기 설정
                    naverMap.moveCamera(cameraUpdate);
                } else if (1 < this.routes.points.size()) {  // 원소가 여럿일 때
                    int width = getResources().getDimensionPixelSize(R.dimen.path_overlay_width);
                    ArrayList<LatLng> list = new ArrayList<>();
                    double maxLatitude = 0.0d;
                    double minLatitude = 0.0d;   // 최대, 최소 위도 경도
                    double maxLongitude = 0.0d;
                    double minLongitude = 0.0d;
                    for (int i = 0; i < this.routes.points.size(); i++) {
                        list.add(this.routes.points.get(i).position); // list에 위치 배열 저장

                        InfoWindow infoWindow = new InfoWindow();
                        infoWindow.setAdapter(new MarkerTagAdapter(this));
                        Marker marker = new Marker();
                        marker.setPosition(this.routes.points.get(i).position);
                        StringBuffer tag = this.routes.points.get(i).tag;
                        if (15 < tag.length()) {
                            tag = new StringBuffer(i + 1 + ": " + tag.substring(0, 15) + "...");
                        }
                        marker.setTag(tag);
                        marker.setMap(naverMap);
                        infoWindow.open(marker);
                        this.routes.points.get(i).marker = marker;

                        if (i == 0) {   // 첫 원소의 좌표로 최대/최소 위도 경도를 모두 초기화
                            maxLatitude = this.routes.points.get(i).position.latitude; // 이 값들은 반복하면서 최대/최소 값으로 바뀜
                            minLongitude = this.routes.points.get(i).position.longitude;
                            minLatitude = maxLatitude;
                            maxLongitude = minLongitude;
                        } else {    // 최대/최소값은 반복되면서 갱신
                            if (this.routes.points.get(i).position.latitude < minLatitude) {
                                minLatitude = this.routes.points.get(i).position.latitude;
                            } else if (maxLatitude < this.routes.points.get(i).position.latitude) {
                                maxLatitude = this.routes.points.get(i).position.latitude;
                            }
                            if (this.routes.points.get(i).position.longitude < minLongitude) {
                                minLongitude = this.routes.points.get(i).position.longitude;
                            } else if (maxLongitude < this.routes.points.get(i).position.longitude) {
                                maxLongitude = this.routes.points.get(i).position.longitude;
                            }
                        }
                    }
                    // Latitude and longitude spans of the bounding box around all points, used for
                    // the camera target and the zoom level.
                    double diffLatitude = maxLatitude - minLatitude;
                    double diffLongitude = maxLongitude - minLongitude;
                    PolylineOverlay polylineOverlay = new PolylineOverlay();
                    polylineOverlay.setWidth(width);
                    polylineOverlay.setCoords(list);
                    polylineOverlay.setColor(ResourcesCompat.getColor(getResources(), R.color.navermap, getTheme()));
                    polylineOverlay.setMap(naverMap);
                    this.routes.overlay = polylineOverlay;
                    // The centre sits at 1.3 times the latitude span above the minimum, north of
                    // the box, and at the middle longitude. Min 37.5 and max 37.6 give a latitude
                    // of 37.63.
                    LatLng target = new LatLng(minLatitude + 1.3d * diffLatitude, minLongitude + 0.5d * diffLongitude);
                    // 위도, 경도 범위가 넓을수록 확대 수준을 낮추고 5~11 사이로 제한
                    int zoom = 11;
                    // A longitude span of 0.12 gives 11 - 2 = 9, and a latitude span of 0.1 gives
                    // 10 - 2 = 8. The smaller, 8, becomes the zoom.
                    int longdiffRate = 11 - (int) (diffLongitude / 0.05d);
                    int spanRate;
                    if (diffLatitude < 0.015d) {
                        spanRate = 11;
                    } else {
                        spanRate = 10 - (int) (diffLatitude / 0.05d);
                    }
                    if (spanRate <= longdiffRate) {
                        longdiffRate = spanRate;
                    }
                    if (11 >= longdiffRate) {
                        zoom = longdiffRate;
                    }
                    // Wide routes are held at zoom 5. A longitude span of 0.5 gives 11 - 10 = 1,
                    // which is raised to 5.
                    int maxzoomRate = zoom < 5 ? 5 : zoom;

                    CameraUpdate cameraUpdate = CameraUpdate.toCameraPosition(new CameraPosition(target, maxzoomRate));
                    naverMap.moveCamera(cameraUpdate);
                }
                // Map region 1 is recorded after markers and camera have been set for at least one
                // point.
                MyApplication.instance.setMapRegion(1);
            } catch (OutOfMemoryError e) {
                Log.e("TAG", "==================> " + e.toString());
            }
        }
    }

    /**
     * Info window text is the marker's tag. onMapReady sets StringBuffer tags, which are
     * CharSequence, so the cast holds for those markers.
     */
    private static class MarkerTagAdapter extends InfoWindow.DefaultTextAdapter {

        private MarkerTagAdapter(Context context) {
            super(context);
        }

        @Override
        public CharSequence getText(InfoWindow infoWindow) {
            // An info window not attached to a marker shows an empty string.
            if (infoWindow.getMarker() != null) {
                return (CharSequence) infoWindow.getMarker().getTag();
            }
            return "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // The toggle direction is decided by the item's current title text. Both menu items
            // are updated together so their titles stay in sync, and the bookmark is stored under
            // favoriteKey.
            case R.id.action_settings3:
                if (StringUtils.equalsContent(item.getTitle(), "가볼 곳 추가")) {
                    item.setIcon(R.drawable.item0_on);
                    item.setTitle("가볼 곳 삭제");
                    this.favoriteMenuItemAlt.setTitle("가볼 곳 삭제");
                    MyApplication.instance.addBookmark(this.favoriteKey);
                    Toast.makeText(this, "가볼 곳 목록에 추가 되었습니다.", 1).show();
                } else {
                    item.setIcon(R.drawable.item0_off);
                    item.setTitle("가볼 곳 추가");
                    this.favoriteMenuItemAlt.setTitle("가볼 곳 추가");
                    MyApplication.instance.removeBookmark(this.favoriteKey);
                    Toast.makeText(this, "가볼 곳 목록에서 삭제 되었습니다.", 1).show();
                }
                return true;
            // Mirrors the main item. Here the icon changes on favoriteMenuItem, because the icon
            // is only shown on that item.
            case R.id.action_settings3t:
                if (StringUtils.equalsContent(item.getTitle(), "가볼 곳 추가")) {
                    this.favoriteMenuItem.setIcon(R.drawable.item0_on);
                    item.setTitle("가볼 곳 삭제");
                    this.favoriteMenuItem.setTitle("가볼 곳 삭제");
                    MyApplication.instance.addBookmark(this.favoriteKey);
                    Toast.makeText(this, "가볼 곳 목록에 추가 되었습니다.", 1).show();
                } else {
                    this.favoriteMenuItem.setIcon(R.drawable.item0_off);
                    item.setTitle("가볼 곳 추가");
                    this.favoriteMenuItem.setTitle("가볼 곳 추가");
                    MyApplication.instance.removeBookmark(this.favoriteKey);
                    Toast.makeText(this, "가볼 곳 목록에서 삭제 되었습니다.", 1).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        this.adManager.pause();
        // Pauses the image rolling on every card along with the banner while the screen is hidden.
        MenuItem2.pauseAllRolling(this.cards);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.adManager.resume();
        // Restarts card image rolling after the banner resumes, balancing the pause in onPause.
        MenuItem2.startAllRolling(this.cards);
    }
}
