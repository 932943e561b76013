/*
 * Groups an integer count with an ArrayList of WinningLog results.
 */
package com.dalrotia.xiaotanle.enty;

import java.util.ArrayList;

public class WinningLogArrary {
	public Integer count;
	public ArrayList<WinningLog> result;

}
