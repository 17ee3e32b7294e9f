/*
 * Shows an image from the app's assets, at the path held as the shared content text, in a zoomable
 * SubsamplingScaleImageView beneath a banner ad. Load errors show the exception in a toast, set
 * map region 3 and close the screen, and a successful load sets region 1. Key steps registered
 * under the class name play random zoom animations, and key-up events go to the shared key handler
 * before the default handling.
 */
package ralnetia.kr.alltourmap;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.Random;

import ralnetia.kr.alltourmap.ads.BannerAdManager;
import ralnetia.kr.alltourmap.monkey.KeyActionListener;
import ralnetia.kr.alltourmap.monkey.MonkeyKeyHandler;

public class ZoomActivity extends AppCompatActivity {
    BannerAdManager adManager = new BannerAdManager();

    ZoomViews views = new ZoomViews();

    /**
     * Holds the screen's views and display metrics; imageView is set to null in onDestroy once it
     * is recycled.
     */
    private static class ZoomViews {
        DisplayMetrics metrics;
        LinearLayout imageLayout;
        SubsamplingScaleImageView imageView;
    }

    /**
     * Animates to the view's maximum scale, centred on a random point of the source image, over
     * 750 ms. It does nothing until isReady, so the source dimensions passed to nextInt are known
     * when a point is drawn.
     */
    private void animateRandomZoom() {
        Random rand = new Random();
        if (views.imageView.isReady())
        {
            float currentScale = views.imageView.getMaxScale();
            float newScale = views.imageView.getMinScale();

            // nextInt(n) returns 0 to n-1, so the centre stays inside the source; a 4000x3000
            // image gives x in 0..3999 and y in 0..2999.
            PointF newCenter = new PointF(rand.nextInt(views.imageView.getSWidth()), rand.nextInt(views.imageView.getSHeight()));

            views.imageView.animateScaleAndCenter(currentScale, newCenter)
                    .withDuration(750)
                    .start();
        }
    }

    protected void initAds() {
        adManager.loadBanner(this);
    }

    /**
     * Registers a step for this screen only when enterKey returns false for the key; each step
     * plays a random zoom, and tryAdvance always returns false.
     */
    protected void registerKeySteps(String key){
        if (!MyApplication.instance.keyHandler.enterKey(key)) {
            MonkeyKeyHandler.KeyData keyData = new MonkeyKeyHandler.KeyData();
            keyData.setData(null, new KeyActionListener() {
                @Override
                public void showStep(int[] data, int keyCode) {
                    animateRandomZoom();
                }

                @Override
                public Boolean tryAdvance(int[] data, int keyCode) {
                   return false;
                }
            });
            MyApplication.instance.keyHandler.register(key, keyData);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_zoom);
        initAds();
        MyApplication.instance.initActivity(this, true);

        Display display = getWindowManager().getDefaultDisplay();
        views.metrics = new DisplayMetrics();
        display.getMetrics(views.metrics);

        views.imageView = findViewById(R.id.imagezoom);

        try {
            // If setting the image throws, a connection toast is shown and finish is called;
            // finish only schedules the close, so the setup below still runs.
            views.imageView.setImage(ImageSource.asset(MyApplication.instance.getContentText().toString()));
            views.imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(),"인터넷 연결이 원활하지 않습니다...\n확인 후 재접속 부탁드립니다.", Toast.LENGTH_SHORT).show();
            finish();
        }

        views.imageLayout = findViewById(R.id.imageView_layout);

        // Preview, image and tile errors are handled alike: region 3, the exception text in a long
        // toast, then finish. onImageLoaded sets region 1 and, when MonkeyKeyHandler.enabled is
        // set, logs a marker under the MonkeyRunner tag.
        views.imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onPreviewLoadError(Exception e) {
                MyApplication.instance.setMapRegion(3);
                Toast.makeText(ZoomActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onImageLoadError(Exception e) {
                MyApplication.instance.setMapRegion(3);
                Toast.makeText(ZoomActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onImageLoaded() {
                MyApplication.instance.setMapRegion(1);
                if(MonkeyKeyHandler.enabled) Log.d("MonkeyRunner", "onImageLoaded");
            }

            @Override
            public void onTileLoadError(Exception e) {
                MyApplication.instance.setMapRegion(3);
                Toast.makeText(ZoomActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                finish();
            }
        });
        views.imageView.setFocusableInTouchMode(true);
        views.imageLayout.requestFocus();

        registerKeySteps(getClass().getName());
    }

    @Override
    protected void onDestroy() {
        // recycle releases the loaded image, and clearing the field keeps the recycled view from
        // being used again.
        if (views.imageView != null) {
            views.imageView.recycle();
            views.imageView = null;
        }
        adManager.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The shared key handler sees the key first; when it reports the key handled, the default
        // handling is skipped.
        if (MyApplication.instance.keyHandler.handleKeyUp(this, keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow that initActivity turns on goes back.
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        adManager.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.resume();
    }
}
