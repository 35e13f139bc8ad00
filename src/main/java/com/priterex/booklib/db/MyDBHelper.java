/*
 * Wraps a prepackaged SQLite asset database, named after the app key, that holds book rows,
 * table-of-contents entries and compressed page text. Readers call the Get methods, which open the
 * shared db field on demand; many single-value readers and all writers close it and reset it to
 * null afterwards, so the next call reopens it. UpdateAppData runs a sync inside one transaction.
 * It streams a gzipped feed of page tags through UpdateBooksPages, DoUpdatePage and UpdatePage,
 * then rewrites bookinfo rows in UpdateBookInfo and stamps the AppInfo date. Progress lives in
 * TotalUpdateBytes and TotalLen and is shown on pDlg through UpdateProgress.
 */
package com.priterex.booklib.db;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.Html;
import android.util.Xml;

import com.priterex.booklib.AppInfoClass;
import com.priterex.booklib.BookInfoClass;
import com.priterex.booklib.MediaInfo;
import com.priterex.booklib.MyActivity;
import com.priterex.booklib.R;
import com.priterex.booklib.TocIDClass;
import com.priterex.booklib.Unreads;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyDBHelper extends SQLiteAssetHelper {
	/**
	 * Shared connection, where null means not open. Query methods open it on demand, and several
	 * close and null it before returning so the next call reopens it.
	 */
	SQLiteDatabase db = null;
	Activity context;
	/**
	 * TotalUpdateBytes counts characters read from the update feed and is set to -1 when a sync
	 * fails. TotalLen is the feed total read from the first page tag. Together they give the
	 * percentage in UpdateProgress.
	 */
	public long TotalUpdateBytes=0, TotalLen=0;
	/**
	 * UpdateProgress dereferences pDlg and DlgMess on every feed line, so both must be set before
	 * UpdateAppData runs. The "..." in DlgMess is replaced by the percentage.
	 */
	public ProgressDialog pDlg;
	public String DlgMess;
		
	/**
	 * The file name is the lowercased app key plus ".db". The db_version string resource is parsed
	 * into the schema version passed to the asset helper.
	 */
	public MyDBHelper(MyActivity context) {
		super(context, context.getApp().getAppKey().toLowerCase() + ".db", null,
				Integer.parseInt(context.getResources().getString(R.string.db_version)));
		this.context=context;
	}
	
	/**
	 * One bookContent row built from a feed tag. Text stays null when the tag had no body, and
	 * UpdatePage takes that to mean the stored text is kept.
	 */
	public class ContentItem{
		public int ID, BookID, ParID, PageNo, Next, Media;
		public boolean IsNew;
		public String Title, Text=null;
		public float Size;
		public Date Date;
	}
	
	/**
	 * Only checks that the database file exists in the app's database directory; it does not open
	 * it.
	 */
	public boolean LastDBExists() {
		return context.getDatabasePath(getDatabaseName()).exists();
	}

	@Override
	public synchronized void close() {
		if(db!=null)db.close();
		super.close();
	}
	
	// Blob columns hold gzip-compressed windows-1256 text
	public String GetBlob(Cursor c, String Name){
        // A null blob yields an empty string. On a read error the trace is printed and the text
        // decoded so far is returned.
        byte[] t=c.getBlob(c.getColumnIndex(Name));
        if(t==null)return "";
    	StringBuilder sb = new StringBuilder();
        try {
			ByteArrayInputStream bais = new ByteArrayInputStream(t);
			GZIPInputStream gzis = new GZIPInputStream(bais);
		    byte[] body = new byte[4096];
		    int sChunk = 4096;
	         while (true) {
	        	 int length = gzis.read(body, 0, sChunk);
	        	 if (length == -1) {
	        		 break;
	        	 }
	        	// Decoding each chunk on its own is sound because this charset is single-byte, so
	        	// a read never splits a character.
	        	sb.append(new String(body, 0, length, "windows-1256"));	        		 
	        	 
	         }
             gzis.close();
             bais.close();
      	} catch (IOException e1) {
    	    e1.printStackTrace(); 
    	}
		return sb.toString();
	}
    
    public Cursor GetBookList(String AppKey){
   		if(db==null)db=getReadableDatabase();
   	    // The key is lowercased to match the form UpdateBookInfo stores.
   	    return db.rawQuery("select * from bookinfo where AppKey='"+AppKey.toLowerCase()+"' order by id", null);
    	
    }

    public Cursor GetBookInfoByKey(String AppKey, String BookKey){
   		if(db==null)db=getReadableDatabase();
   		
 	    return db.rawQuery("select * from bookinfo where AppKey=? and BookKey=?",
 	    		new String[]{AppKey.toLowerCase(), String.valueOf(BookKey)});
    	
    }
    public Cursor GetBookInfoByID(String AppKey, int BookID){
   		if(db==null)db=getReadableDatabase();
   	    return db.rawQuery("select * from bookinfo where AppKey='"+AppKey.toLowerCase() + "' and ID=" + BookID, null);
    	
    }
    
    public Cursor GetPageList(int BookID){
   		if(db==null)db=getReadableDatabase();
   	    // Entries with PageNo -1 are not pages, so they are left out of the page list.
   	    return db.rawQuery("select PageNo,Next from bookContent where BookID=" + BookID + " and PageNo!=-1 order by PageNo", null);
    }
    
    public Cursor GetPageContent(int BookID, int PageNo){
   		if(db==null)db=getReadableDatabase();
   	    return db.rawQuery("select Title,Text,ParID from bookContent where BookID=" + BookID + " and PageNo=" + PageNo, null);
    }
    
    public Cursor GetPageTitle(int BookID, int PageNo){
   		if(db==null)db=getReadableDatabase();
   	    return db.rawQuery("select Title from BookContent where BookID=" + BookID + " and PageNo=" + PageNo, null);
    }
    
    /**
     * Walks up the parent chain one query per level, prepending each title, until it reaches a row
     * whose ParID is -1. For entry 7 with parent title "B", whose own parent is -1, under root
     * title "A", the result is "A/B/". PageNo is not used.
     */
    public String GetPageTree(int BookID, int PageNo, int ParID){
   		if(db==null)db=getReadableDatabase();
    	StringBuilder sb=new StringBuilder();
   		while(ParID != -1){
   			Cursor c=db.rawQuery("select Title,ParID from bookContent where BookID=" + BookID + " and  ID=" + ParID, null);
   			c.moveToFirst();
   			sb.insert(0, GetBlob(c,"Title") + "/");
   			ParID=c.getInt(c.getColumnIndex("ParID"));
   			c.close();
   		}
   	    return sb.toString();
    }

    public String GetPrevPageTitle(int BookID, int PageNo){
   		if(db==null)db=getReadableDatabase();
	    // Takes the nearest entry that has a title at or before PageNo, so an untitled page
	    // inherits the heading above it.
	    Cursor c=db.rawQuery("select Title from bookContent where BookID=" + BookID + " and PageNo<=" + PageNo + " and title is not null order by pageno desc limit 1", null);
	    c.moveToFirst();
	    String Title=GetBlob(c, "Title");
	    c.close();
	    return Title;
    }

    public Cursor GetAllTocContent(int BookID){
   		if(db==null)db=getReadableDatabase();
   	    return db.rawQuery("select id,title,parid,pageno,next,media,size,date,text from bookContent where BookID=" + BookID + " order by bookid, id", null);
    }

    public Cursor GetTocContentByID(int BookID, int TocID){
   		if(db==null)db=getReadableDatabase();
   	    return db.rawQuery("select id,title,parid,pageno,next,media,size,date,text from bookContent where BookID=" + BookID + " and ID=" + TocID, null);
    }

    public Cursor GetTocContent(int BookID, int ParID, boolean ascending){
   		if(db==null)db=getReadableDatabase();
   	    // Descending order lists the newest dates first, with id breaking ties.
   	    return db.rawQuery("select id,title,parid,pageno,next,media,size,date,text from bookContent where BookID=" + BookID + " and ParID=" + ParID + " order by " + (ascending?"id":"date desc,id desc"), null);
    }

    public Cursor GetTocDownContent(int BookID, int ParID, boolean ascending){
   		if(db==null)db=getReadableDatabase();
   	    // Same listing as GetTocContent, but read from DownContent, which has no text column.
   	    return db.rawQuery("select id,title,parid,pageno,next,media,size,date from DownContent where BookID=" + BookID + " and ParID=" + ParID + " order by " + (ascending?"id":"date desc,id desc"), null);
    }

    public int GetDownloadCount(int BookID){
   		if(db==null)db=getReadableDatabase();
	    Cursor c=db.rawQuery("select count(*) from DownContent where bookid=" + BookID, null);
	    c.moveToFirst();
	    int Cnt=c.getInt(0);
	    c.close();
	    // Closes the shared connection after counting.
	    db.close();
	    db=null;
	    return Cnt;
    }

    /**
     * Replaces all of the book's DownContent rows inside a transaction. An empty list returns
     * early and leaves the existing rows untouched. The Next column receives each entry's Unreads
     * value.
     */
    public void UpdateDownList(int BookID, ArrayList<TocIDClass> TheTocIDs){
    	if(TheTocIDs.size()==0)return;
    	
   		if(db==null)db=getReadableDatabase();
    	db.beginTransaction();
    	db.execSQL("delete from DownContent where BookID=" + BookID );
    	
       	for(TocIDClass TID: TheTocIDs)
    			db.execSQL("insert into DownContent (BookID,ID,Title,ParID,PageNo,Next,Media,Size,Date) values(?,?,?,?,?,?,?,?,?)",
    			      new Object[]{BookID, TID.ID, Compress.compress(TID.Title), TID.ParID, TID.PageNo, TID.Unreads, TID.Media.packed(),
        				  		   TID.Size, TocIDClass.GetFormattedDate(TID.UDate)});
    		
    	db.setTransactionSuccessful();
    	db.endTransaction();
    	db.close();
    	db=null;
    }
    
    public String GetAppDate(String AppKey){
   		if(db==null)db=getReadableDatabase();
   	    Cursor c=db.rawQuery("select [Date] from AppInfo where AppKey='" + AppKey.toLowerCase() + "'", null);
   	    c.moveToFirst();
   	    String DateStr=c.getString(0);
   	    if(DateStr==null)DateStr="";
   	    c.close();
   	    db.close();
   	    db=null;
   	    return DateStr;
    }
 
    /**
     * With enableBookUpdate the date is read from AppInfo and parsed with "M/d/y h:m:s a", then
     * with "yyyy-MM-dd HH:mm:ss". A null or unparsable value returns "". Otherwise the installed
     * package date is used. The output is year/MM/dd-HH:mm built from SolarCalendar fields, so
     * month 3, day 7 at 9:05 ends in "/03/07-09:05".
     */
    public String GetAppPersianDate(String AppKey, boolean enableBookUpdate) throws ParseException, PackageManager.NameNotFoundException{
    	Date dt=null;
    	Locale loc=new Locale("en_US");
    	
    	if(enableBookUpdate){
	   		if(db==null)db=getReadableDatabase();
	   	    Cursor c=db.rawQuery("select [Date] from AppInfo where AppKey='" + AppKey.toLowerCase() + "'", null);
	   	    c.moveToFirst();
	   	    String dateStr=c.getString(0);
	   	    c.close();
		    db.close();
		    db=null;
	   	    if(dateStr==null)return "";
	   	    try{
	   	    	dt=(new SimpleDateFormat("M/d/y h:m:s a", loc)).parse(dateStr);
	   	    } catch (ParseException e){
	   	    	try{
	   	    		dt=(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", loc)).parse(dateStr);
	   	    	} catch (ParseException e1){
	   	    		e1.printStackTrace();
	   	    	}
	   	    }

	    	if(dt==null)return "";
    	} else{
  	    	dt=AppInfoClass.GetAppPackageDate(context);
   	    }
	    
	    SolarCalendar sc=new SolarCalendar(dt);
    	String dateStr=sc.year + "/" +
    				String.format(loc,"%02d",sc.month) + "/" + String.format(loc,"%02d",sc.date) +
    				"-" + String.format(loc,"%02d",dt.getHours()) + ":" + String.format(loc,"%02d",dt.getMinutes());
    	
   	    return dateStr;
    }

    public String GetTocUnreadVal(int BookID, int TocID){
   		if(db==null)db=getReadableDatabase();
   	    // The text column is read as a plain string rather than through GetBlob, matching what
   	    // UpdateUnread writes.
   	    Cursor c=db.rawQuery("select text from Bookcontent where bookid=" + BookID + " and id=" + TocID, null);
   	    c.moveToFirst();
   	    String Unread=c.getString(0);
   	    if(Unread==null)Unread="";
   	    c.close();
   	    db.close();
   	    db=null;
   	    return Unread;
    }
        
    /**
     * Sync entry point; the order matters. Pages are written first so UpdateBookInfo knows which
     * books got new text and can recompute their unreads from the fresh rows. Any exception rolls
     * everything back and sets TotalUpdateBytes to -1 as the failure signal. reindex rebuilds
     * indexes after the bulk writes.
     */
    public Unreads UpdateAppData(String AppKey, ArrayList<BookInfoClass> remoteBIs, String remoteUrl, boolean doUpdate){
    	Unreads ApplistUnreads=new Unreads();
    	
		if(db==null)db=getReadableDatabase();
		   try{
			   db.beginTransaction();
			   TotalUpdateBytes = 0; TotalLen = 0;
			   ArrayList<Integer> textEditedBooks=UpdateBooksPages(remoteUrl, doUpdate);
			   ApplistUnreads=UpdateBookInfo(AppKey, remoteBIs, textEditedBooks, doUpdate);
			   db.execSQL("update appinfo set [date]=? where AppKey='"+AppKey.toLowerCase() + "'",
				   new Object[] { TocIDClass.GetFormattedDate( new Date())});
		       db.execSQL("reindex");
		       db.setTransactionSuccessful();
		    }catch (Exception e){
		    	TotalUpdateBytes=-1;
		    	e.printStackTrace();
		    }finally{
		    	db.endTransaction();
		    }
	    	
    	db.close();
    	db=null;
    	return ApplistUnreads;
    }
    
    /**
     * For each remote book whose ID is in textEditedPages, unreads are recomputed from its
     * bookContent rows through FillUnreads. The book keyed "app" supplies the Unreads this method
     * returns. Other books store the Str of a fresh Unreads.
     */
    private Unreads UpdateBookInfo(String AppKey, ArrayList<BookInfoClass> remoteBIs, ArrayList<Integer> textEditedPages, boolean doUpdate){
		Unreads ApplistUnreads=new Unreads();
    	for(BookInfoClass remoteBI:remoteBIs){
    		Unreads BookUnreads=new Unreads();
    		boolean bookHasNewText=false;
    		for(int ti:textEditedPages){
    			if(ti==remoteBI.BookID){
    				bookHasNewText=true;
    				break;
    			}
    		}
    		if(bookHasNewText){
    			Cursor c=db.rawQuery("select id,parid,pageno,media,text from bookContent where BookID=" + remoteBI.BookID + " order by parid,id", null);
    			BookUnreads= new TocIDClass(-1).FillUnreads(db, c, remoteBI);
    			if(remoteBI.BookKey.equals("app")) {
    				ApplistUnreads=BookUnreads;
    			}
   		    }
    		
    	    String sqlcommand;
     	    Object[] params; 	    
   	        // Existence is decided by AppKey and BookKey, and the row found supplies the ID used
   	        // by the update branch.
   	        Cursor c=db.rawQuery("select id from bookinfo where AppKey=? and Bookkey=?",
    	    		new String[]{AppKey.toLowerCase(), String.valueOf(remoteBI.BookKey)});
    	    boolean IsNewBook=c.getCount()==0;
    	    int BookID=-1;
    	    if(!IsNewBook){
    	    	c.moveToFirst();
    	    	BookID=c.getInt(0);
    	    }
    	    c.close();

    	    if(IsNewBook){
    	    	sqlcommand="insert into bookinfo (AppKey,ID,BookKey,Next,Title,Media,Date,Unreads) values(?,?,?,?,?,?,?,?)";
    	    	params=new Object[]{AppKey.toLowerCase(),
			    	      remoteBI.BookID, 
			    	      remoteBI.BookKey,
			    	      remoteBI.NextKey,
			    	      remoteBI.Title,
			    	      remoteBI.Media.packed(),
			    	      TocIDClass.GetFormattedDate(remoteBI.Date),
			    	      BookUnreads.Str()};    	    	
    	    } else{
   	    	sqlcommand="update bookinfo set Next=?,Title=?,Media=?,Date=?,Unreads=? where ID="+BookID;
    	    	params=new Object[]{remoteBI.NextKey,
				  remoteBI.Title,
				  remoteBI.Media.packed(),
				  TocIDClass.GetFormattedDate(remoteBI.Date),
				  BookUnreads.Str()};
    	    }
     	    db.execSQL(sqlcommand, params);
    	    
    	    // Cover images are fetched only for newly inserted books and only when doUpdate is
    	    // set. Both go into the app key's img folder on external storage, and the second file
    	    // carries a "b" prefix.
    	    if(IsNewBook && doUpdate){

	    		// downloading book img
	    		String localPath = Environment.getExternalStorageDirectory().getAbsolutePath()
	    				+ "/" + AppKey + "/img/";
	    		String remoteUrl=((MyActivity)context).getApp().GetServerUrl() + "link/?p=" + AppKey + "/data/" + remoteBI.BookKey + ".jpg";
	    		DownloadFile(remoteUrl,localPath, remoteBI.BookKey + ".jpg");

	    		remoteUrl=((MyActivity)context).getApp().GetServerUrl() + "link/?p=" + AppKey + "/data/b" + remoteBI.BookKey + ".jpg";
	    		DownloadFile(remoteUrl,localPath, "b" + remoteBI.BookKey + ".jpg");
	    	}
    	    
    	}

    	return ApplistUnreads;
    }
    
    /**
     * Posts to the UI thread, so it can be called from the thread running the sync. Once the count
     * reaches TotalLen the message shows 100%; for example, 250 of 1000 shows 25%.
     */
    void UpdateProgress() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TotalUpdateBytes>0 && TotalUpdateBytes>=TotalLen)
					pDlg.setMessage(DlgMess.replace("...", " 100%"));
				else
					pDlg.setMessage(DlgMess.replace("...", " " + TotalUpdateBytes*100/TotalLen + "%"));
			}
		});
    }
    	
	/**
	 * Uses db without opening it, so it relies on UpdateAppData's open connection and transaction.
	 * New rows get every column. Existing rows with a body get their text replaced. Existing rows
	 * without a body keep their text, and for real pages (PageNo not -1) the date is cleared.
	 */
	public void UpdatePage(ContentItem ci){
		String sqlcommand;
 	    Object[] params;
		if(ci.IsNew){
			sqlcommand="insert into bookcontent (ID,BookID,Title,ParID,PageNo,Next,Text,Media,Size," +
					"Date) values(?,?,?,?,?,?,?,?,?,?)";
			params=new Object[]{ci.ID,ci.BookID,Compress.compress(ci.Title),ci.ParID,ci.PageNo,
					ci.Next,Compress.compress(ci.Text),ci.Media,ci.Size,TocIDClass.GetFormattedDate(ci.Date)};   	    					
		}else{
		    if(ci.Text!=null){
				sqlcommand="Update bookcontent set Title=?,ParID=?,Next=?,Text=?,"+
			    		"Media=?,Size=?,Date=? where bookID=" + ci.BookID + " and ID="+ci.ID;
		        params=new Object[]{Compress.compress(ci.Title), ci.ParID, ci.Next, Compress.compress(ci.Text),
			    					ci.Media,ci.Size,TocIDClass.GetFormattedDate(ci.Date)}; 
		    }else{
			    if(ci.PageNo!=-1) ci.Date=null;		    
		    	sqlcommand="Update bookcontent set Title=?,ParID=?,Next=?,"+
			    		"Media=?,Size=?,Date=? where bookID=" + ci.BookID + " and ID="+ci.ID;
		        params=new Object[]{Compress.compress(ci.Title), ci.ParID, ci.Next,
				    				ci.Media,ci.Size,TocIDClass.GetFormattedDate(ci.Date)}; 
		    }
		}	     

		db.execSQL(sqlcommand, params);
	}
	
	/**
	 * Reads the gzipped feed line by line. A line starting with "<pb:Page " starts a new entry:
	 * the previous entry is flushed with the body lines gathered since its tag, then the new tag
	 * fills a fresh ContentItem. Lines before the first tag are ignored, and body lines are joined
	 * without their line breaks. Returns the IDs of books whose text changed.
	 */
	ArrayList<Integer> UpdateBooksPages(String RemoteUrl, boolean doUpdate) throws XmlPullParserException, IOException { 
    	ArrayList<Integer> textEditedBooks=new ArrayList<>();
		InputStream IS = (new URL(RemoteUrl)).openStream();
		GZIPInputStream gs=new GZIPInputStream(IS);
        BufferedReader BR=new BufferedReader(new InputStreamReader(gs, "windows-1256"));
        String Line;
        ContentItem ci=null;
        StringBuilder sb=new StringBuilder();
        while (true) {
            Line=BR.readLine();
            if(Line==null)break;
    		// The +2 accounts for the line terminator that readLine strips, so a 10-character line
    		// adds 12.
    		TotalUpdateBytes+=Line.length()+2;
       		UpdateProgress();
            if(Line.startsWith("<pb:Page ")){
            	if(ci!=null)DoUpdatePage(sb,ci,textEditedBooks, doUpdate); 
				ci=new ContentItem();
				sb.setLength(0);
            	FillData(Line,ci);            	
	        } else if(ci!=null) sb.append(Line);
        }
        // The last entry has no following tag to trigger its flush, so it is written here.
        if(ci!=null)DoUpdatePage(sb,ci,textEditedBooks, doUpdate);
        BR.close();
        gs.close();
        IS.close();
        return textEditedBooks;
	}
    /**
     * A nonempty body becomes the new text, and when doUpdate is set and the entry is a page,
     * Media is doubled. An empty body leaves Text null so the stored text survives. Each book ID
     * is recorded at most once.
     */
    void DoUpdatePage(StringBuilder sb, ContentItem ci, ArrayList<Integer> textEditedBooks, boolean doUpdate){
        if(sb.length()>0){
    		ci.Text=sb.toString();
    		if(doUpdate && ci.PageNo!=-1) ci.Media=ci.Media*2 ;
    	}else {
    		ci.Text=null;
    	}
    	UpdatePage(ci);
        if(ci.Text!=null && textEditedBooks.indexOf(ci.BookID)==-1)
    		textEditedBooks.add(ci.BookID);
    }

    
    /**
     * Parses the single tag as a standalone XML document. Every & is escaped first so that raw
     * ampersands in attributes parse. The parser then hands entities back unchanged, for example
     * &quot; stays &quot;, and Html.fromHtml turns them into characters. TotalLen is taken only
     * from the first tag.
     */
    private void FillData(String TagStr, ContentItem ci) throws XmlPullParserException, IOException{
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        StringReader in = new StringReader("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + TagStr.replaceAll("&", "&amp;"));
        parser.setInput(in);
        parser.nextTag();
        String name=parser.getName();
		if(name.equals("pb:Page")){
		   if(TotalLen==0) TotalLen=Integer.parseInt(parser.getAttributeValue("", "TotalLen"));
		   ci.ID= Integer.parseInt(parser.getAttributeValue("", "ID"));
	       ci.BookID=Integer.parseInt(parser.getAttributeValue("", "BookID"));
	       ci.ParID=Integer.parseInt(parser.getAttributeValue("", "ParID"));
	       ci.PageNo=Integer.parseInt(parser.getAttributeValue("", "PageNo"));
		   ci.Next=Integer.parseInt(parser.getAttributeValue("", "Next"));
		   // A non-page entry with Next -1 is stored with Next 0.
		   if(ci.Next==-1 && ci.PageNo==-1)ci.Next=0;
		   // Only the value "1" makes UpdatePage insert rather than update.
		   ci.IsNew=parser.getAttributeValue("", "New").equals("1");
		   ci.Media=Integer.parseInt(parser.getAttributeValue("", "Media"));
		   ci.Size=Float.parseFloat(parser.getAttributeValue("", "Size"));
		   ci.Title=parser.getAttributeValue("", "Title");
		   ci.Title=Html.fromHtml(ci.Title).toString();
   		   ci.Date=TocIDClass.GetDate(parser.getAttributeValue("", "Date"));		   
		}     		
    }

    /**
     * Errors are printed, and the connection is always closed afterwards.
     */
    public void ClearUnread(int bookID, int iD, MediaInfo media) {
		if(db==null)db=getReadableDatabase();
		try{
			db.execSQL("update bookContent set media=? where BookID=? and id=?",
				new Object[] {media.packed(), bookID, iD});
		}catch (Exception e){
			e.printStackTrace();
		}
		db.close();
		db=null;
	}

    /**
     * Stores val as plain text, the form GetTocUnreadVal reads back.
     */
    public void UpdateUnread(int bookID, int iD, String val) {
		if(db==null)db=getReadableDatabase();
		try{
			db.execSQL("update bookContent set text=? where BookID=? and id=?",
					new Object[] {val,bookID, iD});
		}catch (Exception e){
			e.printStackTrace();
		}
		db.close();
		db=null;
	}

    public void UpdateBookUnread(int bookID, String packed) {
		if(db==null)db=getReadableDatabase();
		try{
			db.execSQL("update bookinfo set unreads=? where id=?",
				new Object[]{packed, bookID});
		}catch (Exception e){
			e.printStackTrace();
		}
		db.close();
		db=null;
	}

    /**
     * Creates the target directory if needed and copies the URL stream to localPath plus FName in
     * 1 KB chunks. Any failure is printed, and whatever was already written stays on disk.
     */
    public void DownloadFile(String remoteUrl, String localPath, String FName)
	{
		try {
			URL url=new URL(remoteUrl);
			File TheDir=new File(localPath);
			if(!TheDir.exists())TheDir.mkdirs();
			
    	    InputStream input = new BufferedInputStream(url.openStream());
    	    OutputStream output = new FileOutputStream(localPath+FName);

    	    byte data[] = new byte[1024];
    	    int count;

    	    while ((count = input.read(data)) != -1) {
        	    output.write(data, 0, count);
    	    }
    	    output.flush();
    	    output.close();
    	    input.close();
	    } catch (Exception e) {
    	    e.printStackTrace();
	    }
	}
    
}
