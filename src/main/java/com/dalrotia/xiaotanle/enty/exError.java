/*
 * Represents an error as a numeric code and a message. GetGsonError parses JSON with Gson and
 * returns the error only when Message is present; otherwise it returns null, including on any
 * parse exception. GetNetErro and GetGsonErro build fixed errors with codes 1 and 2.
 */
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
		exError error=null;
		try {
			System.out.println(json);
			Gson gson=new Gson();
		    error=gson.fromJson(json, exError.class);
		    if(error!=null&&error.Message!=null)
		    {
		    	return error;
		    }
		    else error=null;
			
		} catch (Exception e)
		{	
			e.printStackTrace();
			error=null;
		}
		return error;
	}
	
	public static exError GetNetErro()
	{
		exError error=new exError();
		error.Code =1;
		error.Message="网络异常";
		return error;
	}
	
	public static exError GetGsonErro()
	{
		exError error=new exError();
		error.Code =2;
		error.Message="解析失败";
		return error;
	}
	
	
	

}
