/*
 * Sends an HTTP GET made from a base URL plus URL-encoded query pairs and returns the body as
 * text. sendGetRequest joins the pairs and appends them to the caller's URL. It then opens an
 * HttpURLConnection, adds an Authorization header only when the apiKey field holds a non-empty
 * key, and reads a 200 response as UTF-8. sendGetWithApiKey stores its key in that field before
 * delegating, so the key stays in use for later sendGetRequest calls on the same instance.
 */
package ralnetia.kr.alltourmap.http;

import android.content.ContentValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpGetClient {
    String apiKey = "";
    /**
     * Returns null when the server answers with any status other than 200, or when building the
     * URL or any I/O step throws.
     */
    public StringBuffer sendGetRequest(StringBuffer callUrl, ContentValues queryParams) {
        StringBuffer responseInfo=null;
        HttpURLConnection con = null;
        try
        {
            StringBuffer params = new StringBuffer();
            if(queryParams != null) {
                boolean afterFirst = false;
                for (Map.Entry<String, Object> entry : queryParams.valueSet()) {
                    String key = entry.getKey();
                    String val = "";
                    try {
                        // If encoding throws, val stays empty and the pair is still sent as key=.
                        val = URLEncoder.encode(entry.getValue().toString(),"UTF-8");
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // An ampersand goes before each pair after the first. With a single pair,
                    // afterFirst stays false, which does no harm because no second pair follows.
                    if(afterFirst)
                        params.append("&");
                    params.append(key).append("=").append(val);
                    if(afterFirst == false) {
                        if(queryParams.size() >= 2) {
                            afterFirst = true;
                        }
                    }
                }
            } else {
                params.append("");
            }

            // The pairs are appended with no separator, so callUrl must already end where the
            // query starts, for example with a question mark.
            URL url = new URL(callUrl.toString() + params.toString());
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Accept-Charset", "UTF-8");
            con.setRequestProperty("Context_Type", "application/x-www-form-urlencoded;cahrset=UTF-8");

            if(apiKey != null && apiKey.length() != 0)
                con.setRequestProperty("Authorization", "KakaoAK " + apiKey);

            int responseCode = con.getResponseCode();
            BufferedReader br;
            if(responseCode == 200) {
                br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                responseInfo = new StringBuffer("");
                char []chars = new char[1024];
                while(true) {
                    // Only the size chars just read are appended, and read returns -1 at end of
                    // stream.
                    int size = br.read(chars);
                    if(size == -1) break;
                    responseInfo.append(chars, 0, size);
                }
                br.close();
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            responseInfo = null;
        } catch (IOException e) {
            e.printStackTrace();
            responseInfo = null;
        } finally {
            // Runs on every path, including the 200, non-200 and exception cases.
            if(con != null) con.disconnect();
        }
        return responseInfo;
    }
    
    public StringBuffer sendGetWithApiKey(StringBuffer callUrl, ContentValues queryParams, String apiKey) {
        this.apiKey = apiKey;
        return sendGetRequest(callUrl, queryParams);
    }
}
