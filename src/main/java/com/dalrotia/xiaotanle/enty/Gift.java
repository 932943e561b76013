/*
 * Serializable description of one gift: its id, name, icon, whether it is virtual, and its coin
 * value.
 */
package com.dalrotia.xiaotanle.enty;

import java.io.Serializable;

public class Gift  implements Serializable
{
	private static final long serialVersionUID = -2602508782143365617L;
	public  Integer GiftId;          //物品ID
	public  String GiftName;          //物品名称
	public  String Icon;          //图片
	public  Integer IsVirtual;            //是否物品卡密：0:不是(现时物品) ，1:是(虚拟||点卡)
	public  Integer Money; //金币值
}
