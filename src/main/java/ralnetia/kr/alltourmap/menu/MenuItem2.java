/*
 * Holds one menu row's data: title, type, image id or contents text, optional sub contents and
 * footer, bookmark flag, rolling image list, and the click listener that the adapter calls. Each
 * constructor fills a different subset of the fields and stores the passed buffers and lists by
 * reference. Constructors without an image id set it to -1, which the adapter reads as "no
 * drawable". A single static PositionListener serves every instance and hears which row was bound
 * near the end of a list. The static helpers run stop, pause or start on every item's AutoRoller,
 * which the adapter attaches during binding.
 */
package ralnetia.kr.alltourmap.menu;

import java.util.ArrayList;

import ralnetia.kr.alltourmap.AutoRolling.AutoRollItem;
import ralnetia.kr.alltourmap.AutoRolling.AutoRoller;

public class MenuItem2 {
    /**
     * Every constructor assigns this, so the 0 default never survives construction.
     */
    private int imageId = 0;
    private StringBuffer title = null;
    private String type = null;
    private StringBuffer contents = null;
    private StringBuffer subContents = null;
    private StringBuffer footer = null;
    ItemClickListener clickListener = null;
    /**
     * Sets the icon only on first bind; bookmark taps in the adapter do not write back here.
     */
    public boolean bookmarked = false;
    private ArrayList<AutoRollItem> rollingItems = null;
    /**
     * Stays null until the adapter binds this item as a rolling row.
     */
    private AutoRoller rolling = null;

    /**
     * Static, so it is shared by all lists, and setting it replaces the previous listener.
     */
    public static PositionListener positionListener = null;
    public interface ItemClickListener {
        /**
         * The adapter passes clickType -1 for card and page taps and the new bookmark drawable id
         * for bookmark taps; selectedPosition is -1 unless a rolling page was tapped.
         */
        public void onItemAction(MenuItem2 _item, int position, AutoRollItem autoRollItem,
                                 int selectedPosition, int clickType);
    }

    public interface PositionListener {
        public void onPosition(int position);
    }

    public MenuItem2(boolean isBookmark, StringBuffer strTitle, String _type, int _id,
                     StringBuffer strContents,
                     ItemClickListener listener) {
        bookmarked = isBookmark;
        imageId = _id;
        title = strTitle;
        type = _type;
        contents = strContents;
        clickListener = listener;
    }
    public MenuItem2(boolean isBookmark, StringBuffer strTitle, String _type, StringBuffer strContents,
                     ItemClickListener listener, StringBuffer strSubContents, StringBuffer strFooter) {
        bookmarked = isBookmark;
        imageId = -1;
        title = strTitle;
        type = _type;
        contents = strContents;
        clickListener = listener;
        subContents = strSubContents;
        footer = strFooter;
    }

    /**
     * Leaves contents null and the image id at -1, which is what sends the adapter into its
     * rolling branch; bookmarked stays false.
     */
    public MenuItem2(StringBuffer strTitle, String _type
            , ArrayList<AutoRollItem> rollItems, StringBuffer strSubContents, ItemClickListener listener) {
        imageId = -1;
        title = strTitle;
        type = _type;
        rollingItems = rollItems;
        clickListener = listener;
        subContents = strSubContents;
    }
    public MenuItem2(StringBuffer strTitle, String _type, ArrayList<AutoRollItem> rollItems, ItemClickListener listener) {
        imageId = -1;
        title = strTitle;
        type = _type;
        rollingItems = rollItems;
        clickListener = listener;
    }

    /**
     * Contents stay null, so the drawable id alone decides the image.
     */
    public MenuItem2(boolean isBookmark, StringBuffer strTitle, String _type, int _id,
                     ItemClickListener listener, StringBuffer strSubContents, StringBuffer strFooter) {
        bookmarked = isBookmark;
        imageId = _id;
        title = strTitle;
        type = _type;
        clickListener = listener;
        subContents = strSubContents;
        footer = strFooter;
    }

    public MenuItem2(StringBuffer strTitle, String _type, int _id,
                     ItemClickListener listener) {
        imageId = _id;
        title = strTitle;
        type = _type;
        clickListener = listener;
    }
    public MenuItem2(StringBuffer strTitle, String _type, int _id,
                     StringBuffer strContents, ItemClickListener listener) {
        imageId = _id;
        title = strTitle;
        type = _type;
        contents = strContents;
        clickListener = listener;
    }
    /**
     * With imageId -1, the adapter loads contents as the image, or uses the rolling branch if
     * contents is null.
     */
    public MenuItem2(StringBuffer strTitle, String _type, StringBuffer strContents,
                     ItemClickListener listener, StringBuffer strSubContents, StringBuffer strFooter) {
        imageId = -1;
        title = strTitle;
        type = _type;
        contents = strContents;
        clickListener = listener;
        subContents = strSubContents;
        footer = strFooter;
    }
    /**
     * Does nothing when no listener is set.
     */
    public static void notifyPosition(int position) {
        if(positionListener != null)
            positionListener.onPosition(position);
    }

    /**
     * Builds a plain row of type "menus" with a drawable image and nothing else.
     */
    public static MenuItem2 createMenu(StringBuffer title, int imageId, ItemClickListener listener) {
        return new MenuItem2(title, "menus", imageId, listener);
    }

    /**
     * A null list is ignored, and items that never received a roller are skipped.
     */
    public static void stopAllRolling(ArrayList<MenuItem2> arrItem) {
        if(arrItem != null) {
            for (int i = 0; i < arrItem.size(); i++) {
                if(arrItem.get(i).rolling != null)
                    arrItem.get(i).rolling.stop();
            }
        }
    }

    /**
     * Pausing keeps each roller on its item, so startAllRolling can resume the same objects.
     */
    public static void pauseAllRolling(ArrayList<MenuItem2> arrItem) {
        if(arrItem != null) {
            for (int i = 0; i < arrItem.size(); i++) {
                if(arrItem.get(i).rolling != null)
                    arrItem.get(i).rolling.pause();
            }
        }
    }

    public static void startAllRolling(ArrayList<MenuItem2> arrItem) {
        if(arrItem != null) {
            for (int i = 0; i < arrItem.size(); i++) {
                if(arrItem.get(i).rolling != null)
                    arrItem.get(i).rolling.start();
            }
        }
    }

    public StringBuffer getSubContents() {
        return this.subContents;
    }

    /**
     * A click on an item without a listener is ignored.
     */
    public void notifyClick(MenuItem2 item, int position, AutoRollItem autoRollItem , int selectedPosition, int clickType) {
        if(clickListener != null){
            clickListener.onItemAction(item, position, autoRollItem, selectedPosition, clickType);
        }
    }

    public int getImageId() {
        return imageId;
    }

    public StringBuffer getFooter() {
        return footer;
    }

    public ArrayList<AutoRollItem> getRollingItems() {
        return rollingItems;
    }

    public void setRolling(AutoRoller rolling) {
        this.rolling = rolling;
    }

    public StringBuffer getContents() {
        return contents;
    }

    public StringBuffer getTitle() {
        return title;
    }
    public String getType() { return type; }
}
