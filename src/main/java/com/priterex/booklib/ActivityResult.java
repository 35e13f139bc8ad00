package com.priterex.booklib;

/**
 * Request codes of the screens that report back to their caller.
 */
public enum ActivityResult {
	FROM_APPLIST, FROM_SETTINGS, FROM_MEDIA_SELECT, FROM_MAIN_INDEX, FROM_BOOK_INDEX, FROM_MEDIADOWNLOADEDLIST;

	public int value() {
		return 100 + ordinal();
	}
}
