package com.lorritor.sec.novalauncher;

import androidx.f.a.m;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class PagerAdapter extends m {

    int pageCount;

    public PagerAdapter(FragmentManager supportFragmentManager, int count) {
        super(supportFragmentManager);
        pageCount = count;
    }
    @Override
    public Fragment a(int i) {
        GridFragment fragment = new GridFragment();
        // Pages are 1-based: index 0 becomes page 1, the page that also takes items with page 0.
        fragment.pageNumber = i+1;
        return fragment;
    }
    @Override
    public int b() {
        return pageCount;
    }

}
