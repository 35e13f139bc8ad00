package com.priterex.booklib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.priterex.booklib.db.MyDBHelper;

import java.util.ArrayList;

/**
 * Menu screen built from an array resource. Only for the top-level menu (MainPageItems) does it
 * prepare the database, load the book list and then fetch base data or check for updates.
 */
public class MainPageActivity extends MyActivity {

	ListView MainLV;
	GlobalApp App;
	MenuItems MyMenuItems;
	int MenuItemsID;
	CheckAppApkUpdate checkSelfApkUpdate;
	CheckAppDataUpdate checkAppDataUpdate = null;
	CheckAppDataUpdate getAppBaseData = null;
	ArrayList<BookInfoClass> BookList = null;
	BookInfoClass ApplistBookInfo;
	String AppKey;
	private boolean doubleBackToExitPressedOnce = false;
	public TocIDClass DIndexTocID = null;
	public String lastUpdateStr = "";
	int bookCounter;

	void Initview() {
		setContentView(R.layout.list_view);
		int MenuTitleID = getIntent().getIntExtra("MenuTitleID", R.string.app_name);
		setTitle(getResources().getString(MenuTitleID));
		App = getApp();
		AppKey = App.getAppKey();

		InitMenu();
	}

	void InitMenu() {
		MenuItemsID = getIntent().getIntExtra("ItemsID", R.array.MainPageItems);

		MyMenuItems = new MenuItems();
		MyMenuItems.FillItemInfo(this, MenuItemsID);

		MainLV = (ListView) findViewById(android.R.id.list);

		ArrayAdapter<MenuItemInfo> TheAdapter = MyMenuItems.GetAdapter(this);

		MainLV.setAdapter(TheAdapter);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Initview();

		// For any other menu, doInBackground does nothing and returns true, so onPostExecute only
		// attaches the click listener.
		new AsyncTask<Integer, Integer, Boolean>() {

			MyDBHelper dbh;
			ProgressDialog pDlg = null;
			boolean LastDBExists = true;

			@Override
			protected void onPreExecute() {
				// The dialog is built here because onPreExecute runs on the UI thread. It is
				// handed to dbh so work on the database can report progress through it.
				if (MenuItemsID == R.array.MainPageItems) {
					dbh = new MyDBHelper(MainPageActivity.this);
					LastDBExists = dbh.LastDBExists();
					if (!LastDBExists) {
						String DBCopyDlgMess = getResources().getString(R.string.loading) + "...";
						pDlg = new ProgressDialog(MainPageActivity.this);
						pDlg.setCancelable(false);
						pDlg.setMessage(DBCopyDlgMess);
						pDlg.show();
						dbh.pDlg = pDlg;
						dbh.DlgMess = DBCopyDlgMess;
					}
				}
			}

			@Override
			protected Boolean doInBackground(Integer... params) {
				try {
					if (MenuItemsID == R.array.MainPageItems) {
						if (!LastDBExists) {
							// Opening the database runs off the UI thread. A null result counts as
							// failure, and onPostExecute then shows an error and finishes.
							SQLiteDatabase db = dbh.getReadableDatabase();
							if (null != db) {
								db.close();
								dbh.close();
								// The book list must be filled first, because UpdatePageNos takes
								// its total from BookList.
								FillBookList();
								UpdatePageNos(pDlg);
							} else {
								return false;
							}
						}
						else {
							dbh.close();
							FillBookList();
						}
					}
				} catch (Exception e) {
					// Any exception, including a non-numeric index value in FillBookList, ends in
					// the same error dialog.
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean resultOK) {
				if (pDlg != null) {
					pDlg.cancel();
				}

				// Failure is checked first. BookList may still be null when resultOK is false, so
				// this test must come before BookList.size().
				if (MenuItemsID == R.array.MainPageItems && !resultOK) {
					new AlertDialog.Builder(MainPageActivity.this).setCancelable(false)
					.setTitle(R.string.error)
					.setMessage(R.string.db_copy_error)
					.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
				}
				else if (MenuItemsID == R.array.MainPageItems && BookList.size() == 0) {
					// With no books the menu is unusable. It fetches base data when online;
					// otherwise it explains why and closes.
					if (GlobalApp.isNetworkConnected(MainPageActivity.this)) {
						GetDBFromServer();
						MainLV.setOnItemClickListener(MyMenuItems.GetItemClick(MainPageActivity.this));
					}
					else {
						new AlertDialog.Builder(MainPageActivity.this).setCancelable(false)
						.setTitle(R.string.error)
						.setMessage(R.string.netforgetbasedb)
						.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.show();
					}
				}
				else {
					MainLV.setOnItemClickListener(MyMenuItems.GetItemClick(MainPageActivity.this));

					// Update checks run only for the top-level menu and only with a network
					// connection.
					if (MenuItemsID == R.array.MainPageItems) {
						if (GlobalApp.isNetworkConnected(MainPageActivity.this)) {
							CheckUpdates();
						}
					}
				}
			}

		}.execute();
	}


	/**
	 * On any failure lastUpdateStr becomes empty rather than keeping an older value.
	 */
	public void FillAppDateStr() {
		try {
			MyDBHelper dbh = new MyDBHelper(this);
			lastUpdateStr = dbh.GetAppPersianDate(App.getAppKey(), App.EnableBookUpdate);
			dbh.close();
		} catch (Exception e) {
			e.printStackTrace();
			lastUpdateStr = "";
		}
	}

	/**
	 * Called from doInBackground, so every list refresh is posted with runOnUiThread.
	 */
	public void FillBookList() {
		FillAppDateStr();
		if (BookList != null) BookList.clear();

		BookList = App.GetBookList(this);
		if (BookList.size() != 0) {
			if (App.AllUnreads > 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						MainLV.invalidateViews();
					}
				});
			}

