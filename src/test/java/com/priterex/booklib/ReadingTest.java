package com.priterex.booklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 13: reading. */
public class ReadingTest extends AppTestBase {

	/** Book row, media select, text, the part's node, its page. */
	static PageViewActivity OpenPage(MainPageActivity Act, int Node, int Page) {
		BookIndexActivity Text = Click(Click(Act, 0, MediaSelectActivity.class), 0, BookIndexActivity.class);
		return Click(Click(Text, Node, BookIndexActivity.class), Page, PageViewActivity.class);
	}

	static ViewPager Pager(PageViewActivity Page) {
		return (ViewPager) Page.findViewById(R.id.pager);
	}

	@Test
	public void ReadMenuOffersTheIndexOfOneBookOrTheListsOfSeveral() throws Exception {
		ReadActivity Read = Click(StartApp(), 1, ReadActivity.class);
		assertEquals("Index\nTable of contents", Row(List(Read), 0));
		TextView LastRead = (TextView) List(Read).getAdapter().getView(2, null, List(Read));
		assertEquals(Color.GRAY, LastRead.getCurrentTextColor());
		List(Read).performItemClick(null, 2, 0);
		assertEquals(App().getString(R.string.lastread_empty), ShadowToast.getTextOfLatestToast());
		List(Read).performItemClick(null, 3, 0);
		assertEquals(App().getString(R.string.bookmark_empty), ShadowToast.getTextOfLatestToast());
		Click(Read, 0, MediaSelectActivity.class);

		PublishUpdate();
		Read = Click(StartApp(), 1, ReadActivity.class);
		assertEquals("Books (3)\nAll books by title", Row(List(Read), 0));
		assertEquals(MediaTypes.SEIR, Click(Read, 1, BookIndexActivity.class).TocMediaType);
		assertEquals(5, List(Read).getCount());
	}

	@Test
	public void BookListShowsTheBooksByTitleAndOpensOne() throws Exception {
		MainIndexActivity Books = Click(Click(StartUpdated(), 1, ReadActivity.class), 0, MainIndexActivity.class);
		assertEquals("A River Book (1)", Row(List(Books), 0));
		assertEquals("The Garden Book (2)", Row(List(Books), 1));
		assertEquals("The Source (1)", Row(List(Click(Books, 0, BookIndexActivity.class)), 0));
		Click(Books, 1, MediaSelectActivity.class);
	}

	@Test
	public void MediaSelectListsTheKindsWithTheirUnreads() throws Exception {
		MediaSelectActivity Media = Click(StartUpdated(), 0, MediaSelectActivity.class);
		assertEquals("Text (1)\nRead the pages", Row(List(Media), 0));
		assertEquals("Audio (1)\nListen to the lectures", Row(List(Media), 1));
		assertEquals("Video\nWatch the films", Row(List(Media), 2));
		BookIndexActivity Audio = Click(Media, 1, BookIndexActivity.class);
		assertEquals(MediaTypes.AUDIO, Audio.TocMediaType);
		assertEquals("The Garden Book / Audio", Audio.getTitle().toString());
	}

	@Test
	public void BookIndexOpensNodesPagesAndMediaAndClearsUnreads() throws Exception {
		MainPageActivity Act = StartUpdated();
		MediaSelectActivity Media = Click(Act, 0, MediaSelectActivity.class);
		BookIndexActivity Text = Click(Media, 0, BookIndexActivity.class);
		assertEquals(Arrays.asList("Part One", "Part Two (1)"), Arrays.asList(Row(List(Text), 0), Row(List(Text), 1)));
		BookIndexActivity Part = Click(Text, 1, BookIndexActivity.class);
		assertEquals("Winter (1)", Row(List(Part), 1));
		PageViewActivity Page = Click(Part, 1, PageViewActivity.class);
		assertEquals(4, Page.BookInfo.BookPageNo);
		assertEquals("Winter", Row(List(Part), 1));
		assertEquals(1, shadowOf(Part).getResultCode());
		Back(Part, Text);
		assertEquals("Part Two", Row(List(Text), 1));
		Back(Text, Media);
		Back(Media, Act);
		assertEquals("Book (2)\nRead the book", Row(Act.MainLV, 0));
		assertEquals("0,0,0,0", new com.priterex.booklib.db.MyDBHelper(Act).GetTocUnreadVal(1, 4));

		BookIndexActivity Lectures = Click(Click(Media, 1, BookIndexActivity.class), 0, BookIndexActivity.class);
		List(Lectures).performItemClick(null, 0, 0);
		WaitFor(() -> shadowOf(Lectures).peekNextStartedActivity() != null);
		Intent Play = shadowOf(Lectures).getNextStartedActivity();
		assertEquals("audio/*", Play.getType());
		assertTrue(new File(Play.getData().getPath()).getPath().endsWith("BookLib/b1/7.mp3"));
		assertEquals("Lecture recording: on soil.\n", new String(java.nio.file.Files.readAllBytes(new File(Play.getData().getPath()).toPath())));

		BookIndexActivity Films = Click(Click(Media, 2, BookIndexActivity.class), 0, BookIndexActivity.class);
		List(Films).performItemClick(null, 0, 0);
		assertTrue(shadowOf(Films).getNextStartedActivity().getDataString().endsWith("link/?p=BookLib/b1/9.mp4"));
		BookIndexActivity Apps = Click(Act, 2, BookIndexActivity.class);
		assertEquals("Bird Songs (1)", Row(List(Apps), 1));
		List(Apps).performItemClick(null, 1, 0);
		assertTrue(shadowOf(Apps).getNextStartedActivity().getDataString().endsWith("link/?p=BookLib/app/31.apk"));
		Back(Apps, Act);
		assertEquals("Apps\nOther apps of the library", Row(Act.MainLV, 2));
	}

