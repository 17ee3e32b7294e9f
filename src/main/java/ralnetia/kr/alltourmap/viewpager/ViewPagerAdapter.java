/*
 * Backs a three-page ViewPager over a list of item bundles, keeping page 1 as the visible middle.
 * The three fragments are built once with num 0, 1 and 2, and each reads currentIndex and the
 * bundles from this adapter. showPage and movePage change currentIndex, jump the pager back to
 * page 1 without animation and call notifyDataSetChanged. The pager then rebuilds every page, so
 * each shows its new item.
 */
package ralnetia.kr.alltourmap.viewpager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 0; i < 3; i++) {
                ItemPageFragment page = new ItemPageFragment();
                Bundle args = new Bundle();
                // Calling size() before the add gives the pages num 0, 1 and 2.
                args.putInt("num", fragments.size());
                page.setArguments(args);
                fragments.add(page);
            }
        }

        int currentIndex = 0;
        /**
         * index should lie within the stored items, because the pages wrap only one step past
         * either end.
         */
        public void showPage(ViewPager pager, int index) {
            currentIndex = index;
            pager.setCurrentItem(1, false);
            notifyDataSetChanged();
        }
        private ArrayList<Bundle> itemData = new ArrayList<>();
        private View.OnClickListener clickListener = null;
        public void setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return -2; // POSITION_NONE: pages are always rebuilt
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        public void addInfo(Bundle args) {
            itemData.add(args);
        }

        /**
         * currentIndex is left as it is.
         */
        public void clearInfos() {
            itemData.clear();
        }

        /**
         * position is the page the pager settled on, and page 1 changes nothing. Example with
         * three items: currentIndex 0 and position 0 give -1, which wraps to 2.
         */
        public void movePage(ViewPager pager, int position) {
            if(position == 0) { // 왼쪽으로 이동 하는 경우
                currentIndex--;
                if(currentIndex < 0)
                    currentIndex = itemData.size()-1;
            } else if(position == 2) {// 오른쪽 이동인 경우
                currentIndex++;
                if(itemData.size() <= currentIndex)
                    currentIndex = 0;
            }

            if(position == 0 || position == 2) {// 왼쪽, 오른쪽을 이동 한 경우
                pager.setCurrentItem(1, false);
                notifyDataSetChanged();
            }
        }

        public Bundle getInfo(int index) {
            return itemData.get(index);
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public int getInfoCount() {
            return itemData.size();
        }
}
