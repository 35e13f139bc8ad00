package com.priterex.booklib;

/**
 * One menu row. MediaType defaults to TEXT. toString returns Text, which ArrayAdapter shows as the
 * row title.
 */
class MenuItemInfo {
	private String Key;
	private String Val;
	String Text, Desc;
	MenuAction Action;
	int IconResID = 0, ItemIdx;
	MediaTypes MediaType = MediaTypes.TEXT;
	String HtmlName;
	
	public MenuItemInfo() {}
	
	public MenuItemInfo (MenuAction action, String text, String desc, int iconresid) {
		Action = action;
		Text = text;
		Desc = desc;
		IconResID = iconresid;
	}
	
	public MenuItemInfo (MenuAction action, String text, String desc, int iconresid, MediaTypes type) {
		Action = action;
		Text = text;
		Desc = desc;
		IconResID = iconresid;
		MediaType = type;
	}

	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		Key = key;
	}

	public String getVal() {
		return Val;
	}

	public void setVal(String val) {
		Val = val;
	}
	
	public String toString() {
		return Text;
	}
}
