/*
 * Builds the views of each list card, wires up their taps, and handles media and comment input for
 * them. HoldInit looks up each card's child views and adjusts the layout for two display modes. It
 * then attaches one shared HoldOnclikListener, which routes each tap by view id to the adapter and
 * hold callbacks. Before a comment is posted, its whitespace is stripped and it must have at least
 * five characters and no long run of one character. webGif and webSound fetch media through
 * Universal Image Loader and read it back from the disk cache, showing GIFs in a GifImageView and
 * playing audio through a Recorder. Each Hold owns one SoundPool for click sounds and one
 * RunableTIme countdown that all its sound cards share, so only one sound's countdown is tracked
 * at a time.
 */
package com.dalrotia.xiaotanle.viewhold;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Recorder;
import com.dalrotia.xiaotanle.Task.PostCommantTask;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.animation.CardAnimationListener;
import com.dalrotia.xiaotanle.animation.ZbAnimation;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.listener.AdapterListener;
import com.dalrotia.xiaotanle.listener.HoldListener;
import com.dalrotia.xiaotanle.login.UmengShare;
import com.dalrotia.xiaotanle.util.SharedPreferencesUtil;
import com.dalrotia.xiaotanle.util.Utility;
import com.dalrotia.xiaotanle.view.ImgEditText;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class Hold {
    /**
     * The tap handlers and hideChateditToken cast this to Activity for login and preference
     * checks, so it must be an Activity for those taps to work.
     */
    public Context context;
    private int music;
    private int musicComment;
    SoundPool sp;

    public Hold(Context context) {
        super();
        this.context = context;
        // The pool allows up to 10 streams at once on the system stream. load is asynchronous and
        // returns a sound id right away, so a play call made before loading finishes may produce
        // no sound.
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music = sp.load(context, R.raw.shuzisound, 1);
        musicComment = sp.load(context, R.raw.ding, 2);
    }

    /**
     * A plain set of fields filled by HoldInit; any field that HoldInit does not assign stays
     * null.
     */
    public static class ViewHold {
        public ProgressBar image_brush;// --图片笔刷
        public ProgressBar sound_progress;
        public ImageView image_head;// --头像
        public ImageView image_animation;// --笔刷动画
        public TextView texView_title;
        public TextView texView_sound;
        public TextView texView_name;
        public TextView texView_Time;// --时间
        public TextView CardCommantCount;
        public TextView texView_zhuan;
        public TextView texView_zan;// --赞数
        public TextView texeView_head;
        public TextView texViewCount;
        public ImgEditText edite_comant;
        public RelativeLayout card_crop_layout;
        public ImageView image_big;
        public Button share_layout;
        public Button Favorite;
        public Button acticle;
        public LinearLayout card_edit_layout;
        public RelativeLayout card_brush_layout_ani;
        public RelativeLayout card_title_layout;
        public GifImageView imageNext;
        public LinearLayout btn_comant;
        public LinearLayout btn_record_comant;
        public ImageView imView_paly;
        public ProgressBar diandian;
        public ImageView image_shenhe;

    }

    // holdinit----------------------
    public ViewHold HoldInit(View v, Boolean flag, AdapterListener adapterListener,
                             Boolean headflag, HoldListener holdListener, UmengShare.shareCallBack shaBack,
                             PostCommantTask.PostCommantCallBack postCommantCallBack) {
        // Each lookup casts to the widget class the card layout is expected to use. A mismatched
        // class throws ClassCastException here. An id missing from the layout leaves a null, which
        // fails as soon as a listener is attached to it below.
        ViewHold viewHold = new ViewHold();
        viewHold.image_brush = (ProgressBar) v.findViewById(R.id.card_brush);
        viewHold.image_head = (ImageView) v.findViewById(R.id.card_image_head);
        viewHold.image_animation = (ImageView) v.findViewById(R.id.card_brush_animation);
        viewHold.texView_title = (TextView) v.findViewById(R.id.card_title);
        viewHold.texView_name = (TextView) v.findViewById(R.id.card_head_name);
        viewHold.texView_Time = (TextView) v.findViewById(R.id.card_head_time);
        viewHold.edite_comant = (ImgEditText) v.findViewById(R.id.card_editext);
        viewHold.card_crop_layout = (RelativeLayout) v.findViewById(R.id.card_image_crop_layout);
        viewHold.texViewCount = (TextView) v.findViewById(R.id.main_adapter_count);
        viewHold.share_layout = (Button) v.findViewById(R.id.card_share_layout);
        viewHold.card_edit_layout = (LinearLayout) v.findViewById(R.id.card_edit_layout);
        viewHold.card_brush_layout_ani = (RelativeLayout) v
                .findViewById(R.id.card_brush_layout_ani);
        viewHold.texView_zan = (TextView) v.findViewById(R.id.card_zan_id);
        viewHold.btn_comant = (LinearLayout) v.findViewById(R.id.card_button_commant);
        viewHold.btn_record_comant = (LinearLayout) v.findViewById(R.id.card_button_record_commant);
        viewHold.image_big = (ImageView) v.findViewById(R.id.card_image_crop);
        viewHold.card_title_layout = (RelativeLayout) v.findViewById(R.id.card_title_layout);
        viewHold.imView_paly = (ImageView) v.findViewById(R.id.adapter_play);
        viewHold.imageNext = (GifImageView) v.findViewById(R.id.adapter_imageViewNext1);
        viewHold.acticle = (Button) v.findViewById(R.id.card_zan_item_aticle);
        viewHold.diandian = (ProgressBar) v.findViewById(R.id.card_image_gif_loader);
        viewHold.Favorite = (Button) v.findViewById(R.id.card_zan_favorite);
        viewHold.CardCommantCount = (TextView) v.findViewById(R.id.card_commant_count);
        viewHold.image_shenhe = (ImageView) v.findViewById(R.id.adapter_shenhe);

        viewHold.texView_sound = (TextView) v.findViewById(R.id.card_sound);
        viewHold.sound_progress = (ProgressBar) v.findViewById(R.id.card_sound_progress);


        // In flag mode the big image and brush are hidden, and the title layout gets full width
        // with a 10 pixel left margin. The fresh LayoutParams replace any rules the title layout
        // had before. The card background moves to the outer layout, and the top and bottom
        // backgrounds are cleared.
        if (flag) {
            viewHold.image_big.setVisibility(View.GONE);
            viewHold.image_brush.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;
            viewHold.card_title_layout.setLayoutParams(params);
            v.findViewById(R.id.card_layout).setBackgroundResource(R.drawable.card_bottom);
            v.findViewById(R.id.card_top_layout).setBackgroundDrawable(null);
            v.findViewById(R.id.card_bottom_id).setBackgroundDrawable(null);
        }
        // One listener instance serves every clickable view of this card and tells taps apart by
        // view id, so all of those views share the callbacks passed here.
        HoldOnclikListener onclick = this.new HoldOnclikListener(adapterListener, holdListener,
                shaBack, postCommantCallBack);
        viewHold.texView_title.setOnClickListener(onclick);
        // This runs after the title listener is set above, so headflag mode ends with the title
        // not clickable. Moving this block earlier would let that listener be attached again.
        if (headflag) {
            v.findViewById(R.id.main_adapter_count).setVisibility(View.GONE);
            v.findViewById(R.id.main_adapter_dot).setVisibility(View.GONE);
            viewHold.texView_title.setOnClickListener(null);
        }
        viewHold.image_brush.setFocusable(true);
        viewHold.image_brush.setClickable(true);
        viewHold.Favorite.setOnClickListener(onclick);
        viewHold.image_head.setOnClickListener(onclick);
        viewHold.image_brush.setOnClickListener(onclick);
        viewHold.btn_comant.setOnClickListener(onclick);
        viewHold.acticle.setOnClickListener(onclick);
        viewHold.image_big.setOnClickListener(onclick);
        viewHold.share_layout.setOnClickListener(onclick);
        viewHold.imView_paly.setOnClickListener(onclick);
        viewHold.texView_zan.setOnClickListener(onclick);
        viewHold.btn_record_comant.setOnClickListener(onclick);

        viewHold.texView_sound.setOnClickListener(onclick);

        return viewHold;

    }

    // holdonclick------------------------

    public class HoldOnclikListener implements View.OnClickListener {
        private AdapterListener adapterListener;
        private HoldListener holdListener;
        private UmengShare.shareCallBack saBack;
        private PostCommantTask.PostCommantCallBack postCommantCallBack;

        public HoldOnclikListener(AdapterListener adapterListener, HoldListener holdListener,
                                  UmengShare.shareCallBack sBack, PostCommantTask.PostCommantCallBack postCommantCallBack) {
            super();
            this.adapterListener = adapterListener;
            this.holdListener = holdListener;
            this.saBack = sBack;
            this.postCommantCallBack = postCommantCallBack;
        }

        @Override
        public void onClick(View v) {
            // Views identify their card through tags. Most cases parse the tag's string form as an
            // int position, so a missing or non-numeric tag throws here.
            switch (v.getId()) {
                case R.id.card_sound:
                    // The progress bar sits in the sound label's grandparent. Its tag holds the
                    // sound URL, which webSound uses both as the download address and to recognise
                    // its own callbacks.
                    ViewGroup p = (ViewGroup) v.getParent().getParent();
                    ProgressBar progressBar = (ProgressBar) p.findViewById(R.id.card_sound_progress);
                    webSound(adapterListener.getRecord(), progressBar
                            , progressBar.getTag() + ""
                            , holdListener.HoldImageloder(), holdListener.HoldOptions(), (TextView) v);
                    break;
                case R.id.card_image_head:
                    holdListener.Userpostion(Integer.valueOf(v.getTag().toString()));
                    break;
                case R.id.card_title:
                    if (v.getTag() != null)
                        holdListener.TitlePostion(Integer.valueOf(v.getTag().toString()));
                    break;
                case R.id.card_brush:

                    // When the comment preference is set and nobody is logged in, the tap only
                    // opens login, returning before any sound or animation.
                    if (SharedPreferencesUtil.IsCommant((Activity) context)
                            && !UserLogin.isLogin((Activity) context)) {
                        adapterListener.OpenLogin();
                        return;
                    }

                    // The click sound plays only when the stored sound preference returns false.
                    if (!SharedPreferencesUtil.getSoundPostion((Activity) context)) {
                        sp.play(music, 1, 1, 0, 0, 1);
                    }

                    ImageAnimation(v);
                    break;
                case R.id.card_button_record_commant:
                    if (UserLogin.isLogin((Activity) context)) {
                        BrushRecordVisitly(v);
                        return;
                    }
                    adapterListener.OpenLogin();
                    break;
                case R.id.card_button_commant:
                    BrushVisitly(v);
                    break;
                // Any GIF shown in the sibling GifImageView is stopped and recycled before the
                // fragment opens, freeing its frames. The cast assumes the drawable there is a
                // GifDrawable.
                case R.id.card_image_crop:
                    View vp1 = (View) v.getParent();
                    GifImageView viewp1 = (GifImageView) vp1.findViewById(R.id.adapter_imageViewNext1);
                    if (viewp1.getDrawable() != null) {
                        final GifDrawable gifDrawable = ((GifDrawable) viewp1.getDrawable());
                        gifDrawable.stop();
                        gifDrawable.recycle();
                    }
                    vp1.findViewById(R.id.card_image_gif_loader).setVisibility(View.GONE);
                    viewp1.setVisibility(View.GONE);

                    adapterListener.CallFragment(2, v.getTag());
                    break;
                // This is the same teardown as for the big image, but the play button sits one
                // level deeper. So the card is two parents up, and the fragment receives the big
                // image's tag rather than the button's.
                case R.id.adapter_play:
                    View vp = (View) v.getParent().getParent();
                    GifImageView viewp = (GifImageView) vp.findViewById(R.id.adapter_imageViewNext1);
                    if (viewp.getDrawable() != null) {
                        final GifDrawable gifDrawable = ((GifDrawable) viewp.getDrawable());
                        gifDrawable.stop();
                        gifDrawable.recycle();
                    }
                    vp.findViewById(R.id.card_image_gif_loader).setVisibility(View.GONE);
                    viewp.setVisibility(View.GONE);

                    adapterListener.CallFragment(2, vp.findViewById(R.id.card_image_crop).getTag());
                    break;
                case R.id.card_zan_id:
                    holdListener.GoodPostion(Integer.valueOf(v.getTag().toString()), v);
                    break;
                case R.id.card_zan_favorite:
                    // The login check uses the view's own context. When logged out, the tap opens
                    // login and shows a toast.
                    if (UserLogin.isLogin((Activity) v.getContext()))
                        holdListener.FavoritePostion(Integer.valueOf(v.getTag().toString()), v);
                    else {
                        adapterListener.OpenLogin();
                        Toast.makeText(v.getContext(), "请登录", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.card_zan_item_aticle:
                    if (v.getTag() != null)
                        holdListener.TitlePostion(Integer.valueOf(v.getTag().toString()));
                    break;
                case R.id.card_share_layout:
                    // The tag must be a HashMap with the keys Url, share, id and postion. With id
                    // "42", the link passed is the share host followed by "42", and the text is
                    // the share value followed by that same link. postion is parsed for both
                    // CallShare and SharesPostion.
                    HashMap<String, String> map = (HashMap<String, String>) v.getTag();
                    adapterListener.CallShare(
                            map.get("Url"),
                            map.get("share") + UILApplication.GetShareServerHost()
                                    + map.get("id"),
                            UILApplication.GetShareServerHost() + map.get("id"),
                            Integer.valueOf(map.get("postion")), v, saBack);
                    holdListener.SharesPostion(Integer.valueOf(map.get("postion")), v);
                    break;
            }
        }

        /**
         * Five getParent steps reach the card root. The count is tied to the card layout's
         * nesting, so a change to that nesting must be matched here and in BrushVisitly.
         */
        private void BrushRecordVisitly(View v) {
            View vparent = (View) v.getParent().getParent().getParent().getParent().getParent();
            hideChateditToken((EditText) vparent.findViewById(R.id.image_edittext));
            vparent.findViewById(R.id.card_edit_layout).setVisibility(View.GONE);
            vparent.findViewById(R.id.card_brush_layout_ani).setVisibility(View.VISIBLE);

            // The position comes from the tag's string form, and the layouts are swapped before
            // this callback runs.
            holdListener.RecordPostion(Integer.valueOf(v.getTag().toString()));
        }

        /**
         * Whitespace is removed first, so "ab c d" becomes "abcd", whose length 4 fails the five
         * character rule. The keyboard is hidden whether or not the text passes.
         */
        private void BrushVisitly(View v) {
            View vparent = (View) v.getParent().getParent().getParent().getParent()
                    .getParent();
            String comment = ((EditText) vparent.findViewById(R.id.image_edittext)).getText()
                    .toString();
            comment = replaceBlank(comment);
            hideChateditToken((EditText) vparent.findViewById(R.id.image_edittext));
            if (comment != null && !comment.equals("") && comment.length() >= 5) {
                if (!isUglyComment(comment)) {
                    // An accepted comment is stored through PutCommant and shown in the card title
                    // at once, before any reply from the listener or task.
                    SharedPreferencesUtil.PutCommant((Activity) context);
                    if (!SharedPreferencesUtil.getSoundPostion((Activity) context)) {
                        sp.play(musicComment, 1, 1, 0, 0, 1);
                    }
                    ((TextView) vparent.findViewById(R.id.card_title)).setText(comment);
                    // With a HoldListener the tag must be an Integer object, since it is cast
                    // rather than parsed. Without one, the tag's string form, the comment and the
                    // logged-in user's id go to a new PostCommantTask with postCommantCallBack
                    // attached.
                    if (holdListener != null)
                        holdListener.EditextPostiron((Integer) v.getTag(), comment, vparent);
                    else {
                        PostCommantTask post = new PostCommantTask();
                        post.setContext(v.getContext());
                        post.setPostCommantCallBack(postCommantCallBack);
                        post.execute(v.getTag().toString(), comment,
                                UserLogin.getUserLogin((Activity) v.getContext()).UserId);
                    }
                    // The edit area is swapped for the brush animation area only after a valid
                    // comment. Rejected text leaves the edit area open and shows a toast instead.
                    vparent.findViewById(R.id.card_edit_layout).setVisibility(View.GONE);
                    vparent.findViewById(R.id.card_brush_layout_ani).setVisibility(
                            View.VISIBLE);
                } else
                    Utility.showToast(v.getContext(), "亲，不要发这种重复字过多的评论", Toast.LENGTH_LONG);
            } else
                Utility.showToast(v.getContext(), "亲，请发一些多于５个字的好玩评论呗",
                        Toast.LENGTH_LONG);

        }
    }

    // ImportantMethod-----------------------

    // 隐藏键盘
    private boolean hideChateditToken(EditText v) {
        // Returns true only when the input method reports that its first call hid the keyboard.
        boolean hidden = false;
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.hideSoftInputFromWindow(v.getWindowToken(), 0)) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            hidden = true;
        }
        return hidden;
    }

    /**
     * 笔刷动画
     */
    public static void ImageAnimation(View v) {

        // Static, so it touches no Hold state. The animation image is a sibling of the tapped
        // brush, and the edit text three levels up is cleared before the animation starts with a
        // CardAnimationListener bound to the brush.
        ImageView imge = (ImageView) ((View) v.getParent())
                .findViewById(R.id.card_brush_animation);

        ((EditText) ((View) v.getParent().getParent().getParent())
                .findViewById(R.id.image_edittext)).setText("");
        CardAnimationListener cardAnimationListener = new CardAnimationListener(v);
        ZbAnimation.Translation(imge, 0, 0, 0, 0,
                cardAnimationListener);
    }

    public void webGif(final GifImageView view1, final ProgressBar progressBar
            , String url, ImageLoader imageLoader, DisplayImageOptions options
            , int with, int height) {
        // A null target view means the library only fetches and caches. Each callback compares its
        // URI with the progress bar's tag, so callbacks for a row whose tag now holds another URL
        // leave that row alone.
        imageLoader.loadImage(url,
                null, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (imageUri.equals(progressBar.getTag().toString())) {
                            progressBar.setProgress(3);
                            progressBar.setVisibility(ProgressBar.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        if (imageUri.equals(progressBar.getTag().toString())) {
                            progressBar.setVisibility(ProgressBar.GONE);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        if (imageUri.equals(progressBar.getTag().toString())) {
                            progressBar.setVisibility(ProgressBar.GONE);
                            // The GIF is rebuilt from the disk cache file because the decoded
                            // Bitmap holds only one frame. If the file is not in the disk cache,
                            // findInCache returns null and the toast shows instead.
                            File file = DiscCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                            if (file != null) {
                                try {
                                    GifDrawable gifDrawable = new GifDrawable(file);
                                    view1.setImageDrawable(gifDrawable);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                view1.setVisibility(View.VISIBLE);
                                view1.requestFocus();
                            } else
                                Toast.makeText(context, "文件加载失败", Toast.LENGTH_LONG)
                                        .show();
                        }
                    }
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view,
                                                 int current, int total) {
                        if (imageUri.equals(progressBar.getTag().toString())) {
                            // Example: 512 of 2048 gives round(25.0f) = 25.
                            progressBar.setProgress(Math
                                    .round(100.0f * current / total));
                        }
                    }
                });
    }

    /**
     * Uses the same loading pattern as webGif, but the countdown and playback start in the failure
     * callback. Sound data does not decode as an image, so the loader reports a failure while the
     * downloaded file can still be found in the disk cache.
     */
    public void webSound(final Recorder recorder
            , final ProgressBar progressBar
            , String url
            , ImageLoader imageLoader
            , DisplayImageOptions options
            , final TextView textView) {
        imageLoader.loadImage(url,
                null, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (imageUri.equals(progressBar.getTag().toString())) {
                            progressBar.setProgress(3);
                            progressBar.setVisibility(ProgressBar.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // Here the tag is compared as an object rather than through toString, so
                        // it must be the URL String itself for this branch to run.
                        if (imageUri.equals(progressBar.getTag())) {
                            progressBar.setVisibility(ProgressBar.GONE);
                            File file = DiscCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                            if (file != null) {
                                // A second tap on the sound whose countdown is active only stops
                                // the recorder. The listener set on the earlier tap then clears
                                // the countdown if the recorder reports state 0.
                                if (runnableTIme.url != null && runnableTIme.url.equals(imageUri)) {
                                    recorder.stop();
                                } else {
                                    runnableTIme.setProgressBar(progressBar);
                                    runnableTIme.setTextview(textView);
                                    runnableTIme.setUrl(imageUri);
                                    runnableTIme.mRecorder = recorder;
                                    // The label "12'" loses its last character and parses as 12,
                                    // the countdown start. A label without the trailing mark, such
                                    // as "12", would lose a digit and count from 1.
                                    runnableTIme.time = Integer.valueOf(textView.getText().toString().substring(0, textView.getText().toString().length() - 1));
                                    // The label is kept so the listener below can put it back when
                                    // playback ends.
                                    final String stime = textView.getText().toString();
                                    // The first tick is posted one second ahead on the bar's
                                    // handler. After that, it keeps rescheduling itself while the
                                    // bar's tag still equals this URL.
                                    progressBar.postDelayed(runnableTIme, 1000);
                                    // Stopping before the new listener is attached keeps any state
                                    // 0 from this stop away from this sound's listener, which
                                    // would otherwise clear the URL just set.
                                    recorder.stop();
                                    recorder.setOnStateChangedListener(new Recorder.OnStateChangedListener() {

                                        @Override
                                        public void onStateChanged(int state) {
                                            // State 0 ends this sound's countdown. It clears url,
                                            // puts back the original label and drops any pending
                                            // tick, unless the row's countdown has moved on to
                                            // another sound since.
                                            if (state == 0 && imageUri.equals(runnableTIme.url)) {
                                                runnableTIme.url = "";
                                                textView.setText(stime);
                                                progressBar.removeCallbacks(runnableTIme);
                                            }
                                        }

                                        @Override
                                        public void onError(int error) {

                                        }
                                    });
                                    recorder.startPlayback(file.getAbsolutePath());

                                }
                            } else
                                Toast.makeText(context, "文件加载失败", Toast.LENGTH_LONG)
                                        .show();

                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // When the file does decode as an image, it plays at once, without the
                        // countdown or the state listener.
                        if (imageUri.equals(progressBar.getTag())) {
                            recorder.stop();
                            progressBar.setVisibility(ProgressBar.GONE);
                            File file = DiscCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());

                            if (file != null) {
                                recorder.stop();
                                recorder.startPlayback(file.getAbsolutePath());
                            } else
                                Toast.makeText(context, "文件加载失败", Toast.LENGTH_LONG)
                                        .show();

                        }
                    }
                });
    }

    /**
     * 去除所有空格,回车符等
     */
    public static String replaceBlank(String str) {
        // Null gives an empty result. \s covers spaces, tabs and line breaks, so "a b\nc" becomes
        // "abc".
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Flags a comment when a run of one character at least four long starts at one of its first
     * six positions. "abbbbxyz" fails on the b run at index 1, while "abcdefgggg" passes because
     * its run starts at index 6.
     */
    private boolean isUglyComment(String comment) {
        if (comment.length() < 5) {
            return true;
        }

        String lastChar = null;

        for (int i = 0; i <= 5 && i < comment.length() - 1; i += 1) {
            String c = comment.substring(i, i + 1);
            if (!c.equals(lastChar)) {
                if (hasSameChar(comment, c, i + 1) >= 3) {
                    return true;
                }
            } else {
                // A position that repeats the last examined character is skipped, because its run
                // was already counted from where it began.
                continue;
            }
            lastChar = c;
        }
        return false;
    }

    /**
     * Counts how many characters from start onward equal c, up to the first different non-blank
     * one. Characters that trim removes are skipped without ending the run: in "aa a", counting
     * 'a' from index 1 gives 2.
     */
    private int hasSameChar(String comment, String c, int start) {
        int count = 0;
        for (int i = start; i < comment.length(); i += 1) {
            String next = comment.substring(i, i + 1);
            if (next.trim().length() > 0) {
                if (next.equals(c)) {
                    count++;
                } else {
                    return count;
                }
            }
        }
        return count;
    }

    /**
     * A TextWatcher whose three callbacks have empty bodies; the constructor keeps no reference to
     * the list.
     */
    public class TextTuch implements TextWatcher {
        public TextTuch(List<Acticle> list) {
            super();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }

    /**
     * The one countdown shared by every sound card of this Hold; this run replaces the empty base
     * run. Each tick reschedules itself a second later and shows time minus the recorder's
     * progress with a trailing mark, so time 12 and progress 5 show "7'". Ticking stops once the
     * bar's tag no longer equals url, as when the row is bound to another sound, or when the
     * listener removes the callback. url must be set before the first post.
     */
    public RunableTIme runnableTIme = new RunableTIme() {
        @Override
        public void run() {
            if (url.equals(progressBar.getTag())) {
                progressBar.postDelayed(runnableTIme, 1000);
                textView.setText((time - mRecorder.progress()) + "'");
            }
        }
    };

    /**
     * Holds the countdown's target bar, label, URL, start value and recorder. webSound sets the
     * URL, bar and label through the setters and the other two fields directly.
     */
    public class RunableTIme implements Runnable {
        public String url;
        public TextView textView;
        public ProgressBar progressBar;
        public int time;
        public Recorder mRecorder;

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void run() {

        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void setTextview(TextView t) {
            textView = t;
        }
    }
}
