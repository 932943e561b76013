/*
 * Uploads a picture with a user id and text content as one multipart POST to post_article on a
 * worker thread, then calls one of two callback methods on the UI thread. Success means only that
 * the server answered with status 200; the reply body is read but not kept. The callback must be
 * set with setSharePhotoCallBack before execute.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.dalrotia.xiaotanle.UILApplication;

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

public class SubmissionPhotoTask extends AsyncTask<String, Integer, Boolean>{
	private final String USERID = "userId";
	private final String CONTENT = "content";
	private final String PICFILE = "picFile";
	private final String url = "?json=gender/post_article";
	private SubmissionPhotoCallBack mSharePhotoCallback;

	@Override
	protected Boolean doInBackground(String... params) {
		// Params order is file path, user id, content text; at least three are required, because
		// these reads happen before the try.
		String sfilePaht = params[0];
		String suserid = params[1];
		String scontent = params[2];
		boolean issuccuss =false;
		HttpClient httpClient = new DefaultHttpClient();  
	    HttpPost httpPost = new HttpPost(UILApplication.getWebServerHost()+url);  
		  
		MultipartEntity mpEntity = new MultipartEntity();   
		try {   
            // 文件    
            File file = new File(sfilePaht);  
            // The picture is sent under field name picFile with type image/gif.
            ContentBody cbFile = new FileBody(file, "image/gif");    
            mpEntity.addPart(PICFILE,cbFile);   
                
            mpEntity.addPart(USERID, new StringBody(suserid));     
            // Only content carries an explicit UTF-8 charset; the user id uses StringBody's
            // default.
            mpEntity.addPart(CONTENT, new StringBody(scontent, Charset.forName("UTF-8")));
              
            // 发送请求并获得响应对象    
            httpPost.setEntity(mpEntity);   
            HttpResponse response = httpClient.execute(httpPost);    
              
            // 如果状态码为200,就是正常返回  
            int statuscode = response.getStatusLine().getStatusCode();  

            if (statuscode == HttpStatus.SC_OK) {  
                EntityUtils.toString(response.getEntity(),"utf-8");  
                issuccuss = true;
            }  
	   } catch (Exception e) {  
            // Any exception, including a missing file, leaves issuccuss false and leads to
            // SubmissionPhotoError.
            e.printStackTrace(System.err);  
        } finally {
            // Runs on every path, so the client's connections are released.
            httpClient.getConnectionManager().shutdown();
        }

		return issuccuss;
	}
	
	public void setSharePhotoCallBack(SubmissionPhotoCallBack mSharePhotoCallback){
		this.mSharePhotoCallback = mSharePhotoCallback;
	}
	
	@Override  
    protected void onPostExecute(Boolean result) {  
		if (result){
			mSharePhotoCallback.SubmissionPhotoAccess();
		}else {
			mSharePhotoCallback.SubmissionPhotoError();
		}
    }

	// 投稿图片结果回调接口
	public interface SubmissionPhotoCallBack {
		/*** 提交文件成功接口 */
		public void SubmissionPhotoAccess();
		
		/*** 提交文件失败接口 */
		public void SubmissionPhotoError();
	}
}
