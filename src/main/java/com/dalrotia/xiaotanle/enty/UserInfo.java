/*
 * Holds a user's icon, home url, names, gender and platform strings.
 */
package com.dalrotia.xiaotanle.enty;

public class UserInfo
{
	public String userIcon;
	public String homeUrl;
	public String userName;
	public String userNick;
	public String gender;
	public String platform;//平台
}
