/*
 * Builds query parameters for two search endpoints, whose URLs come from string resources, and
 * runs each request as a SearchTask. The task sends a GET with the REST key from resources, parses
 * the JSON reply into a map of key/value pairs, and passes the map and its mode number to the
 * listener. In that map, "meta" holds the pairs of the meta object, and "0", "1" and so on hold
 * the pairs of each element of the documents array.
 */
package ralnetia.kr.alltourmap.search;

import android.content.ContentValues;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ralnetia.kr.alltourmap.MyApplication;
import ralnetia.kr.alltourmap.R;
import ralnetia.kr.alltourmap.http.HttpGetClient;
import ralnetia.kr.alltourmap.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoSearch {
    /**
     * Each new task copies this listener when it is created, so setListener must be called before
     * any request.
     */
    private SearchListener listener = null;

    /**
     * A method that requests an area code using a position.
     * @param _lng The longitude, sent as `x`.
     * @param _lat The latitude, sent as `y`.
     */
    public void requestAreaCode(@NonNull String _lng, @NonNull String _lat) {
        ContentValues params = new ContentValues();
        params.put("x", _lng);
        params.put("y", _lat);
        // Area-code requests use mode 2 and page 0.
        new SearchTask(
                new StringBuffer(MyApplication.instance.getResources().getString(R.string.kakao_query_areacode_url)),
                params,
                2,
                0,
                listener
        ).execute();
    }

    /**
     * A method that requests places according to the given parameters.
     * @param _lng X coordinates matching the center point.
     * @param _lat Y coordinates matching the center point.
     * @param _query A query code corresponding to the category.
     * @param _radius A radius value.
     * @param _pageNum A page number.
     */
    public void searchCategory(double _lng, double _lat,
                               @NonNull String _query, int _radius, int _pageNum) {
        ContentValues params = new ContentValues();
        params.put("category_group_code", _query);
        params.put("x", _lng);
        params.put("y", _lat);
        params.put("radius", _radius);
        params.put("page", Integer.toString(_pageNum));
        params.put("sort", "accuracy");
        // Category searches use mode 0 and pass the page number through to the task.
        new SearchTask(
                new StringBuffer(MyApplication.instance.getResources().getString(R.string.kakao_query_category_url)),
                params,
                0,
                _pageNum,
                listener
        ).execute();
    }

    /**
     * Set the listener for the search result.
     * @param _listener The listener that receives search results.
     */
    public void setListener(SearchListener _listener){
        listener = _listener;
    }

    private static class SearchTask extends AsyncTask<Void, Void, StringBuffer> {
        private StringBuffer url;
        private ContentValues params;
        private int mode;
        private int page = -1;
        /**
         * Filled by collectResults and handed to the listener once the task has run.
         */
        private HashMap<String, ArrayList<StringBuffer[]>> results = new HashMap<>();
        private SearchListener listener = null;

        public SearchTask(@NonNull StringBuffer _url, ContentValues _params,
                          int _mode, int _pageNum, SearchListener _listener) {
            url = _url;
            params = _params;
            mode = _mode;
            page = _pageNum;
            listener = _listener;
        }

        /**
         * Walks the parsed JSON; _key is the name under which _obj was found. Inside an object
         * named meta or documents, each entry becomes a [key, value-as-text] pair, and nested
         * values are stringified rather than walked. For example,
         * {"meta":{"total_count":3},"documents":[{"x":"1"}]} yields "meta" -> [total_count, 3] and
         * "0" -> [x, 1].
         */
        protected ArrayList<StringBuffer[]> collectResults(Object _obj, int _phase, String _key) throws JSONException {

            if (_obj == null) return null;
            if (_obj instanceof JSONObject) {
                JSONObject jsonObj = (JSONObject) _obj;
                ArrayList<StringBuffer[]> items = new ArrayList<>();

                for (Iterator<?> keys = jsonObj.keys(); keys.hasNext(); ) {
                    String key = keys.next().toString();
                    if (StringUtils.equalsContent(_key, "meta") ||
                            StringUtils.equalsContent(_key, "documents")) {
                        items.add(new StringBuffer[]{
                                new StringBuffer(key),
                                new StringBuffer(jsonObj.getString(key))
                        });
                    } else {
                        // Objects under any other name are walked further, so meta and documents
                        // nested deeper are still found.
                        collectResults(jsonObj.get(key), _phase + 1, key);
                    }
                }

                if (StringUtils.equalsContent(_key, "meta")) {
                    results.put("meta", items);
                    return null;
                }

                return items;
            } else if (_obj instanceof JSONArray) {
                JSONArray jsonArr = (JSONArray) _obj;
                for (int i = 0; i < jsonArr.length(); i++) {
                    if (StringUtils.equalsContent(_key, "documents")) {
                        // Each documents element's pair list is stored under its array index as a
                        // string.
                        ArrayList<StringBuffer[]> items = collectResults(jsonArr.get(i), _phase + 1, "documents");
                        results.put(Integer.toString(i), items);
                    } else {
                        collectResults(jsonArr.get(i), _phase + 1, Integer.toString(i));
                    }
                }
            }
            return null;
        }

        @Override
        protected StringBuffer doInBackground(Void... _param) {
            HttpGetClient client = new HttpGetClient();
            String restKey = MyApplication.instance.getResources().getString(R.string.kakao_rest_api_key);
            // The reply body returned here is passed to onPostExecute on the main thread.
            return client.sendGetWithApiKey(url, params, restKey);
        }

        @Override
        protected void onPostExecute(StringBuffer _result) {
            super.onPostExecute(_result);

            // A null reply skips parsing, but the listener is still called, with an empty map.
            // Modes 0 to 2 are parsed the same way.
            if(_result != null) {
                switch (mode) {
                    case 0:
                    case 1:
                    case 2:
                        try {
                            JSONObject json = new JSONObject(_result.toString());
                            for(Iterator<?> targets = json.keys(); targets.hasNext();) {
                                String target = targets.next().toString();
                                collectResults(json.get(target), 0, target);
                            }
                        } catch (JSONException e) {
                            // After a parse error, the pairs collected so far are still delivered.
                            e.printStackTrace();
                        }
                        break;
                }
            }

            listener.onResults(results, mode);
        }
    }

    public interface SearchListener {
        void onResults(HashMap<String, ArrayList<StringBuffer[]>> _results, int _mode);
    }
}
