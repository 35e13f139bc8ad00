package com.priterex.booklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 5: the main menu. */
public class MainMenuTest extends AppTestBase {

	@Test
	public void FirstStartLoadsTheBaseData() throws Exception {
		MainPageActivity Act = StartApp();
		assertEquals(1, Act.BookList.size());
		assertEquals(2, App().InvisibleBookList.size());
		assertTrue(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("Preparing ("));
		assertEquals("Book\nRead the book", Row(Act.MainLV, 0));
		assertEquals("Apps\nOther apps of the library", Row(Act.MainLV, 2));
		assertEquals("Part Two\nStraight to part two", Row(Act.MainLV, 3));
		Act.BookList.get(0).FillPageNos(Act);
		assertEquals("[3, 2, 1]", java.util.Arrays.toString(Act.BookList.get(0).PageNos));
		assertNull(Act.checkSelfApkUpdate);
	}

	@Test
	public void FirstStartWithoutBooksOrDatabaseShowsAnErrorAndFinishes() throws Exception {
		ConnectivityManager CM = (ConnectivityManager) App().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(CM).setActiveNetworkInfo(null);
		MainPageActivity Act = ErrorDialog(R.string.netforgetbasedb);
		assertTrue(Act.isFinishing());

		File DB = App().getDatabasePath("booklib.db");
		DB.delete();
		DB.mkdirs();
		assertTrue(ErrorDialog(R.string.db_copy_error).isFinishing());
	}

	MainPageActivity ErrorDialog(int MessageID) throws Exception {
		MainPageActivity Act = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog Dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(App().getString(MessageID), shadowOf(Dlg).getMessage().toString());
		Dlg.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		return Act;
	}

	@Test
	public void LaterStartsTakeTheUpdateOnlyWhenTheServerHasOne() throws Exception {
		StartApp();
		MainPageActivity Act = StartApp();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(Act.checkAppDataUpdate.get());

		// An update that breaks off is rolled back and leaves the database usable.
		PublishUpdate();
		Files.write(new File(Data, "BookLib/data/update.txt").toPath(), "<pb:Page ID=\"x\"/>\n".getBytes(), StandardOpenOption.APPEND);
		assertFalse(StartApp().checkAppDataUpdate.get());
		assertEquals("Book\nRead the book", Row(StartApp().MainLV, 0));

		PublishUpdate();
		Act = StartApp();
		assertTrue(Act.checkAppDataUpdate.get());
		assertEquals(2, Act.BookList.size());
		assertEquals(3, App().AllUnreads);
		assertEquals("Book (3)\nRead the book", Row(Act.MainLV, 0));
		assertEquals("Apps (1)\nOther apps of the library", Row(Act.MainLV, 2));
		assertEquals("Part Two (1)\nStraight to part two", Row(Act.MainLV, 3));
		assertTrue(Act.lastUpdateStr.matches("14\\d\\d/\\d\\d/\\d\\d-\\d\\d:\\d\\d"));

		AlertDialog Dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(App().getString(R.string.update_available), shadowOf(Dlg).getMessage().toString());
		Dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent Download = shadowOf(Act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, Download.getAction());
		assertTrue(Download.getDataString().endsWith("/android/link/?p=BookLib/BookLib.apk"));
	}

	@Test
	public void MenuRowsDoTheirActions() throws Exception {
		MainPageActivity Act = StartApp();
		Click(Act, 0, MediaSelectActivity.class);
		Click(Act, 1, ReadActivity.class);
		assertEquals(MediaTypes.APP, Click(Act, 2, BookIndexActivity.class).TocMediaType);
		assertEquals(4, Click(Act, 3, BookIndexActivity.class).getIntent().getIntExtra("ParID", 0));
		assertTrue(Act.onSearchRequested());
		MainPageActivity Tools = Click(Act, 5, MainPageActivity.class);
		assertEquals("Tools", Tools.getTitle().toString());
		assertFalse(Tools.onSearchRequested());

		assertTrue(Row(Tools.MainLV, 0).matches("Update\nLast update: 14\\d\\d/.*"));
		Tools.MainLV.performItemClick(null, 0, 0);
		assertEquals("Checking for updates...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(Click(Tools, 1, BookIndexActivity.class).BookInfo.IsDownloadedList);
		Click(Tools, 2, SettingsActivity.class);
		assertEquals("help.html", Click(Tools, 3, HtmlViewActivity.class).getIntent().getStringExtra("HtmlName"));
		Tools.onActivityResult(ActivityResult.FROM_SETTINGS.value(), 0, null);
		assertEquals(5, Tools.MainLV.getCount());

		Act.MainLV.performItemClick(null, 6, 0);
		assertTrue(Act.isFinishing());
	}

	@Test
	public void BackLeavesTheTopMenuOnlyOnASecondPressWithinTwoSeconds() throws Exception {
		MainPageActivity Act = StartApp();
		Act.onBackPressed();
		assertEquals(App().getString(R.string.back_again), ShadowToast.getTextOfLatestToast());
		assertFalse(Act.isFinishing());
		ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
		Act.onBackPressed();
		assertFalse(Act.isFinishing());
		Act.onBackPressed();
		assertTrue(Act.isFinishing());

		MainPageActivity Tools = Click(StartApp(), 5, MainPageActivity.class);
		Tools.onBackPressed();
		assertTrue(Tools.isFinishing());
	}
}
