/*
 * Drives location lookup for an activity through one shared object. start first checks that a
 * provider is on; if none is, it asks Google Play services to check the settings, which can lead
 * to a system dialog. Next it checks permissions, requesting them if needed. Only then does it
 * poll by building a fresh GpsLocationService every 500 ms until one yields a fix or the retries
 * run out. When retries run out, it falls back to IpLookupTask coordinates, or to 10000.0 for
 * both, and sends the result to the callback through a Handler. The host activity must forward
 * onActivityResult and onRequestPermissionsResult here, because those results (request codes 199
 * and 100) are what call start again.
 */
package ralnetia.kr.alltourmap.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import ralnetia.kr.alltourmap.network.IpLookupTask;

public class GpsLocator {
    /**
     * start stores its activity and callback on this shared object, and the later result handlers
     * reuse them.
     */
    public static GpsLocator instance = new GpsLocator();

    public interface LocationCallback{
        void onLocation(double latitude, double longitude);
    }

    /**
     * Index 0 is fine location and index 1 is coarse; the other methods index the array by
     * position.
     */
    public static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Written by the poll task just before dispatch, so they hold the last value sent to the
     * callback.
     */
    public double latitude;
    public double longitude;
    private AppCompatActivity activity;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private GpsLocationService locationService = null;

    private Handler handler = null;
    private Runnable pollTask;
    /**
     * A value of -1 means no polling loop is active. A positive value is the number of reschedules
     * left before the fallback runs.
     */
    private int retryCount = -1;

    private LocationCallback callback = null;

