package com.priterex.booklib;

import android.util.Xml;

import com.priterex.booklib.db.MyDBHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

/**
 * Loads the book list (<AppKey>/data/books.xml) and a page stream into the database: the base
 * stream on first start, or, with doUpdate, the update stream when the server's data
 * (<AppKey>/data/date) is newer than AppInfo's date. Then the book list is read again and the
 * pages are numbered.
 */
public class CheckAppDataUpdate extends CheckUpdate {
	boolean DoUpdate;

	public CheckAppDataUpdate(MainPageActivity act, boolean doUpdate) {
		super(act);
		DoUpdate = doUpdate;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			if (DoUpdate) {
				Date ServerDate = TocIDClass.GetDate(ReadText("data/date"));
				Date LocalDate = TocIDClass.GetDate(new MyDBHelper(Act).GetAppDate(AppKey));
				if (LocalDate != null && !ServerDate.after(LocalDate)) return false;
			}
			ArrayList<BookInfoClass> RemoteBooks = ReadBookList(ReadText("data/books.xml"));

			MyDBHelper dbh = new MyDBHelper(Act);
			dbh.pDlg = pDlg;
			dbh.DlgMess = Act.getString(DoUpdate ? R.string.checking : R.string.getbasedb) + "...";
			dbh.UpdateAppData(AppKey, RemoteBooks, GetLink(DoUpdate ? "data/update.gz" : "data/base.gz"), DoUpdate);
			if (dbh.TotalUpdateBytes == -1) return false;

			Act.FillBookList();
			Act.UpdatePageNos(pDlg);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** One <pb:Book .../> element a book. */
	ArrayList<BookInfoClass> ReadBookList(String BookXml) throws Exception {
		ArrayList<BookInfoClass> Books = new ArrayList<BookInfoClass>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(BookXml));
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG || !parser.getName().equals("pb:Book")) continue;
			BookInfoClass Book = new BookInfoClass();
			Book.BookID = Integer.parseInt(parser.getAttributeValue("", "ID"));
			Book.BookKey = parser.getAttributeValue("", "BookKey");
			Book.NextKey = parser.getAttributeValue("", "Next");
			Book.Title = parser.getAttributeValue("", "Title");
			Book.Media = new MediaInfo(Integer.parseInt(parser.getAttributeValue("", "Media")));
			Book.Date = TocIDClass.GetDate(parser.getAttributeValue("", "Date"));
			Books.add(Book);
		}
		return Books;
	}

	@Override
	protected void onPostExecute(Boolean Updated) {
		if (pDlg != null) pDlg.dismiss();
		super.onPostExecute(Updated);
	}
}