	@Test
	public void PageViewTurnsSwitchesModeSharesAndOpensTheIndex() throws Exception {
		MainPageActivity Act = StartApp();
		PageViewActivity Page = OpenPage(Act, 0, 0);
		assertEquals("Seeds", Page.getTitle().toString());
		assertEquals("[3, 2, 1]", Arrays.toString(Page.BookInfo.PageNos));
		assertEquals(2, Pager(Page).getCurrentItem());
		assertTrue(((TextView) Page.findViewById(R.id.PageText)).getText().toString().startsWith("Seeds sleep"));
		shadowOf(Page).clickMenuItem(R.id.menu_prev_page);
		ShadowLooper.idleMainLooper();
		assertEquals("Water", Page.getTitle().toString());
		shadowOf(Page).clickMenuItem(R.id.menu_last_page);
		ShadowLooper.idleMainLooper();
		assertEquals("Harvest", Page.getTitle().toString());
		shadowOf(Page).clickMenuItem(R.id.menu_first_page);
		ShadowLooper.idleMainLooper();
		assertEquals(2, Pager(Page).getCurrentItem());

		shadowOf(Page).clickMenuItem(R.id.menu_share);
		Intent Share = shadowOf(Page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(Share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Seeds sleep in the cold earth"));

		shadowOf(Page).clickMenuItem(R.id.night_mode);
		assertTrue(App().getSharedBoolean("NightMode", false));
		assertTrue(Page.isFinishing());
		PageViewActivity Night = Opened(Page, PageViewActivity.class);
		assertFalse(shadowOf(Night).getOptionsMenu().findItem(R.id.night_mode).isVisible());
		assertEquals(Color.WHITE, ((TextView) Night.findViewById(R.id.PageText)).getCurrentTextColor());

		shadowOf(Night).clickMenuItem(R.id.menu_toc_page);
		Opened(Night, BookIndexActivity.class);

		// A book without pages still gets its menu.
		Intent NoPages = new Intent(App(), PageViewActivity.class).putExtra("BookInfo", App().FromBookKey(Act, "app"));
		PageViewActivity Empty = Robolectric.buildActivity(PageViewActivity.class, NoPages).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(Empty).getOptionsMenu().findItem(R.id.menu_setbookmark).isVisible());
		shadowOf(Empty).clickMenuItem(R.id.menu_last_page);
	}

	@Test
	public void BookmarksAreSetListedOpenedAndCleared() throws Exception {
		MainPageActivity Act = StartApp();
		PageViewActivity Page = OpenPage(Act, 0, 1);
		shadowOf(Page).clickMenuItem(R.id.menu_setbookmark);
		assertEquals("b1", App().getSharedString("MarkBookInfo#b1@2", ""));
		ShadowLooper.idleMainLooper();
		assertFalse(shadowOf(Page).getOptionsMenu().findItem(R.id.menu_setbookmark).isVisible());
		assertTrue(shadowOf(Page).getOptionsMenu().findItem(R.id.menu_clearbookmark).isVisible());

		MainIndexActivity Marks = Click(Click(Act, 1, ReadActivity.class), 3, MainIndexActivity.class);
		assertEquals("Water\nThe Garden Book", Row(List(Marks), 0));
		assertEquals(2, Click(Marks, 0, PageViewActivity.class).BookInfo.BookPageNo);

		shadowOf(Page).clickMenuItem(R.id.menu_clearbookmark);
		assertEquals("", App().getSharedString("MarkBookInfo#b1@2", ""));
	}

	@Test
	public void LastReadReopensThePageAtItsPlace() throws Exception {
		MainPageActivity Act = StartApp();
		PageViewActivity Page = OpenPage(Act, 0, 0);
		ScrollView Scroll = (ScrollView) Page.findViewById(R.id.PageScrollView);
		Scroll.scrollTo(0, 40);
		Page.onBackPressed();
		assertEquals("b1", App().getSharedString("LastBookInfo#b1@1", ""));

		PageViewActivity Again = Click(Click(Act, 1, ReadActivity.class), 2, PageViewActivity.class);
		ShadowLooper.idleMainLooper();
		assertEquals(1, Again.BookInfo.BookPageNo);
		assertEquals(40, ((ScrollView) Again.findViewById(R.id.PageScrollView)).getScrollY());
	}

	@Test
	public void GotoOpensAValidPageAndRefusesOthers() throws Exception {
		ReadActivity Read = Click(StartApp(), 1, ReadActivity.class);
		List(Read).performItemClick(null, 1, 0);
		ShadowLooper.idleMainLooper();
		AlertDialog Dlg = ShadowAlertDialog.getLatestAlertDialog();
		EditText PageNo = (EditText) ((ViewGroup) shadowOf(Dlg).getView()).getChildAt(0);
		for (String Wrong : new String[] {"", "4"}) {
			PageNo.setText(Wrong);
			Dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(App().getString(R.string.goto_invalid), ShadowToast.getTextOfLatestToast());
		}
		PageNo.setText("3");
		Dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		PageViewActivity Page = Opened(Read, PageViewActivity.class);
		assertEquals("Harvest", Page.getTitle().toString());
	}
}
