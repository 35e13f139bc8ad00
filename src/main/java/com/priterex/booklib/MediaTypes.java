package com.priterex.booklib;

/**
 * Kinds of table of contents. The id is used as a request code, so Construct maps it back.
 */
public enum MediaTypes {
	TEXT, AUDIO, DOWNAUDIO, VIDEO, APP, SEIR;

	public int getId() {
		return ordinal() + 1;
	}

	public static MediaTypes Construct(int id) {
		return values()[id - 1];
	}
}
