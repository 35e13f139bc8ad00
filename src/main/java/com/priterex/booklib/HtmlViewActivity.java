package com.priterex.booklib;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import java.io.IOException;
import java.util.Scanner;

/**
 * Shows an HTML page from the assets (extra HtmlName).
 */
public class HtmlViewActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_fragment);
		setTitle(getIntent().getStringExtra("Title"));
		try {
			String Page = new Scanner(getAssets().open(getIntent().getStringExtra("HtmlName")), "UTF-8").useDelimiter("\\A").next();
			((TextView) findViewById(R.id.PageText)).setText(Html.fromHtml(Page));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
