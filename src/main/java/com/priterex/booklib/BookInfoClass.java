package com.priterex.booklib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import com.priterex.booklib.db.MyDBHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A book, a row of bookinfo, with the page the reader is at. PageNos is the pager's order: RTL,
 * so PageNos[0] is the last page; PageIDIdx is the pager index of BookPageNo.
 */
public class BookInfoClass implements Serializable {
	public int BookID;
	public String BookKey, NextKey, Title, PageTitle;
	public MediaInfo Media;
	public Date Date;
	public Unreads Unreads = new Unreads();
	public int[] PageNos;
	public int BookPageNo, PageIDIdx, BookScrollPos;
	public boolean IsDownloadedList;

	public BookInfoClass() {}

	/** From a row of bookinfo. */
	public BookInfoClass(Cursor c) {
		BookID = c.getInt(c.getColumnIndex("ID"));
		BookKey = c.getString(c.getColumnIndex("BookKey"));
		NextKey = c.getString(c.getColumnIndex("Next"));
		Title = c.getString(c.getColumnIndex("Title"));
		Media = new MediaInfo(c.getInt(c.getColumnIndex("Media")));
		Date = TocIDClass.GetDate(c.getString(c.getColumnIndex("Date")));
		Unreads = new Unreads(c.getString(c.getColumnIndex("Unreads")));
	}

	public String toString() {
		return Title;
	}

	public boolean NeedMediaSelect(Context context) {
		return (Media.HasText ? 1 : 0) + (Media.HasAudio ? 1 : 0) + (Media.HasVideo ? 1 : 0) > 1;
	}

	/** Opens the media select, or the book index of the book's kind where it has one kind. */
	public void Open(MyActivity Act) {
		if (NeedMediaSelect(Act)) {
			Intent intent = new Intent(Act, MediaSelectActivity.class);
			intent.putExtra("BookInfo", this);
			Act.startActivityForResult(intent, ActivityResult.FROM_MEDIA_SELECT.value());
			return;
		}
		MediaTypes TocMediaType = MediaTypes.TEXT;
		if (Media.HasAudio) TocMediaType = MediaTypes.AUDIO;
		if (Media.HasVideo) TocMediaType = MediaTypes.VIDEO;
		if (Media.HasApp) TocMediaType = MediaTypes.APP;
		Intent intent = new Intent(Act, BookIndexActivity.class);
		intent.putExtra("BookInfo", this);
		intent.putExtra("TocMediaType", TocMediaType);
		Act.startActivityForResult(intent, ActivityResult.FROM_BOOK_INDEX.value());
	}

	/** Where the book's media files are downloaded: <AppKey>/<BookKey>/ on external storage. */
	public File GetDownloadDir(MyActivity Act) {
		return new File(Environment.getExternalStorageDirectory(), Act.getApp().getAppKey() + "/" + BookKey);
	}

	public boolean HasDownloads(MyActivity Act) {
		String[] Files = GetDownloadDir(Act).list();
		return Files != null && Files.length > 0;
	}

	public int GetDownloadCount(MyActivity Act) {
		return new MyDBHelper(Act).GetDownloadCount(BookID);
	}

	/** Rebuilds DownContent from the downloaded files, named <ID>.<ext>, as one flat list. */
	public void UpdateDownloadedMediaIndex(MyActivity Act, MediaTypes Type) throws UnsupportedEncodingException {
		ArrayList<TocIDClass> TocIDs = new ArrayList<TocIDClass>();
		for (String Name : GetDownloadDir(Act).list()) {
			TocIDClass TocID = GetTocByID(Act, Integer.parseInt(Name.substring(0, Name.indexOf('.'))));
			TocID.ParID = -1;
			TocIDs.add(TocID);
		}
		new MyDBHelper(Act).UpdateDownList(BookID, TocIDs);
	}

	public void UpdateUnread(MyActivity Act) {
		new MyDBHelper(Act).UpdateBookUnread(BookID, Unreads.Str());
	}

	public TocIDClass GetTocByID(MyActivity Act, int TocID) {
		MyDBHelper dbh = new MyDBHelper(Act);
		Cursor c = dbh.GetTocContentByID(BookID, TocID);
		TocIDClass Toc = c.moveToFirst() ? new TocIDClass(dbh, c) : null;
		c.close();
		dbh.close();
		return Toc;
	}

	public void FillPageNos(MyActivity Act) {
		MyDBHelper dbh = new MyDBHelper(Act);
		Cursor c = dbh.GetPageList(BookID);
		PageNos = new int[c.getCount()];
		PageIDIdx = PageNos.length - 1;
		while (c.moveToNext()) {
			int Idx = PageNos.length - 1 - c.getPosition();
			PageNos[Idx] = c.getInt(0);
			if (PageNos[Idx] == BookPageNo) PageIDIdx = Idx;
		}
		c.close();
		dbh.close();
		if (PageNos.length > 0) BookPageNo = PageNos[PageIDIdx];
	}

	public PageContentClass GetPageContent(MyActivity Act, int PageNo) throws IOException, XmlPullParserException {
		MyDBHelper dbh = new MyDBHelper(Act);
		Cursor c = dbh.GetPageContent(BookID, PageNo);
		PageContentClass Page = new PageContentClass();
		if (c.moveToFirst()) Page.Content = dbh.GetBlob(c, "Text");
		c.close();
		Page.Title = dbh.GetPrevPageTitle(BookID, PageNo);
		dbh.close();
		return Page;
	}

	/**
	 * Keeps this page in the list Prefix ("Mark", "Last") of the shared data: the key
	 * "<Prefix>BookInfo#<BookKey>@<PageNo>" holds BookKey, "<Prefix>Title#..." the page title and
	 * "<Prefix>Pos#..." the scroll position. Without Multi the book keeps one entry.
	 */
	public void SetSharedBookList(MyActivity Act, String Prefix, String PageTitle, boolean Multi) {
		GlobalApp App = Act.getApp();
		if (!Multi) App.RemoveSharedBookList(Act, BookKey, BookPageNo, Prefix, false);
		String Key = "#" + BookKey + "@" + BookPageNo;
		Act.getSharedPreferences(App.getAppKey(), Context.MODE_PRIVATE).edit()
			.putString(Prefix + "BookInfo" + Key, BookKey)
			.putString(Prefix + "Title" + Key, PageTitle)
			.putInt(Prefix + "Pos" + Key, BookScrollPos)
			.commit();
	}

	/** Takes page, title and position of this book's entry in the list Prefix. */
	public void UpdateSharedBookInfo(SharedPreferences SharedData, String Prefix) {
		for (String Key : SharedData.getAll().keySet())
			if (Key.startsWith(Prefix + "BookInfo#" + BookKey + "@"))
				ReadSharedEntry(SharedData, Prefix, Key.substring(Key.indexOf('#')));
	}

	void ReadSharedEntry(SharedPreferences SharedData, String Prefix, String Key) {
		BookPageNo = Integer.parseInt(Key.substring(Key.lastIndexOf('@') + 1));
		PageTitle = SharedData.getString(Prefix + "Title" + Key, "");
		BookScrollPos = SharedData.getInt(Prefix + "Pos" + Key, 0);
	}
}
