/*
 * Sends a user's profile fields, and optionally a new avatar image, as a multipart POST to
 * set_user_info, then parses the reply into a UserLogin. doInBackground stores that UserLogin in a
 * field, and onPostExecute later passes it to SubUserInforAccess; AsyncTask runs the two steps in
 * that order. A non-200 status or any exception reports SubUserInforError instead. The callback
 * must be set before execute.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.UserLogin;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SubmitUserInfor extends AsyncTask<String, Integer, Boolean>{
	/**
	 * These public fields hold the multipart field names, not values; changing one changes what
	 * the server receives.
	 */
	public String  userId= "userId";
	public String userNick = "userNick";
	public String userIcon = "userIcon";
	public String realName= "realName";
	public String mobile  = "mobile";
	public String qq  = "qq";
	public String address  = "address";
	public String Url = "?json=gender/set_user_info";
	
	private SubUserInforCallBack mSubUserInforCallBack;
	private UserLogin userLogin;

	@Override
	protected Boolean doInBackground(String... params) {
		// Params order is file path, userId, nick, qq, address, mobile, realName, which differs
		// from the field declaration order; all seven entries are required.
		String sfilePaht = params[0];
		String suserid = params[1];
		String suserNIck = params[2];
		String sqq = params[3];
		String saddress = params[4];
		String smobile = params[5];
		String srealName = params[6];
		boolean issuccuss =false;
		HttpClient httpClient = new DefaultHttpClient();  
	    HttpPost httpPost = new HttpPost(UILApplication.getWebServerHost()+Url);  
		  
		MultipartEntity mpEntity = new MultipartEntity();   
		try {   
            // 文件
			if (sfilePaht != null) {
				File file = new File(sfilePaht);
				// The avatar is sent with type image/jpg.
				ContentBody cbFile = new FileBody(file, "image/jpg");
				mpEntity.addPart(userIcon, cbFile);
			}
            // userId is the only text part sent without an explicit UTF-8 charset.
            mpEntity.addPart(userId, new StringBody(suserid));
            mpEntity.addPart(userNick, new StringBody(suserNIck, Charset.forName("UTF-8")));
            mpEntity.addPart(realName, new StringBody(srealName, Charset.forName("UTF-8")));
            mpEntity.addPart(mobile, new StringBody(smobile, Charset.forName("UTF-8")));
            mpEntity.addPart(address, new StringBody(saddress, Charset.forName("UTF-8")));
            mpEntity.addPart(qq, new StringBody(sqq, Charset.forName("UTF-8")));
            // 发送请求并获得响应对象    
            httpPost.setEntity(mpEntity);   
            HttpResponse response = httpClient.execute(httpPost);    
              
            // 如果状态码为200,就是正常返回  
            int statuscode = response.getStatusLine().getStatusCode();  

            if (statuscode == HttpStatus.SC_OK) {  
                String str = EntityUtils.toString(response.getEntity(),"utf-8"); 
                // issuccuss is set only after this parse, so an exception while parsing counts as
                // failure.
                userLogin = GsonPrase.GsonUserLogin(str);
                issuccuss = true;
            }  
	   } catch (Exception e) {  
            e.printStackTrace(System.err);  
        } finally {
            // Runs on every path, so the client's connections are released.
            httpClient.getConnectionManager().shutdown();
        }

		return issuccuss;
	}
	
	public SubUserInforCallBack getSubUserInforCallBack() {
		return mSubUserInforCallBack;
	}

	public void setSubUserInforCallBack(SubUserInforCallBack mSubUserInforCallBack) {
		this.mSubUserInforCallBack = mSubUserInforCallBack;
	}

	@Override  
    protected void onPostExecute(Boolean result) {  
		if (result){
			// Passes on the userLogin parsed in doInBackground.
			mSubUserInforCallBack.SubUserInforAccess(userLogin);
		}else {
			mSubUserInforCallBack.SubUserInforError();
		}
    }

	// 提交用户信息结果回调接口
	public interface SubUserInforCallBack {
		/*** 提交用户信息成功接口 */
		public void SubUserInforAccess(UserLogin userLogin);

		/*** 提交用户信息失败接口 */
		public void SubUserInforError();
	}
}
