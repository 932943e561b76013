package com.dalrotia.xiaotanle.enty;

import java.io.Serializable;

/**
 * One class serves article, favorite, draft and comment payloads; fields a payload lacks stay
 * null.
 */
public class Acticle implements  Serializable
{
	/**
	 * Keep this value fixed so instances serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = 5571378060319790843L;
	//{"ArticleId":"1000005","Title":"深夜失眠 大家有没有开心的事情 说出来听听吧","Pubtime":635481948000000000,
	//"Shares":0,"Hits":25,"Comments":1,"Goods":0,"Point":0,"SubjectPic":"201403/c33eb5b26033402)310df82504b2f2d1.jpg","Recording":null}
	public String ArticleId;//文章ID
	public String Title;//文章标题
	public String ModifiDate;
	public Integer IsAudit;
	public Long Pubtime;//发表时间
	public String Shares;//分享数
	public String Hits;//点击/查看数
	public String Comments;//留言数
	public String Goods;//赞数
	public Integer Point;
	public String SubjectPic;
	public Long Time;//发表时间 yy/mm/dd
	public String Recording;
	public Integer GifHeight;
	public Integer GifWidth;
	public String  GifUrl;//动态图片地址
	
	/**
	 * Set locally, not by the server payload; zero means the size is not yet known.
	 */
	public int height=0;//本地使用，图片高度
	public int with=0;//本地使用，图片宽度
	public boolean Dflag=false;
	public boolean GifFlag=false;
	
	//收藏
	 public String FavoriteTime;//String 收藏时间 
	 public  String FavoriteId;//String 收藏ID 
	 
	// 草稿
	public String  UserId;         //用户ID 
	public String  UserName;//用户名 
	public String  UserNick;//用户昵称 
	public String UserImage;//用户头像
	
	//评论
	public String UserIcon;           //用户头像
	public String CommentId;    //评论ID
	public String CommenTime;//评论时间
	public String Comment;//评论
	public String ConmenDetails;//评论内容  --》（这里为图片评论的时候使用）
	

}
