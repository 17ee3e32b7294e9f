/*
 * Holds app-wide state in the Application object. onCreate stores the object in the static
 * instance and starts both ad SDKs. Activities pass the chosen city, category, hashtag and content
 * strings through its setters and getters. Bookmarks are kept in a static list and saved to
 * SharedPreferences as one newline-joined string. It builds a frame with two stacked screens that
 * switchScreen shows one at a time, remembering scroll offsets. updateViewState cycles through the
 * ad sources, and reinitialize empties and rebuilds the caches, ad objects and bookmarks.
 */
package ralnetia.kr.alltourmap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import ralnetia.kr.alltourmap.ads.ClickAdHistory;
import ralnetia.kr.alltourmap.ads.FacebookNativeAdManager;
import ralnetia.kr.alltourmap.ads.InterstitialAdManager;
import ralnetia.kr.alltourmap.ads.MainView;
import ralnetia.kr.alltourmap.monkey.MonkeyKeyHandler;
import ralnetia.kr.alltourmap.util.StringUtils;

public class MyApplication extends Application {
    public static boolean debugEnabled = false;
    public static boolean featureEnabled = false;
    /**
     * Holds year, month (counted from 1) and day, compared field by field in isBeforeExpiry.
     */
    private static final int[] expiryDate = { 2020, 9, 15 };
    private Boolean sessionFlag;
    private int selectedTab;
    private int mapRegion;
    private String lastQuery;
    private StringBuffer contentTitle;
    private StringBuffer areaName;
    private StringBuffer categoryName;
    private StringBuffer hashtagName;
    private StringBuffer hashtagLabel;
    private StringBuffer contentText;
    private HomeScreen homeScreen;
    private MenuController menuController;
    public static MyApplication instance;
    /**
     * clearAll sets this to null, so it must be filled again before setCityGroup reads indices 0
     * to 2.
     */
    public static StringBuffer[] cachedTitles;
    /**
     * The chosen city: [0] the area code TourQuery queries ("*" for none), [1] the tour-map and
     * [2] the tour-guide asset, empty when the city has no such image.
     */
    public static StringBuffer[] searchTerms = { new StringBuffer("*"), new StringBuffer(), new StringBuffer() };
    public MainView mainView = new MainView();
    public InterstitialAdManager viewState = new InterstitialAdManager();
    public FacebookNativeAdManager secondaryView = new FacebookNativeAdManager();
    public ClickAdHistory positionTracker = new ClickAdHistory();
    /**
     * Starts at 0, then updateViewState moves it through 1, 2, 3 and back to 1; stage 0 takes the
     * same fallback branch as a failed stage 1.
     */
    private int loadStage = 0;
    private int selectedHashtagId;
    /**
     * Each entry is stored as one line of the saved preference, so an entry holding a newline
     * comes back from loadBookmarks as two entries.
     */
    public static ArrayList<StringBuffer> bookmarks = new ArrayList<StringBuffer>();
    /**
     * Records the source that updateViewState last returned: 0 none, 1 mainView, 2 secondaryView,
     * 3 the third result. The reset, ready, active, loaded and refresh methods branch on it.
     */
    private int currentMode = 0;
    /**
     * Holds one saved scroll offset per child that setupMainLayout adds, indexed the same way as
     * the children of viewframe.
     */
    private ArrayList<Integer> scrollPositions = new ArrayList<Integer>();
    public static HashMap<String, StringBuffer[]> hashtagCache;
    public static HashMap<String, String> stringCache;
    public static HashMap<Integer, StringBuffer> titleMap;
    public static MonkeyKeyHandler keyHandler = new MonkeyKeyHandler();

    ViewScreen currentScreen = null;
    public enum ViewScreen {
        MAIN, SELECT
    }

    public StringBuffer getContentTitle() {
        return contentTitle;
    }

    public StringBuffer getAreaName() {
        return areaName;
    }

    public StringBuffer getCategoryName() {
        return categoryName;
    }

    public long getLatestTimestamp() {
        return positionTracker.hoursSince;
    }

