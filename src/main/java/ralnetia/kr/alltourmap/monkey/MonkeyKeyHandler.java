/*
 * Drives a key-driven walk through screens, switched on and off by pressing a fixed five-key
 * sequence. Screens register named KeyData entries and call enterKey to pick the current one.
 * handleKeyUp maps the depth to a prev and a next function key and dispatches: next asks the
 * current entry's listener to advance, scroll steps its index and shows that step, and back or
 * prev pops one level. depth, parentKey and currentKey form the walk state shared by register,
 * enterKey, handleKeyUp and reset.
 */
package ralnetia.kr.alltourmap.monkey;

import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import ralnetia.kr.alltourmap.SearchingAdDialog;
import ralnetia.kr.alltourmap.util.StringUtils;

public class MonkeyKeyHandler {
    /**
     * Static, so this mode flag is shared by every handler instance and also gates the log in
     * register.
     */
    public static boolean enabled = false;

    // key sequence that toggles monkey mode
    private static final int[] data = {177, 182, 179, 102, 105};
    /**
     * One registered screen: its key, the key that was parentKey when it registered, a step index,
     * and the int[] steps handed to its listener.
     */
    public static class KeyData {
        private String parentKey = "";
        private String keyName = "";

        private int index = 0;
        private ArrayList<int[]>sequences = new ArrayList<>();
        KeyActionListener listener;
        public void setData(ArrayList<int[]>sequences, KeyActionListener listener) {
            this.sequences = (sequences != null) ? sequences : new ArrayList<int[]>();
            this.listener = listener;
        }
    }

    /**
     * Holds the last five key codes seen by handleKeyUp, oldest first. It is static, so all
     * instances feed one history.
     */
    private static final int[] monkey = {0, 0, 0, 0, 0};
    private HashMap<String, KeyData> entries = new HashMap<>();
    public void register(String key, KeyData data) {
        if(entries != null) {
            if(key == null || StringUtils.equalsContent(key,"")) return;
            if(data == null) return;
            // At depth 0, any existing entry is cleared and this registration is dropped. The next
            // register call then fills the empty map.
            if(entries.size() > 0 && depth == 0) { // 새로운 화면이 만들어진 경우
                entries.clear();
                return;
            }
            // A key already present keeps its first KeyData, and later registrations under it are
            // ignored.
            if (!entries.containsKey(key)) {
                data.parentKey = parentKey;
                data.keyName = key;
                entries.put(key, data);
                if(enabled) Log.d("MonkeyRunner", "next : " + key);
            }
        }
    }
    public void reset() {
        depth = 0;
        parentKey = "";
        currentKey = "";
        entries.clear();
    }

    /**
     * Counts the successful tryAdvance calls not yet undone by back or prev. parentKey is the key
     * whose entry advanced last.
     */
    private int depth = 0;
    private String parentKey = "";
    private String currentKey = "";
    public boolean enterKey(String key) {
        if(entries == null) return true; // 실행

        if(key == null || StringUtils.equalsContent(key,"")) return false; // ERROR
        // Same depth-0 rule as register: a non-empty map is cleared, and the key is reported as
        // runnable without becoming current.
        if(entries.size() > 0 && depth == 0) { // 새로운 화면이 만들어진 경우
            entries.clear();
            return true; // 실행
        }
        currentKey = key;
        return entries.containsKey(key);
    }


