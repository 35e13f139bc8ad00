package com.priterex.booklib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priterex.booklib.db.MyDBHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One row of a book's table of contents: a node (PageNo -1, its Text holds its Unreads string),
 * a page, or a media item.
 */
public class TocIDClass implements Serializable {
	public int ID, ParID = -1, PageNo = -1;
	public String Title = "";
	public MediaInfo Media = new MediaInfo(0);
	public boolean IsNew;
	public float Size;
	public Date UDate;
	public Unreads Unreads = new Unreads();

	public TocIDClass(int id) {
		ID = id;
	}

	/** From a row of "select id,title,parid,pageno,next,media,size,date[,text]". */
	public TocIDClass(MyDBHelper dbh, Cursor c) {
		ID = c.getInt(0);
		Title = dbh.GetBlob(c, "Title");
		ParID = c.getInt(2);
		PageNo = c.getInt(3);
		Media = new MediaInfo(c.getInt(5));
		IsNew = (c.getInt(5) & 0xAA) != 0;
		Size = c.getFloat(6);
		UDate = GetDate(c.getString(7));
		if (c.getColumnCount() > 8 && c.getType(8) == Cursor.FIELD_TYPE_STRING)
			Unreads = new Unreads(c.getString(8));
	}

	public static String GetFormattedDate(Date date) {
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	public static Date GetDate(String dateStr) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateStr);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Counts the new items under this node, per kind, from rows of "id,parid,pageno,media,...",
	 * and stores each inner node's count in its Text.
	 */
	public Unreads FillUnreads(SQLiteDatabase db, Cursor c, BookInfoClass BookInfo) {
		ArrayList<int[]> Rows = new ArrayList<int[]>();
		while (c.moveToNext())
			Rows.add(new int[] {c.getInt(0), c.getInt(1), c.getInt(3)});
		c.close();
		return FillUnreads(db, Rows, BookInfo.BookID);
	}

	Unreads FillUnreads(SQLiteDatabase db, ArrayList<int[]> Rows, int BookID) {
		boolean HasChild = false;
		for (int[] Row : Rows) {
			if (Row[1] != ID) continue;
			HasChild = true;
			Unreads Sub = new TocIDClass(Row[0]).FillUnreads(db, Rows, BookID);
			Unreads.text += Sub.text + ((Row[2] & 2) != 0 ? 1 : 0);
			Unreads.audio += Sub.audio + ((Row[2] & 8) != 0 ? 1 : 0);
			Unreads.video += Sub.video + ((Row[2] & 32) != 0 ? 1 : 0);
			Unreads.app += Sub.app + ((Row[2] & 128) != 0 ? 1 : 0);
		}
		if (HasChild && ID != -1)
			db.execSQL("update bookContent set text=? where BookID=? and id=?",
					new Object[] {Unreads.Str(), BookID, ID});
		return Unreads;
	}
}
