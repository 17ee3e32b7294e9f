package ralnetia.kr.alltourmap.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ralnetia.kr.alltourmap.MyApplication;

public class NetworkUtils {
    /**
     * 0 without a connection, 1 on Wi-Fi, 2 on mobile data, 3 on any other network.
     */
    public static int getConnectionType() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            default:
                return 3;
        }
    }
}