    public int getSelectedHashtagId() {
        return selectedHashtagId;
    }

    public StringBuffer getContentText() {
        return contentText;
    }

    public StringBuffer getHashtagLabel() {
        return hashtagLabel;
    }

    public long getFirstTimestamp() {
        return positionTracker.clickCount;
    }

    public StringBuffer getHashtagName() {
        return hashtagName;
    }

    /**
     * Needs an activity whose layout has R.id.viewframe. Both layouts are inflated with
     * attachToRoot false and then added in order, so child 0 is the main screen and child 1 the
     * select screen, each with a zero scroll entry. switchScreen depends on that index order.
     */
    public void setupMainLayout(AppCompatActivity activity) {
        homeScreen = new HomeScreen(activity);
        menuController = new MenuController(activity);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        FrameLayout viewFrame = activity.findViewById(R.id.viewframe);

        // Drops a view already at index 0 of the frame before the two screens are added.
        if (viewFrame.getChildCount() > 0) {
            viewFrame.removeViewAt(0);
        }
        View mainLayout = layoutInflater.inflate(R.layout.view_main, viewFrame, false);
        View selectLayout = layoutInflater.inflate(R.layout.view_select, viewFrame, false);
        // Marks MAIN as current, but child visibility is set only when switchScreen runs.
        currentScreen = ViewScreen.MAIN;
        if (mainLayout != null) {
            viewFrame.addView(mainLayout);
            scrollPositions.add(0);
        }
        if (selectLayout != null) {
            viewFrame.addView(selectLayout);
            scrollPositions.add(0);
        }
    }

    /**
     * Modes 0 and 3 have nothing to reset.
     */
    public void resetCurrentView() {
        if (currentMode == 1) {
            mainView.reset();
        } else if (currentMode == 2) {
            secondaryView.reset();
        }
    }

    /**
     * An InterstitialAdManager showState of 3 makes this true in every mode. Otherwise mode 1
     * checks mainView.active and mode 2 checks secondaryView.clicked, and modes 0 and 3 give
     * false.
     */
    public boolean isCurrentViewReady() {
        boolean clicked = false;
        if (viewState.showState == 3) {
            clicked = true;
        } else if (currentMode == 1) {
            if (mainView.active) {
                clicked = true;
            }
        } else if (currentMode == 2) {
            if (secondaryView.clicked) {
                clicked = true;
            }
        }
        return clicked;
    }

    static {
        // The maps exist as soon as the class loads, before onCreate. reinitialize later replaces
        // them with new instances.
        hashtagCache = new HashMap<String, StringBuffer[]>();
        stringCache = new HashMap<String, String>();
        titleMap = new HashMap<Integer, StringBuffer>();
    }

