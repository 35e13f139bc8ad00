package com.priterex.booklib;

/**
 * Actions a menu entry can trigger. DUMMY entries rely on their list's own click handling.
 */
enum MenuAction {

	INDEX,

	READ,
	TOOLS,
	SEARCH,
	HELP,
	EXIT,
	HTML,
	SETTINGS,

	ABOUT,
	BOOK,
	APP,
	LECS,
	LECSUB,

	LECALPHA,
	DINDEX,
	MEDIADOWNLOADEDLIST,
	UPDATE,
	BOOKALPHA,
	BOOKSEIR,
	GOTO,
	LASTREAD,
	BOOKMARK,
	DUMMY
}
