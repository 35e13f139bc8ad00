package com.priterex.booklib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.priterex.booklib.db.MyDBHelper;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The application: the books' lists, the unread total and the shared data named AppKey.
 */
public class GlobalApp extends Application {
	public boolean EnableBookUpdate = true;
	public int AllUnreads = 0;
	public ArrayList<BookInfoClass> InvisibleBookList = new ArrayList<BookInfoClass>();
	public ArrayList<TocData> InvisibleTocList = new ArrayList<TocData>();

	public String getAppKey() {
		return getString(R.string.AppKey);
	}

	/** The library server's base URL: the ServerUrl setting, else server_url. */
	public String GetServerUrl() {
		return GetSharedData().getString("ServerUrl", getString(R.string.server_url));
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo Info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return Info != null && Info.isConnected();
	}

	/** The visible books; "app" and "seir" go to InvisibleBookList. */
	public ArrayList<BookInfoClass> GetBookList(MyActivity Act) {
		ArrayList<BookInfoClass> BookList = new ArrayList<BookInfoClass>();
		InvisibleBookList.clear();
		AllUnreads = 0;
		MyDBHelper dbh = new MyDBHelper(Act);
		Cursor c = dbh.GetBookList(getAppKey());
		while (c.moveToNext()) {
			BookInfoClass Book = new BookInfoClass(c);
			if (Book.BookKey.equals("app") || Book.BookKey.equals("seir")) {
				InvisibleBookList.add(Book);
			}
			else {
				BookList.add(Book);
				AllUnreads += Book.Unreads.Total();
			}
		}
		c.close();
		dbh.close();
		return BookList;
	}

	public BookInfoClass FromBookKey(MyActivity Act, String BookKey) {
		MyDBHelper dbh = new MyDBHelper(Act);
		Cursor c = dbh.GetBookInfoByKey(getAppKey(), BookKey);
		BookInfoClass Book = c.moveToFirst() ? new BookInfoClass(c) : null;
		c.close();
		dbh.close();
		return Book;
	}

	/** Numbers the book's pages 1..n in table-of-contents order. */
	public void UpdatePageNos(MyActivity Act, int BookID) {
		MyDBHelper dbh = new MyDBHelper(Act);
		Cursor c = dbh.GetAllTocContent(BookID);
		ArrayList<int[]> Rows = new ArrayList<int[]>();
		while (c.moveToNext())
			Rows.add(new int[] {c.getInt(0), c.getInt(2), c.getInt(3)});
		c.close();
		SQLiteDatabase db = dbh.getWritableDatabase();
		db.beginTransaction();
		NumberPages(db, Rows, BookID, -1, 0);
		db.setTransactionSuccessful();
		db.endTransaction();
		dbh.close();
	}

	int NumberPages(SQLiteDatabase db, ArrayList<int[]> Rows, int BookID, int ParID, int PageNo) {
		for (int[] Row : Rows) {
			if (Row[1] != ParID) continue;
			if (Row[2] != -1)
				db.execSQL("update bookContent set PageNo=? where BookID=? and ID=?", new Object[] {++PageNo, BookID, Row[0]});
			PageNo = NumberPages(db, Rows, BookID, Row[0], PageNo);
		}
		return PageNo;
	}

	SharedPreferences GetSharedData() {
		return getSharedPreferences(getAppKey(), Context.MODE_PRIVATE);
	}

	public boolean getSharedBoolean(String Key, boolean Default) {
		return GetSharedData().getBoolean(Key, Default);
	}

	public void putSharedBoolean(String Key, boolean Val) {
		GetSharedData().edit().putBoolean(Key, Val).commit();
	}

	public String getSharedString(String Key, String Default) {
		return GetSharedData().getString(Key, Default);
	}

	/** The entries of the list Prefix ("Mark", "Last"), see BookInfoClass.SetSharedBookList. */
	public ArrayList<BookInfoClass> GetSharedBookList(MyActivity Act, String Prefix, boolean Multi) {
		ArrayList<BookInfoClass> List = new ArrayList<BookInfoClass>();
		SharedPreferences SharedData = GetSharedData();
		for (String Key : new TreeSet<String>(SharedData.getAll().keySet())) {
			if (!Key.startsWith(Prefix + "BookInfo#")) continue;
			BookInfoClass Book = FromBookKey(Act, SharedData.getString(Key, ""));
			Book.ReadSharedEntry(SharedData, Prefix, Key.substring(Key.indexOf('#')));
			List.add(Book);
		}
		return List;
	}

	/** Removes the entry of that page, or without Multi every entry of the book. */
	public void RemoveSharedBookList(MyActivity Act, String BookKey, int PageNo, String Prefix, boolean Multi) {
		SharedPreferences SharedData = GetSharedData();
		SharedPreferences.Editor Editor = SharedData.edit();
		for (String Key : SharedData.getAll().keySet())
			if (Key.startsWith(Prefix) && (Multi ? Key.endsWith("#" + BookKey + "@" + PageNo) : Key.contains("#" + BookKey + "@")))
				Editor.remove(Key);
		Editor.commit();
	}

	public Spanned GetUnreadSpan(CharSequence Title, int Unreads) {
		SpannableStringBuilder Span = new SpannableStringBuilder(Title).append(" (" + Unreads + ")");
		Span.setSpan(new ForegroundColorSpan(Color.RED), Title.length(), Span.length(), 0);
		return Span;
	}

	public Spanned GetMenuDescSpan(CharSequence Title, String Desc) {
		SpannableStringBuilder Span = new SpannableStringBuilder(Title).append("\n" + Desc);
		Span.setSpan(new ForegroundColorSpan(Color.GRAY), Title.length(), Span.length(), 0);
		Span.setSpan(new RelativeSizeSpan(0.75f), Title.length(), Span.length(), 0);
		return Span;
	}
}