    public boolean handleKeyUp(final AppCompatActivity activity, int keyCode, KeyEvent event) {
        int mKeyUpPrevKey = -1;
        int mKeyUpNextKey = -1;
        Log.d("MonkeyRunner onKeyUp", "run");
        // Shifts the history one slot left and puts the new code last, so a match needs the five
        // codes of data in that order on consecutive key-ups.
        for(int i = 1 ; i < data.length ; i++)
            monkey[i-1] = monkey[i];
        monkey[data.length-1] = keyCode;

        boolean check = true;
        for(int i = 0 ; i < data.length ; i++) {
            if(data[i] != monkey[i]) {
                check = false;
                break;
            }
        }
        if(check) { // 원숭이 버튼을 눌러 원숭이 모드 on/off
            Log.d("MonkeyRunner", "now : KEY ON");
            enabled = !enabled;
        }

        if(!enabled) {
            Log.d("MonkeyRunner error", "now : KEY OFF");
            return false;
        }

        if (activity == null) {
            Log.d("MonkeyRunner error", "activity == null");
            return false;
        }

        if (event == null) {
            Log.d("MonkeyRunner error", "event == null");
            return false;
        }

        if(entries == null) {
            Log.d("MonkeyRunner error", "listkeydata == null");
            return false;
        }

        // Depth d uses F(d+1) as prev and F(d+2) as next, so depth 2 uses F3 and F4. Above depth 9
        // both stay -1, and only back, channel up and channel down act.
        switch (depth) {
            case 0:
                mKeyUpPrevKey = KeyEvent.KEYCODE_F1;
                mKeyUpNextKey = KeyEvent.KEYCODE_F2;
                break;
            case 1:
                mKeyUpPrevKey = KeyEvent.KEYCODE_F2;
                mKeyUpNextKey = KeyEvent.KEYCODE_F3;
                break;
            case 2:
                mKeyUpPrevKey = KeyEvent.KEYCODE_F3;
                mKeyUpNextKey = KeyEvent.KEYCODE_F4;
                break;
            case 3:
                mKeyUpPrevKey = KeyEvent.KEYCODE_F4;
                mKeyUpNextKey = KeyEvent.KEYCODE_F5;
                break;
            case 4:
                mKeyUpPrevKey = KeyEvent.KEYCODE_F5;
                mKeyUpNextKey = KeyEvent.KEYCODE_F6;
                break;
            case 5:
                mKeyUpPrevKey = KeyEvent.KEYCODE_F6;
                mKeyUpNextKey = KeyEvent.KEYCODE_F7;
                break;
            case 6:
                mKeyUpPrevKey = KeyEvent.KEYCODE_F7;
                mKeyUpNextKey = KeyEvent.KEYCODE_F8;
                break;
            case 7:
                mKeyUpPrevKey = KeyEvent.KEYCODE_F8;
                mKeyUpNextKey = KeyEvent.KEYCODE_F9;
                break;
            case 8:
                mKeyUpPrevKey = KeyEvent.KEYCODE_F9;
                mKeyUpNextKey = KeyEvent.KEYCODE_F10;
                break;
            case 9:
                mKeyUpPrevKey = KeyEvent.KEYCODE_F10;
                mKeyUpNextKey = KeyEvent.KEYCODE_F11;
                break;
            default:
                break;
        }

        // Dismisses the dialog if one is shown but falls through to return false, so the key is
        // reported as unhandled.
        if(keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            Log.d("MonkeyRunner Ad close", "keyCode : " + keyCode);
            if(SearchingAdDialog.current != null) {
                SearchingAdDialog.current.dismiss();
            }
        } else if(keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN && entries.containsKey(currentKey)) {
            // The scroll and next branches act on the entry registered under currentKey; with none,
            // the key is not handled.
            Log.d("MonkeyRunner scroll", "now : " + currentKey + " = " + entries.containsKey(currentKey) + ", scrollCode => nKeyUp = " + depth + ", keyCode : " + keyCode + ", mKeyUpIndex : " + entries.get(currentKey).index + ", mKeyUpdata.size() : " + entries.get(currentKey).sequences.size());
            // index is advanced before the lookup. For example, with two steps and index 1, it
            // becomes 2 and showStep receives null with index 2.
            entries.get(currentKey).index++;
            int[]sequence = (entries.get(currentKey).index < entries.get(currentKey).sequences.size()) ? entries.get(currentKey).sequences.get(entries.get(currentKey).index) : null;
            entries.get(currentKey).listener.showStep(sequence, entries.get(currentKey).index);
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_BACK && depth > 0) {
            Log.d("MonkeyRunner back", "now : " + currentKey + " = " + entries.containsKey(currentKey) + ", KEYCODE_BACK => nKeyUp = " + depth + ", keyCode : " + keyCode);
            depth--;
            entries.remove(currentKey);
            currentKey = parentKey;
            parentKey = entries.get(currentKey).parentKey;
        } else if (keyCode == mKeyUpPrevKey && depth > 0) {
            Log.d("MonkeyRunner back", "now : " + currentKey + " = " + entries.containsKey(currentKey) + ", prevkeyCode => nKeyUp = " + depth + ", keyCode : " + keyCode);
            depth--;
            entries.remove(currentKey);
            currentKey = parentKey;
            parentKey = entries.get(currentKey).parentKey;
            activity.onBackPressed();
            return true;
        } else if (keyCode == mKeyUpNextKey && entries.containsKey(currentKey)) {
            Log.d("MonkeyRunner click", "now : " + currentKey + " = " + entries.containsKey(currentKey) + ", nextkeyCode => nKeyUp = " + depth + ", keyCode : " + keyCode + ", mKeyUpIndex : " + entries.get(currentKey).index + ", mKeyUpdata.size() : " + entries.get(currentKey).sequences.size());
            int[]sequence = (entries.get(currentKey).index < entries.get(currentKey).sequences.size()) ? entries.get(currentKey).sequences.get(entries.get(currentKey).index) : null;
            // Only a true result moves down a level: the current key becomes the parent for the
            // next registrations, and depth grows, which shifts the prev and next keys by one. The
            // key is consumed either way.
            if(entries.get(currentKey).listener.tryAdvance(sequence, entries.get(currentKey).index)) {
                parentKey = currentKey;
                depth++;
            }
            return true;
        }
        Log.d("MonkeyRunner return", "false");
        return false;
    }
}
