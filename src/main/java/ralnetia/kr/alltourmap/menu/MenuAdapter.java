/*
 * Shows a list of MenuItem2 rows in a RecyclerView, inflating the same layout for every row.
 * onCreateViewHolder inflates the layout id given to the constructor. onBindViewHolder chooses
 * each row's media from its item: a Glide-loaded drawable when the image id is non-negative, an
 * auto-rolling ViewPager when contents is null and rolling items exist, and otherwise a Glide load
 * of the contents text. Taps on the card, on a rolling page or on the bookmark icon all go back
 * through item.notifyClick with different arguments. Binding a row within two of the end fires
 * MenuItem2.notifyPosition so a listener can append more rows.
 */
package ralnetia.kr.alltourmap.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ralnetia.kr.alltourmap.AutoRolling.AutoRollItem;
import ralnetia.kr.alltourmap.AutoRolling.AutoRoller;
import ralnetia.kr.alltourmap.AutoRolling.ImagePagerAdapter;
import ralnetia.kr.alltourmap.AutoRolling.IndicatorView;
import ralnetia.kr.alltourmap.MyApplication;
import ralnetia.kr.alltourmap.R;
import ralnetia.kr.alltourmap.query.TourQuery;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list itself, so rows appended to it appear once the adapter is notified.
     */
    ArrayList<MenuItem2> items;
    int layoutId;
    private boolean headerShown = false;
    private boolean footerShown = false;

    public MenuAdapter(int layoutId, ArrayList<MenuItem2> recItems) {
        super();
        items = recItems;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * findViewById gives null for ids missing from the inflated layout, which is why bind checks
     * the bookmark, contents and pager views; image, title and card are used unchecked, so the
     * layout must have them.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
       ImageView bookmarkImage = null;
       ImageView image = null;
       TextView titleView = null;
       CardView cardView = null;
       TextView contentsView = null;
       ViewPager viewPager = null;
       IndicatorView indicatorView = null;
       /**
        * Kept on the holder so that a later bind into this reused holder can stop the old roller
        * before making a new one.
        */
       ImagePagerAdapter rollingAdapter = null;
       AutoRoller rollingHelper = null;

       ItemViewHolder(View v) {
          super(v);
          bookmarkImage = v.findViewById(R.id.bookmark);
          image = v.findViewById(R.id.image);
          titleView = v.findViewById(R.id.title);
          cardView = v.findViewById(R.id.cardview);
          contentsView = v.findViewById(R.id.contents);
          indicatorView = v.findViewById(R.id.indicator_view);
          viewPager = v.findViewById(R.id.view_pager);
       }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
       final MenuAdapter.ItemViewHolder holder = (MenuAdapter.ItemViewHolder) viewHolder;
       final MenuItem2 item = items.get(position);
       // Set Holder
       if (item.getImageId() >= 0) {
          Glide.with(MyApplication.instance).load(item.getImageId())
                .override(250, 250).into(holder.image);
       } else if (item.getContents() == null) {
           // The row needs both pager views in its layout and a rolling list; without them this
           // branch leaves the image untouched.
           if(holder.viewPager != null && holder.indicatorView != null && item.getRollingItems() != null) {
              holder.rollingAdapter = new ImagePagerAdapter(MyApplication.instance, item.getRollingItems(), new ImagePagerAdapter.OnItemClickListener() {
                 @Override
                 public void onItemClick(AutoRollItem item1, int selectedPosition) {
                       // A page tap reports the tapped AutoRollItem and its page index, with -1 as
                       // the click type.
                       item.notifyClick(item, position, item1, selectedPosition, -1);
                 }
              });
              holder.viewPager.setAdapter(holder.rollingAdapter);
              holder.indicatorView.setViewPager(holder.viewPager);
              // Without this stop, a recycled holder would have two rollers driving the same
              // pager.
              if (holder.rollingHelper != null) holder.rollingHelper.stop();
              holder.rollingHelper = new AutoRoller(holder.viewPager, holder.rollingAdapter, holder.indicatorView);
              holder.rollingHelper.setInterval(5500L);
              holder.rollingHelper.start();
              // Handing the roller to the item lets MenuItem2's stop, pause and start helpers
              // reach it later.
              item.setRolling(holder.rollingHelper);
           }
       } else {
          // The contents text itself is the Glide load source here.
          Glide.with(MyApplication.instance).load(item.getContents().toString())
                .override(250, 250).into(holder.image);
       }
       holder.titleView.setText(item.getTitle());
       // On Item Click
       holder.cardView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
             // A card tap sends no roll item and -1 for both the page index and the click type.
             item.notifyClick(item, position, null, -1, -1);
          } });
       // Check if Exists Bookmark
       if (holder.bookmarkImage != null) {
          holder.bookmarkImage.setImageResource(
              (item.bookmarked) ? R.drawable.item0_on : R.drawable.item0_off);
          // The tag records which drawable is showing, so the click handler can toggle it without
          // reading item.bookmarked.
          holder.bookmarkImage.setTag(
              (item.bookmarked) ? R.drawable.item0_on : R.drawable.item0_off);
          // On Bookmark Click
          holder.bookmarkImage.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                ImageView bookmarkView = (ImageView)v;
                int imageResId = 0;
                // The toggle changes only the icon and tag, not item.bookmarked. Example: tag
                // item0_off switches to item0_on, and R.drawable.item0_on is passed as the click
                // type.
                if ((Integer)bookmarkView.getTag() == R.drawable.item0_off) {
                    bookmarkView.setImageResource(R.drawable.item0_on);
                    imageResId = R.drawable.item0_on;
                } else {
                    bookmarkView.setImageResource(R.drawable.item0_off);
                    imageResId = R.drawable.item0_off;
                }
                bookmarkView.setTag(imageResId);
                item.notifyClick(item, position, null, -1, (Integer)bookmarkView.getTag());
             } });
       }
       // Check if Exists Contents
       if (holder.contentsView != null) {
           // Sub contents are shown only for this type; rolling rows and all other rows get text
           // that TourQuery derives from the title.
           if(item.getType() == "menus_contents" && item.getSubContents() != null) {
               holder.contentsView.setText(item.getSubContents());
           }else if(holder.viewPager != null && holder.indicatorView != null && item.getRollingItems() != null) {
               holder.contentsView.setText(TourQuery.Extract1Detail(item.getTitle()));
           }else{
              holder.contentsView.setText(TourQuery.Extract1Report(item.getTitle()));
           }
       }
       // Near the end of the list: ask for more items
       if (getItemCount() <= position + 2){
          MenuItem2.notifyPosition(position);
       }
    } // method onBindViewHolder

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vGroup, int position) {
       // attachToRoot is false because RecyclerView attaches the row itself.
       View v =  LayoutInflater.from(vGroup.getContext())
             .inflate(layoutId, vGroup,false);
       return new MenuAdapter.ItemViewHolder(v);
    } // method onCreateViewHolder

} // class MenuAdapter
