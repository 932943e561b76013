package com.dalrotia.xiaotanle.drawmenu;

/**
 * Menu entry pairing a title with an icon resource id.
 */
public class Item
{
	Item(String string, int iconRes)
	{
		mTitle = string;
		mIconRes = iconRes;
		
	}
	
	String mTitle;
	int mIconRes;
}
