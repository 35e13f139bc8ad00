package com.priterex.booklib;

/**
 * One page: its title and its HTML.
 */
public class PageContentClass {
	public String Title, Content;
}
