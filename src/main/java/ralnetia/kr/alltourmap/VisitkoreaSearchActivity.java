/*
 * Lists tour places or courses for the area and category held in MyApplication in a
 * RecyclerController, or, when the session flag is set, the user's bookmarks instead, and lets the
 * user open an entry or toggle its bookmark. onCreate snapshots the shared selection and builds
 * the listeners, and each onResume writes that snapshot back and calls reload, which sets the
 * title and then populateView to rebuild the items and the list. In bookmark mode hashtagGroups
 * keeps one group per item, in item order, and the click handler reads it by position. A TourQuery
 * listener appends further pages, gated by the loading flag that the page-end listener sets.
 */
package ralnetia.kr.alltourmap;

import android.os.Bundle;

import java.util.ArrayList;

import ralnetia.kr.alltourmap.AutoRolling.AutoRollItem;
import ralnetia.kr.alltourmap.ads.BannerAdManager;
import ralnetia.kr.alltourmap.menu.MenuItem2;
import ralnetia.kr.alltourmap.menu.RecyclerController;
import ralnetia.kr.alltourmap.monkey.KeyActionListener;
import ralnetia.kr.alltourmap.monkey.MonkeyKeyHandler;
import ralnetia.kr.alltourmap.query.TourQuery;
import ralnetia.kr.alltourmap.util.StringUtils;

public class VisitkoreaSearchActivity extends BaseActivity {
    BannerAdManager adManager = new BannerAdManager();

    RecyclerController searchListView;
    MenuItem2.ItemClickListener itemClickListener = null;
    MenuItem2.PositionListener pageEndListener = null;
    TourQuery listLoader = null;

    /**
     * Bookmark groups rebuilt in reload; a usable group is two arrays, the first holding a hashtag
     * key and a title and the second holding the area name in its first slot, which is how the
     * click handler reads them.
     */
    private ArrayList<ArrayList<StringBuffer[]>> hashtagGroups = new ArrayList<>();
    ArrayList<MenuItem2> items ;
    /**
     * Page counter for paged queries; it is incremented before each request, so the first extra
     * request asks for page 1.
     */
    int pageIndex = 0;
    String[] lastQuery = null;
    /**
     * True while a page request is outstanding; set in onPosition and cleared only when a
     * non-empty mode 0 result arrives.
     */
    boolean loading = false;
    /**
     * Copy of the shared selection taken in onCreate and written back in onResume.
     */
    Boolean sessionFlag;
    int hashtagId;
    StringBuffer categoryName;
    StringBuffer areaName;
    StringBuffer areaCode;

    /**
     * Adds one menus_contents item per place row of the current hashtag and content title; a row
     * needs more than three entries or it is skipped, and an empty second entry is replaced by the
     * shared hashtag image resource. The bookmark state uses the same token form the click handler
     * toggles, e.g. hashtag 3, title X and area Y give "hashtags3|X=Y".
     */
    private void loadHashtagMenus() {
        ArrayList<StringBuffer[]> tagRows = TourQuery.ExtractResourceLists(MyApplication.instance.getHashtagNumber(), MyApplication.instance.getContentTitle());
        if (tagRows != null) {
            for (int i = 0; i < tagRows.size(); i++) {
                StringBuffer[] row = tagRows.get(i);
                if (row != null && 3 < row.length) {
                    StringBuffer bookmarkToken = new StringBuffer("hashtags" + MyApplication.instance.getHashtagNumber() + "|" + row[0] + "=" + MyApplication.instance.getAreaName());
                    final boolean badgeState = MyApplication.instance.containsBookmark(bookmarkToken);
                    if (StringUtils.equalsContent(row[1], "")) {
                        items.add(new MenuItem2(badgeState, row[0], "menus_contents", MyApplication.instance.getHashtagImageRes(), itemClickListener, row[2], row[3]));
                    } else {
                        MenuItem2 item = new MenuItem2(badgeState, row[0], "menus_contents", row[1], itemClickListener, row[2], row[3]);
                        items.add(item);
                    }
                }
            }
        }
    }

