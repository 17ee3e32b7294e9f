/*
 * Keeps a rolling record of up to 20 ad events in the "ClickAD" shared preferences, stored as
 * slot-indexed time and type keys, and uses it to set MyApplication.featureEnabled. The record
 * methods and shouldShowAd first reload every slot into clickTimes, a map sorted by timestamp.
 * They then either write one slot or walk back from the newest entry. When
 * MyApplication.debugEnabled is true, every method returns early and shouldShowAd always enables
 * the feature.
 */
package ralnetia.kr.alltourmap.ads;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import ralnetia.kr.alltourmap.MyApplication;
import ralnetia.kr.alltourmap.util.StringUtils;

public class ClickAdHistory {
    //時間と、消費ポイントを記録する
    private TreeMap<Long, ArrayList<Long>> clickTimes = new TreeMap<Long, ArrayList<Long>>();
    public long clickCount = 0;
    public long hoursSince = 0;

    /**
     * Returns 0 for a slot that has never been written.
     */
    private long getClickTime(int index) {
        SharedPreferences sharedPreferences = MyApplication.instance.getSharedPreferences("ClickAD", MODE_PRIVATE);
        return sharedPreferences.getLong("ClickADTime_" + index, 0);
    }

    private String getClickType(int index) {
        SharedPreferences sharedPreferences = MyApplication.instance.getSharedPreferences("ClickAD", MODE_PRIVATE);
        return sharedPreferences.getString("ClickADType_" + index, "-");
    }

    /**
     * Rebuilds the map from slots 0 to 19 and skips any slot whose type is still the "-" default,
     * so unwritten slots never appear.
     */
    private void loadHistory() {
        if (MyApplication.debugEnabled) {
            return;
        }
        clickTimes.clear();
        for (int i = 0; i < 20; i++) {
            ArrayList<Long> inf = new ArrayList<Long>();
            inf.add((long) i);
            String type = getClickType(i);
            if (StringUtils.equalsContent(type, "-")) {
                continue;
            }
            StringUtils.equalsContent(type, "Interstitial");

            inf.add(10L);
            // For example, slot 3 stored at time T becomes the entry T -> [3, 10].
            clickTimes.put(getClickTime(i), inf);
        }
    }

    public void clearHistory() {
        if (MyApplication.debugEnabled) {
            return;
        }
        clickTimes.clear();
    }

    /**
     * Walks from newest to oldest, adding 10 for each entry from the last 24 hours. Ten such
     * entries reach 100 and enable the feature. For example, ten records in the past 5 hours give
     * clickCount 100 on the tenth, with hoursSince 5, so the method returns true.
     */
    public boolean shouldShowAd() {
        if (MyApplication.debugEnabled) {
            MyApplication.featureEnabled = true;
            return true;
        }

        loadHistory();
        Calendar cal = Calendar.getInstance();
        if (0 < clickTimes.size()) {
            Map.Entry<Long, ArrayList<Long>> infPre = clickTimes.lastEntry();
            clickCount = 0;
            long timeNow = cal.getTimeInMillis();
            while (infPre != null) {
                long timePre = infPre.getKey();
                // Whole hours, truncated: an entry 24 h 59 min old counts as 24 and is still
                // included, while one 25 hours old ends the walk.
                long hoursPre = (timeNow - timePre) / 3600000;
                //24時間前以降のみ集計
                if (24 < hoursPre) {
                    break;
                }
                hoursSince = hoursPre;
                long count = infPre.getValue().get(1);
                int countState = 0;
                if (count < 10) {
                    countState = -1;
                } else {
                    if (count == 10) {
                        countState = 0;
                    } else {
                        countState = 1;
                    }
                }

                clickCount += 10;
                if ((100 <= clickCount) && hoursSince <= 12) {
                    MyApplication.featureEnabled = true;
                    return true;
                } else if ((100 <= clickCount) && hoursSince <= 24) {
                    MyApplication.featureEnabled = true;
                    return true;
                }
                // lowerEntry steps to the next older timestamp and returns null after the oldest
                // entry, which ends the loop.
                infPre = clickTimes.lowerEntry(infPre.getKey());
            }
        }
        MyApplication.featureEnabled = false;
        return false;
    }

    /**
     * Like clearHistory, this only empties the in-memory map; the stored slots remain, and the
     * next loadHistory brings them back.
     */
    public void resetHistory() {
        if (MyApplication.debugEnabled) {
            return;
        }
        clickTimes = new TreeMap<Long, ArrayList<Long>>();
    }

    /**
     * Writes the current time to one slot. Slot 0 is used when the history is empty, and slot
     * number size is used while there are fewer than 20 entries. Once there are 20, the slot of
     * the oldest entry is overwritten, so the 20 most recent are kept. For example, if the oldest
     * entry sits in slot 7, slot 7 is rewritten. apply() saves asynchronously.
     */
    public void recordInterstitial() {
        if (MyApplication.debugEnabled) {
            return;
        }
        loadHistory();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        SharedPreferences.Editor adDataHist = MyApplication.instance.getSharedPreferences("ClickAD", MODE_PRIVATE).edit();
        Map.Entry<Long, ArrayList<Long>> entry = clickTimes.firstEntry();
        if (entry == null) {
            adDataHist.putLong("ClickADTime_0", cal.getTimeInMillis());
            adDataHist.putString("ClickADType_0", "Interstitial");
        } else {
            if (clickTimes.size() < 20) {
                adDataHist.putLong("ClickADTime_" + clickTimes.size(), cal.getTimeInMillis());
                adDataHist.putString("ClickADType_" + clickTimes.size(), "Interstitial");
            } else {
                adDataHist.putLong("ClickADTime_" + entry.getValue().get(0), cal.getTimeInMillis());
                adDataHist.putString("ClickADType_" + entry.getValue().get(0), "Interstitial");
            }
        }
        adDataHist.apply();
    }

    /**
     * Same slot choice as recordInterstitial, but the type is tagged "benner"; both types count
     * the same 10 in shouldShowAd.
     */
    public void recordBanner() {
        if (MyApplication.debugEnabled) {
            return;
        }
        loadHistory();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        SharedPreferences.Editor adDataHist = MyApplication.instance.getSharedPreferences("ClickAD", MODE_PRIVATE).edit();
        Map.Entry<Long, ArrayList<Long>> entry = clickTimes.firstEntry();
        if (entry == null) {
            adDataHist.putLong("ClickADTime_0", cal.getTimeInMillis());
            adDataHist.putString("ClickADType_0", "benner");
        } else {
            if (clickTimes.size() < 20) {
                adDataHist.putLong("ClickADTime_" + clickTimes.size(), cal.getTimeInMillis());
                adDataHist.putString("ClickADType_" + clickTimes.size(), "benner");
            } else {
                adDataHist.putLong("ClickADTime_" + entry.getValue().get(0), cal.getTimeInMillis());
                adDataHist.putString("ClickADType_" + entry.getValue().get(0), "benner");
            }
        }
        adDataHist.apply();
    }
}
