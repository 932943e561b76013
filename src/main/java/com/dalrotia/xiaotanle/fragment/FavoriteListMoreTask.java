/*
 * Fetches one page of articles in the background and hands the parsed list and a total count to a
 * MoreCFh callback on the main thread. doInBackground picks one of four request URLs from
 * Tou_flag, flag_user and flag, always with the URL-encoded user id from params[0], and parses the
 * reply with GsonPrase. setMoreCFh must be called before execute, because onPostExecute calls the
 * callback without a null check.
 */
package com.dalrotia.xiaotanle.fragment;

import android.os.AsyncTask;

import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FavoriteListMoreTask extends AsyncTask<String, Integer, ArrayList<Acticle>> {

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Read only when Tou_flag and flag_user are both false: true requests the favorites list,
     * false the comment list.
     */
    private boolean flag;//标志是否是我收藏的 搜索 进入

    /**
     * Total reported by the server; it stays 0 when no reply has carried a count.
     */
    private int count;


    private MoreCFh moreCFh;


    public void setMoreCFh(MoreCFh moreCFh) {
        this.moreCFh = moreCFh;
    }

    private String Url_F = "?json=gender/get_favorite_list";
    private String Acces_userId = "&userId=";
    private String Acces_pageSize = "&pageSize=";
    private String Acces_startId = "&startId=";

    private String Url = "?json=gender/comment_list&IsRecord=true";
    private String Url_T = "?json=gender/get_my_posts";  //我的帖子


    /**
     * When true and Tou_flag is false, favorites are requested at page size 100 with no startId,
     * so params[1] is not read.
     */
    public boolean flag_user=false;
    private boolean Tou_flag=false;

    @Override
    protected ArrayList<Acticle> doInBackground(String... params) {
        try {
            String json;
            //Tou_flag标示是否是我的帖子
            if (!Tou_flag) {

                if (!flag_user) {
                    if (flag) {
                        // The paged branches use a fixed page size of 10 and append params[1]
                        // unencoded as the startId.
                        json = HttpRequest2.Get((UILApplication.getWebServerHost() + Url_F + Acces_userId + URLEncoder.encode(params[0], "UTF-8")) + Acces_pageSize + "10" + Acces_startId + params[1]);
                    } else {
                        json = HttpRequest2.Get((UILApplication.getWebServerHost() + Url + Acces_userId + URLEncoder.encode(params[0], "UTF-8")) + Acces_pageSize + "10" + Acces_startId + params[1]);
                    }
                } else {
                    json = HttpRequest2.Get((UILApplication.getWebServerHost() + Url_F + Acces_userId + URLEncoder.encode(params[0], "UTF-8")) + Acces_pageSize + "100");
                }

            } else {
                json = HttpRequest2.Get((UILApplication.getWebServerHost() + Url_T + Acces_userId + URLEncoder.encode(params[0], "UTF-8")) + Acces_pageSize + "10" + Acces_startId + params[1]);

            }
            ActicleList acticleList = GsonPrase.GsonActicleComment(json);
            if (acticleList.count != null) {
                count = Integer.valueOf(acticleList.count);
            }
            return acticleList.result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an encoding or I/O failure, so the callback then gets null together
        // with whatever count was last set.
        return null;
    }


    public boolean isTou_flag() {
        return Tou_flag;
    }

    public void setTou_flag(boolean tou_flag) {
        Tou_flag = tou_flag;
    }


    @Override
    protected void onPostExecute(ArrayList<Acticle> result) {
        moreCFh.moreCFH(result, count);
        super.onPostExecute(result);
    }

    public interface MoreCFh {
        void moreCFH(ArrayList<Acticle> result, int count);
    }

}
