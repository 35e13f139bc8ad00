package com.priterex.booklib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * The page view's pages: position i shows page BookInfo.PageNos[i]. The page shown is the
 * current fragment, and its title the activity's.
 */
public class MyPageAdapter extends FragmentStatePagerAdapter {
	int Count;
	PageViewActivity Act;
	Fragment CurFragment;

	public MyPageAdapter(FragmentManager fm, int count, PageViewActivity act) {
		super(fm);
		Count = count;
		Act = act;
	}

	@Override
	public int getCount() {
		return Count;
	}

	@Override
	public Fragment getItem(int position) {
		MyWebFragment Fragment = new MyWebFragment();
		Bundle Args = new Bundle();
		Args.putInt("PageNo", Act.BookInfo.PageNos[position]);
		try {
			PageContentClass Page = Act.BookInfo.GetPageContent(Act, Act.BookInfo.PageNos[position]);
			Fragment.PageTitle = Page.Title;
			Args.putString("Title", Page.Title);
			Args.putString("Content", Page.Content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Fragment.setArguments(Args);
		return Fragment;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		CurFragment = (Fragment) object;
		Act.setTitle(((MyWebFragment) object).PageTitle);
	}

	public Fragment getCurrentFragment() {
		return CurFragment;
	}
}
