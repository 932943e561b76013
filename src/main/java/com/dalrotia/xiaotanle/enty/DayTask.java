package com.dalrotia.xiaotanle.enty;

public class DayTask
{

	public  String TaskName;//名称
	 public String Money;//赠送金币数量
	 
	 /**
	  * 1 means already done, which is distinct from -1 failure.
	  */
	 public Integer ResultCode;//操作结果代码    0:成功，1：已完成，-1：失败
	 public String ResultMessage;//操作结果,
	 public String Intro;//每日任务简介
}
