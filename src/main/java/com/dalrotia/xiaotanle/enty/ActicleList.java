/*
 * Groups a count string with an ArrayList of Acticle results.
 */
package com.dalrotia.xiaotanle.enty;

import java.util.ArrayList;

public class ActicleList
{
	 public String count;
	 public  ArrayList<Acticle> result;
}
