package com.priterex.booklib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priterex.booklib.db.MyDBHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * One level of a book's table of contents for one media kind (the level under the extra ParID,
 * the root by default), or the downloaded files where BookInfo.IsDownloadedList. The number of
 * unread items opened here and below comes back as the result code.
 */
public class BookIndexActivity extends MyActivity {
	GlobalApp App;
	ListView MainList;
	BookInfoClass BookInfo;
	MediaTypes TocMediaType;
	final ArrayList<TocIDClass> Items = new ArrayList<TocIDClass>();
	TocIDClass CurNode;
	int Cleared = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		App = getApp();
		BookInfo = (BookInfoClass) getIntent().getSerializableExtra("BookInfo");
		TocMediaType = (MediaTypes) getIntent().getSerializableExtra("TocMediaType");
		String TocTitle = getIntent().getStringExtra("TocTitle");
		setTitle(TocTitle != null ? TocTitle : BookInfo.Title);

		int ParID = getIntent().getIntExtra("ParID", -1);
		MyDBHelper dbh = new MyDBHelper(this);
		Cursor c = BookInfo.IsDownloadedList ? dbh.GetTocDownContent(BookInfo.BookID, ParID, true)
				: dbh.GetTocContent(BookInfo.BookID, ParID, true);
		while (c.moveToNext()) {
			TocIDClass Item = new TocIDClass(dbh, c);
			if (HasKind(Item.Media)) Items.add(Item);
		}
		c.close();
		dbh.close();

		MainList = (ListView) findViewById(android.R.id.list);
		MainList.setAdapter(new ArrayAdapter<TocIDClass>(this, R.layout.list_view_item, R.id.item_title, Items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TocIDClass Item = Items.get(position);
				TextView Title = (TextView) v.findViewById(R.id.item_title);
				Drawable DR = getResources().getDrawable(Item.PageNo != -1 ? R.drawable.index
						: Item.Media.HasAudio ? R.drawable.audio : Item.Media.HasVideo ? R.drawable.video
						: Item.Media.HasApp ? R.drawable.app : R.drawable.list);
				DR.setBounds(0, 0, 128, 128);
				Title.setCompoundDrawables(null, null, DR, null);
				int Unread = Item.Unreads.GetUnreadVal(TocMediaType) + (Item.IsNew ? 1 : 0);
				Title.setText(Unread > 0 ? App.GetUnreadSpan(Item.Title, Unread) : Item.Title);
				return v;
			}
		});

		MainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				OpenItem(Items.get(position));
			}
		});
	}

	boolean HasKind(MediaInfo Media) {
		switch (TocMediaType) {
			case AUDIO: case DOWNAUDIO: return Media.HasAudio;
			case VIDEO: return Media.HasVideo;
			case APP: return Media.HasApp;
			case SEIR: return true;
			default: return Media.HasText;
		}
	}

	void OpenItem(TocIDClass Item) {
		MyDBHelper dbh = new MyDBHelper(this);
		Cursor c = dbh.GetTocContent(BookInfo.BookID, Item.ID, true);
		boolean IsNode = c.getCount() > 0 && !BookInfo.IsDownloadedList;
		c.close();
		dbh.close();
		if (IsNode) {
			CurNode = Item;
			Intent intent = new Intent(this, BookIndexActivity.class);
			intent.putExtra("BookInfo", BookInfo);
			intent.putExtra("TocMediaType", TocMediaType);
			intent.putExtra("TocTitle", Item.Title);
			intent.putExtra("ParID", Item.ID);
			startActivityForResult(intent, ActivityResult.FROM_BOOK_INDEX.value());
			return;
		}

		if (Item.IsNew) {
			// The item and each node above it lose one unread of this kind.
			Item.IsNew = false;
			new MyDBHelper(this).ClearUnread(BookInfo.BookID, Item.ID, Item.Media);
			for (int ParID = Item.ParID; ParID != -1; ) {
				TocIDClass Node = BookInfo.GetTocByID(this, ParID);
				Node.Unreads.MinusUnreads(1, TocMediaType);
				new MyDBHelper(this).UpdateUnread(BookInfo.BookID, ParID, Node.Unreads.Str());
				ParID = Node.ParID;
			}
			AddCleared(1);
		}

		if (Item.PageNo != -1) {
			BookInfo.BookPageNo = Item.PageNo;
			BookInfo.BookScrollPos = 0;
			Intent intent = new Intent(this, PageViewActivity.class);
			intent.putExtra("BookInfo", BookInfo);
			startActivity(intent);
		}
		else if (Item.Media.HasAudio) {
			PlayAudio(Item);
		}
		else if (Item.Media.HasVideo) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(GetLink(Item, ".mp4")), "video/*");
			startActivity(intent);
		}
		else {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GetLink(Item, ".apk"))));
		}
	}

	String GetLink(TocIDClass Item, String Ext) {
		return App.GetServerUrl() + "link/?p=" + App.getAppKey() + "/" + BookInfo.BookKey + "/" + Item.ID + Ext;
	}

	/** Downloads the item where it is not on the device yet, then hands it to the player. */
	void PlayAudio(final TocIDClass Item) {
		final File Dir = BookInfo.GetDownloadDir(this);
		final String FName = Item.ID + ".mp3";
		if (new File(Dir, FName).exists()) {
			Play(new File(Dir, FName));
			return;
		}
		final ProgressDialog pDlg = new ProgressDialog(this);
		pDlg.setCancelable(false);
		pDlg.setMessage(getString(R.string.downloading) + "...");
		pDlg.show();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				new MyDBHelper(BookIndexActivity.this).DownloadFile(GetLink(Item, ".mp3"), Dir.getPath() + "/", FName);
				App.putSharedBoolean("UpdateDownList" + BookInfo.BookKey, true);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				pDlg.dismiss();
				Play(new File(Dir, FName));
			}
		}.execute();
	}

	void Play(File F) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(F), "audio/*");
		startActivity(intent);
	}

	void AddCleared(int Count) {
		Cleared += Count;
		setResult(Cleared, new Intent().putExtra("TocMediaType", TocMediaType));
		MainList.invalidateViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityResult.FROM_BOOK_INDEX.value() && resultCode > 0) {
			CurNode.Unreads.MinusUnreads(resultCode, TocMediaType);
			AddCleared(resultCode);
		}
	}
}
