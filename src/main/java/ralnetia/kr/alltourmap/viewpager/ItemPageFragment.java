/*
 * Shows one card of a three-page carousel: the item before, at or after the adapter's current
 * index. onCreateView reads the page's num argument and the adapter's item list, then picks the
 * item with wraparound. It fills the title, category, address and phone views, loads an image
 * through Glide, and sets a bookmark icon. All views except the phone share the adapter's single
 * click listener.
 */
package ralnetia.kr.alltourmap.viewpager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import ralnetia.kr.alltourmap.MyApplication;
import ralnetia.kr.alltourmap.R;
import ralnetia.kr.alltourmap.util.StringUtils;

public class ItemPageFragment extends Fragment {
    /**
     * Passed unchanged to Glide's override, which takes pixels, so images are sized to 80 by 80
     * pixels.
     */
    final int DIP_80 = 80;
    /**
     * A public no-argument constructor lets the fragment manager re-create the page, and its data
     * arrive through arguments.
     */
    public ItemPageFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.viewpager_title, container, false);

        ImageView imageView = rootView.findViewById(R.id.imageView);
        TextView title = rootView.findViewById(R.id.title);
        TextView category = rootView.findViewById(R.id.category);
        TextView address = rootView.findViewById(R.id.address);
        TextView tel = rootView.findViewById(R.id.tel);
        ImageView bookmark = rootView.findViewById(R.id.bookmark);

        // A page that the fragment manager restores after a recreation comes before its pager has
        // an adapter; it is filled when the adapter attaches it again.
        if(getArguments() != null && ((ViewPager) container).getAdapter() != null) {
            final Bundle bundle = getArguments();
            ViewPager pager = (ViewPager)container;
            ViewPagerAdapter adapter = (ViewPagerAdapter)pager.getAdapter();
            int currentIndex = adapter.getCurrentIndex();
            int count = adapter.getInfoCount();
            int num = bundle.getInt("num");
            imageView.setOnClickListener(adapter.getClickListener());
            title.setOnClickListener(adapter.getClickListener());
            category.setOnClickListener(adapter.getClickListener());
            address.setOnClickListener(adapter.getClickListener());
            bookmark.setOnClickListener(adapter.getClickListener());
            if(count > 0) {
                // pages 0, 1, 2 show the previous, current and next item
                num--;
                // Example with five items: on page 0 with currentIndex 0, index is -1 and wraps to
                // 4. On page 2 with currentIndex 4, index is 5 and wraps to 0.
                int index = currentIndex + num;
                if(index < 0)
                    index = count-1;
                else if(count <= index)
                    index = 0;
                Bundle data = adapter.getInfo(index);
                StringBuffer strBookmark = new StringBuffer(data.getCharSequence("bookmark"));
                int nImgId = data.getInt("imgid", 0);
                CharSequence strImgUri = data.getCharSequence("imgUri");
                com.bumptech.glide.request.BaseRequestOptions builder;
                // A non-empty image URI takes precedence over a resource id. With neither, the
                // image view keeps what the layout gives it.
                if (strImgUri != null && StringUtils.equalsContent(strImgUri, "") == false) {
                    builder = Glide.with(getContext())
                            .load(strImgUri.subSequence(0, strImgUri.length()).toString());
                    ((RequestBuilder) builder.override(DIP_80,DIP_80)).into(imageView);
                } else if(nImgId != 0) {
                    builder = Glide.with(getContext())
                            .load(nImgId);
                    ((RequestBuilder) builder.override(DIP_80,DIP_80)).into(imageView);
                }

                title.setText(new StringBuffer(data.getCharSequence("title")));
                category.setText(data.getCharSequence("category") + " ");
                address.setText(data.getCharSequence("address"));
                tel.setText(data.getCharSequence("tel"));
                // An empty bookmark key hides the icon. Otherwise the icon shows whether the
                // application's bookmark set holds that key.
                if (StringUtils.equalsContent(strBookmark, "")) {
                    bookmark.setVisibility(View.GONE);
                } else {
                    bookmark.setVisibility(View.VISIBLE);
                    int strResourceId = (MyApplication.instance.containsBookmark(strBookmark) == true) ? R.drawable.item0_on : R.drawable.item0_off;
                    bookmark.setImageResource(strResourceId);
                    // The chosen drawable id is kept as the view's tag, so the current state can
                    // be read back from the view.
                    bookmark.setTag(strResourceId);
                }
            }
        }
        return rootView;
    }
}