    public void setSessionFlag(Boolean sessionFlag) {
        this.sessionFlag = sessionFlag;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public void setMapRegion(int mapRegion) {
        this.mapRegion = mapRegion;
    }

    public void setLastQuery(String lastQuery) {
        this.lastQuery = lastQuery;
    }

    public void setContentTitle(StringBuffer contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setAreaName(StringBuffer areaName) {
        this.areaName = areaName;
    }

    /**
     * Takes the city group (slot 3 of cachedTitles) and the city's area name and images from
     * cachedTitles. HomeScreen appends an extension only to an image found in assets.
     */
    public void setCityGroup(StringBuffer cityGroup) {
        // A new array is built instead of editing the old one, so code still holding the previous
        // array keeps the old values.
        searchTerms = new StringBuffer[3];
        // An empty group is stored as "*", the same value searchTerms starts with.
        searchTerms[0] = StringUtils.equalsContent(cityGroup, "") ? new StringBuffer("*") : cityGroup;
        for (int i = 1; i < 3; i++) {
            // An image entry with no "." is taken as absent and becomes empty. An entry that
            // contains a dot is kept as the same object.
            searchTerms[i] = cachedTitles[i].indexOf(".") < 0 ? new StringBuffer() : cachedTitles[i];
        }
        setAreaName(cachedTitles[0]);
    }

    /**
     * Sets up a screen's action bar: showUp turns on the up arrow, which the screen answers by
     * going back.
     */
    public void initActivity(AppCompatActivity activity, boolean showUp) {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(showUp);
    }

    public void setCategoryName(StringBuffer categoryName) {
        this.categoryName = categoryName;
    }

    public void setSelectedHashtagId(int selectedHashtagId) {
        this.selectedHashtagId = selectedHashtagId;
    }

    public void setContentText(StringBuffer contentText) {
        this.contentText = contentText;
    }

    public void setHashtagLabel(StringBuffer hashtagLabel) {
        this.hashtagLabel = hashtagLabel;
    }

    public void setHashtagName(StringBuffer hashtagName) {
        this.hashtagName = hashtagName;
    }

    // Rotates through the ad sources on each call and returns the one shown (0 = none)
    public int updateViewState(FrameLayout viewFrame) {
        // Trace with every attempt succeeding, starting at stage 0: mainView returns 1 and moves
        // to stage 2, secondaryView returns 2 and moves to stage 3, then 3 is returned and the
        // stage goes back to 1, and the cycle repeats. A failed attach at stage 1 leaves the stage
        // at 2, so the fallback branch below retries attach once and returns 1, or returns 0 at
        // stage 1.
        if (loadStage == 1) {
            loadStage = 2;
            if (mainView.attach(viewFrame)) {
                currentMode = 1;
                return 1;
            }
        } else if (loadStage == 2) {
            loadStage = 3;
            if (secondaryView.renderAd(viewFrame)) {
                currentMode = 2;
                return 2;
            }
        }
        // Reached either at stage 3 or after a failed render at stage 2, which set the stage to 3.
        // A failed render therefore also returns 3.
        if (loadStage == 3) {
            loadStage = 1;
            currentMode = 3;
            return 3;
        } else if (mainView.attach(viewFrame)) {
            currentMode = 1;
            loadStage = 2;
            return 1;
        } else {
            currentMode = 0;
            loadStage = 1;
            return 0;
        }
    }

    public void startAreaCategory(Context context) {
        context.startActivity(new Intent(context, AreaCategoryActivity.class));
    }

    /**
     * Duplicates are stored as given, and each change rewrites the whole saved string.
     */
    public void addBookmark(StringBuffer new_bookmark) {
        bookmarks.add(new_bookmark);
        saveBookmarks();
    }

    public void startBookmark(Context context) {
        context.startActivity(new Intent(context, BookmarkActivity.class));
    }

    /**
     * Needs setupMainLayout to have run on this activity so that both children and both scroll
     * entries exist. Only the main screen's offset is ever saved. SELECT always opens at its
     * stored 0, and returning to MAIN restores where it was.
     */
    public void switchScreen(Context context, ViewScreen viewScreen) {
        int currentView = 0;
        Activity activity = (Activity) context;
        final FrameLayout viewFrame = activity.findViewById(R.id.viewframe);
        final NestedScrollView scrollViewFrame = activity.findViewById(R.id.scrollviewframe);

        switch (viewScreen) {
            case MAIN:
                currentView = 0;
                break;
            case SELECT:
                currentView = 1;
                if (currentScreen == ViewScreen.MAIN) {
                    scrollPositions.set(0, scrollViewFrame.getScrollY());
                }
                break;
        }
        currentScreen = viewScreen;
        // Restores the saved offset before the visibility swap and before the new listener is
        // attached.
        scrollViewFrame.setScrollY(scrollPositions.get(currentView));
        viewFrame.getChildAt(currentView).setVisibility(View.VISIBLE);
        // Hidden children are INVISIBLE, so they still take layout space and can make the frame
        // taller than the shown screen. The listener below limits scrolling to the shown child.
        for (int i = 0; i < viewFrame.getChildCount(); ++i) {
            if (currentView != i) {
                viewFrame.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
        // Each call replaces the previous listener. The listener reads currentScreen when it runs,
        // so it follows later switches.
        scrollViewFrame.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int check_height = 0;
                ViewScreen localScreen = currentScreen;
                if (localScreen == ViewScreen.MAIN) {
                    viewFrame.getChildAt(0).getHeight();
                    view.getHeight();
                    // Gives the largest allowed scroll. For example, a child 1800 tall in a
                    // viewport 1200 tall gives 600, so a scrollY of 750 is pulled back to 600.
                    check_height = viewFrame.getChildAt(0).getHeight() - view.getHeight();
                } else if (localScreen == ViewScreen.SELECT) {
                    viewFrame.getChildAt(1).getHeight();
                    view.getHeight();
                    check_height = viewFrame.getChildAt(1).getHeight() - view.getHeight();
                }

                // A child shorter than the viewport makes this negative, and the view is held at
                // the top.
                if (check_height < 0) {
                    view.scrollTo(0, 0);
                } else if (check_height <= scrollY) {
                    view.scrollTo(0, check_height);
                }
            }
        });
    }

    public void startHashtag(Context context) {
        context.startActivity(new Intent(context, HashtagActivity.class));
    }

    /**
     * Empties the static collections in place and nulls the string fields. searchTerms,
     * selectedHashtagId, loadStage and currentMode keep their values.
     */
    public void clearAll() {
        scrollPositions.clear();
        bookmarks.clear();
        hashtagCache.clear();
        stringCache.clear();
        titleMap.clear();
        keyHandler.reset();
        positionTracker.clearHistory();
        secondaryView.destroyAd();

        // Any later setCityGroup call needs cachedTitles set again first.
        cachedTitles = null;
        areaName = null;
        categoryName = null;
        hashtagName = null;
        hashtagLabel = null;
        contentTitle = null;
        contentText = null;

        // getHomeScreen returns null from here until setupMainLayout runs again.
        homeScreen = null;
        menuController = null;
    }

    /**
     * Resets the tab to 0. FLAG_ACTIVITY_NO_HISTORY keeps the loading screen out of the back stack
     * once it is left.
     */
    public void startLoading(Context context) {
        setSelectedTab(0);
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    /**
     * Modes 0 and 3 fall back to mainView.active.
     */
    public boolean isCurrentViewActive() {
        boolean localBoolean = false;
        if (currentMode == 1) {
            localBoolean = mainView.active;
        } else if (currentMode == 2) {
            localBoolean = secondaryView.clicked;
        } else {
            localBoolean = mainView.active;
        }
        return localBoolean;
    }

    public void startSearchCategory(Context context) {
        context.startActivity(new Intent(context, SearchCategoryActivity.class));
    }

    /**
     * Compares by content, removes only the first match and saves only when a match was found. The
     * return value tells whether anything was removed.
     */
    public boolean removeBookmark(StringBuffer existing_bookmark) {
        boolean thisResult = false;
        for (int i = 0; i < bookmarks.size(); i++) {
            if (StringUtils.equalsContent(bookmarks.get(i), existing_bookmark)) {
                bookmarks.remove(i);
                saveBookmarks();
                thisResult = true;
                break;
            }
        }
        return thisResult;
    }

    public void showSearchDialog(AppCompatActivity activity, boolean stillMissing) {
        // A second call while the dialog is already showing does nothing, including leaving
        // mapRegion unchanged.
        if (!SearchingAdDialog.showing) {
            setMapRegion(0);
            SearchingAdDialog.newInstance(stillMissing).show(activity.getSupportFragmentManager(), "Searching");
        }
    }

    public void refreshMainView() {
        // Only mode 1 has a refresh. Other modes ignore the call.
        if (currentMode == 1) mainView.refresh();
    }

    public void startSelect(Context context) {
        context.startActivity(new Intent(context, SelectActivity.class));
    }

    /**
     * Matches by content through StringUtils.equalsContent, not by reference.
     */
    public boolean containsBookmark(StringBuffer existing_bookmark) {
        boolean thisResult = false;
        for (int i = 0; i < bookmarks.size(); i++) {
            if (StringUtils.equalsContent(bookmarks.get(i), existing_bookmark)) {
                thisResult = true;
                break;
            }
        }
        return thisResult;
    }

    public void startVisitkorea(Context context) {
        context.startActivity(new Intent(context, VisitkoreaContentsActivity.class));
    }

    /**
     * Returns one group per bookmark, in list order. A bookmark whose split gives exactly two
     * parts P0 and P1 becomes [P0 split by delimiter2, P1 split by delimiter3], where an empty
     * inner delimiter keeps that part whole as a one-element array. Any other split result is
     * stored as a single array.
     */
    public ArrayList<ArrayList<StringBuffer[]>> buildBookmarkGroups(String delimiter, String delimiter2, String delimiter3) {
        ArrayList<ArrayList<StringBuffer[]>> bookmarkList = new ArrayList<ArrayList<StringBuffer[]>>();

        for (int i = 0; i < bookmarks.size(); i++) {
            StringBuffer[] result = StringUtils.split(bookmarks.get(i), delimiter);
            if (result.length == 2) {
                ArrayList<StringBuffer[]> bookmarkEntry = new ArrayList();
                if (StringUtils.equalsContent(delimiter2, "")) {
                    bookmarkEntry.add(new StringBuffer[]{new StringBuffer(result[0])});
                } else {
                    bookmarkEntry.add(StringUtils.split(result[0], delimiter2));
                }
                if (StringUtils.equalsContent(delimiter3, "")) {
                    bookmarkEntry.add(new StringBuffer[]{new StringBuffer(result[1])});
                } else {
                    bookmarkEntry.add(StringUtils.split(result[1], delimiter3));
                }
                bookmarkList.add(bookmarkEntry);
            } else {
                ArrayList<StringBuffer[]> defaultEntry = new ArrayList<StringBuffer[]>();
                defaultEntry.add(result);
                bookmarkList.add(defaultEntry);
            }
        }
        return bookmarkList;
    }

    public void startVisitkoreaSearch(Context context) {
        context.startActivity(new Intent(context, VisitkoreaSearchActivity.class));
    }

    public void loadBookmarks() {
        SharedPreferences pref = getSharedPreferences("Bookmark", MODE_PRIVATE);
        // Reads the string saveBookmarks writes. A missing or empty value leaves the current list
        // untouched instead of clearing it.
        String string = pref.getString("Bookmark1", "");

        if (!StringUtils.equalsContent(string, "")) {
            bookmarks.clear();
            // String.split drops trailing empty strings, so a trailing newline adds no empty
            // bookmark.
            for (String item : string.split("\n")) {
                bookmarks.add(new StringBuffer(item));
            }
        }
    }

    public void startZoom(Context context) {
        context.startActivity(new Intent(context, ZoomActivity.class));
    }

    public HomeScreen getHomeScreen() {
        return homeScreen;
    }

    public ViewScreen getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Maps the array id set by selectHashtag to its drawable. 0, or any unlisted id, gives
     * hashtags0. It must stay in step with getHashtagNumber and selectHashtag.
     */
    public int getHashtagImageRes() {
        int hashtagNum;
        switch (MyApplication.instance.getSelectedHashtagId()) {
            case R.array.hashtags1:
                hashtagNum = R.drawable.hashtags1;
                break;
            case R.array.hashtags2:
                hashtagNum = R.drawable.hashtags2;
                break;
            case R.array.hashtags3:
                hashtagNum = R.drawable.hashtags3;
                break;
            case R.array.hashtags4:
                hashtagNum = R.drawable.hashtags4;
                break;
            case R.array.hashtags5:
                hashtagNum = R.drawable.hashtags5;
                break;
            case R.array.hashtags6:
                hashtagNum = R.drawable.hashtags6;
                break;
            case R.array.hashtags7:
                hashtagNum = R.drawable.hashtags7;
                break;
            case R.array.hashtags8:
                hashtagNum = R.drawable.hashtags8;
                break;
            case R.array.hashtags9:
                hashtagNum = R.drawable.hashtags9;
                break;
            case R.array.hashtags10:
                hashtagNum = R.drawable.hashtags10;
                break;
            default:
                hashtagNum = R.drawable.hashtags0;
                break;
        }
        return hashtagNum;
    }

    /**
     * Delegates the decision entirely to ClickAdHistory.shouldShowAd.
     */
    public boolean isDataReady() {
        return positionTracker.shouldShowAd();
    }

    /**
     * Returns 1 to 10 for the ten hashtag arrays, and 0 for the value selectHashtag stores when no
     * name matches.
     */
    public int getHashtagNumber() {
        int hashtagNum;
        switch (MyApplication.instance.getSelectedHashtagId()) {
            case R.array.hashtags1:
                hashtagNum = 1;
                break;
            case R.array.hashtags2:
                hashtagNum = 2;
                break;
            case R.array.hashtags3:
                hashtagNum = 3;
                break;
            case R.array.hashtags4:
                hashtagNum = 4;
                break;
            case R.array.hashtags5:
                hashtagNum = 5;
                break;
            case R.array.hashtags6:
                hashtagNum = 6;
                break;
            case R.array.hashtags7:
                hashtagNum = 7;
                break;
            case R.array.hashtags8:
                hashtagNum = 8;
                break;
            case R.array.hashtags9:
                hashtagNum = 9;
                break;
            case R.array.hashtags10:
                hashtagNum = 10;
                break;
            default:
                hashtagNum = 0;
                break;
        }
        return hashtagNum;
    }

    public static boolean isBuildType(String value) {
        // Reads through the static instance, so it works only after onCreate has set it.
        return StringUtils.equalsContent(value, MyApplication.instance.getResources().getString(R.string.android_build_run));
    }

    // Debug builds never expire; others run up to and including the expiry date
    public static boolean isBeforeExpiry() {
        // Compares year first, then month, then day, and a later field matters only when the
        // earlier ones are equal. If today has the expiry year and month, then a day equal to the
        // expiry day passes and the next day fails.
        boolean localBoolean = false;
        if (isBuildType("debug")) {
            localBoolean = true;
        } else {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            // Calendar.MONTH counts from 0, so one is added to match the 1-based month in
            // expiryDate.
            month++;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (year != expiryDate[0]) {
                localBoolean = year < expiryDate[0];
            } else if (month != expiryDate[1]) {
                localBoolean = month < expiryDate[1];
            } else {
                localBoolean = day <= expiryDate[2];
            }
        }
        return localBoolean;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because Application.onCreate runs before any activity, and isBuildType,
        // getHashtagImageRes and the activities use this static.
        instance = this;
        // The completion callback is empty, so nothing waits for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AudienceNetworkAds.initialize(this);
    }

    /**
     * Clears and resets mainView, then asks secondaryView to load an ad.
     */
    public void resetAll() {
        mainView.clear();
        mainView.reset();
        secondaryView.loadAd();
    }

    /**
     * Mode 2 reports secondaryView.rendered. Every other mode, including 0 and 3, reports
     * mainView.loaded.
     */
    public boolean isCurrentViewLoaded() {
        boolean clicked = false;
        if (currentMode == 1) {
            clicked = mainView.loaded;
        } else if (currentMode == 2) {
            clicked = secondaryView.rendered;
        } else {
            clicked = mainView.loaded;
        }
        return clicked;
    }

    public void reinitialize() {
        // clearAll empties the old collections first, so any code still holding them sees them
        // empty. New collections are then created in their place.
        clearAll();
        scrollPositions = new ArrayList<Integer>();
        bookmarks = new ArrayList<StringBuffer>();
        hashtagCache = new HashMap<String, StringBuffer[]>();
        stringCache = new HashMap<String, String>();
        titleMap = new HashMap<Integer, StringBuffer>();

        Resources resources = getResources();
        // Key 0 matches what selectHashtag stores when no name matches. Each hashtag array id maps
        // to the first entry of that string array.
        titleMap.put(0, new StringBuffer("여행코스"));
        titleMap.put(R.array.hashtags1, new StringBuffer(resources.getStringArray(R.array.hashtags1)[0]));
        titleMap.put(R.array.hashtags2, new StringBuffer(resources.getStringArray(R.array.hashtags2)[0]));
        titleMap.put(R.array.hashtags3, new StringBuffer(resources.getStringArray(R.array.hashtags3)[0]));
        titleMap.put(R.array.hashtags4, new StringBuffer(resources.getStringArray(R.array.hashtags4)[0]));
        titleMap.put(R.array.hashtags5, new StringBuffer(resources.getStringArray(R.array.hashtags5)[0]));
        titleMap.put(R.array.hashtags6, new StringBuffer(resources.getStringArray(R.array.hashtags6)[0]));
        titleMap.put(R.array.hashtags7, new StringBuffer(resources.getStringArray(R.array.hashtags7)[0]));
        titleMap.put(R.array.hashtags8, new StringBuffer(resources.getStringArray(R.array.hashtags8)[0]));
        titleMap.put(R.array.hashtags9, new StringBuffer(resources.getStringArray(R.array.hashtags9)[0]));
        titleMap.put(R.array.hashtags10, new StringBuffer(resources.getStringArray(R.array.hashtags10)[0]));

        keyHandler = new MonkeyKeyHandler();

        // The ad objects are replaced after clearAll has destroyed the old secondaryView's ad.
        // positionTracker is kept and only has its history reset.
        mainView = new MainView();
        viewState = new InterstitialAdManager();
        secondaryView = new FacebookNativeAdManager();

        positionTracker.resetHistory();
        // Runs last so the saved bookmarks fill the newly created list.
        loadBookmarks();
    }

    /**
     * Joins entries with "\n" and no trailing separator. An empty list saves "", which
     * loadBookmarks treats as nothing to load. commit writes synchronously, and its result is not
     * checked.
     */
    public void saveBookmarks() {
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < bookmarks.size(); i++) {
            if (i == 0) {
                strBuf.append(bookmarks.get(i));
            } else {
                strBuf.append("\n" + bookmarks.get(i));
            }
        }

        SharedPreferences.Editor editor = getSharedPreferences("Bookmark", MODE_PRIVATE).edit();
        editor.putString("Bookmark1", strBuf.toString());
        editor.commit();
    }

    public void refreshData() {
        // Passes the call to ClickAdHistory.recordInterstitial.
        positionTracker.recordInterstitial();
    }

    /**
     * Accepts "hashtags1" to "hashtags10" by content and stores the matching array id. Any other
     * name stores 0. For example, "hashtags3" stores R.array.hashtags3, and getHashtagNumber then
     * returns 3.
     */
    public int selectHashtag(StringBuffer hashtagId) {
        int thisId = 0;
        if (StringUtils.equalsContent(hashtagId, "hashtags1")) {
            thisId = R.array.hashtags1;
        } else if (StringUtils.equalsContent(hashtagId, "hashtags2")) {
            thisId = R.array.hashtags2;
        } else if (StringUtils.equalsContent(hashtagId, "hashtags3")) {
            thisId = R.array.hashtags3;
        } else if (StringUtils.equalsContent(hashtagId, "hashtags4")) {
            thisId = R.array.hashtags4;
        } else if (StringUtils.equalsContent(hashtagId, "hashtags5")) {
            thisId = R.array.hashtags5;
        } else if (StringUtils.equalsContent(hashtagId, "hashtags6")) {
            thisId = R.array.hashtags6;
        } else if (StringUtils.equalsContent(hashtagId, "hashtags7")) {
            thisId = R.array.hashtags7;
        } else if (StringUtils.equalsContent(hashtagId, "hashtags8")) {
            thisId = R.array.hashtags8;
        } else if (StringUtils.equalsContent(hashtagId, "hashtags9")) {
            thisId = R.array.hashtags9;
        } else if (StringUtils.equalsContent(hashtagId, "hashtags10")) {
            thisId = R.array.hashtags10;
        }
        setSelectedHashtagId(thisId);
        return getSelectedHashtagId();
    }

    public void stopTracking() {
        // Passes the call to ClickAdHistory.recordBanner.
        positionTracker.recordBanner();
    }

    public Boolean getSessionFlag() {
        return sessionFlag;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public int getMapRegion() {
        return mapRegion;
    }

}
