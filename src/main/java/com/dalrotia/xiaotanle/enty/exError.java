package com.dalrotia.xiaotanle.enty;

import com.google.gson.Gson;

import java.io.Serializable;

public class exError  implements  Serializable
{
	private static final long serialVersionUID = 1L;

	public Integer Code;
	public  String Message;
	
	public static exError GetGsonError(String json)
	{
		exError temp=null;
		try {
			System.out.println(json);
			Gson gson=new Gson();
		    temp=gson.fromJson(json, exError.class);
		    // A body without Message counts as no error, and the method returns null.
		    if(temp!=null&&temp.Message!=null)
		    {
		    	return temp;
		    }
		    else temp=null;
			
		} catch (Exception e)
		{	
			e.printStackTrace();
			temp=null;
		}
		return temp;
	}
	
	public static exError GetNetErro()
	{
		exError temp=new exError();
		// Code 1 marks network failure and 2 parse failure, so callers can tell them apart.
		temp.Code =1;
		temp.Message="网络异常";
		return temp;
	}
	
	public static exError GetGsonErro()
	{
		exError temp=new exError();
		temp.Code =2;
		temp.Message="解析失败";
		return temp;
	}
	
	
	

}
