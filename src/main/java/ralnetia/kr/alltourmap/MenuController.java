/*
 * Builds the app's card menus on RecyclerController instances and routes their clicks to
 * navigation calls on MyApplication.instance. A main view holds one around-me entry, while
 * currentView is rebuilt by each show method from a fresh currentItems list. One of the three
 * set…ClickListener methods must run before a show method, because each item receives the
 * clickListener field's value when it is created. itemIndexMap, filled only by showHashtagMenu,
 * links a hashtag menu position to a string-array resource or 0, and the detail listener reads it
 * back. The register methods turn the shown items into click steps for the shared key handler.
 */
package ralnetia.kr.alltourmap;

import android.content.res.Resources;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import ralnetia.kr.alltourmap.AutoRolling.AutoRollItem;
import ralnetia.kr.alltourmap.monkey.KeyActionListener;
import ralnetia.kr.alltourmap.monkey.MonkeyKeyHandler;
import ralnetia.kr.alltourmap.network.NetworkUtils;
import ralnetia.kr.alltourmap.query.TourQuery;
import ralnetia.kr.alltourmap.util.StringUtils;
import ralnetia.kr.alltourmap.menu.MenuItem2;
import ralnetia.kr.alltourmap.menu.RecyclerController;

public class MenuController {
    AppCompatActivity activity;
    ArrayList<MenuItem2> mainItems;
    ArrayList<MenuItem2> currentItems;

    RecyclerController mainView;
    RecyclerController currentView;

    /**
     * Keys are positions in currentItems; values are R.array ids, or 0 for the travel-course
     * entry. It is replaced only by showHashtagMenu, and the other show methods leave it as it
     * was.
     */
    HashMap<Integer, Integer> itemIndexMap;


