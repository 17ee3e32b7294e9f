/*
 * Registers for location updates and keeps the most recent last-known fix, so a caller can read a
 * latitude and longitude right after constructing it. The constructor runs requestLocation, which
 * uses the application-wide context to ask the network provider first and the GPS provider only if
 * the network gave nothing. The listener callbacks are empty, so the cached fix changes only when
 * requestLocation runs. Callers read the coordinates through the getters and must call stopUpdates
 * to unregister the listeners.
 */
package ralnetia.kr.alltourmap.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import ralnetia.kr.alltourmap.MyApplication;

public class GpsLocationService extends Service implements LocationListener {

    /**
     * Null until a provider's getLastKnownLocation returns a fix; GpsLocator reads it directly to
     * tell whether an attempt succeeded.
     */
    Location lastLocation;
    /**
     * Both coordinates stay at 0.0 until a fix is read, so a caller cannot tell "no fix" from a
     * real 0.0 without checking lastLocation.
     */
    double lastLatitude;
    double lastLongitude;
    protected LocationManager locationManager;

    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Every new instance registers itself as a listener and takes a snapshot at once, so each
     * instance needs a matching stopUpdates call.
     */
    public GpsLocationService(){
        requestLocation();
    }

    /**
     * Refreshes from lastLocation when one exists, otherwise returns the cached value (0.0 if no
     * fix was ever read).
     */
    public double getLatitude(){
        if(lastLocation != null){
            lastLatitude = lastLocation.getLatitude();
        }
        return lastLatitude;
    }
    /**
     * The context comes from MyApplication.instance, not from this Service. When neither provider
     * is enabled, nothing is registered and the method returns whatever lastLocation already
     * holds.
     */
    public Location requestLocation(){
        Context context = MyApplication.instance;
        try {
            locationManager = (LocationManager) context
                    .getSystemService(LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            boolean isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {

            } else {
                // First get location from Network Provider
                int fineLocation = ContextCompat.checkSelfPermission(
                        MyApplication.instance, "android.permission.ACCESS_FINE_LOCATION");
                int coarseLocation = ContextCompat.checkSelfPermission(
                        MyApplication.instance, "android.permission.ACCESS_COARSE_LOCATION");
                // Both fine and coarse permission are required; if either is missing, the method
                // returns null before any listener is registered.
                if(fineLocation != PackageManager.PERMISSION_GRANTED || coarseLocation != PackageManager.PERMISSION_GRANTED){
                    return null;
                }
                if (isNetworkEnabled) {
                    // The minimum interval is 60,000 ms (1000 * 60) and the minimum distance is 10
                    // m between updates.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            1000 * 60,
                            10, this);
                    if (locationManager != null) {
                        lastLocation =
                                locationManager
                                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (lastLocation != null) {
                            lastLatitude = lastLocation.getLatitude();
                            lastLongitude = lastLocation.getLongitude();
                        }
                    }
                }
                // If GPS enabled, get latitude/longitude using GPS Services
                if (isGPSEnabled) {
                    // GPS is tried only when the network provider produced no fix, so a network
                    // fix always takes precedence.
                    if (lastLocation == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                1000 * 60,
                                10, this);
                        if (locationManager != null) {
                            lastLocation =
                                    locationManager
                                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (lastLocation != null) {
                                lastLatitude = lastLocation.getLatitude();
                                lastLongitude = lastLocation.getLongitude();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, and the method still returns whatever lastLocation
            // holds at that point.
            Log.e("@@@","" + e.toString());
        }

        return lastLocation;
    }
    public double getLongitude(){
        if(lastLocation != null){
            lastLongitude = lastLocation.getLongitude();
        }
        return lastLongitude;
    }

    public void onLocationChanged(Location location) {}

    public void onProviderDisabled(String provider) {}

    public void onProviderEnabled(String provider) {}

    public void onStatusChanged(String provider, int status, Bundle extras) {}

    /**
     * Does nothing if requestLocation never obtained a LocationManager.
     */
    public void stopUpdates(){
        if(locationManager!=null){
            locationManager.removeUpdates(this);
        }
    }

}
