/*
 * Supplies a view pager with one welcome page per promotion, building each page with
 * WelcomeFragment.getInstance for the promotion at that position.
 */
package com.solrotix.pass.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solrotix.pass.model.Page;
import com.solrotix.pass.ui.fragments.WelcomeFragment;

import java.util.List;

public class WelcomePagerAdapter extends FragmentPagerAdapter {

    private List<Page.PageItem.Promotion> mPromotions;

    public WelcomePagerAdapter(FragmentManager fm, List<Page.PageItem.Promotion> products) {
        super(fm);
        // The list is kept by reference, so getCount and getItem read its current contents.
        this.mPromotions = products;
    }

    @Override
    public Fragment getItem(int position) {
        Page.PageItem.Promotion promotion = mPromotions.get(position);
        return WelcomeFragment.getInstance(promotion);
    }

    @Override
    public int getCount() {
        return mPromotions.size();
    }

}
