/*
 * Hands a ViewPager views that already exist, adding a page's view to the container when the pager
 * asks for it and removing it when the page goes. The view itself is the key object, so
 * isViewFromObject compares by identity.
 */
package com.epson.mtgolflib.widget;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fixed list of ready-made page views for a ViewPager, in list order.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final List<View> mPages;

    public ViewPagerAdapter(List<View> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        // The same instance is added each time, so it must have been removed by destroyItem first;
        // a view takes only one parent.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as its key, so identity is the whole match.
        return view == object;
    }
}
