package com.priterex.booklib;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;

import java.util.ArrayList;

/**
 * The searchable activity: lists the pages of the books in APP_DATA's BookInfoArray (only page
 * PageNo where it is not -1) whose plain text holds the query, and keeps the query as
 * SearchQuery.
 */
public class SearchActivity extends MainIndexActivity {

	@SuppressWarnings("unchecked")
	@Override
	ArrayList<BookInfoClass> FillList() {
		ArrayList<BookInfoClass> Found = new ArrayList<BookInfoClass>();
		Query = getIntent().getStringExtra(SearchManager.QUERY);
		getSharedPreferences(App.getAppKey(), Context.MODE_PRIVATE).edit().putString("SearchQuery", Query).commit();
		Bundle AppData = getIntent().getBundleExtra(SearchManager.APP_DATA);
		int PageNo = AppData.getInt("PageNo", -1);
		if (Query.length() == 0) return Found;
		try {
			for (BookInfoClass Book : (ArrayList<BookInfoClass>) AppData.getSerializable("BookInfoArray")) {
				Book.FillPageNos(this);
				for (int i = Book.PageNos.length - 1; i >= 0; i--) {
					if (PageNo != -1 && Book.PageNos[i] != PageNo) continue;
					PageContentClass Page = Book.GetPageContent(this, Book.PageNos[i]);
					if (!Html.fromHtml(Page.Content).toString().contains(Query)) continue;
					BookInfoClass Result = App.FromBookKey(this, Book.BookKey);
					Result.BookPageNo = Book.PageNos[i];
					Result.PageTitle = Page.Title;
					Found.add(Result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Found;
	}
}
