/*
 * Scrapes a store search page in the background for apps whose detail links sit near images, then
 * loads each app's detail page for its title, description and images. collectApps fills pageInfo,
 * keyed by link href, and sets baseUrl; fetchDetails then completes each entry, and onPostExecute
 * sets status to OK only when at least one app was found. isKoreanPublisher, called after the
 * task, points currentInfo at one entry, and the get methods read that entry, so they depend on
 * that call.
 */
package ralnetia.kr.alltourmap.search2;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import ralnetia.kr.alltourmap.MyApplication;
import ralnetia.kr.alltourmap.R;
import ralnetia.kr.alltourmap.util.StringUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PlayStoreScraper extends AsyncTask<Void, Void, String> {
    //. 키를 찾기 위한 값들.
    private final String keyTitle       = "0";
    /**
     * Inside an entry, image URLs are stored the other way round, as keys whose value is keyImage,
     * beside one keyImage key holding the chosen URL.
     */
    private final String keyImage       = "1";
    private final String keyOgImage     = "2";
    private final String keyDescription = "3";
    private final String keyAppId       = "4";
    /**
     * Read from string resources when the task is built, so MyApplication.instance must already be
     * set.
     */
    private final String searchUrl = MyApplication.instance.getResources().getString(R.string.store_search_url);
    private String baseUrl;
    private String status = "";

    // [key:[data src, app name...]]
    private HashMap<String, HashMap<String, String>> pageInfo;
    // <key, data>: 결과들 중 필요한 하나.
    private HashMap<String, String> currentInfo;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns the first key in HashMap order whose value equals value, or null; with several image
     * URLs stored, which one comes back is not fixed.
     */
    public static String findKeyByValue(HashMap<String, String> map, Object value) {
        for (String key : map.keySet()) {
            if (StringUtils.equalsContent(map.get(key), value)) {
                return key;
            }
        }
        return null;
    }

    /*
    전달할 함수들.
     */
    public String getImageUrl() {
        // currentInfo is only set inside isKoreanPublisher once status is OK; a missing key gives
        // an empty string.
        if (currentInfo.containsKey(keyImage)) {
            return currentInfo.get(keyImage);
        }
        return "";
    }

    public String getOgImageUrl() {
        if (currentInfo.containsKey(keyOgImage)) {
            return currentInfo.get(keyOgImage);
        }
        return "";
    }
    public String getAppId() {
        if (currentInfo.containsKey(keyAppId)) {
            return currentInfo.get(keyAppId);
        }
        return "";
    }
    public String getTitle() {
        if (currentInfo.containsKey(keyTitle)) {
            return currentInfo.get(keyTitle);
        }
        return "";
    }

    private void fetchDetails(String href) {
        String imageKey = "";
        //. 페이지에서 image 요소를 저장한다.
        try {
            HashMap<String, String> info = pageInfo.get(href);

            //. 상세 페이지 연결.
            if (baseUrl.endsWith("/"))
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            if (href.startsWith("/"))
                href = href.substring(1);
            // Both slashes are trimmed so the join below puts one between root and path, and an
            // absolute href loses its root here; example: href /store/apps/details?id=x gives
            // root, then /store/apps/details?id=x&hl=ko.
            href = href.replace(baseUrl + "/", "");
            String url = baseUrl + "/" + href + "&hl=ko";
            Document doc = Jsoup.connect(url).get();
            // Missing meta tags read as empty strings; values are stored only when og:title is
            // non-empty, and only under keys still absent.
            Element title     = doc.select("meta[property=og:title]").first();
            Element desc      = doc.select("meta[property=og:description]").first();
            Element img       = doc.select("meta[property=og:image]").first();
            String titleText = (title != null) ? title.attr("content") : "";
            String descText  = (desc != null) ? desc.attr("content") : "";
            String imgText   = (img != null) ? img.attr("content") : "";
            //. og:title으로 해당 페이지에서 얻은 데이터 여부 확인.
            if (titleText.length() > 0) {
                //. og:title.
                if (!info.containsKey(keyTitle))
                    info.put(keyTitle, titleText);
                //. og:description.
                if (!info.containsKey(keyDescription))
                    info.put(keyDescription, descText);
                //. og:image
                if (!info.containsKey(keyOgImage))
                    info.put(keyOgImage, imgText);
            }
            //. 이미지 요소 찾기.
            if (info.containsValue(keyImage)) {
                // The text before the first = of a stored image URL becomes a prefix to look for
                // in the detail page; example: a stored URL p=w240 gives imageKey p.
                imageKey = findKeyByValue(info, keyImage);
                String[] starter = imageKey.split("=");
                if (starter.length > 0) {
                    imageKey = starter[0];
                }
            }

            Elements elements = doc.getElementsByTag("img");
            for (int i = 0; i < elements.size(); i++) {
                //. src에 이미지 키가 포함된 이미지를 얻기.
                Elements image = elements.select("[src*=" + imageKey + "]");
                for (int j = 0; j < image.size(); j++) {
                    String imgHref = image.get(j).attr("src");
                    // The first matching src is kept; the containsKey check stops later matches
                    // from replacing it.
                    if (imgHref.length() > 0 && !info.containsKey(keyImage)) {
                        info.put(keyImage, imgHref);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void collectApps() {
        String curId = MyApplication.instance.getPackageName();
        //. 결과 초기화.
        //. 결과: <href, Data>
        pageInfo = new HashMap<>();
        try {
            //. 검색 화면 가져오기.
            Document doc = Jsoup.connect(searchUrl).get();
            String name = "img";
            // Each img on the search page is a candidate, tied to an app by the nearest ancestor
            // holding a matching detail link.
            Elements elements = doc.getElementsByTag(name);

            // The site's root, kept so fetchDetails can turn relative hrefs into absolute URLs.
            baseUrl = new java.net.URL(new java.net.URL(doc.baseUri()), "/").toString();
            //. 링크로 검색하는 것 대신 이미지를 기준으로 속성들을 얻음.
            for (int i = 0; i < elements.size(); i++) {
                //. 검색 속성.
                String key      = "store/apps/details?id=ralnetia.";
                String indexKey = "[href*=" + key + "]";
                // 가까운 부모부터 최대 3단계까지 링크를 찾는다.
                Elements parents = elements.get(i).parents();
                for (int j = 0; j < parents.size(); j++) {
                    Elements link = parents.get(j).select(indexKey);
                    // This check runs after the select but before its result is used, so only the
                    // three nearest ancestors, j 0 to 2, are tried.
                    if (j == 3) {
                        break;
                    }
                    if (link.size() == 0) continue;

                    String href = link.get(0).attr("href");
                    String src     = elements.get(i).attr("src");
                    String dataSrc = elements.get(i).attr("data-src");
                    // "/store/apps/details?id=ralnetia.a" gives "ralnetia.a". An href without '='
                    // gives "", and a second '=' cuts the name short.
                    String[] item  = href.split("=");
                    // When appName equals the running app's own package, the ancestor search ends
                    // and the image adds nothing.
                    String appName = item.length > 1 ? item[1] : "";

                    // 대상이 자신인 경우라면 제외.
                    if (StringUtils.equalsContent(curId, appName)) break;

                    //. 데이터 .
                    if (!pageInfo.containsKey(href)) {
                        // A new entry records the image's non-empty src and data-src plus the app
                        // id, which may be empty.
                        HashMap<String, String> curr = new HashMap<>();
                        if (!StringUtils.equalsContent(src, ""))
                            curr.put(src, keyImage);
                        if (!StringUtils.equalsContent(dataSrc, ""))
                            curr.put(dataSrc, keyImage);
                        curr.put(keyAppId, appName);

                        pageInfo.put(href, curr);
                    }
                    else {
                        //. 값 추가.
                        HashMap<String, String> existing = pageInfo.get(href);
                        // data
                        if (src.length() > 0 && !existing.containsKey(src)) {
                            // Later images for the same link add only URLs not yet stored, and
                            // fill the app id if the first one was empty.
                            existing.put(src, keyImage);
                        }
                        if (dataSrc.length() > 0 && !existing.containsKey(dataSrc)) {
                            existing.put(dataSrc, keyImage);
                        }
                        // app name
                        if (appName.length() > 0 && !existing.containsKey(keyAppId)) {
                            existing.put(keyAppId, appName);
                        }
                    }
                    // Stops at the first ancestor with a link, so each image joins at most one
                    // entry.
                    break;
                }
            }
        } catch (IOException e) {
            // A failed search load leaves pageInfo empty, which later gives a null result.
            e.printStackTrace();
        }
    }

    public boolean isKoreanPublisher() {
        // Otherwise walks the entries in HashMap order, leaving currentInfo on the first whose app
        // id contains kr, or on the last one checked.
        if (!StringUtils.equalsContent(status, "OK"))
            return false;
        Iterator<String> iter = pageInfo.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            currentInfo = pageInfo.get(key);

            if (currentInfo.containsKey(keyAppId) && currentInfo.get(keyAppId).contains("kr")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        try {
            // collectApps must finish first because fetchDetails reads the entries and the baseUrl
            // it sets.
            collectApps();
            //. pageInfo로부터 상세 정보를 얻는다.
            Iterator<String> iter = pageInfo.keySet().iterator();
            while (iter.hasNext()) {
                fetchDetails(iter.next());
            }

        } catch (Exception e) {
            // Any exception, runtime ones included, returns null, so status stays empty.
            e.printStackTrace();
            return result;
        }

        if (!pageInfo.isEmpty()) {
            result = "OK";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result leaves status empty, so isKoreanPublisher then returns false.
        if (result != null) {
            status = result;
        }
        super.onPostExecute(result);
    }
}
