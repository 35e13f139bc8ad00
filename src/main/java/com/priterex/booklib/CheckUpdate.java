package com.priterex.booklib;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * A check against the library server, run in the background; its listener hears whether
 * something was updated.
 */
public abstract class CheckUpdate extends AsyncTask<Void, Void, Boolean> {

	public interface MyUpdateListener {
		void Update(boolean Updated);
	}

	public ProgressDialog pDlg = null;
	MainPageActivity Act;
	String AppKey;
	MyUpdateListener UpdateListener;

	CheckUpdate(MainPageActivity act) {
		Act = act;
		AppKey = act.getApp().getAppKey();
	}

	public void SetOnUpdateListener(MyUpdateListener listener) {
		UpdateListener = listener;
	}

	/** The server's link to one of the app's files. */
	String GetLink(String Path) {
		return Act.getApp().GetServerUrl() + "link/?p=" + AppKey + "/" + Path;
	}

	String ReadText(String Path) throws IOException {
		InputStream IS = new URL(GetLink(Path)).openStream();
		Scanner Sc = new Scanner(IS, "UTF-8").useDelimiter("\\A");
		String Text = Sc.hasNext() ? Sc.next() : "";
		IS.close();
		return Text.trim();
	}

	@Override
	protected void onPostExecute(Boolean Updated) {
		if (UpdateListener != null) UpdateListener.Update(Updated);
	}
}
