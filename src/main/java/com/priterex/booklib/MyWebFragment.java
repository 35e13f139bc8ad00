package com.priterex.booklib;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * One page of the page view: its HTML in PageScrollView, scrolled to the saved spot where it is
 * the page the view was opened at.
 */
public class MyWebFragment extends Fragment {
	public String PageTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_fragment, container, false);
		PageTitle = getArguments().getString("Title");
		TextView PageText = (TextView) v.findViewById(R.id.PageText);
		PageText.setText(Html.fromHtml(getArguments().getString("Content", "")));
		if (((MyActivity) getActivity()).getApp().getSharedBoolean("NightMode", false))
			PageText.setTextColor(Color.WHITE);

		final BookInfoClass BookInfo = ((PageViewActivity) getActivity()).BookInfo;
		final ScrollView PageScrollView = (ScrollView) v.findViewById(R.id.PageScrollView);
		if (getArguments().getInt("PageNo") == BookInfo.BookPageNo && BookInfo.BookScrollPos > 0) {
			PageScrollView.post(new Runnable() {
				public void run() {
					PageScrollView.scrollTo(0, BookInfo.BookScrollPos);
					BookInfo.BookScrollPos = 0;
				}
			});
		}
		return v;
	}
}
