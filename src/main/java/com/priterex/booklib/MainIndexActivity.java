package com.priterex.booklib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A list of books (ListType toc_all_page, by title) or of pages: the bookmarks (toc_bookmark) or
 * the last read pages (lastread). A page row opens the page view there, with Query where set.
 */
public class MainIndexActivity extends MyActivity {
	GlobalApp App;
	ListView MainList;
	int ListType;
	ArrayList<BookInfoClass> Books;
	BookInfoClass CurBook;
	String Query = null;
	int Cleared = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		App = getApp();
		ListType = getIntent().getIntExtra("ListType", R.string.search);
		setTitle(ListType);
		Books = FillList();

		MainList = (ListView) findViewById(android.R.id.list);
		MainList.setEmptyView(findViewById(android.R.id.empty));
		MainList.setAdapter(new ArrayAdapter<BookInfoClass>(this, R.layout.list_view_item, R.id.item_title, Books) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				BookInfoClass Book = Books.get(position);
				TextView Title = (TextView) v.findViewById(R.id.item_title);
				if (ListType != R.string.toc_all_page)
					Title.setText(App.GetMenuDescSpan(Book.PageTitle, Book.Title));
				else if (Book.Unreads.HasUnread())
					Title.setText(App.GetUnreadSpan(Book.Title, Book.Unreads.Total()));
				return v;
			}
		});

		MainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				CurBook = Books.get(position);
				if (ListType == R.string.toc_all_page) {
					CurBook.Open(MainIndexActivity.this);
					return;
				}
				Intent intent = new Intent(MainIndexActivity.this, PageViewActivity.class);
				intent.putExtra("BookInfo", CurBook);
				intent.putExtra("Query", Query);
				startActivity(intent);
			}
		});
	}

	ArrayList<BookInfoClass> FillList() {
		if (ListType != R.string.toc_all_page)
			return App.GetSharedBookList(this, ListType == R.string.lastread ? "Last" : "Mark",
					ListType == R.string.toc_bookmark);
		ArrayList<BookInfoClass> List = App.GetBookList(this);
		Collections.sort(List, new Comparator<BookInfoClass>() {
			public int compare(BookInfoClass A, BookInfoClass B) {
				return A.Title.compareTo(B.Title);
			}
		});
		return List;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) return;
		// The media select has stored the book's counts itself; a book index leaves them to us.
		if (requestCode == ActivityResult.FROM_MEDIA_SELECT.value()) {
			CurBook.Unreads = (Unreads) data.getSerializableExtra("Unreads");
		}
		else if (requestCode == ActivityResult.FROM_BOOK_INDEX.value() && resultCode > 0) {
			CurBook.Unreads.MinusUnreads(resultCode, (MediaTypes) data.getSerializableExtra("TocMediaType"));
			CurBook.UpdateUnread(this);
			Cleared += resultCode;
			setResult(Cleared);
		}
		MainList.invalidateViews();
	}
}
