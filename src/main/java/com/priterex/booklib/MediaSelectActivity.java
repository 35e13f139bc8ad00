package com.priterex.booklib;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Lists the media kinds a book has and opens BookIndexActivity for the chosen kind.
 */
public class MediaSelectActivity extends MyActivity {

	private GlobalApp App;
	ListView MainList;
	BookInfoClass BookInfo;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		App = getApp();
		BookInfo = (BookInfoClass) getIntent().getSerializableExtra("BookInfo");
		setTitle(BookInfo.Title);
		// Defaults to cancelled so that leaving without reading reports nothing.
		setResult(RESULT_CANCELED);

		Resources Res = getResources();

		final ArrayList<MenuItemInfo> MainItems = new ArrayList<MenuItemInfo>();

		if (BookInfo.Media.HasText) {
			MainItems.add (
					new MenuItemInfo(
							MenuAction.DUMMY, Res.getString(R.string.text),
							Res.getString(R.string.text_desc), R.drawable.index, MediaTypes.TEXT)
					);
		}
		if (BookInfo.Media.HasAudio) {
			// Books with downloads get two audio rows: all audio and downloaded only.
			if (BookInfo.HasDownloads(this)) {
				MainItems.add (
						new MenuItemInfo(
								MenuAction.DUMMY, Res.getString(R.string.all_audio),
								Res.getString(R.string.audio_desc), R.drawable.audio, MediaTypes.AUDIO)
						);
				MainItems.add (
						new MenuItemInfo(
								MenuAction.DUMMY, Res.getString(R.string.downloaded_audio),
								Res.getString(R.string.downloaded_audio_desc), R.drawable.audio, MediaTypes.DOWNAUDIO)
						);

				// The downloaded index is rebuilt when it is empty or when a flag asks for it. If
				// encoding fails, the flag stays set and the rebuild is retried next time.
				if ((BookInfo.GetDownloadCount(this) == 0) ||
						(App.getSharedBoolean("UpdateDownList" + BookInfo.BookKey, false))) {
					try {
						BookInfo.UpdateDownloadedMediaIndex(this, MediaTypes.AUDIO);
						App.putSharedBoolean("UpdateDownList" + BookInfo.BookKey, false);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			else {
				MainItems.add (
						new MenuItemInfo(
								MenuAction.DUMMY, Res.getString(R.string.audio),
								Res.getString(R.string.audio_desc), R.drawable.audio, MediaTypes.AUDIO)
						);
			}
		}
		if (BookInfo.Media.HasVideo) {
			MainItems.add (
					new MenuItemInfo(
							MenuAction.DUMMY, Res.getString(R.string.video),
							Res.getString(R.string.video_desc), R.drawable.video, MediaTypes.VIDEO)
					);
		}

		MainList = (ListView) findViewById(android.R.id.list);

		ArrayAdapter<MenuItemInfo> MyListAdapter = new ArrayAdapter<MenuItemInfo>(this,
				R.layout.list_view_item, R.id.item_title, MainItems) {

			public View getView(int position, View convertView, ViewGroup parent) {
				MenuItemInfo CurItem = MainItems.get(position);

				Drawable DR = getResources().getDrawable(CurItem.IconResID);
				// setCompoundDrawables needs explicit bounds, so icons are drawn at 128x128.
				DR.setBounds(0, 0, 128, 128);

				View v = super.getView(position, convertView, parent);
				TextView Title = (TextView) v.findViewById(R.id.item_title);
				Title.setCompoundDrawables(null, null, DR, null);

				MediaTypes CurMediaType = CurItem.MediaType;

				if (CurMediaType == MediaTypes.TEXT)
					Title.setText(GetUnreadTitle(CurItem.Text, BookInfo.Unreads.text));

				if (CurMediaType == MediaTypes.AUDIO)
					Title.setText(GetUnreadTitle(CurItem.Text, BookInfo.Unreads.audio));

				// The downloaded-audio row never shows an unread count.
				if (CurMediaType == MediaTypes.DOWNAUDIO)
					Title.setText(GetUnreadTitle(CurItem.Text, 0));

				if (CurMediaType == MediaTypes.VIDEO)
					Title.setText(GetUnreadTitle(CurItem.Text, BookInfo.Unreads.video));

				if (CurItem.Desc != null)
					Title.setText(App.GetMenuDescSpan(Title.getText(), CurItem.Desc));

				return v;
			}

		};
		MainList.setAdapter(MyListAdapter);

		MainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				MenuItemInfo CurItem = MainItems.get(position);
				MediaTypes CurMediaType = CurItem.MediaType;
				// The request code is taken before DOWNAUDIO is mapped to AUDIO, so
				// onActivityResult can still tell the two apart.
				int reqCode = CurMediaType.getId();
				if (CurMediaType == MediaTypes.DOWNAUDIO) {
					BookInfo.IsDownloadedList = true;
					CurMediaType = MediaTypes.AUDIO;
				}
				else {
					BookInfo.IsDownloadedList = false;
				}
				Intent intent = new Intent(MediaSelectActivity.this, BookIndexActivity.class);

				intent.putExtra("TocMediaType", CurMediaType);
				intent.putExtra("BookInfo", BookInfo);
				intent.putExtra("TocTitle", BookInfo.Title + " / " + CurItem.Text);
				intent.putExtra("Unreads", (BookInfo.IsDownloadedList ?
						0 : BookInfo.Unreads.GetUnreadVal(CurMediaType)));

				startActivityForResult(intent, reqCode);
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A nonzero resultCode is the number of items read. Reads from the downloaded list do not
		// change the unread counts.
		if (resultCode != 0) {
			MediaTypes TocMediaType = MediaTypes.Construct(requestCode);
			if (TocMediaType != MediaTypes.DOWNAUDIO) {
				BookInfo.Unreads.MinusUnreads(resultCode, TocMediaType);
				BookInfo.UpdateUnread(this);
				App.AllUnreads -= resultCode;
				setResult(resultCode, new Intent().putExtra("Unreads", BookInfo.Unreads));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MainList != null) MainList.invalidateViews();
	}

	/**
	 * A positive count gets the unread styling; otherwise Title, which must be a String, is parsed
	 * as HTML.
	 */
	Spanned GetUnreadTitle(CharSequence Title, int Unreads) {
		if (Unreads > 0) return App.GetUnreadSpan(Title, Unreads);
		else return Html.fromHtml((String) Title);
	}

}
