/*
 * Fetches JSON from the URL in the ip_lookup_url string resource on a background thread and keeps
 * each top-level key and value as strings in a map. doInBackground returns "OK" when any key was
 * parsed, and onPostExecute stores that in result. isSuccess also needs the status entry to be
 * success. getLatitude and getLongitude read the map and need the task to have run first, because
 * the map is created there.
 */
package ralnetia.kr.alltourmap.network;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import ralnetia.kr.alltourmap.MyApplication;
import ralnetia.kr.alltourmap.R;
import ralnetia.kr.alltourmap.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

// 현재 IP 위치 검색 async 클래스
public class IpLookupTask extends AsyncTask<Void, Void, String> {
    public static IpLookupTask instance = null;

    private HashMap<String, String> info;
    private final String statusKey = "status";
    private final String countryCodeKey = "countryCode";
    private final String regionKey = "region";
    private final String regionNameKey = "regionName";
    private final String latKey = "lat";
    private final String lonKey = "lon";
    /**
     * The URL is read when the task object is built, so MyApplication.instance must already be
     * set.
     */
    private final String apiUrl = MyApplication.instance.getResources().getString(R.string.ip_lookup_url);
    private String result = "";

    /**
     * Json 결과를 파싱하는 메소드
     * @param _json json 결과 메소드
     */
    private void parseResponse(String _json) {
        try {
            JSONObject json = new JSONObject(_json);
            Iterator<?> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                // getString turns non-string values, such as numeric lat, into text. A parse error
                // keeps whatever keys were stored before it.
                info.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * IP API(ip-api.com)에 접속하여 정보(json)를 긁어오는 메소드
     */
    private void fetchInfo() {
        // A fresh map is made on each fetch; a network failure leaves it empty, which makes
        // doInBackground return null.
        info = new HashMap<>();

        try {
            parseResponse(Jsoup.connect(apiUrl).
                    ignoreContentType(true).
                    execute().body());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 위도를 반환하는 메소드 (값이 없으면 "10000")
     * @return 위도
     */
    public String getLatitude() {
        if(info.containsKey(latKey)) {
            return info.get(latKey);
        }
        // "10000" is returned as given when the lat key is missing.
        return "10000";
    }

    /**
     * 경도를 반환하는 메소드 (값이 없으면 "10000")
     * @return 경도
     */
    public String getLongitude() {
        if(info.containsKey(lonKey)) {
            return info.get(lonKey);
        }
        return "10000";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... _param) {
        try {
            fetchInfo();
            return info.isEmpty() ? null : "OK";
        } catch (Exception _ex) {
            _ex.printStackTrace();
            return null;
        }
    }

    /**
     * 결과값이 "OK"이고 현재 IP 결과가 있을 경우 성공했다고 여기는 메소드
     * @return 성공 여부
     */
    public boolean isSuccess() {
        if (!StringUtils.equalsContent(result, "OK")) return false;

        return info.containsKey(statusKey) &&
                StringUtils.equalsContent(info.get(statusKey), "success");
    }

    @Override
    protected void onPostExecute(String _result) {
        if(_result != null) {
            // A null result leaves result as an empty string, so isSuccess returns false.
            result = _result;
        }
        super.onPostExecute(_result);
    }

}
