/*
 * Keeps the logged-in user's profile both in a private SharedPreferences file named "login" and in
 * the static userLogin cache. SaveLogin writes every field plus a loginflag of true. DeleteLogin
 * writes blanks and a loginflag of false, and both methods reset the cache. getUserLogin fills the
 * cache from preferences only when it is null, so later calls return the same object until
 * SaveLogin or DeleteLogin runs. isLogin reads only the flag.
 */
package com.dalrotia.xiaotanle.enty;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.Serializable;

public class UserLogin  implements Serializable
{

	private static final long serialVersionUID = -6336967958435993403L;

	public String Platfrom;//平台
	public String UserId;
	public String UserName;
	public String UserNick;//用户昵称
	public String Gender;
	public String UserIcon;//用户头像
	public String Favorites;//收藏数量
	public String Comments;//评论数量
	public String Address;//地址
	public String Mobile;//手机
	public String RealName;//真实姓名
	public String QQ;
	public String Money;//金币
	public String AuditCount;
	public String Point;
	/**
	 * Process-wide cache of the current user; null means the next getUserLogin call rereads
	 * preferences.
	 */
	public static UserLogin userLogin=null;
	
	
	/**保存登入登录*/
	public static void SaveLogin(UserLogin userlogin,Activity activity)
	{
		// userlogin must be non-null, since this line dereferences it before anything is saved.
		System.out.println(userlogin.UserName+"pppppp");
		userLogin=null;
		SharedPreferences sp =activity.getSharedPreferences("login", Activity.MODE_PRIVATE);
		SharedPreferences.Editor  editor=sp.edit();
		editor.putBoolean("loginflag", true);
		editor.putString("UserId", userlogin.UserId);
		editor.putString("Platfrom", userlogin.Platfrom);
		editor.putString("UserName", userlogin.UserName);
		editor.putString("UserIcon", userlogin.UserIcon);
		editor.putString("UserNick", userlogin.UserNick);
		editor.putString("Favorites", userlogin.Favorites);
		editor.putString("Comments", userlogin.Comments);
		editor.putString("QQ", userlogin.QQ);
		editor.putString("Address", userlogin.Address);
		editor.putString("Mobile", userlogin.Mobile);
		editor.putString("RealName", userlogin.RealName);
		editor.putString("Money", userlogin.Money);
		editor.putString("AuditCount", userlogin.AuditCount);
		editor.putString("Point", userlogin.Point);
		// The cache holds the caller's own object, so later changes to that object show up through
		// getUserLogin without being written to preferences.
		userLogin=userlogin;
		editor.commit();
	}
	/**判断是否登陆*/
	public static boolean isLogin(Activity activity)
	{
		SharedPreferences sp =activity.getSharedPreferences("login", Activity.MODE_PRIVATE);
		 return sp.getBoolean("loginflag", false);
	}
	
	/**获取登陆用户信息*/
	public static UserLogin getUserLogin(Activity activity)
	{
		
		if(userLogin==null)
		{
			SharedPreferences sp =activity.getSharedPreferences("login", Activity.MODE_PRIVATE);
			userLogin=new UserLogin();
			userLogin.Platfrom=sp.getString("Platfrom", null);
			// Only UserId defaults to an empty string; the others default to null. After
			// DeleteLogin, every field reads back as an empty string because blanks were stored.
			userLogin.UserId=sp.getString("UserId", "");
			userLogin.UserName=sp.getString("UserName", null);
			userLogin.UserIcon=sp.getString("UserIcon", null);
			userLogin.UserNick=sp.getString("UserNick", null);
			userLogin.Favorites=sp.getString("Favorites", null);
			userLogin.Comments=sp.getString("Comments", null);
			userLogin.QQ=sp.getString("QQ", null);
			userLogin.Address=sp.getString("Address", null);
			userLogin.Mobile=sp.getString("Mobile", null);
			userLogin.RealName=sp.getString("RealName", null);
			userLogin.Money=sp.getString("Money", null);
			userLogin.AuditCount=sp.getString("AuditCount", null);
			userLogin.Point=sp.getString("Point", null);		
						
		}

		return userLogin;
	}
	/**退出登陆*/
	public static void DeleteLogin(Activity activity)
	{
		SharedPreferences sp =activity.getSharedPreferences("login", Activity.MODE_PRIVATE);
		SharedPreferences.Editor  editor=sp.edit();
		editor.putBoolean("loginflag", false);
		editor.putString("UserId", "");
		editor.putString("Platfrom", "");
		editor.putString("UserName", "");
		editor.putString("UserIcon", "");
		editor.putString("UserNick", "");
		editor.putString("Favorites", "");
		editor.putString("Comments", "");
		editor.putString("QQ", "");
		editor.putString("Address", "");
		editor.putString("Mobile", "");
		editor.putString("RealName", "");
		editor.putString("Money", "");
		editor.putString("AuditCount", "");
		editor.putString("Point", "");
		// Clearing the cache makes the next getUserLogin rebuild it from the blanked values
		// instead of returning the old user.
		userLogin=null;
		editor.commit();
		
		
	}
}
