/*
 * Drives the running app under Robolectric, through AppTestBase helpers, to check search, the
 * downloaded-lecture list, the night-mode setting, and the help and about pages. Each test reaches
 * a screen by clicking rows of the main list, or of the tools page behind its row 5. It then
 * asserts on list rows, titles, started intents or shared data. A row with two lines reads back
 * with the lines joined by a newline.
 */
package com.priterex.booklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 14 to 17: search, downloaded audio, settings, help and about. */
public class ToolsTest extends AppTestBase {

	/** The intent the system hands the searchable activity after startSearch. */
	SearchActivity Search(MainPageActivity Act, String Query, int PageNo) {
		// Only the first book is passed in the app data. PageNo -1 lists every matching page, and
		// the test below shows page 2 narrowing the list to one row.
		Bundle AppData = new Bundle();
		ArrayList<BookInfoClass> Books = new ArrayList<BookInfoClass>();
		Books.add(Act.BookList.get(0));
		AppData.putSerializable("BookInfoArray", Books);
		AppData.putInt("PageNo", PageNo);
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, Query).putExtra(SearchManager.APP_DATA, AppData);
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	@Test
	public void SearchListsTheMatchingPagesAndOpensThemWithTheQuery() throws Exception {
		MainPageActivity Act = StartApp();
		SearchActivity Found = Search(Act, "the", -1);
		assertEquals("the", App().getSharedString("SearchQuery", ""));
		assertEquals(2, List(Found).getCount());
		assertEquals("Seeds\nThe Garden Book", Row(List(Found), 0));
		assertEquals("Water\nThe Garden Book", Row(List(Found), 1));
		PageViewActivity Page = Click(Found, 1, PageViewActivity.class);
		assertEquals("Water", Page.getTitle().toString());
		assertNull(shadowOf(Page).getOptionsMenu().findItem(R.id.menu_Search_in_book));
		assertNull(shadowOf(Page).getOptionsMenu().findItem(R.id.menu_toc_page));

		Found = Search(Act, "the", 2);
		assertEquals("Water\nThe Garden Book", Row(List(Found), 0));
		assertEquals(1, List(Found).getCount());
		// A query with no match shows the list's empty view, and an empty query lists nothing.
		assertEquals(View.VISIBLE, Search(Act, "zebra", -1).findViewById(android.R.id.empty).getVisibility());
		assertEquals(0, List(Search(Act, "", -1)).getCount());
	}

	@Test
	public void DownloadedAudioIsListedOnceDownloaded() throws Exception {
		MainPageActivity Act = StartUpdated();
		MediaSelectActivity Media = Click(Act, 0, MediaSelectActivity.class);
		// The third of these three rows is the downloaded-audio entry checked below.
		assertEquals(3, List(Media).getCount());
		BookIndexActivity Lectures = Click(Click(Media, 1, BookIndexActivity.class), 0, BookIndexActivity.class);
		List(Lectures).performItemClick(null, 0, 0);
		// The click's result arrives later, so the test polls until the lecture screen has started
		// an activity.
		WaitFor(() -> shadowOf(Lectures).peekNextStartedActivity() != null);

		Media = Click(Act, 0, MediaSelectActivity.class);
		assertEquals("Downloaded audio\nLectures on this device", Row(List(Media), 2));
		BookIndexActivity Down = Click(Media, 2, BookIndexActivity.class);
		assertEquals(1, List(Down).getCount());
		assertEquals("On Soil", Row(List(Down), 0));
		com.priterex.booklib.db.MyDBHelper Helper = new com.priterex.booklib.db.MyDBHelper(Act);
		// Asking twice gives the same count, so reading the count does not change it.
		assertEquals(1, Helper.GetDownloadCount(1));
		assertEquals(1, Helper.GetDownloadCount(1));
		List(Down).performItemClick(null, 0, 0);
		// The started intent points at the file on the device, 7.mp3 under the b1 download folder.
		assertTrue(shadowOf(Down).getNextStartedActivity().getData().getPath().endsWith("b1/7.mp3"));

		// The index is rebuilt only when it is empty or flagged.
		File Other = new File(Act.BookList.get(0).GetDownloadDir(Act), "11.mp3");
		// Its content does not matter: a single byte makes it count as a second lecture once the
		// index is rebuilt.
		Files.write(Other.toPath(), new byte[] {1});
		assertEquals(1, List(Click(Click(Act, 0, MediaSelectActivity.class), 2, BookIndexActivity.class)).getCount());
		// The flag key is UpdateDownList followed by the book id, b1 here, matching the folder in
		// the played path.
		App().putSharedBoolean("UpdateDownList" + "b1", true);
		assertEquals(2, List(Click(Click(Act, 0, MediaSelectActivity.class), 2, BookIndexActivity.class)).getCount());
		MainPageActivity Tools = Click(Act, 5, MainPageActivity.class);
		// Row 1 of the tools page opens the same downloaded list, with the new file included.
		assertEquals(2, List(Click(Tools, 1, BookIndexActivity.class)).getCount());
	}

	@Test
	public void SettingsKeepTheNightModeInTheAppsSharedData() throws Exception {
		MainPageActivity Tools = Click(StartApp(), 5, MainPageActivity.class);
		SettingsActivity Settings = Click(Tools, 2, SettingsActivity.class);
		((SwitchPreference) Settings.findPreference("NightMode")).setChecked(true);
		// setChecked alone, with no click, is enough for the value to reach the app's shared data.
		assertTrue(App().getSharedBoolean("NightMode", false));
	}

	@Test
	public void HelpAndAboutShowTheirPages() throws Exception {
		MainPageActivity Tools = Click(StartApp(), 5, MainPageActivity.class);
		HtmlViewActivity Help = Click(Tools, 3, HtmlViewActivity.class);
		assertEquals("Help", Help.getTitle().toString());
		assertTrue(((TextView) Help.findViewById(R.id.PageText)).getText().toString().contains("Book opens the book"));
		HtmlViewActivity About = Click(Tools, 4, HtmlViewActivity.class);
		assertTrue(((TextView) About.findViewById(R.id.PageText)).getText().toString().contains("Book Library: the books"));
	}
}