    private void setupDataListener() {
        listLoader = new TourQuery();
        listLoader.setListener(new TourQuery.ResultListener() {

            @Override
            public void onResult(TourQuery.QueryResult result) {
                // Only mode 0 is handled. An empty page sets map region 2 and leaves loading set,
                // so onPosition asks for no further page; otherwise each value list with more than
                // three entries and a non-empty second one becomes an item, the list is told of
                // the additions, and loading is cleared.
                if (result.mode == 0) {
                    if (result.valueMap.size() == 0) {
                        MyApplication.instance.setMapRegion(2);
                    } else {
                        ArrayList<ArrayList<StringBuffer>> valuesList = new ArrayList<ArrayList<StringBuffer>>();
                        // The map's values are copied into a list to index them, in the map's
                        // iteration order.
                        valuesList.addAll(result.valueMap.values());
                        for (int i = 0; i < valuesList.size(); i++) {
                            if (valuesList.get(i) != null && 3 < valuesList.get(i).size() && valuesList.get(i).get(1) != null && !StringUtils.equalsContent(valuesList.get(i).get(1), "")) {
                                items.add(new MenuItem2(valuesList.get(i).get(0), "menus_contents", valuesList.get(i).get(3), itemClickListener, valuesList.get(i).get(2), valuesList.get(i).get(1)));
                            }
                        }
                        searchListView.notifyItemAdded();
                        MyApplication.instance.setMapRegion(1);
                        loading = false;
                    }
                }
            }
        });
    }

    /**
     * Rebuilds items from scratch and makes a new RecyclerController over them, then registers the
     * key steps and sets map region 1. In bookmark mode a group keyed "hashtags0" is a course
     * shown as a menus item with its first image, and any other key selects that hashtag and shows
     * a menus_contents item from the place's info; all are marked bookmarked. A group whose lookup
     * yields nothing is removed, and i is stepped back so the group shifted into its slot is not
     * skipped.
     */
    protected void populateView() {
        items = new ArrayList<MenuItem2>();
        if (MyApplication.instance.getSessionFlag()) {
            if (hashtagGroups != null) {
                for (int i = 0; i < hashtagGroups.size(); i++) {
                    ArrayList<StringBuffer[]> valueList = hashtagGroups.get(i);
                    if (valueList.size() == 2 && valueList.get(0).length == 2) {
                        if (StringUtils.equalsContent(valueList.get(0)[0], "hashtags0")) {
                            MyApplication.instance.setSelectedHashtagId(0);
                            StringBuffer defaultTitleImage = TourQuery.Extract1FirstImage(valueList.get(0)[1]);
                            if (defaultTitleImage != null) {
                                if (StringUtils.equalsContent(defaultTitleImage, "") && MyApplication.instance.getHashtagImageRes() != 0) {
                                    items.add(new MenuItem2(true, valueList.get(0)[1], "menus", MyApplication.instance.getHashtagImageRes(), defaultTitleImage, itemClickListener));
                                } else {
                                    items.add(new MenuItem2(true, valueList.get(0)[1], "menus", -1, defaultTitleImage, itemClickListener));
                                }
                            } else {
                                hashtagGroups.remove(i--);
                            }
                        } else {
                            MyApplication.instance.selectHashtag(valueList.get(0)[0]);
                            StringBuffer[] placeInfo = TourQuery.Extract1ResourceInfo(MyApplication.instance.getHashtagNumber(), valueList.get(0)[1]);
                            if (placeInfo != null && 2 < placeInfo.length) {
                                if (StringUtils.equalsContent(placeInfo[0], "") && MyApplication.instance.getHashtagImageRes() != 0) {
                                    items.add(new MenuItem2(true, valueList.get(0)[1], "menus_contents", MyApplication.instance.getHashtagImageRes(), itemClickListener, placeInfo[1], placeInfo[2]));
                                } else {
                                    items.add(new MenuItem2(true, valueList.get(0)[1], "menus_contents", placeInfo[0], itemClickListener, placeInfo[1], placeInfo[2]));
                                }
                            } else {
                                hashtagGroups.remove(i--);
                            }
                        }
                    } else {
                        // Dropped, as is a group that gives no item above, so that group i stays
                        // the group of item i.
                        hashtagGroups.remove(i--);
                    }
                }
            }
        } else {
            if (StringUtils.equalsContent(MyApplication.instance.getCategoryName(), "여행코스")) { // 콘텐츠 요청 타입이 여행코스 경우
                // Course listing: each row gives a title and, in its second entry, an image; rows
                // with only a title are skipped, and an empty image falls back to the hashtag
                // image resource when that is non-zero, else -1 is passed.
                ArrayList<StringBuffer[]> valueList = TourQuery.ExtractResourceAndFirstImages(MyApplication.instance.getContentTitle());
                if (valueList != null) {
                    for (int i = 0; i < valueList.size(); i++) {
                        StringBuffer[] value = valueList.get(i);
                        StringBuffer courseName = new StringBuffer("hashtags0"+"|"+value[0]+"="+MyApplication.instance.getAreaName());
                        final boolean isFavorite = MyApplication.instance.containsBookmark(courseName);
                        if (1 < value.length) {
                            // 만약 제목이랑 이미지가 있다면
                            if (StringUtils.equalsContent(value[1], "") && MyApplication.instance.getHashtagImageRes() != 0) {
                                items.add(new MenuItem2(isFavorite, value[0], "menus", MyApplication.instance.getHashtagImageRes(), value[1], itemClickListener));
                            } else {
                                items.add(new MenuItem2(isFavorite, value[0], "menus", -1, value[1], itemClickListener));
                            }
                        }
                    }
                }
            } else {
                loadHashtagMenus();
            }
        }
        // A new controller is made on each rebuild, so every onResume replaces the list rather
        // than updating it.
        searchListView = new RecyclerController();
        searchListView.setup(this, new RecyclerController.Config(R.layout.viewcard_visitkorea_search, R.id.search_view, items, 2));
        registerKeySteps(getClass().getName());
        MyApplication.instance.setMapRegion(1);
    }

