/*
 * Carries one user's device and app details and converts them to and from JSON with org.json.
 * parseJson(String) builds a JSONObject and hands it to parseJson(JSONObject).
 * parseJsonArray(String) likewise hands off to parseJsonArray(JSONArray), which calls parseJson
 * once per element. Parse errors are printed and turn into null or skipped entries rather than
 * exceptions. toString returns the toJson text.
 */
package com.dalrotia.xiaotanle.enty;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备统计
 * */

public class DeviceLog  implements Serializable
{

	public String  UserId;//string 用户ID
	public String  UserName;//用户名
	public String  IMEI;//设备IMEI号
	public String  Device;//设备型号
	public String  OSVersion;//操作系统版本
	public String  AppVersion;//应用程序版本
	public String  IMSI;//IMSI
	public String  ICCID;//ICCID
	public String  PhoneNumber;//手机号码
	public String  MCCMNC;//MCC+MNC
	public String  Screen;//屏幕大小
	public String  Network;//网络
	public String  AppChannel;//应用程序下载渠道 
	
	
	
	
	public static  DeviceLog parseJson(String str)
	{
		DeviceLog result =null;
		if(str!=null)
		{
			 try {
				JSONObject obj= new JSONObject(str);
				 result=parseJson(obj);
				
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	public static  DeviceLog parseJson(JSONObject obj)
	{
		DeviceLog result=null;
		// A null object yields null, not an empty DeviceLog.
		if(obj==null)
			return result;
		 result =new DeviceLog();
		try {
			// isNull is true both for a missing key and for a JSON null, so such fields stay null
			// and getString is not called for them.
			if(obj.isNull("UserId")==false)
				result.UserId=obj.getString("UserId");
			
			if(obj.isNull("UserName")==false)
				result.UserName=obj.getString("UserName");
			
			if(obj.isNull("IMEI")==false)
				result.IMEI=obj.getString("IMEI");
			
			if(obj.isNull("Device")==false)
				result.Device=obj.getString("Device");
			
			if(obj.isNull("OSVersion")==false)
				result.OSVersion=obj.getString("OSVersion");
			
			if(obj.isNull("AppVersion")==false)
				result.AppVersion=obj.getString("AppVersion");
			
			if(obj.isNull("IMSI")==false)
				result.IMSI=obj.getString("IMSI");
			
			if(obj.isNull("ICCID")==false)
				result.ICCID=obj.getString("ICCID");
			
			if(obj.isNull("PhoneNumber")==false)
				result.PhoneNumber=obj.getString("PhoneNumber");
			
			if(obj.isNull("MCCMNC")==false)
				result.MCCMNC=obj.getString("MCCMNC");
			
			if(obj.isNull("Screen")==false)
				result.Screen=obj.getString("Screen");
			
			if(obj.isNull("Network")==false)
				result.Network=obj.getString("Network");
			
			if(obj.isNull("AppChannel")==false)
				result.AppChannel=obj.getString("AppChannel");
			
			
		} catch (JSONException e) {
			// A failure partway still returns the object, keeping the fields already read before
			// it.
			e.printStackTrace();
		}
		return result;
	}
	
	//解析jsonArry
	public static ArrayList<DeviceLog >parseJsonArray(String str)
	{
		ArrayList<DeviceLog> result =null;
		JSONArray array;
		try {
			// Malformed text is caught below and gives null rather than an empty list.
			array = new JSONArray(str);
			result=parseJsonArray(array);
		} catch (JSONException e) {
			e.printStackTrace();
			result=null;
		}
		return result;
	}
	
	public static ArrayList<DeviceLog >parseJsonArray(JSONArray array)
	{
		ArrayList<DeviceLog> result =null;

		if(array==null)
			return result;
		 result=new ArrayList<DeviceLog>();
		for(int i=0;i<array.length();i++)
		{
			DeviceLog deviceLog=null;
			try {
				// An element that is not an object is logged and dropped, so the list can be
				// shorter than the array; for example, [{"IMEI":"x"},5] yields one entry.
				deviceLog = parseJson(array.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(deviceLog!=null)
				result.add(deviceLog);
		}
		return result;
	}
	public String toJson()
	{
		JSONObject map = new JSONObject();
		String result=null;
		try {
			// In org.json, put with a null value removes the key, so unset fields are left out of
			// the output rather than written as null.
			map.put("UserId", this.UserId);
			map.put("UserName", this.UserName);
			map.put("IMEI", this.IMEI);
			map.put("Device", this.Device);
			map.put("OSVersion", this.OSVersion);
			map.put("AppVersion", this.AppVersion);
			map.put("IMSI", this.IMSI);
			map.put("ICCID", this.ICCID);
			map.put("PhoneNumber", this.PhoneNumber);
			map.put("MCCMNC", this.MCCMNC);
			map.put("Screen", this.Screen);
			map.put("Network", this.Network);
			map.put("AppChannel", this.AppChannel);
			result=map.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public String toString()
	{
		return toJson();
	}
	
}
