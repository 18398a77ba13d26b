/*
 * Supplies a fixed list of prebuilt views to a ViewPager, using each view itself as the page key.
 * instantiateItem attaches a view only when it has no parent, and destroyItem detaches it, so the
 * same view can be added again when its page comes back.
 */
package cn.zenrevik.player.lockscreen;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class LockScreenPagerAdapter extends PagerAdapter {
    private ArrayList<View> views = null;
    private Activity activity;

    public LockScreenPagerAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    public void setViews(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // Reports no pages until setViews has been called.
        if (views != null) {
            return views.size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity compare is enough because instantiateItem returns the view itself.
        return view == ((View) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        if (views.get(position) != null) {
            if (views.get(position).getParent() == null) {
                container.addView(views.get(position));
            }
        }
        return views.get(position);
    }
}