    /**
     * Installs the page-end listener in the static MenuItem2.positionListener, a field shared by
     * every screen that sets it, where the last one set wins. When no request is running it marks
     * one as running and, if a previous query is held, asks listLoader for the next page using the
     * query's second entry; the result arrives in the listener from setupDataListener.
     */
    protected void setScrollListener() {
        MenuItem2.positionListener = new MenuItem2.PositionListener() {
            @Override
            public void onPosition(int itemPosition) {
                if (!loading) {
                    loading = true;
                    if(lastQuery != null && lastQuery.length > 0) {
                        pageIndex++;
                        listLoader.Process_Query( MyApplication.instance.getContentTitle(), new StringBuffer(lastQuery[1]), pageIndex);
                    }
                }
                }
        };
    }

    /**
     * Builds the handler that populateView's items capture. A resourceId other than -1 is a badge
     * tap: item0_on adds the bookmark token and any other id removes it. In bookmark mode the
     * token is rebuilt from the group at the same position, e.g. key hashtags2, title X and area Y
     * give "hashtags2|X=Y", and positions beyond the groups or malformed groups are ignored. A
     * resourceId of -1 opens the entry, first setting the shared name and label and, in bookmark
     * mode, the group's hashtag, category and area.
     */
    protected void setItemActionListener() {
        itemClickListener = new MenuItem2.ItemClickListener() {
            @Override
            public void onItemAction(MenuItem2 item, int position, AutoRollItem rollItem, int index, int resourceId) {
                if (resourceId != -1) {
                    StringBuffer bookmarkToken ;
                    if (MyApplication.instance.getSessionFlag()) {
                        if(position >= hashtagGroups.size()) {
                            return;
                        }
                        ArrayList<StringBuffer[]> valueList = hashtagGroups.get(position);
                        if(valueList.size() != 2 || valueList.get(0).length != 2) {
                            return;
                        }
                        bookmarkToken = new StringBuffer(valueList.get(0)[0] + "|" + valueList.get(0)[1] + "=" + valueList.get(1)[0]);
                        if (resourceId == R.drawable.item0_on) {
                            MyApplication.instance.addBookmark(bookmarkToken);
                            return;
                        }
                    } else {
                        // Courses take the "hashtags0" prefix, as in their listing.
                        int hashtagNumber = StringUtils.equalsContent(MyApplication.instance.getCategoryName(), "여행코스") ? 0 : MyApplication.instance.getHashtagNumber();
                        bookmarkToken = new StringBuffer("hashtags" + hashtagNumber + "|" + item.getTitle() + "=" + MyApplication.instance.getAreaName());
                        if (resourceId == R.drawable.item0_on) {
                            MyApplication.instance.addBookmark(bookmarkToken);
                            return;
                        }
                    }
                    MyApplication.instance.removeBookmark(bookmarkToken);
                } else {
                    if (item.getType() == "menus" || item.getType() == "menus_contents") {
                        MyApplication.instance.setHashtagName(item.getTitle());
                        MyApplication.instance.setHashtagLabel(item.getFooter());
                        if(MyApplication.instance.getSessionFlag()) {
                            if (position < hashtagGroups.size()) {
                                ArrayList<StringBuffer[]> valueList = hashtagGroups.get(position);
                                if (valueList.size() == 2 && valueList.get(0).length == 2) {
                                    int selectedTitle = MyApplication.instance.selectHashtag(valueList.get(0)[0]);
                                    // The category name is looked up in titleMap by the number
                                    // selectHashtag returns.
                                    MyApplication.instance.setCategoryName(MyApplication.titleMap.get(selectedTitle));
                                    MyApplication.instance.setAreaName(new StringBuffer(valueList.get(1)[0]));
                                }
                            }
                        }
                        MyApplication.instance.startVisitkorea(VisitkoreaSearchActivity.this);
                    }
                }
            }
        };
    }

