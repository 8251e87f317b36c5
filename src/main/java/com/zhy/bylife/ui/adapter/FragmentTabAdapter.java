/*
 * Serves a list of fragments to a pager, one page each, using each fragment's own page name as its
 * tab title. The list is held by reference, so its order sets the page order.
 */
package com.zhy.bylife.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zhy.bylife.ui.fragment.BaseLazyFragment;

import java.util.ArrayList;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseLazyFragment> fragments;


    public FragmentTabAdapter(FragmentManager fm, ArrayList<BaseLazyFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return fragments.get(position).getPageName();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
