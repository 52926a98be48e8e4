/*
 * Supplies the main screen's five tabs, mapping positions 0 to 4, in order, to the jackpots,
 * drawings, winnings, tickets and balance fragments and their titles.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.content.Context;

import androidx.fragment.app.Fragment;

import de.callavan.lotto.util.AppUtils;


public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

	private static final String TAG = AppUtils.getClassTag(TabPagerAdapter.class);

	private Context context;
	
	public TabPagerAdapter(androidx.fragment.app.FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}
	
	/**
	 * Positions 0 to 4 must stay consistent across getItem, getPageTitle and the count of 5 from getCount().
	 */
	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for a
		// position. Fragment.instantiate then builds one through its no-argument constructor,
		// which for DrawingsFragment also sets DrawingsFragment.instance.
		switch(position) {
		case 0: return Fragment.instantiate(context, JackpotsFragment.class.getName());
		case 1: return Fragment.instantiate(context, DrawingsFragment.class.getName());
		case 2: return Fragment.instantiate(context, WinningsFragment.class.getName());
		case 3: return Fragment.instantiate(context, TicketsFragment.class.getName());
		case 4: return Fragment.instantiate(context, BalanceFragment.class.getName());
		// An out-of-range position throws here, while getPageTitle returns null for it.
		default: throw new RuntimeException("Invalid tab position = "+position+" in getItem()");
		}
	}

	public CharSequence getPageTitle(int position) {
		// Titles are read from string resources on each call, so they follow the context's current
		// locale.
		switch(position) {
		case 0: return context.getString(R.string.title_jackpots);
		case 1: return context.getString(R.string.title_drawings);
		case 2: return context.getString(R.string.title_winnings);
		case 3: return context.getString(R.string.title_tickets);
		case 4: return context.getString(R.string.title_balance);
		default: return null;
		}
	}

	@Override
	public int getCount() {
		return 5;
	}

}