    /**
     * Rebuilds from the shared state. In bookmark mode the groups come from buildBookmarkGroups,
     * called with "=" and "|", the characters that join the parts of each bookmark token.
     * Otherwise the title shows category, area and count, e.g. category C, area A and 12 places
     * give "C [A] (12)"; courses are counted with Extract1CourseCount, other categories with
     * ExtractPlaceCount for the current hashtag.
     */
    protected void reload() {
        if(MyApplication.instance.getSessionFlag()) {
            hashtagGroups = MyApplication.instance.buildBookmarkGroups("=", "|", "");
            setTitle("가볼 곳"); //검색어 목록 View 창의 제목 설정
        }
        else {
            int itemNumber;
            if(StringUtils.equalsContent(MyApplication.instance.getCategoryName(), "여행코스")) {
                itemNumber = TourQuery.Extract1CourseCount(MyApplication.instance.getContentTitle());
            } else {
                itemNumber = TourQuery.ExtractPlaceCount(MyApplication.instance.getHashtagNumber(), MyApplication.instance.getContentTitle());
            }
            setTitle(new StringBuffer(MyApplication.instance.getCategoryName()+" [" + MyApplication.instance.getAreaName()+"] ("+itemNumber+")"));
        }
        populateView();
    }

    protected void clearHashtags() {
        hashtagGroups.clear();
    }

    protected void initAds() {
        adManager.loadBanner(this);
    }

    /**
     * Registers under the given key a step that maps a key code to a list position: showStep
     * scrolls there and tryAdvance clicks that item, returning what clickItem returns. It
     * registers only when enterKey returns false for the key. The callbacks read searchListView
     * when they run, so they use the controller from the latest rebuild.
     */
    protected void registerKeySteps(String key){
       if (!MyApplication.instance.keyHandler.enterKey(key)) {
            MonkeyKeyHandler.KeyData keyData = new MonkeyKeyHandler.KeyData();
            keyData.setData(null, new KeyActionListener() {
                @Override
                public void showStep(int[] data, int keyCode) {
                    searchListView.scrollToPositionSafely(keyCode);
                }

                @Override
                public Boolean tryAdvance(int[] data, int keyCode) {
                    return searchListView.clickItem(keyCode);
                }
            });
            MyApplication.instance.keyHandler.register(key, keyData);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_visitkorea_search);
        // The listeners are created here, before onResume calls reload. Items created in
        // populateView capture itemClickListener, and onPosition uses listLoader.
        MyApplication.instance.initActivity( this, true);
        // These are the values onResume writes back each time, so the screen keeps the selection
        // it was opened with.
        sessionFlag = MyApplication.instance.getSessionFlag();
        hashtagId = MyApplication.instance.getSelectedHashtagId();
        categoryName = MyApplication.instance.getCategoryName();
        areaName = MyApplication.instance.getAreaName();
        areaCode = MyApplication.instance.getContentTitle();
        initAds();
        setupDataListener();
        setItemActionListener();
        setScrollListener();
    }

    @Override
    protected void onDestroy() {
        clearHashtags();
        adManager.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        adManager.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.resume();
        // The bookmark screens and the lists above this one change the shared selection, so the
        // list's own is put back before it is rebuilt.
        MyApplication.instance.setSessionFlag(sessionFlag);
        MyApplication.instance.setSelectedHashtagId(hashtagId);
        MyApplication.instance.setCategoryName(categoryName);
        MyApplication.instance.setAreaName(areaName);
        MyApplication.instance.setContentTitle(areaCode);
        reload();
    }
}