    /**
     * Null until a set…ClickListener method runs. Items keep the listener they were given at
     * creation, so changing this field later does not affect menus already built.
     */
    MenuItem2.ItemClickListener clickListener=null;
    /**
     * Titles the new item with the first entry of the string array, so the array must not be
     * empty. It records the new item's index against resId so a click at that position can recover
     * which hashtag array it came from. itemIndexMap must already exist, which showHashtagMenu
     * ensures.
     */
    private void addHashtagItem(int resId, int imgId){
        Resources res = activity.getResources(); //리소스 객체 얻어오기
        String[] dataArray = res.getStringArray(resId);
        currentItems.add(MenuItem2.createMenu(new StringBuffer(dataArray[0]), imgId, clickListener));
        itemIndexMap.put(currentItems.size()-1, resId);
    }
    /**
     * The single entry is built with the type "aroundme", which every listener checks to send the
     * user to the nearby-category search.
     */
    public void showMainMenu(){
        mainItems=new ArrayList<>();
        MenuItem2 item= new MenuItem2(new StringBuffer("내 주변 관광정보 편의시설"),"aroundme",-1,clickListener);
        mainItems.add(item);

        mainView=new RecyclerController();
        RecyclerController.Config config=new RecyclerController.Config(R.layout.viewcard_menu,R.id.select_aroundme_view,mainItems,1);
        mainView.setup(activity,config);
    }
    public void showGpsMenu(){
        // The previous controller is reset before it is replaced. On the first call there is none,
        // so the null check skips the reset.
        if(currentView!=null)
            currentView.reset(0);
        currentItems=new ArrayList<>();

        // Each group is a list whose first element is a StringBuffer pair. A null result is
        // treated as having no bookmarks.
        ArrayList<ArrayList<StringBuffer[]>> menuItems=MyApplication.instance.buildBookmarkGroups("=","|","");
        int visitCount;
        if(menuItems!=null) {
            visitCount = 0;
            // Counts only two-element groups with a two-entry key pair whose key is not hashtags0.
            // For example, three groups where one key is hashtags0 give 2 for the map label and 3
            // for the guide label.
            for (int k = 0; k < menuItems.size(); k++) {
                ArrayList item = menuItems.get(k);
                if (item.size() == 2) {
                    StringBuffer[] values = (StringBuffer[]) item.get(0);
                    if (values.length == 2) {
                        if (!StringUtils.equalsContent(values[0], "hashtags0"))
                            visitCount++;
                    }
                }
            }
        }else{
            visitCount=0;
        }

        MenuItem2 item;
        // The count in brackets is part of the title. setMenuClickListener matches the text "지도보기
        // [0]" to refuse opening the map when the count is zero.
        item= MenuItem2.createMenu(new StringBuffer("지도보기 ["+ visitCount+"]"), R.drawable.gps1, clickListener);
        currentItems.add(item);
        // The guide label counts every group, including hashtags0 ones and groups of other shapes.
        int listCount = menuItems != null ? menuItems.size() : 0;
        item= MenuItem2.createMenu(new StringBuffer("안내보기 ["+listCount+"]"), R.drawable.gps2, clickListener);
        currentItems.add(item);

        currentView=new RecyclerController();
        RecyclerController.Config config=new RecyclerController.Config(R.layout.viewcard_com,R.id.select_view,currentItems,1);
        currentView.setup(activity,config);
    }
    public void showGpsCountMenu(){
        if(currentView!=null)
            currentView.reset(0);
        currentItems=new ArrayList<>();

        int hashtagId=MyApplication.instance.getHashtagNumber();
        // Both labels show the same count: places for the current hashtag id under the first
        // search term.
        int visitCount=TourQuery.ExtractPlaceCount(hashtagId,MyApplication.searchTerms[0]);
        MenuItem2 item;
        item= MenuItem2.createMenu(new StringBuffer("지도보기 ["+ visitCount+"]"), R.drawable.gps1, clickListener);
        currentItems.add(item);
        item= MenuItem2.createMenu(new StringBuffer("안내보기 ["+ visitCount+"]"), R.drawable.gps2, clickListener);
        currentItems.add(item);

        currentView=new RecyclerController();
        RecyclerController.Config config=new RecyclerController.Config(R.layout.viewcard_com,R.id.select_view,currentItems,1);
        currentView.setup(activity,config);
    }
    public void showHashtagMenu() {
        if(currentView!=null)
            currentView.reset(0);
        currentItems=new ArrayList<>();
        MenuItem2 item;
        item = MenuItem2.createMenu(new StringBuffer("관광지도"), R.drawable.tour_150, clickListener);
        currentItems.add(item);
        item = MenuItem2.createMenu(new StringBuffer("관광안내"), R.drawable.info_150, clickListener);
        currentItems.add(item);
        // A new map is created before the try block, so it exists even when the search term is "*"
        // and only the two fixed items are added.
        itemIndexMap = new HashMap<Integer, Integer>();
        try {
            // "*" skips all hashtag entries. Otherwise the travel-course entry always comes third
            // and maps to 0, which is why the detail listener treats position 2 separately.
            if (!StringUtils.equalsContent(MyApplication.searchTerms[0],"*")) {
                item = MenuItem2.createMenu(new StringBuffer("여행코스"), R.drawable.hashtags0, clickListener);
                currentItems.add(item);
                itemIndexMap.put(currentItems.size() - 1, 0);

                // The order of these checks sets the display order of the hashtag cards. Each card
                // appears only when its hashtag has at least one place for the term, so positions
                // shift and itemIndexMap holds the resulting mapping.
                if (TourQuery.ExtractPlaceCount(10, MyApplication.searchTerms[0]) > 0) {
                    addHashtagItem(R.array.hashtags10, R.drawable.hashtags10);
                }
                if (TourQuery.ExtractPlaceCount(6, MyApplication.searchTerms[0]) > 0) {
                    addHashtagItem(R.array.hashtags6, R.drawable.hashtags6);
                }
                if (TourQuery.ExtractPlaceCount(7, MyApplication.searchTerms[0]) > 0) {
                    addHashtagItem(R.array.hashtags7, R.drawable.hashtags7);
                }
                if (TourQuery.ExtractPlaceCount(8, MyApplication.searchTerms[0]) > 0) {
                    addHashtagItem(R.array.hashtags8, R.drawable.hashtags8);
                }
                if (TourQuery.ExtractPlaceCount(9, MyApplication.searchTerms[0]) > 0) {
                    addHashtagItem(R.array.hashtags9, R.drawable.hashtags9);
                }
                if (TourQuery.ExtractPlaceCount(5, MyApplication.searchTerms[0]) > 0) {
                    addHashtagItem(R.array.hashtags5, R.drawable.hashtags5);
                }
                if (TourQuery.ExtractPlaceCount(3, MyApplication.searchTerms[0]) > 0) {
                    addHashtagItem(R.array.hashtags3, R.drawable.hashtags3);
                }
                if (TourQuery.ExtractPlaceCount(4, MyApplication.searchTerms[0]) > 0) {
                    addHashtagItem(R.array.hashtags4, R.drawable.hashtags4);
                }
                if (TourQuery.ExtractPlaceCount(2, MyApplication.searchTerms[0]) > 0) {
                    addHashtagItem(R.array.hashtags2, R.drawable.hashtags2);
                }
                if (TourQuery.ExtractPlaceCount(1, MyApplication.searchTerms[0]) > 0) {
                    addHashtagItem(R.array.hashtags1, R.drawable.hashtags1);
                }
            }
        } catch (Exception ex) {
            // A failing query stops adding further cards and shows its message. The finally block
            // still shows the items added up to that point.
            Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            currentView = new RecyclerController();
            // This grid passes 2 as the last Config value, where every other menu here passes 1.
            RecyclerController.Config config = new RecyclerController.Config(R.layout.viewcard_com, R.id.select_view, currentItems, 2);
            currentView.setup(activity, config);
        }
    }
    public void setMenuClickListener(){
        clickListener=new MenuItem2.ItemClickListener() {
            @Override
            public void onItemAction(final MenuItem2 item, final int position, AutoRollItem autoRollItem, int selectedPosition, int clickType) {
                // A connection type of 0 is treated as offline. Then no navigation happens and
                // only a toast is shown.
                if (NetworkUtils.getConnectionType() != 0) {
                    if (item.getType()=="aroundme") {
                        MyApplication.instance.startSearchCategory(activity);
                    } else  if (item.getType()=="menus") {
                        // Clears any content text left over from an earlier detail selection
                        // before a bookmark view opens.
                        MyApplication.instance.setContentText(new StringBuffer());
                        // This must be checked before the general map-view match, because "지도보기
                        // [0]" also contains "지도보기".
                        if (StringUtils.contains(item.getTitle(), "지도보기 [0]")) {
                            Toast.makeText(activity, "여행코스는 리스트 보기만 지원 됩니다.\n지도 보기로 볼 수 없습니다.", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (StringUtils.contains(item.getTitle(), "지도보기")) {
                            // The session flag, title, category and hashtag id 0 are set before
                            // the screen starts, so the next screen reads them as a bookmark
                            // listing.
                            MyApplication.instance.setSessionFlag(Boolean.TRUE);
                            MyApplication.instance.setContentTitle(new StringBuffer("가볼 곳"));
                            MyApplication.instance.setCategoryName(new StringBuffer("가볼 곳"));
                            MyApplication.instance.setSelectedHashtagId(0);
                            MyApplication.instance.startAreaCategory(activity);
                            return;
                        } else {
                            // Any other menu title, such as the guide label, goes to the
                            // list-style search with the same state as the map branch.
                            MyApplication.instance.setSessionFlag(Boolean.TRUE);
                            MyApplication.instance.setContentTitle(new StringBuffer("가볼 곳"));
                            MyApplication.instance.setCategoryName(new StringBuffer("가볼 곳"));
                            MyApplication.instance.setSelectedHashtagId(0);
                            MyApplication.instance.startVisitkoreaSearch(activity);
                            return;
                        }
                    }
                }else{
                    Toast.makeText(activity, "인터넷 연결이 원활하지 않습니다...\n확인 후 재접속 부탁드립니다.", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
    public void showEmptyMenu(){
        currentItems=new ArrayList<>();
        currentView=new RecyclerController();
        RecyclerController.Config config=new RecyclerController.Config(R.layout.viewcard_com,R.id.select_view,currentItems,1);
        currentView.setup(activity,config);
    }
    public void setListClickListener(){
        // Unlike the bookmark listener, this one changes no shared state. The next screen sees
        // whatever title, category and hashtag values were already set.
        clickListener=new MenuItem2.ItemClickListener() {
            @Override
            public void onItemAction(final MenuItem2 item, final int position, AutoRollItem autoRollItem, int selectedPosition, int clickType) {
                if (NetworkUtils.getConnectionType() != 0) {
                    if (item.getType()=="aroundme") {
                        MyApplication.instance.startSearchCategory(activity);
                    } else  if (item.getType()=="menus") {
                        if (StringUtils.contains(item.getTitle(), "지도보기")) {
                            MyApplication.instance.startAreaCategory(activity);
                            return;
                        } else {
                            MyApplication.instance.startVisitkoreaSearch(activity);
                            return;
                        }
                    }
                }else{
                    Toast.makeText(activity, "인터넷 연결이 원활하지 않습니다...\n확인 후 재접속 부탁드립니다.", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
    public void setDetailClickListener(){
        clickListener=new MenuItem2.ItemClickListener() {
            @Override
            public void onItemAction(final MenuItem2 item, final int position, AutoRollItem autoRollItem, int selectedPosition, int clickType) {
                if (NetworkUtils.getConnectionType() != 0) {
                    // Cleared before any branch, so every online click from this listener leaves
                    // the session flag false.
                    MyApplication.instance.setSessionFlag(Boolean.FALSE);
                    if (item.getType()=="aroundme") {
                        MyApplication.instance.startSearchCategory(activity);
                    } else if (item.getType()=="menus") {
                        MyApplication.instance.setContentText(new StringBuffer());
                        // Position 0 takes its content from searchTerms[1] and position 1 from
                        // searchTerms[2], when present. Otherwise the text stays empty and the
                        // zoom is refused with a toast.
                        if (position == 0 && 1 < MyApplication.searchTerms.length) {
                            MyApplication.instance.setContentText(MyApplication.searchTerms[1]);
                        }
                        if (position == 1 && 2 < MyApplication.searchTerms.length) {
                            MyApplication.instance.setContentText(MyApplication.searchTerms[2]);
                        }
                        if (position == 0 || position == 1) {
                            if (!StringUtils.equalsContent(MyApplication.instance.getContentText(), "")) {
                                MyApplication.instance.startZoom(activity);
                                return;
                            } else {
                                Toast.makeText(activity, "현재 해당 이미지(내용)가 없습니다. 조만간 해당 이미지를 업데이트 하겠습니다.", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        // Position 2 is the travel-course entry, whose mapped id is 0. It opens
                        // the list search instead of the hashtag screen.
                        if (position == 2){
                            if (MyApplication.searchTerms.length > 0) {
                                MyApplication.instance.setContentTitle(MyApplication.searchTerms[0]);
                            }
                            MyApplication.instance.setCategoryName(item.getTitle());
                            // Needs itemIndexMap filled by showHashtagMenu for this position.
                            MyApplication.instance.setSelectedHashtagId(itemIndexMap.get(position));
                            MyApplication.instance.startVisitkoreaSearch(activity);
                        } else {
                            // Positions 3 and above are hashtag cards. Their mapped R.array id
                            // becomes the selected hashtag id before the hashtag screen opens.
                            if (MyApplication.searchTerms.length > 0) {
                                MyApplication.instance.setContentTitle(MyApplication.searchTerms[0]);
                            }
                            MyApplication.instance.setCategoryName(item.getTitle());
                            MyApplication.instance.setSelectedHashtagId(itemIndexMap.get(position));
                            MyApplication.instance.startHashtag(activity);
                        }
                    }
                }else{
                    Toast.makeText(activity, "인터넷 연결이 원활하지 않습니다...\n확인 후 재접속 부탁드립니다.", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
    /**
     * Only stores the activity. Views and listeners are created later by the setter and show
     * methods.
     */
    public MenuController(AppCompatActivity _activity) {
        activity=_activity;
    }
    public void registerListKeySteps(String keyStr){
        // Without a shown menu there are no items to step through, so nothing is registered.
        if(currentView==null)
            return;
        // Steps are built only when enterKey returns false for this key. Otherwise the existing
        // registration is left in place.
        if(!MyApplication.keyHandler.enterKey(keyStr)) {
            MonkeyKeyHandler.KeyData key=new MonkeyKeyHandler.KeyData();
            ArrayList<int[]> steps=new ArrayList<>();
            // One step per item, using the item count at registration time. Each step is a pair
            // whose first value 0 is unused here and whose second value is the item index.
            for (int i=0;i<currentView.getItemCount();i++) {
                int[] pos = {0, i};
                steps.add(pos);
            }
            key.setData(steps,new KeyActionListener(){
                @Override
                public Boolean tryAdvance(int[] step, int interval) {
                    if(step!=null){
                        if(step.length==2){
                            // Reports the click result to the key handler. A null or malformed
                            // step returns false.
                            return currentView.clickItem(step[1]);
                        }
                    }
                    return false;
                }
                @Override
                public void showStep(int[] step,int interval){
                    if(step!=null){
                        if(step.length==2){
                            // Scrolls to the step's item so it is visible before it is clicked.
                            currentView.scrollToPositionSafely(step[1]);
                        }
                    }
                }
            });
            MyApplication.keyHandler.register(keyStr,key);
        }
    }
    public void registerKeySteps(String keyStr){
        // Expects a current menu to be shown already, since the item count is read from
        // currentView.
        if(!MyApplication.keyHandler.enterKey(keyStr)) {
            MonkeyKeyHandler.KeyData key=new MonkeyKeyHandler.KeyData();
            ArrayList<int[]> steps=new ArrayList<>();
            // The first step targets item 0 of mainView. The remaining steps target each
            // currentView item, with 1 as the view selector. For example, two current items give
            // {0,0}, {1,0}, {1,1}.
            int[] pos0={0,0};//mainview
            steps.add(pos0);
            for (int i=0;i<currentView.getItemCount();i++) {
                int[] pos = {1, i};
                steps.add(pos);
            }
            key.setData(steps,new KeyActionListener(){
                @Override
                public Boolean tryAdvance(int[] step, int interval) {
                    if(step!=null){
                        if(step.length==2){
                            // The first value selects the view: 0 is mainView, 1 is currentView.
                            // Any other value falls through and returns false.
                            switch (step[0]){
                                case 0:
                                    return mainView.clickItem(step[1]);
                                case 1:
                                    return currentView.clickItem(step[1]);
                                default:
                                    break;
                            }
                        }
                    }
                    return false;
                }
                @Override
                public void showStep(int[] step,int interval){
                    if(step!=null){
                        if(step.length==2){
                            // Scrolling uses the same view selector as tryAdvance, and an unknown
                            // selector does nothing.
                            switch (step[0]){
                                case 0:
                                    mainView.scrollToPositionSafely(step[1]);
                                    break;
                                case 1:
                                    currentView.scrollToPositionSafely(step[1]);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            });
            MyApplication.keyHandler.register(keyStr,key);
        }
    }
}
