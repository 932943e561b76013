package com.dalrotia.xiaotanle.enty;

/**
 * Ids are strings here, unlike the Integer ids in ExchangeLog.
 */
public class WinningLog
{

	 public String LogId;          //中奖记录ID
	 public String LotteryId;         //抽奖ID
	 public String UserId;         //用户Id
	 public String UserNick;         //用户昵称
	 public String GiftId;        //物品Id
	 public String GiftName;        //物品名称
	 public Integer Status; //中奖状态 ：0-待联系，1-可领取，2-领取成功，3-领取失败
	 public Long CreateDate;         //创建时间
}
