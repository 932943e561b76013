/*
 * Pairs a title string with an integer icon resource id.
 */
package com.dalrotia.xiaotanle.drawmenu;

public class Item
{
	Item(String title, int iconRes)
	{
		mTitle = title;
		mIconRes = iconRes;
		
	}
	
	String mTitle;
	int mIconRes;
}
