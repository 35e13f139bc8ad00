package com.priterex.booklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.LibraryServer;

/**
 * Starts the stand-in library server on a copy of stubs/data and points the app at it; helpers
 * that start the app and walk its screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final Map<Activity, Integer> RequestCodes = new HashMap<Activity, Integer>();
	HttpServer Server;
	File Data;

	@Before
	public void StartServer() throws IOException {
		Data = Files.createTempDirectory("library").toFile();
		Copy("stubs/data");
		Server = LibraryServer.Start(0, Data);
		App().getSharedPreferences("BookLib", 0).edit()
			.putString("ServerUrl", "http://127.0.0.1:" + Server.getAddress().getPort() + "/android/").commit();
	}

	@After
	public void StopServer() {
		Server.stop(0);
	}

	void Copy(String From) throws IOException {
		Path Root = new File(From).toPath();
		try (Stream<Path> Paths = Files.walk(Root)) {
			for (Path P : (Iterable<Path>) Paths::iterator) {
				File To = new File(Data, Root.relativize(P).toString());
				if (P.toFile().isDirectory()) To.mkdirs();
				else Files.copy(P, To.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** The server gets the files of stubs/update, and its data is newer than the app's. */
	void PublishUpdate() throws IOException {
		Copy("stubs/update");
		for (File F : new File(Data, "BookLib/data").listFiles())
			F.setLastModified(System.currentTimeMillis() + 60000);
	}

	/** A first start, then a later one after the server got its update. */
	MainPageActivity StartUpdated() throws Exception {
		StartApp();
		PublishUpdate();
		return StartApp();
	}

	static GlobalApp App() {
		return (GlobalApp) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper while the background tasks work, until Done holds. */
	static void WaitFor(Callable<Boolean> Done) throws Exception {
		for (int i = 0; i < 1200 && !Done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(Done.call());
	}

	static boolean Done(AsyncTask<?, ?, ?> Task) {
		return Task == null || Task.getStatus() == AsyncTask.Status.FINISHED;
	}

	/** Starts the launcher activity and waits for its start-up work and update checks. */
	static MainPageActivity StartApp() throws Exception {
		final MainPageActivity Act = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		WaitFor(() -> Act.MainLV.getOnItemClickListener() != null && Done(Act.getAppBaseData)
				&& (Act.checkSelfApkUpdate == null || Act.checkAppDataUpdate != null && Done(Act.checkAppDataUpdate)));
		return Act;
	}

	static String Row(ListView List, int Idx) {
		return ((TextView) List.getAdapter().getView(Idx, null, List).findViewById(R.id.item_title)).getText().toString();
	}

	static ListView List(Activity Act) {
		return (ListView) Act.findViewById(android.R.id.list);
	}

	/** Clicks a row of the screen's list and starts the screen that it opened. */
	static <T extends Activity> T Click(Activity Act, int Idx, Class<T> Type) {
		List(Act).performItemClick(null, Idx, 0);
		return Opened(Act, Type);
	}

	static <T extends Activity> T Opened(Activity Act, Class<T> Type) {
		ShadowActivity.IntentForResult ForResult = shadowOf(Act).peekNextStartedActivityForResult();
		Intent Started = shadowOf(Act).getNextStartedActivity();
		assertEquals(Type.getName(), Started.getComponent().getClassName());
		T Child = Robolectric.buildActivity(Type, Started).setup().get();
		if (ForResult != null && ForResult.intent.filterEquals(Started))
			RequestCodes.put(Child, shadowOf(Act).getNextStartedActivityForResult().requestCode);
		return Child;
	}

	/** Hands the child's result to the parent that started it, with the request code it used. */
	static void Back(Activity Child, Activity Parent) throws Exception {
		Method OnResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		OnResult.setAccessible(true);
		OnResult.invoke(Parent, RequestCodes.get(Child), shadowOf(Child).getResultCode(), shadowOf(Child).getResultIntent());
	}
}
