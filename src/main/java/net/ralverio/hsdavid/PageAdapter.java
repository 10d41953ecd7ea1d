/*
 * Serves three PageFragment pages to a pager with fixed titles. Each page's inflated root view is
 * kept in the static myViews array, which the fragments fill when they are created and read when
 * they are refreshed.
 */
package net.ralverio.hsdavid;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

public class PageAdapter extends FragmentPagerAdapter {

	private final String[] titles = { "Steuerung", "Controller" ,"Einstellungen"};

	private static final int NUM_PAGES = 3;

	Context context;

	public static View [] myViews = new View[NUM_PAGES];

	public PageAdapter(FragmentManager fm, Context context) {
		super(fm);

		this.context = context;

		
	}

	public View getMyView(int index) {
		
		return myViews[index];
	}

	/**
	 * Refreshing through a new, unattached fragment works because PageFragment.refresh finds its
	 * views in myViews, not in the fragment's own view.
	 */
	public void refresh(int fragmentNr) {

		PageFragment f = (PageFragment) getItem(fragmentNr);

		f.refresh(fragmentNr);

		
	}

	@Override
	public Fragment getItem(int pos) {
		
		return new PageFragment(pos);
	}

	@Override
	public int getCount() {
		return NUM_PAGES;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getItemPosition (Object obj){   //to  refresh all frgaments at once
	    return POSITION_NONE; 
	}
}
