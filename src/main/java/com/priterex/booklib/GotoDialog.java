package com.priterex.booklib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Asks for a page number, and the book where there are several, and opens the page view there.
 */
public class GotoDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final MyActivity Act = (MyActivity) getActivity();
		final ArrayList<BookInfoClass> Books = Act.getApp().GetBookList(Act);
		LinearLayout Layout = new LinearLayout(Act);
		Layout.setOrientation(LinearLayout.VERTICAL);
		final Spinner BookSpinner = new Spinner(Act);
		BookSpinner.setAdapter(new ArrayAdapter<BookInfoClass>(Act, android.R.layout.simple_spinner_item, Books));
		if (Books.size() > 1) Layout.addView(BookSpinner);
		final EditText PageNoEdit = new EditText(Act);
		PageNoEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		PageNoEdit.setHint(R.string.gotopart_desc);
		Layout.addView(PageNoEdit);

		return new AlertDialog.Builder(Act)
		.setTitle(R.string.gotopart)
		.setView(Layout)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				BookInfoClass Book = Books.get(Books.size() > 1 ? BookSpinner.getSelectedItemPosition() : 0);
				String PageNoStr = PageNoEdit.getText().toString();
				int PageNo = PageNoStr.matches("\\d{1,6}") ? Integer.parseInt(PageNoStr) : 0;
				Book.FillPageNos(Act);
				if (PageNo < 1 || PageNo > Book.PageNos.length) {
					Toast.makeText(Act, R.string.goto_invalid, Toast.LENGTH_SHORT).show();
					return;
				}
				Book.BookPageNo = PageNo;
				Intent intent = new Intent(Act, PageViewActivity.class);
				intent.putExtra("BookInfo", Book);
				Act.startActivity(intent);
			}
		})
		.create();
	}
}
