/*
 * Groups an integer count with an ArrayList of ExchangeLog results.
 */
package com.dalrotia.xiaotanle.enty;

import java.util.ArrayList;

public class ExchangeLogArrary
{

	public Integer count;
	public ArrayList<ExchangeLog> result;
}
