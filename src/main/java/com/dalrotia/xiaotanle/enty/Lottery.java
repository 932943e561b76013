package com.dalrotia.xiaotanle.enty;

public class Lottery
{
	public String LotteryId;//抽奖JobId,用于查看抽奖结果使用   ，在Start过程调用传参
	public Integer RemainMoney;//用户奖池余额
	/**
	 * Read AwardMoney only when Result is 1; 0 failure, -1 no position.
	 */
	public Integer Result;//操作结果 ：0-失败， -1 – 无奖位置，1-成功中奖
	public Integer AwardMoney;//中奖金额（Result=1时有效）
	public Integer Position;//奖位置
	public Gift Gift;

}
