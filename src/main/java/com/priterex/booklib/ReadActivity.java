/*
 * Builds the reading main menu as a list. Its items depend on how many books exist and on
 * string-resource switches. Each tap is routed to a contents screen, a media picker, a page view,
 * a list screen or a go-to dialog. The last-read and bookmark lists are reloaded from shared data
 * in every onResume; they decide both the grey item colour and whether a tap is refused with a
 * toast. Unread counts live in App.AllUnreads. The alphabetical list is opened for a result, and
 * that result code is subtracted from the count before the list is redrawn.
 */
package com.priterex.booklib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ReadActivity extends MyActivity
	{
	GlobalApp App;
    
    ListView MainList;

    
    // Load the list from shared data every time
    ArrayList<BookInfoClass> LastReadList= null;
    /**
     * Books known to the app; its size decides between the one-book index item and the
     * alphabetical and series items.
     */
    ArrayList<BookInfoClass> AddressList= null;
    ArrayList<BookInfoClass> BookmarkList= null;
	
    @Override
	protected void onCreate (Bundle savedInstanceState)
    	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        
        App= getApp();
        Resources Res= getResources();
        setTitle(Res.getString(
        	getIntent().getIntExtra("MenuTitleID", R.string.app_name)
        	));

        final ArrayList<MenuItemInfo> MainItems= new ArrayList<MenuItemInfo>();
        AddressList= App.GetBookList(this);
        // A resource switch equal to "1" turns on the index items; another switch turns on the
        // go-to item below.
        if (Res.getString(R.string.ReadActivityHasIndexMenu).equals("1"))
        	{
        	// With more than one book, the menu offers an alphabetical list and a series list;
        	// with one book or none, it offers a direct contents item instead.
        	if (AddressList.size()>1)
        		{
        		MainItems.add (
        			new MenuItemInfo (
        				MenuAction.BOOKALPHA,
        				Res.getString(R.string.toc_all_page), Res.getString(R.string.toc_all_page_desc) , 
        				R.drawable.list
        				)
        			);
            	MainItems.add (
                	new MenuItemInfo (
                		MenuAction.BOOKSEIR,
                		Res.getString(R.string.toc_seir), Res.getString(R.string.toc_seir_desc), 
                		R.drawable.list
                		)
            		);
        		}
        	else
            	MainItems.add (
                	new MenuItemInfo (
                		MenuAction.INDEX,
                		Res.getString(R.string.toc_page), Res.getString(R.string.toc_page_desc), 
                		R.drawable.list
                		)
            		);
        	}
            	
    	if (Res.getString(R.string.ReadActivityHasGotoMenu).equals("1"))
    		MainItems.add (
    			new MenuItemInfo (
    				MenuAction.GOTO,
    				Res.getString(R.string.gotopart), Res.getString(R.string.gotopart_desc), 
    				R.drawable.gotob
    				)
    			);
    	
        // The last-read and bookmark items are always added, whatever the switches say.
        MainItems.add (
    		new MenuItemInfo (
    			MenuAction.LASTREAD,
    			Res.getString(R.string.lastread), Res.getString(R.string.lastread_desc), 
    			R.drawable.lastread
    			)
    		);
    	    	
        MainItems.add (
        	new MenuItemInfo (
        		MenuAction.BOOKMARK,
        		Res.getString(R.string.toc_bookmark), Res.getString(R.string.toc_bookmark_desc), 
        		R.drawable.bookmark
        		)
        	);
        
        MainList= (ListView) findViewById (android.R.id.list);
        		
        MainList.setAdapter ( new ArrayAdapter<MenuItemInfo> (this, R.layout.list_view_item, R.id.item_title, MainItems)
	        	{
	            @Override
	            public View getView (int position, View convertView, ViewGroup parent)
	            	{
	            	Resources Res= getResources();
	            	
            		MenuItemInfo CurItem = MainItems.get(position);
            		// The icon is sized to 128 by 128 pixels and set as the right-hand drawable;
            		// setCompoundDrawables needs the bounds set beforehand.
            		Drawable DR = Res.getDrawable(CurItem.IconResID);
    	            DR.setBounds(0,0,128,128);
	            	
	            	View v = super.getView(position, convertView, parent);
	            	
	            	TextView Title=(TextView) v.findViewById(R.id.item_title);
	            	Title.setCompoundDrawables(null,null,DR,null);
	            	
	            	// Items whose list is empty are drawn grey; the lists are loaded in onResume,
	            	// which runs before the list is first drawn.
	            	if (CurItem.IconResID==R.drawable.lastread && LastReadList.size()==0)
	            		Title.setTextColor(Color.GRAY);
	            	else
	            	if (CurItem.IconResID==R.drawable.bookmark && BookmarkList.size()==0)
	            		Title.setTextColor(Color.GRAY);
	            	else
	            	Title.setTextColor(Color.BLACK);
		            
	            	// The index and alphabetical items get the unread count added to their text
	            	// while any unreads remain.
	            	if ((App.AllUnreads > 0) && (CurItem.Action == MenuAction.BOOKALPHA ||
	            		CurItem.Action == MenuAction.INDEX))
		            	Title.setText(App.GetUnreadSpan(Title.getText(), App.AllUnreads));
	
	            	// The description span is added after the unread span, so both can appear on
	            	// the same title.
	            	if (CurItem.Desc != null)
	            		Title.setText(App.GetMenuDescSpan(Title.getText(),CurItem.Desc));
	            	
	            	return v;
	            	}
	            }
        	);

        MainList.setOnItemClickListener (
        	new AdapterView.OnItemClickListener()
    	        {
	            @Override
    	          public void onItemClick(AdapterView<?> parent, View v,int position, long id)
    	        	{
    	        	MenuItemInfo CurItem = MainItems.get(position);
    	            
    	            if (CurItem.Action == MenuAction.INDEX)
	            		{
	            		// With a single book, the index item always uses the first entry of the
	            		// book list.
	            		BookInfoClass BookInfo= AddressList.get(0);
	            		
    	        		// Books that need a media choice go to the picker first, and the contents
    	        		// screen is not opened directly.
    	        		if (BookInfo.NeedMediaSelect(ReadActivity.this))
    	        			{
	        		    	Intent intent= new Intent(ReadActivity.this, MediaSelectActivity.class);
	        		    	intent.putExtra("BookInfo", BookInfo);
	        		    	startActivity(intent);	
    	        			}
    			    	else
    			    		{
	            			// Call TOC for the only book ... 
    	        			Intent intent= new Intent(ReadActivity.this, BookIndexActivity.class);
    	        			intent.putExtra("BookInfo", BookInfo);

    		    	    	// The last true flag wins in the order text, audio, video, app; for
    		    	    	// example, a book with text and audio opens its contents as AUDIO.
    		    	    	MediaTypes TocMediaType= MediaTypes.TEXT;
    			    		if (BookInfo.Media.HasText) TocMediaType= MediaTypes.TEXT; 
    			    		if (BookInfo.Media.HasAudio) TocMediaType= MediaTypes.AUDIO;
    			    		if (BookInfo.Media.HasVideo) TocMediaType= MediaTypes.VIDEO;
    			    		if (BookInfo.Media.HasApp) TocMediaType= MediaTypes.APP;
    			    		
	    		    		intent.putExtra("TocMediaType", TocMediaType);
    	        			startActivity(intent);
    			    		}
    	            	}
    	            else
    	            	if (CurItem.Action == MenuAction.BOOKMARK &&
    	            		BookmarkList.size() == 0)
    	            	Toast.makeText(ReadActivity.this, R.string.bookmark_empty, Toast.LENGTH_SHORT).show();
    	            else
        	            if (CurItem.Action == MenuAction.LASTREAD &&
        	            	LastReadList.size() == 0)
        	            	Toast.makeText(ReadActivity.this, R.string.lastread_empty, Toast.LENGTH_SHORT).show();
    	            else
    	                if (CurItem.Action == MenuAction.LASTREAD && LastReadList.size() == 1)
    	                	{
		        	    	// A single last-read entry skips the list screen: its saved page and
		        	    	// scroll state are loaded from shared data under Last, and the page
		        	    	// view opens directly.
		        	    	SharedPreferences LastSharedData= getSharedPreferences(App.getAppKey(), Context.MODE_PRIVATE);
		            		// Update BookInfo with SharedData
			        	    LastReadList.get(0).UpdateSharedBookInfo( LastSharedData, "Last" );

		    				Intent intent = new Intent(ReadActivity.this, PageViewActivity.class);
		    				intent.putExtra("BookInfo", LastReadList.get(0));
		    				startActivity(intent);	
    	                	}
    	                else
    	                	{
    	           	        // This branch is reached by the series, alphabetical and go-to items,
    	           	        // by a non-empty bookmark list, and by a last-read list with more than
    	           	        // one entry.
    	           	        if (CurItem.Action == MenuAction.BOOKSEIR)
 	        					{
		            			Intent intent= new Intent(ReadActivity.this, BookIndexActivity.class);
		            			// The series contents uses the book looked up by the key seir,
		            			// with the SEIR media type.
		            			intent.putExtra("BookInfo", App.FromBookKey(ReadActivity.this, "seir"));
    			    			intent.putExtra("TocMediaType",MediaTypes.SEIR);
		            			startActivity(intent);
 	        					}
    	                	 
        	        		if ((CurItem.Action == MenuAction.BOOKALPHA) ||	(CurItem.Action == MenuAction.LASTREAD) || (CurItem.Action == MenuAction.BOOKMARK))
    	            			{
    	        				Intent intent= new Intent(ReadActivity.this, MainIndexActivity.class);
    	        				if (CurItem.Action == MenuAction.BOOKALPHA)
        	        				{
    	        					intent.putExtra("ListType", R.string.toc_all_page);
    	        					
    	        					// The result code carries the number of unreads cleared in MainIndex
    	        					startActivityForResult(intent, ActivityResult.FROM_MAIN_INDEX.value());
        	        				}
    	        				else
    	        					{
		    	        			// ListType tells the list screen which saved list to show,
		    	        			// using the same string IDs as the menu titles.
		    	        			if (CurItem.Action == MenuAction.LASTREAD)
		    	            			intent.putExtra("ListType", R.string.lastread);
		    	        			if (CurItem.Action == MenuAction.BOOKMARK)
		    	            			intent.putExtra("ListType", R.string.toc_bookmark);
		    	        			startActivity(intent);
    	        					}
    	            			}
 	        				
    	                    if (CurItem.Action == MenuAction.GOTO)
    	            			{
	    		        		// The go-to dialog is tagged with the go-to title string in the
	    		        		// fragment manager.
	    		        		DialogFragment GoToFragment= new GotoDialog();
	    		        		GoToFragment.show(
	    		        			getSupportFragmentManager(), 
	    		        			getResources().getString(R.string.gotopart)
	    		        			);
    	            			}
    	                	}
    	        	}
    	        }
        	);
    	}
    
    // After returning from mainindex... 
    @Override
    protected void onActivityResult(int reqCode, int ResultCode, Intent data )
    	{
        super.onActivityResult(reqCode, ResultCode, data);
        
        // A positive result code from the alphabetical list is the number of unreads cleared; for
        // example, 5 unreads and a result of 2 leave 3, and the redraw updates the unread span.
        if ((reqCode==ActivityResult.FROM_MAIN_INDEX.value()) && (ResultCode > 0))
        	{
        	App.AllUnreads-= ResultCode;
        	
        	if (MainList != null)
        		MainList.invalidateViews();
        	}
    	}

    @Override
	protected void onResume()
		{
		// Both lists are reloaded on each resume, so bookmarks or last-read pages saved on other
		// screens show here; last-read is fetched with the flag false and bookmarks with true.
		if (LastReadList != null) LastReadList.clear();
		LastReadList= App.GetSharedBookList(this,"Last",false);
		if (BookmarkList != null) BookmarkList.clear();
		BookmarkList= App.GetSharedBookList(this,"Mark",true);
		
    	super.onResume();
    	// Redrawing applies the new grey states and counts; MainList is set in onCreate, which
    	// runs before the first resume.
    	if (MainList != null)
        	MainList.invalidateViews();
		}
	}
