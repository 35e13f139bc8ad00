package com.priterex.booklib;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * The rows of a menu array resource, "action|text|description|icon|key|value|html" each, with the
 * list adapter that shows them and the click handler that does their actions.
 */
public class MenuItems {
	ArrayList<MenuItemInfo> Items = new ArrayList<MenuItemInfo>();
	public int AppListIdx = -1, DIndexIdx = -1;

	public void FillItemInfo(MainPageActivity Act, int ItemsID) {
		Resources Res = Act.getResources();
		for (String Row : Res.getStringArray(ItemsID)) {
			String[] Fields = (Row + "||||||").split("\\|", -1);
			MenuItemInfo Info = new MenuItemInfo(MenuAction.valueOf(Fields[0]), Fields[1], Fields[2],
					Res.getIdentifier(Fields[3], "drawable", Act.getPackageName()));
			Info.setKey(Fields[4]);
			Info.setVal(Fields[5]);
			Info.HtmlName = Fields[6];
			Info.ItemIdx = Items.size();
			if (Info.Action == MenuAction.APP) AppListIdx = Info.ItemIdx;
			if (Info.Action == MenuAction.DINDEX) DIndexIdx = Info.ItemIdx;
			if (Info.Action == MenuAction.UPDATE) Act.FillAppDateStr();
			Items.add(Info);
		}
	}

	public MenuItemInfo GetItemInfo(int Idx) {
		return Items.get(Idx);
	}

	public ArrayAdapter<MenuItemInfo> GetAdapter(final MainPageActivity Act) {
		return new ArrayAdapter<MenuItemInfo>(Act, R.layout.list_view_item, R.id.item_title, Items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MenuItemInfo CurItem = Items.get(position);
				Drawable DR = Act.getResources().getDrawable(CurItem.IconResID);
				DR.setBounds(0, 0, 128, 128);

				View v = super.getView(position, convertView, parent);
				TextView Title = (TextView) v.findViewById(R.id.item_title);
				Title.setCompoundDrawables(null, null, DR, null);

				int Unread = 0;
				if (CurItem.Action == MenuAction.BOOK) Unread = Act.App.AllUnreads;
				if (CurItem.Action == MenuAction.APP && Act.ApplistBookInfo != null)
					Unread = Act.ApplistBookInfo.Unreads.app;
				if (CurItem.Action == MenuAction.DINDEX && Act.DIndexTocID != null)
					Unread = Act.DIndexTocID.Unreads.GetUnreadVal(CurItem.MediaType);
				if (Unread > 0) Title.setText(Act.App.GetUnreadSpan(Title.getText(), Unread));

				String Desc = CurItem.Desc;
				if (CurItem.Action == MenuAction.UPDATE) Desc += " " + Act.lastUpdateStr;
				Title.setText(Act.App.GetMenuDescSpan(Title.getText(), Desc));
				return v;
			}
		};
	}

	public AdapterView.OnItemClickListener GetItemClick(final MainPageActivity Act) {
		return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				MenuItemInfo CurItem = Items.get(position);
				GlobalApp App = Act.App;
				Intent intent;
				switch (CurItem.Action) {
					case READ:
						Act.startActivityForResult(new Intent(Act, ReadActivity.class), ActivityResult.FROM_MAIN_INDEX.value());
						break;
					case BOOK:
						Act.BookList.get(0).Open(Act);
						break;
					case APP:
						intent = new Intent(Act, BookIndexActivity.class);
						intent.putExtra("BookInfo", Act.ApplistBookInfo);
						intent.putExtra("TocMediaType", MediaTypes.APP);
						Act.startActivityForResult(intent, ActivityResult.FROM_APPLIST.value());
						break;
					case DINDEX:
						intent = new Intent(Act, BookIndexActivity.class);
						intent.putExtra("BookInfo", App.FromBookKey(Act, CurItem.getKey()));
						intent.putExtra("TocMediaType", CurItem.MediaType);
						intent.putExtra("TocTitle", CurItem.Text);
						intent.putExtra("ParID", Integer.parseInt(CurItem.getVal()));
						Act.startActivityForResult(intent, ActivityResult.FROM_BOOK_INDEX.value());
						break;
					case TOOLS:
						Resources Res = Act.getResources();
						intent = new Intent(Act, MainPageActivity.class);
						intent.putExtra("ItemsID", Res.getIdentifier(CurItem.getKey(), "array", Act.getPackageName()));
						intent.putExtra("MenuTitleID", Res.getIdentifier(CurItem.getVal(), "string", Act.getPackageName()));
						Act.startActivity(intent);
						break;
					case SEARCH:
						Act.onSearchRequested();
						break;
					case UPDATE:
						Act.CheckUpdates();
						break;
					case SETTINGS:
						Act.startActivityForResult(new Intent(Act, SettingsActivity.class), ActivityResult.FROM_SETTINGS.value());
						break;
					case MEDIADOWNLOADEDLIST:
						BookInfoClass Book = App.GetBookList(Act).get(0);
						try {
							if (Book.HasDownloads(Act)) Book.UpdateDownloadedMediaIndex(Act, MediaTypes.AUDIO);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Book.IsDownloadedList = true;
						intent = new Intent(Act, BookIndexActivity.class);
						intent.putExtra("BookInfo", Book);
						intent.putExtra("TocMediaType", MediaTypes.AUDIO);
						intent.putExtra("TocTitle", CurItem.Text);
						Act.startActivityForResult(intent, ActivityResult.FROM_MEDIADOWNLOADEDLIST.value());
						break;
					case HELP: case ABOUT: case HTML:
						intent = new Intent(Act, HtmlViewActivity.class);
						intent.putExtra("HtmlName", CurItem.HtmlName);
						intent.putExtra("Title", CurItem.Text);
						Act.startActivity(intent);
						break;
					case EXIT:
						Act.finish();
						break;
					default:
				}
			}
		};
	}
}
