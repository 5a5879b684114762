/*
 * Supplies a pager with a fixed count of grid pages, each a new GridFragment that knows its page
 * number.
 */
package com.lorritor.sec.novalauncher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class LauncherPagerAdapter extends FragmentPagerAdapter {

    int pageCount;

    public LauncherPagerAdapter(FragmentManager supportFragmentManager, int count) {
        super(supportFragmentManager);
        pageCount = count;
    }
    @Override
    public Fragment getItem(int i) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
        // each page is built once and then reused.
        GridFragment fragment = new GridFragment();
        // Pages are 1-based: index 0 becomes page 1, the page that also takes items with page 0.
        fragment.pageNumber = i+1;
        return fragment;
    }
    @Override
    public int getCount() {
        return pageCount;
    }

}
