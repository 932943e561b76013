/*
 * Posts a comment on an article to the web server in the background and reports the outcome on the
 * UI thread. doInBackground sends a plain GET for three parameters or a multipart POST with an
 * audio recording for five, keeps the raw reply in responseText, and turns a reply longer than
 * five characters into an exError. onPostExecute then shows that error's message as a toast, or
 * splits responseText to hand a number to the callback. The callback must be set before execute,
 * because the callback branch uses it without a null check.
 */
package com.dalrotia.xiaotanle.Task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.exError;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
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

public class PostCommantTask extends AsyncTask<String, Integer, exError>{
    private Context context;
    private PostCommantCallBack postCommantCallBack;
    public static final String Acces_ArticleId = "&articleId=";
    public static final String Acces_Comment = "&comment=";
    public static final String Acces_Record = "&recording=";
    public static final String Acces_Time = "&time=";
    private final String Acces_userId = "&userId=";
    private final String POSTCOMMENT = "?json=gender/post_comment";

    /**
     * Written by doInBackground on the worker thread and read again by onPostExecute, so the raw
     * reply is still there when parsing returns null. It stays null when the POST gets a non-200
     * status.
     */
    String responseText;
    public void setContext(Context context) {
        this.context = context;
    }

    public void setPostCommantCallBack(PostCommantCallBack postCommantCallBack) {
        this.postCommantCallBack = postCommantCallBack;
    }

    @Override
	protected exError doInBackground(String... params) {
        try {
            // Params order is articleId, comment, userId, then optionally the recording file path
            // and time. With three or fewer, only the first three are sent, in the query string,
            // and only the comment is URL-encoded.
            if (params.length<=3){
                responseText = HttpRequest2.Get(UILApplication.getWebServerHost()+POSTCOMMENT+Acces_ArticleId+params[0]+Acces_Comment+ URLEncoder.encode(params[1],"UTF-8")+Acces_userId+params[2]);
            }else {
                String url = UILApplication.getWebServerHost()+POSTCOMMENT;
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                MultipartEntity mpEntity = new MultipartEntity();
                // params[3] is the path of the audio file, sent as part "recording" with type
                // audio/amr.
                File file = new File(params[3]);
                ContentBody cbFile = new FileBody(file, "audio/amr");

                mpEntity.addPart("recording", cbFile);

                mpEntity.addPart("articleId", new StringBody(params[0]));
                mpEntity.addPart("comment", new StringBody(params[1], Charset.forName("UTF-8")));
                mpEntity.addPart("userId", new StringBody(params[2]));
                mpEntity.addPart("time", new StringBody(params[4]));

                httpPost.setEntity(mpEntity);
                try {
                    HttpResponse response = httpClient.execute(httpPost);
                    int statuscode = response.getStatusLine().getStatusCode();
                    if (statuscode == HttpStatus.SC_OK) {
                        responseText = EntityUtils.toString(response.getEntity(), "utf-8");
                        System.out.println(responseText);
                    }
                } finally {
                    // Runs in finally, so the client's connections are released whether execute
                    // succeeded or threw.
                    httpClient.getConnectionManager().shutdown();
                }
            }
            // A null reply, or one of five characters or fewer, skips parsing and makes the task
            // return null, which sends onPostExecute to the callback branch.
            if (responseText!=null&&responseText.length()>5){return GsonPrase.GsonError(responseText);}
        } catch (IOException e) {
            e.printStackTrace();
        }
		return null;
	}


    @Override
    protected void onPostExecute(exError result) {
        System.out.println(responseText + "kkkkspppppppppppeeeeee");

        // A toast appears only when both a context and a parsed error exist; otherwise, including
        // an error with no context, the reply goes to the callback.
        if (context != null && result != null) {
            Toast.makeText(context, result.Message, Toast.LENGTH_LONG).show();
        } else {
            try {
                System.out.println(responseText + "kkkks");
                // Expects a reply like "ok,3": the split gives two parts and 3 is non-negative, so
                // PostResult(3) is called. Three parts or a negative number call nothing.
                String[] parts = responseText.split(",");
                if (parts.length == 2 && Integer.valueOf(parts[1]) >= 0) {
                    postCommantCallBack.PostResult(Integer.valueOf(parts[1]));
                }
            } catch (Exception e) {
                postCommantCallBack.PostResult(0);
            }
        }
        super.onPostExecute(result);
    }

    // 提交评论结果回调接口
    public interface PostCommantCallBack {
        public void PostCallBack(Error result);

        public void PostResult(int stautid);
    }


}
