/*
 * Holds a single string LogId, the id of a lottery record.
 */
package com.dalrotia.xiaotanle.enty;

public class Log {

	public String LogId;//抽奖记录ID
	 
}
