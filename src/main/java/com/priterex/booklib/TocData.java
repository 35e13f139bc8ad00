package com.priterex.booklib;

/**
 * A table-of-contents node by its book, as the direct-index menu row names it.
 */
public class TocData {
	public String AppKey, BookKey;
	public int TocID;

	public TocData(String appKey, String bookKey, int tocID) {
		AppKey = appKey;
		BookKey = bookKey;
		TocID = tocID;
	}
}
