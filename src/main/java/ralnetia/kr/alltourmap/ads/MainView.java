package ralnetia.kr.alltourmap.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ralnetia.kr.alltourmap.search2.PlayStoreScraper;

/**
 * The app's own house ad: one of the publisher's other apps, as PlayStoreScraper finds them. A tap
 * opens that app's store page. active and loaded refer to the ad shown and are cleared by reset.
 */
public class MainView {
    public boolean active = false;
    public boolean loaded = false;
    private PlayStoreScraper scraper = null;

    /**
     * Renders the ad into the layout and returns true. Until the scraper has found one of the
     * publisher's apps it returns false and leaves the layout hidden.
     */
    public boolean attach(FrameLayout layout) {
        layout.setVisibility(View.GONE);
        if (scraper == null || !scraper.isKoreanPublisher()) {
            return false;
        }
        final Context context = layout.getContext();
        final String appId = scraper.getAppId();
        LinearLayout adLayout = new LinearLayout(context);
        adLayout.setGravity(Gravity.CENTER_VERTICAL);
        adLayout.setBackgroundColor(Color.WHITE);
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(context);
        adLayout.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView title = new TextView(context);
        title.setText(scraper.getTitle());
        title.setTextColor(Color.BLACK);
        title.setPadding(size / 8, 0, size / 8, 0);
        adLayout.addView(title);
        Glide.with(context).load(scraper.getImageUrl()).into(image);
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                active = true;
                // The market: scheme first, then the web store page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
                    context.startActivity(intent);
                }
            }
        });
        layout.removeAllViews();
        layout.addView(adLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setVisibility(View.VISIBLE);
        loaded = true;
        return true;
    }

    /**
     * Clears the flags of the ad shown and starts a search when there is none.
     */
    public void reset() {
        active = false;
        loaded = false;
        if (scraper == null) {
            refresh();
        }
    }

    /**
     * Searches the publisher's apps again.
     */
    public void refresh() {
        scraper = new PlayStoreScraper();
        scraper.execute();
    }

    /**
     * Drops the apps found so far.
     */
    public void clear() {
        scraper = null;
    }
}
