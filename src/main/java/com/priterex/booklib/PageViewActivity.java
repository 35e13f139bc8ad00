/*
 * Shows a book's pages in a swipeable pager, one fragment per entry of BookInfo.PageNos, and opens
 * on BookInfo.PageIDIdx. The BookInfo comes from the launching intent. The page listener keeps
 * BookInfo.BookPageNo, the activity title and the options menu in step with the selected page. The
 * options menu moves between pages, starts searches, sets or clears bookmarks, switches night mode
 * through shared preferences keyed by the app key, opens the table of contents and shares the page
 * text. When the reader leaves with Back, the current page and scroll position are stored as the
 * last-read entry.
 */
package com.priterex.booklib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class PageViewActivity extends MyActivity
	{
	GlobalApp App;
	String AppKey;
	ViewPager pager;
	/**
	 * Book state passed in by the intent; BookPageNo and BookScrollPos are overwritten here as the
	 * reader moves, and the object is handed on to the activities started from this one.
	 */
	BookInfoClass BookInfo; 
	String Query;   // In case that this view is opened as search result
	/**
	 * Fragment of the page last selected; it is set only in onPageSelected and stays null until a
	 * page change fires.
	 */
	public MyWebFragment CurFragment = null; 

	class MyPageChangeListener implements ViewPager.OnPageChangeListener
		{
		public MyPageChangeListener()
			{ super(); }
		
		// This method will be invoked when a new page becomes selected.
	    @Override
	    public void  onPageSelected(int pos)
	    	{
	    	// Pager positions and book page numbers differ, so PageNos[pos] turns the pager slot
	    	// into the page number that is stored as BookPageNo.
	    	int CurPageNo= BookInfo.PageNos[pos];
	    	BookInfo.BookPageNo= CurPageNo;
	    	MyWebFragment CurFr = (MyWebFragment)((MyPageAdapter)pager.getAdapter()).getItem(pager.getCurrentItem());
	    	CurFragment = CurFr;
	    	setTitle(CurFr.PageTitle);
	    	// Rebuilds the menu so the bookmark items match the newly selected page.
	    	supportInvalidateOptionsMenu();
	    	}
		// Invoked while the pager is scrolling to a new page.
	    @Override
	    public void onPageScrolled(int position,
	      float positionOffset,int positionOffsetPixels)  { ; }
	    
	    // Called when the scroll state changes
	    @Override
	    public void onPageScrollStateChanged(int state) { ; } 
		}

	// ------------------------
	@Override
    public void onCreate(Bundle savedInstanceState)
		{
        super.onCreate(savedInstanceState);
		
        // Show it at first then hide it after 1.5 seconds
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        Handler handler=new Handler();
	    // Hiding is delayed by 1500 ms, so the bar is visible briefly after the page opens.
	    handler.postDelayed(new Runnable()
	    	{
	        public void run()
	        	{
	    		getSupportActionBar().hide();
	        	}
	    	}, 1500);
        
	    setContentView(R.layout.page_view);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    BookInfo=(BookInfoClass)getIntent().getSerializableExtra("BookInfo");
	    Query=getIntent().getStringExtra("Query");

	    // PageNos must be filled before the adapter is built, because its length sets the page
	    // count.
	    BookInfo.FillPageNos(this);

	    App= getApp();
	    AppKey= App.getAppKey();
	    
	    pager= (ViewPager)findViewById(R.id.pager);
	    pager.setOnPageChangeListener(new MyPageChangeListener());
	    // The pager keeps only one page alive on each side of the current one.
	    pager.setOffscreenPageLimit(1);
	    
	    pager.setAdapter(
	    	new MyPageAdapter(
		    	getSupportFragmentManager(), 
		    	BookInfo.PageNos.length, this
	    		)
	    	);
	    pager.setCurrentItem(BookInfo.PageIDIdx);
	    
	    // Night mode is read once here; switching it restarts the activity through RefreshCurPage,
	    // so this code runs again.
	    SharedPreferences SharedData= getSharedPreferences(AppKey, Context.MODE_PRIVATE);
	    boolean IsNightMode= SharedData.getBoolean("NightMode", false);
	    if (IsNightMode)
	    	pager.setBackgroundColor(Color.BLACK);
	    else
	    	pager.setBackgroundColor(Color.WHITE);
		}
	
	// The current page title is kept as the activity title
	String GetCurPageTitle(View v)
		{ return (String)getTitle(); }
	
	String GetCurPageTitle()
	{ return (String)getTitle(); }
	
	@Override
	public boolean onSearchRequested()
		{
		// A page number of -1 makes the search cover the whole book, the same as the
		// search-in-book item.
		return DoSearch(-1);
		}

	/**
	 * Opens the platform search UI prefilled with the last saved query, selected, and with global
	 * search off. appData carries the book in a one-element list plus the page number for the
	 * receiving search activity.
	 */
	boolean DoSearch(int PageNo)
		{
	    Bundle appData = new Bundle();
	    ArrayList<BookInfoClass> BookInfoArray= new ArrayList<BookInfoClass>();
	    BookInfoArray.add( BookInfo );
	    appData.putSerializable("BookInfoArray", BookInfoArray);
	    appData.putInt("PageNo", PageNo);
	    
	    SharedPreferences SharedData= getSharedPreferences(AppKey, Context.MODE_PRIVATE);
	    String LastQuery= SharedData.getString("SearchQuery", "");
	    startSearch(LastQuery, true, appData, false);
	    return true;
		}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
		{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_page_view_rtl, menu);
		return super.onCreateOptionsMenu(menu);
		}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
		{
		int CurItem= pager.getCurrentItem();
		// With no pages, PageNo is -1, so the lookup below finds no bookmark.
		int PageNo= BookInfo.PageNos.length > 0 ? BookInfo.PageNos[CurItem] : -1;
	    // A page counts as bookmarked when the key MarkBookInfo#<BookKey>@<PageNo> holds the book
	    // key; for example, book key k on page 12 reads MarkBookInfo#k@12.
	    String MarkKey = App.getSharedString("MarkBookInfo#"+BookInfo.BookKey+"@"+PageNo, "");
	    boolean IsMarkedCurPage= MarkKey.equals(BookInfo.BookKey);
	    if (IsMarkedCurPage)
	    	{
	    	menu.findItem(R.id.menu_setbookmark).setVisible(false);
	    	menu.findItem(R.id.menu_clearbookmark).setVisible(true);	    		
	    	}
	    else
	    	{
	    	menu.findItem(R.id.menu_setbookmark).setVisible(true);
	    	menu.findItem(R.id.menu_clearbookmark).setVisible(false);
	    	}

	    boolean IsNightMode= App.getSharedBoolean("NightMode", false);
	    if (IsNightMode)
	    	{
	    	menu.findItem(R.id.night_mode).setVisible(false);
	    	menu.findItem(R.id.day_mode).setVisible(true);	    		
	    	}
	    else
	    	{
	    	menu.findItem(R.id.night_mode).setVisible(true);
	    	menu.findItem(R.id.day_mode).setVisible(false);
	    	}

	    // When the view is opened as a search result, the page search, book search and contents
	    // items are removed from the menu.
	    if ( Query != null && !Query.equals("") )
	    	{
	    	menu.removeItem(R.id.menu_Search_in_page);
	    	menu.removeItem(R.id.menu_Search_in_book);
	    	menu.removeItem(R.id.menu_toc_page);
	    	}
	    
	    return super.onPrepareOptionsMenu(menu);
		}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		ViewPager pager= (ViewPager)findViewById(R.id.pager);
		int CurItem= pager.getCurrentItem();
		int PageNo= BookInfo.PageNos.length > 0 ? BookInfo.PageNos[CurItem] : -1;
	    
	    
		// The bounds checks stop the previous item at index 0 and the next item at the last index.
		if (item.getItemId() == R.id.menu_prev_page && CurItem>0)
			pager.setCurrentItem(CurItem-1, true);
		
		if (item.getItemId() == R.id.menu_next_page && CurItem < pager.getAdapter().getCount()-1)
			pager.setCurrentItem(CurItem+1, true);
	   
		// Page order runs backwards in the pager: the first page sits at index count-1 and the
		// last page at index 0.
		if (item.getItemId() == R.id.menu_first_page)
			pager.setCurrentItem(pager.getAdapter().getCount()-1, true);

		if (item.getItemId() == R.id.menu_last_page)
			pager.setCurrentItem(0, true);
		
		if (item.getItemId() == R.id.menu_Search_in_page)
			DoSearch(PageNo);
		
		if (item.getItemId() == R.id.menu_Search_in_book)
			DoSearch(-1);
		
	    SharedPreferences SharedData= getSharedPreferences(AppKey, Context.MODE_PRIVATE);
		if (item.getItemId() == R.id.night_mode)
			{
		    // commit writes synchronously, so the new value is stored before RefreshCurPage
		    // restarts the activity.
		    SharedPreferences.Editor editor = SharedData.edit();
		    editor.putBoolean("NightMode", true);
		    editor.commit();
		    
			RefreshCurPage();
			}
		
		if (item.getItemId() == R.id.day_mode)
			{
		    SharedPreferences.Editor editor = SharedData.edit();
		    editor.putBoolean("NightMode", false);
		    editor.commit();
		    
			RefreshCurPage();
			}

		// This activity closes, and the contents screen opens with text as its media type.
		if (item.getItemId() == R.id.menu_toc_page)
			{
			finish();
	    	Intent intent = new Intent(this, BookIndexActivity.class);
	    	intent.putExtra("BookInfo", BookInfo);
	    	
    		intent.putExtra("TocMediaType", MediaTypes.TEXT);

	    	startActivity(intent);
	    	}
		
	    if (item.getItemId() == R.id.menu_setbookmark)
	    	{
	    	// Stores the current page in the Mark list under the activity title, then rebuilds the
	    	// menu so the clear item appears.
	    	BookInfo.SetSharedBookList(this, "Mark",GetCurPageTitle(),true);		
	    	Toast.makeText(this, R.string.bookmark_saved, Toast.LENGTH_SHORT).show();
	    	supportInvalidateOptionsMenu();
	    	}

	    if (item.getItemId() == R.id.menu_clearbookmark)
	    	{
	    	// Removal uses BookPageNo, which onPageSelected keeps equal to the selected page.
	    	App.RemoveSharedBookList(this, BookInfo.BookKey, BookInfo.BookPageNo,"Mark",true);
	    	Toast.makeText(this, R.string.bookmark_removed, Toast.LENGTH_SHORT).show();
	    	supportInvalidateOptionsMenu();
	    	}
		
	    if (item.getItemId() == R.id.menu_share)
	    	{
	    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    	sharingIntent.setType("text/plain");
	    	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, GetCurPageTitle());
	    	sharingIntent.putExtra(Intent.EXTRA_TEXT, GetCurPageText().toString());
	    	startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.sharetext)));
	    	}

		return super.onOptionsItemSelected(item);
		}
	
	void RefreshCurPage()
		{
		// Restarts this activity with only BookInfo, so the new instance has a null Query and
		// reads night mode again in onCreate.
		finish();
		Intent intent = new Intent(this, PageViewActivity.class);
		intent.putExtra("BookInfo", BookInfo);
		startActivity(intent);	
		}

	CharSequence GetCurPageText()
		{
		try
			{
			PageContentClass PageContent
			= BookInfo.GetPageContent(this, BookInfo.PageNos[pager.getCurrentItem()]);
			// The page HTML is converted to plain text for the share intent.
			return Html.fromHtml(PageContent.Content).toString();
			}
		catch (IOException e)
			{
			e.printStackTrace();
			}
		catch (XmlPullParserException e)
			{
			e.printStackTrace();
			}
		// On a read or parse failure, the stack trace is printed and the literal text Error is
		// returned as the page text.
		return "Error";
		}

	int GetCurPagePos()
		{
		// Requires the current fragment's view to exist; the result is the vertical scroll offset
		// of its ScrollView in pixels.
		Fragment CurFr= ((MyPageAdapter)pager.getAdapter()).getCurrentFragment();
		View v= CurFr.getView();
		ScrollView PageScrollView = (ScrollView) v.findViewById(R.id.PageScrollView);
		return PageScrollView.getScrollY();
		}

	// Save Shared Data on leaving ... 
	@Override
	public void onBackPressed()
		{
		// The position is saved only when the book has pages, since PageNos is indexed by the
		// pager item.
		if (BookInfo.PageNos.length > 0)
			{
			BookInfo.BookPageNo= BookInfo.PageNos[pager.getCurrentItem()];
			BookInfo.BookScrollPos = GetCurPagePos();
			Fragment CurFr = ((MyPageAdapter)pager.getAdapter()).getCurrentFragment();
			View v = CurFr.getView();
			// Saves this page and its scroll position as the last-read entry, labelled with the
			// activity title.
			BookInfo.SetSharedBookList(this, "Last", GetCurPageTitle(v), false);
			}

		super.onBackPressed();
		}	
	}