    /**
     * Disconnects any previous client before building a new one on the current activity. A
     * successful connection leads to the settings check, and a failed one shows this class's own
     * settings dialog.
     */
    private void connectGoogleApi() {
        if (apiClient != null) apiClient.disconnect();
        apiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        requestLocationSettings(bundle);
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        showGpsSettingsDialog();
                    }
                })
                .build();
        apiClient.connect();
    }
    /**
     * Asks Play services whether a high-accuracy request (30 s interval, 5 s fastest) can be met.
     * Success takes no action; only a resolvable failure opens the system dialog, and its answer
     * returns through onActivityResult.
     */
    private void requestLocationSettings(Bundle bundle) {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5* 1000);
        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result =
                LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());
        result.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                //nothing to do
            }

        });

        result.addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // 199 is the request code that onActivityResult checks before calling
                        // start again.
                        resolvable.startResolutionForResult(activity, 199);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * Despite its name, this returns true if either the GPS or the network provider is enabled; it
     * returns false for a null activity.
     */
    public static boolean isGpsEnabled(AppCompatActivity activity) {
        if (activity == null) {
            return false;
        }

        LocationManager locationManager =
                (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsEnabled;
    }

    /**
     * True only when both permissions in locationPermissions are granted.
     */
    public static boolean hasLocationPermission(AppCompatActivity activity) {
        if (activity == null) {
            return false;
        }

        int fineLocation = ContextCompat.checkSelfPermission(activity, locationPermissions[0]);
        int coarseLocation = ContextCompat.checkSelfPermission(activity, locationPermissions[1]);
        if (fineLocation == PackageManager.PERMISSION_GRANTED && coarseLocation == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Each call resets the budget to 10 retries. The handler and runnable are created once and
     * reused, and the first attempt runs 500 ms later.
     */
    private void startPolling() {
        retryCount = 10;
        if (handler == null) {
            // Created with no looper argument, so it binds to the calling thread's looper. A
            // message only carries the signal to dispatch the current latitude and longitude
            // fields.
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    dispatchLocation(latitude, longitude);
                }
            };
        }
        if (pollTask == null) {
            pollTask = new Runnable() {
                @Override
                public void run() {
                    // Each attempt unregisters the previous service, then builds a new one whose
                    // constructor reads the last-known locations again.
                    if (locationService != null) {
                        locationService.stopUpdates();
                    }
                    locationService = null;
                    locationService = new GpsLocationService();
                    latitude = locationService.getLatitude();
                    longitude = locationService.getLongitude();
                    // A fix ends the loop: updates are stopped, the loop is marked idle with -1,
                    // and the coordinates are dispatched.
                    if (locationService.lastLocation != null) {
                        locationService.stopUpdates();
                        retryCount = -1;
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    else if (retryCount > 0) {
                        // With the budget starting at 10, runs at counts 10 through 1 reschedule
                        // and count down. The eleventh run, at count 0, takes the fallback about
                        // 5.5 s after start.
                        handler.postDelayed(pollTask, 500);
                    }
                    else if (retryCount <= 0){
                        locationService.stopUpdates();
                        retryCount = -1;

                        // Double.parseDouble throws if the lookup returned strings that are not
                        // numbers.
                        if (IpLookupTask.instance != null && IpLookupTask.instance.isSuccess()) {
                            latitude = Double.parseDouble(IpLookupTask.instance.getLatitude());
                            longitude = Double.parseDouble(IpLookupTask.instance.getLongitude());
                        } else {
                            // Both coordinates are set to 10000.0 when no lookup result is
                            // available; the callback receives these values as they are.
                            latitude = 10000.0;
                            longitude = 10000.0;
                        }

                        handler.sendEmptyMessage(0);
                        return;
                    }
                    // Reached only on the reschedule path; the other two branches return before
                    // this line.
                    retryCount--;
                }
            };
        }
        handler.postDelayed(pollTask, 500);
    }

    /**
     * Returns false for a null activity, when no provider is on (the settings check starts
     * instead), or when permissions are missing (a request is issued instead). It returns true
     * only when polling starts or is extended.
     */
    public boolean start(AppCompatActivity activity, LocationCallback callback) {
        if (activity == null) {
            return false;
        }

        instance.activity = activity;
        instance.callback = callback;
        if (!isGpsEnabled(activity)) {
            connectGoogleApi();
            return false;
        }
        if (!checkAndRequestPermissions()) {
            return false;
        }
        // While a loop is running, a second call adds 20 retries instead of starting another loop;
        // for example, 4 remaining becomes 24. The callback was already overwritten above, so only
        // the latest caller receives the result.
        if (retryCount < 0) {
            startPolling();
        } else {
            retryCount += 20;
        }
        return true;
    }

    /**
     * Does nothing when no callback has been set.
     */
    public void dispatchLocation(double latitude, double longitude) {
        if (callback != null) {
            callback.onLocation(latitude, longitude);
        }
    }

    /**
     * Returns true at once when both permissions are granted. Otherwise it issues a request with
     * code 100 and returns false. If the request call throws, it returns true.
     */
    protected boolean checkAndRequestPermissions() {
        int fineLocation = ContextCompat.checkSelfPermission(activity, locationPermissions[0]);
        int coarseLocation = ContextCompat.checkSelfPermission(activity, locationPermissions[1]);
        if (fineLocation != PackageManager.PERMISSION_GRANTED || coarseLocation != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, locationPermissions[0]);
            try {
                if (showRationale) {
                    ActivityCompat.requestPermissions(activity, locationPermissions, 100);
                    return false;
                }
                else {
                    ActivityCompat.requestPermissions(activity, locationPermissions, 100);
                    return false;
                }
            }
            catch (Exception e) {
                //nothing to do
                return true;
            }
        }

        return true;
    }

    /**
     * Only request code 199 is handled. RESULT_OK calls start again with the stored activity and
     * callback; RESULT_CANCELED shows a toast saying location stayed off.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 199) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // All required changes were successfully made
                    start(activity, callback);
                    break;
                case Activity.RESULT_CANCELED:
                    // The user was asked to change settings, but chose not to
                    Toast.makeText(activity, "위치 서비스 비활성화, 설정 취소.", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Only request code 100 is handled. A result array whose length differs from the two requested
     * permissions, including an empty one, is ignored without any message.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != 100) return;
        if (grantResults.length != locationPermissions.length) return;
        boolean passed = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                passed = false;
            }
        }
        // Polling begins only if every entry in grantResults is granted.
        if (passed) {
            start(activity, callback);
            return;
        }

        boolean rational = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                locationPermissions[0]);
        if (!rational) {
            ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    locationPermissions[1]);
        }
        // The toast says location permission was denied and must be allowed in the app's settings
        // to search nearby.
        Toast.makeText(activity,"위치 정보(GPS) 사용 권한이 거부되었습니다."+
                " 내 주변 검색을 사용하려면 위치 정보(GPS) 사용 권한이 필요합니다."+
                " 설정(앱 정보)에서 위치 정보(GPS) 사용 권한을 허용해야 합니다.",Toast.LENGTH_LONG).show();
    }


    /**
     * Shown when the Play services connection fails. The settings button opens the system location
     * settings with request code 2001, which onActivityResult here does not check, so returning
     * from that screen does not restart the flow through this class.
     */
    protected void showGpsSettingsDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("위치 서비스 비활성화");
        alertDialog.setMessage("앱을 사용하기 위해서는 위치 정보(GPS) 기능이 필요합니다.\n위치 서비스 활성화 하시겠습니까?");
        alertDialog.setCancelable(true);
        // On pressing Settings button
        alertDialog.setPositiveButton("설정", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivityForResult(intent, 2001);
            }
        });
        alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();

    }

}
