/*
 * Holds one exchange log entry with its ids, gift name, coin amount, creation time and status
 * code.
 */
package com.dalrotia.xiaotanle.enty;

public class ExchangeLog
{
	 public Long CreateDate;              //创建时间
	 public Integer Money;    
	 public Integer   LogId;     //日志ID
	 public Integer   UserId;       //用户ID
	 public Integer   GiftId;         //物品ID
	 public String GiftName;         //物品名称
	 public Integer Status;                   //0:停用
	 
}
