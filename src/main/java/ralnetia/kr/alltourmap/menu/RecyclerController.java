/*
 * Connects an activity's RecyclerView to a MenuAdapter built from a Config, then offers helpers to
 * report insertions, click rows and scroll to rows. setup must run first, since every other method
 * dereferences recyclerView and its adapter. The list is laid out by a GridLayoutManager with the
 * configured span count. scrollToPosition handles a list nested in a NestedScrollView: if a
 * CoordinatorLayout with a collapsing toolbar sits above it, it pre-scrolls by the toolbar's
 * height to collapse it, then scrolls the outer view to the row. Whenever that path finds no
 * NestedScrollView or throws, it falls back to RecyclerView's own smooth scroll.
 */
package ralnetia.kr.alltourmap.menu;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;

public class RecyclerController {
    private GridLayoutManager gridLayoutManager = null;
    private RecyclerView recyclerView = null;
    private Handler handler = new Handler();
    private int maxItems = 10;
    Config config;
    /**
     * Bundles setup inputs; the items list goes to the adapter by reference, so callers append to
     * it and then call notifyItemAdded.
     */
    public static class Config {
        int layoutId = 0;
        int recyclerId = 0;
        ArrayList<MenuItem2> items = null;
        int spanCount = 10;
        public Config(int layoutResId, int recyclerViewId, ArrayList<MenuItem2> recItems, int _spanCount) {
            layoutId = layoutResId;
            recyclerId = recyclerViewId;
            items = recItems;
            spanCount = _spanCount;
        }
    }

    /**
     * Depth-first search in child order that returns the first CollapsingToolbarLayout found, or
     * null.
     */
    private CollapsingToolbarLayout findCollapsingToolbar(ViewGroup v){
        for(int i=0;i<v.getChildCount();i++){
            View view=v.getChildAt(i);
            if(view instanceof CollapsingToolbarLayout){
                return (CollapsingToolbarLayout) view;
            }
            if(view instanceof ViewGroup) {
                CollapsingToolbarLayout found = findCollapsingToolbar((ViewGroup) view);
                if(found != null)
                    return found;
            }
        }
        return null;
    }

    // Walks up the parents of the view until one of exactly the given class is found
    private View findAncestor(View view, Class<? extends View> viewClass) {
        // A throwaway non-null seed; unless it is of viewClass itself, the first pass replaces it
        // with the view's parent, and later passes climb one level each.
        ViewParent v = new FrameLayout(view.getContext());
        int count = 0;
        while(v != null && v.getClass() != viewClass) {
            if(count == 0)
                v = parentOfView(view);
            else
                v = parentOfParent(v);
            count++;
        }
        // Null when the walk runs out of parents before a match.
        return (View) v;
    }

    private ViewParent parentOfView(View v) {
        return v.getParent();
    }

    private ViewParent parentOfParent(ViewParent v) {
        return v.getParent();
    }

    public int getItemCount() { return recyclerView.getAdapter().getItemCount(); }

    /**
     * A null config returns the current view unchanged (null before any setup). A later call still
     * updates config and recyclerView but returns null once a grid manager exists.
     */
    public RecyclerView setup(AppCompatActivity activity, Config config) {
        if(config == null)
            return recyclerView;
        this.config = config;
        recyclerView = activity.findViewById(config.recyclerId);
        if (gridLayoutManager != null)
            return null;
        gridLayoutManager
                = new GridLayoutManager(
                activity.getApplicationContext(),
                config.spanCount);
        // Rows reported by notifyItemAdded animate in over 700 ms.
        recyclerView.getItemAnimator().setAddDuration(700);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(activity.getApplicationContext()));
        MenuAdapter adapter =
                new MenuAdapter(config.layoutId, config.items);
        recyclerView.setAdapter(adapter);
        // The grid replaces the linear manager set above, so rows lay out in spanCount columns.
        recyclerView.setLayoutManager(gridLayoutManager);
        return recyclerView;
    }
    /**
     * Scrolls the list back to the position before its rows are replaced.
     */
    public void reset(int position) {
        recyclerView.scrollToPosition(position);
    }
    /**
     * Assumes exactly one row was appended at the end: with 5 rows it reports an insert at index
     * 4.
     */
    public void notifyItemAdded() {
        recyclerView.getAdapter().notifyItemInserted(recyclerView.getAdapter().getItemCount() - 1);
    }
    public boolean clickItem(int position) {
        if(position >= recyclerView.getAdapter().getItemCount())
            return false;
        // Only rows with a bound holder can be clicked, so a row far off screen returns false.
        if(recyclerView.findViewHolderForAdapterPosition(position) != null) {
            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
            return true;
        }
        return false;
    }
    public void scrollToPositionSafely(int position) {
        if(position >= recyclerView.getAdapter().getItemCount())
            return;
        scrollToPosition(position);
    }
    public void scrollToPosition(int position) {
        if (recyclerView.getAdapter().getItemCount() <= position)
            return;
        try {
            NestedScrollView scrollView = (NestedScrollView)findAncestor(recyclerView, NestedScrollView.class);
            if (scrollView != null) {
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout)findAncestor(recyclerView, CoordinatorLayout.class);
                if (coordinatorLayout != null) {
                    FrameLayout collapsingToolbar = findCollapsingToolbar(coordinatorLayout);
                    if(collapsingToolbar != null) {
                        // Pre-scrolling by the toolbar's full height collapses it before the outer
                        // scroll runs.
                        int height = collapsingToolbar.getHeight();
                        scrollView.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                        scrollView.dispatchNestedPreScroll(0, height, null, null);
                    }
                }
                // getChildAt indexes laid-out children, not adapter positions; a null child throws
                // and lands in the fallback below.
                scrollView.smoothScrollTo(0, recyclerView.getTop() + recyclerView.getChildAt(position).getTop());
            } else {
                recyclerView.smoothScrollToPosition(position);
            }
        } catch(Exception e) {
            // Any failure in the nested path, such as a failed cast, ends in the list's own smooth
            // scroll.
            recyclerView.smoothScrollToPosition(position);
        }
    }
}