			// An index of -1 means the menu has no such item.
			if (MyMenuItems.AppListIdx != -1) {
				ApplistBookInfo = App.FromBookKey(this, "app");
				if (ApplistBookInfo.Unreads.HasUnread()) {
					runOnUiThread(new Runnable() {
						public void run() {
							MainLV.invalidateViews();
						}
					});
				}
			}

			if (MyMenuItems.DIndexIdx != -1) {
				MenuItemInfo Info = MyMenuItems.GetItemInfo(MyMenuItems.DIndexIdx);
				BookInfoClass BookInfo = App.FromBookKey(this, Info.getKey());
				// The item's Val holds the TOC id as a decimal string.
				int TocID = Integer.parseInt(Info.getVal());
				DIndexTocID = BookInfo.GetTocByID(this, TocID);

				// InvisibleTocList ends up holding only this index's entry.
				if (App.InvisibleTocList != null) App.InvisibleTocList.clear();
				App.InvisibleTocList.add(new TocData(AppKey, Info.getKey(), TocID));

				if ((DIndexTocID != null) && (DIndexTocID.Unreads.HasUnread())) {
					runOnUiThread(new Runnable() {
						public void run() {
							MainLV.invalidateViews();
						}
					});
				}
			}
		}
	}

	void GetDBFromServer() {
		String UpdateDlgMess = getResources().getString(R.string.getbasedb) + "...";
		ProgressDialog pDlg = new ProgressDialog(this);
		pDlg.setCancelable(false);
		pDlg.setMessage(UpdateDlgMess);
		pDlg.show();

		// The listener refreshes the list only when data was actually updated.
		getAppBaseData = new CheckAppDataUpdate(this, false);
		getAppBaseData.pDlg = pDlg;
		getAppBaseData.SetOnUpdateListener(new CheckUpdate.MyUpdateListener() {
			public void Update(boolean Updated) {
				if (Updated) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (MainLV != null)
								MainLV.invalidateViews();
						}
					});
				}
			}
		});
		getAppBaseData.execute();
	}

	/**
	 * The two checks are chained on one dialog: the APK check first, then the data check. The data
	 * check is skipped when book updates are off and the menu has no app list. In that case the
	 * dialog is dismissed here.
	 */
	public void CheckUpdates() {
		String UpdateDlgMess = getResources().getString(R.string.checking) + "...";
		final ProgressDialog pDlg = new ProgressDialog(this);
		pDlg.setCancelable(false);
		pDlg.setMessage(UpdateDlgMess);
		pDlg.show();

		checkSelfApkUpdate = new CheckAppApkUpdate(this, AppKey);
		checkSelfApkUpdate.pDlg = pDlg;
		checkSelfApkUpdate.SetOnUpdateListener(new CheckUpdate.MyUpdateListener() {
			public void Update(boolean Updated) {
				if (!App.EnableBookUpdate && MyMenuItems.AppListIdx == -1) {
					pDlg.dismiss();
				}
				else {
					checkAppDataUpdate = new CheckAppDataUpdate(MainPageActivity.this, true);
					checkAppDataUpdate.pDlg = pDlg;
					checkAppDataUpdate.SetOnUpdateListener(new CheckUpdate.MyUpdateListener() {
						public void Update(boolean Updated) {
							if (Updated) {
								runOnUiThread(new Runnable() {
									public void run() {
										if (MainLV != null)
											MainLV.invalidateViews();
									}
								});
							}
						}
					});
					checkAppDataUpdate.execute();
				}
			}
		});
		checkSelfApkUpdate.execute();
	}

	/**
	 * bookCounter is shared across both calls, so numbering continues from the visible list into
	 * the invisible list. The posted message reads bookCounter when it runs, not when it is
	 * posted.
	 */
	public void UpdatePageNos(final ProgressDialog pDlg, ArrayList<BookInfoClass> TheList, final int NoAllBooks) {
		final Resources Res = getResources();
		for (BookInfoClass book : TheList) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (pDlg != null) {
						pDlg.setMessage(Res.getString(R.string.preparing) +
								" (" + bookCounter +
								"/" + NoAllBooks +
								")");
					}
				}
			});

			App.UpdatePageNos(this, book.BookID);
			bookCounter++;
		}
	}

	public void UpdatePageNos(ProgressDialog pDlg) {
		// Starting at 1 makes the first message "1/N". For example, 3 visible and 2 invisible
		// books give 1/5 through 5/5.
		bookCounter = 1;
		int NoAllBooks = BookList.size() + App.InvisibleBookList.size();
		UpdatePageNos(pDlg, BookList, NoAllBooks);
		UpdatePageNos(pDlg, App.InvisibleBookList, NoAllBooks);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ActivityResult.FROM_APPLIST.value()) {
			ApplistBookInfo.Unreads.MinusUnreads(resultCode, MediaTypes.APP);
			ApplistBookInfo.UpdateUnread(this);
			if (MainLV != null)
				MainLV.invalidateViews();
		}

		else if (requestCode == ActivityResult.FROM_SETTINGS.value()) {
			Initview();
			MainLV.setOnItemClickListener(MyMenuItems.GetItemClick(this));
		}

		else if (requestCode == ActivityResult.FROM_MEDIA_SELECT.value()) {
			if (MainLV != null)
				MainLV.invalidateViews();
		}

		else if (requestCode == ActivityResult.FROM_MAIN_INDEX.value()) {
			if (MainLV != null)
				MainLV.invalidateViews();
		}

		else if (requestCode == ActivityResult.FROM_BOOK_INDEX.value()) {
			// resultCode carries the number of unread items consumed in the child screen.
			App.AllUnreads -= resultCode;	// The first is current book

			if (data != null) {
				if (data.getSerializableExtra("TocMediaType") != null) {
					MediaTypes TocMediaType = (MediaTypes) data.getSerializableExtra("TocMediaType");
					// Index 0 of BookList is taken to be the book that was opened.
					BookInfoClass CurBook = BookList.get(0);
					CurBook.Unreads.MinusUnreads(resultCode, TocMediaType);
					CurBook.UpdateUnread(this);
				}
			}
			if (MainLV != null)
				MainLV.invalidateViews();
		}

		else if (requestCode == ActivityResult.FROM_MEDIADOWNLOADEDLIST.value()) {
			// The downloaded-list result is forwarded unchanged to this activity's caller.
			setResult(resultCode);
		}

	}

	@Override
	protected void onDestroy() {
		// The update tasks are cancelled so their callbacks do not touch a destroyed activity.
		if (checkSelfApkUpdate != null)
			checkSelfApkUpdate.cancel(true);

		if (checkAppDataUpdate != null)
			checkAppDataUpdate.cancel(true);

		if (getAppBaseData != null)
			getAppBaseData.cancel(true);

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Only the top-level menu asks for a second back press within 2000 ms before exiting.
		if (MenuItemsID != R.array.MainPageItems) super.onBackPressed();
		else {
			if (doubleBackToExitPressedOnce) {
				super.onBackPressed();
				return;
			}

			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, getResources().getString(R.string.back_again), Toast.LENGTH_SHORT).show();

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	@Override
	public boolean onSearchRequested() {
		boolean searched = false;
		// Search starts only when exactly one book exists; otherwise it returns false. The last
		// query is read from preferences named by AppKey.
		if (BookList != null && BookList.size() == 1) {
			Bundle appData = new Bundle();
			ArrayList<BookInfoClass> BookInfoArray = new ArrayList<BookInfoClass>();
			BookInfoArray.add(BookList.get(0));
			appData.putSerializable("BookInfoArray", BookInfoArray);
			String LastQuery = getSharedPreferences(AppKey, Context.MODE_PRIVATE).getString("SearchQuery", "");
			startSearch(LastQuery, true, appData, false);
			searched = true;
		}

		return searched;
	}

}
