package els.android.asent.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Zakładki ekranu jako fragmenty. Każda strona ma znacznik podany przy dodaniu (getPageTag);
 * setLimitCount ogranicza liczbę pokazanych stron do pierwszych n dodanych.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Pages and tags are paired by index. Only addFragment adds to them.
	 */
	private final List<Fragment> mFragmentList = new ArrayList<>();
	private final List<String> mFragmentTagList = new ArrayList<>();
	private int _limitCount = Integer.MAX_VALUE;

	public ViewPagerAdapter(FragmentManager manager) {
		super(manager);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return Math.min(_limitCount, mFragmentList.size());
	}

	public void addFragment(Fragment fragment, String tag) {
		mFragmentList.add(fragment);
		mFragmentTagList.add(tag);
	}

	public void setLimitCount(int limitCount) {
		_limitCount = limitCount;
	}

	public String getPageTag(int position) {
		return mFragmentTagList.get(position);
	}
}
