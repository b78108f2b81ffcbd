/*
 * Serves three pages from a view array. On instantiateItem it adds the view to the pager and uses
 * the view itself as the page key; on destroyItem it removes that view.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerAdapter extends PagerAdapter {
    View views[] = new View[3];
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views[position]);
        return views[position];
    }

    public ViewPagerAdapter(View views[]){
        this.views = views;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);

    }

    /**
     * The count is fixed at three, so the array needs at least three views.
     */
    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
