/*
 * Groups an integer count with an ArrayList of Gift results.
 */
package com.dalrotia.xiaotanle.enty;

import java.util.ArrayList;

public class GiftArrary
{
	public Integer count;
	public ArrayList<Gift> result;
}
