/*
 * A voice-over screen for one article: it shows the article's GIF sized to the screen, records an
 * AMR take of at most about 60 seconds, plays it back, and hands the finished take to the host
 * activity as a RecordSubmit. The recorder and the place to store the take come from
 * ActivityListener; this fragment listens to the recorder's state changes. One Handler drives
 * three repeating loops: the amplitude icon every 70 ms, the playback progress every second, and
 * the recording second counter. onClick moves the buttons between recording, stopped-with-take and
 * start states, and onDestroy cancels every loop.
 */
package com.dalrotia.xiaotanle.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Recorder;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.enty.RecordSubmit;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.util.Utility;
import com.dalrotia.xiaotanle.view.NumberView;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class RecordSoundFragment extends BaseFragment implements Recorder.OnStateChangedListener, View.OnClickListener {

    private Recorder mRecorder;
    private LinearLayout BtnRecord;
    private LinearLayout BtnRecordEnd;
    private LinearLayout BtnRecordRe;
    private GifImageView gifImageView;
    private ImageView play;
    private ProgressBar progressBar;
    private ProgressBar SounProgressbar;
    private EditText editText;
    private ImageView RecrodIcon;
    private TextView time;
    private int wight, height;
    private String sFileurl;
    private String fileName;
    private Acticle acticle;
    /**
     * Created with the fragment on the main thread, so every posted Runnable touches views on that
     * thread.
     */
    private Handler mhHandler = new Handler();
    private NumberView numberView;
    /**
     * Whole seconds counted by RecoridTime during the current take; it becomes the take's time and
     * the playback bar's maximum.
     */
    private int recoridTime = 0;
    private Runnable recoridTick;
    private int Postion;
    private GifDrawable gifDrawable;
    private String Url;
    DisplayImageOptions optionsgif = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build(); // 创建配置过的DisplayImageOption对象

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Schedules one run of runnableAmplitude; that run calls back here, so the loop keeps going
     * every 70 ms until onDestroy removes it.
     */
    public void TimerSound() {
        mhHandler.postDelayed(runnableAmplitude, 70);
    }

    Runnable runnableSound = new Runnable() {

        public void run() {
            // Reposts itself first, so the bar and label update once a second until onStateChanged
            // or onDestroy removes it.
            mhHandler.postDelayed(runnableSound, 1000);
            // Shows the recorder's progress plus one, so the first second reads as 1' and the
            // label matches the initial "1'" set in initview.
            SounProgressbar.setProgress(mRecorder.progress() + 1);
            time.setText((mRecorder.progress() + 1) + "'");
        }
    };
    Runnable runnableAmplitude = new Runnable() {

        public void run() {
            int level = mRecorder.getMaxAmplitude();
            // Scales the amplitude down before bucketing: a reading of 6000 gives 60, which falls
            // in the third bucket and shows record_icon_03.
            level = level / 100;
            if (level <= 10) {
                RecrodIcon.setImageResource(R.drawable.record_icon_01);
            } else if (level <= 50) {
                RecrodIcon.setImageResource(R.drawable.record_icon_02);
            } else if (level <= 80) {
                RecrodIcon.setImageResource(R.drawable.record_icon_03);
            } else if (level <= 100) {
                RecrodIcon.setImageResource(R.drawable.record_icon_04);
            } else if (level <= 150) {
                RecrodIcon.setImageResource(R.drawable.record_icon_05);
            } else if (level > 150) {
                RecrodIcon.setImageResource(R.drawable.record_icon_06);
            }
            TimerSound();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActivityListener.ActionbarChage("配音");
        PersonFlag = 5;
        view = inflater.inflate(R.layout.record, null, false);
        acticle = (Acticle) getArguments().get("acticle");
        Postion = getArguments().getInt("postion");
        sFileurl = getActivity().getExternalCacheDir().getAbsolutePath() + "/";
        // Starts the amplitude loop here; it keeps running while the screen exists, not only while
        // recording.
        TimerSound();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before super so the views inflated in onCreateView are bound as the activity
        // finishes creating.
        initview();
        super.onActivityCreated(savedInstanceState);
    }

    private void initview() {
        mRecorder = ActivityListener.GetAcitvityRecorder();
        mRecorder.setOnStateChangedListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.gif_progress);
        SounProgressbar = (ProgressBar) view.findViewById(R.id.sound_progress);
        BtnRecord = (LinearLayout) view.findViewById(R.id.record_sound_commant);
        editText = (EditText) view.findViewById(R.id.record_sound_editext);
        RecrodIcon = (ImageView) view.findViewById(R.id.record_icon);
        play = (ImageView) view.findViewById(R.id.record_play);
        time = (TextView) view.findViewById(R.id.textTime);
        time.setText("1'");
        play.setOnClickListener(this);
        BtnRecordEnd = (LinearLayout) view.findViewById(R.id.record_sound_commant_clear);
        BtnRecordRe = (LinearLayout) view.findViewById(R.id.record_sound_commant_submit);
        numberView = (NumberView) view.findViewById(R.id.record_NumberView);
        BtnRecord.setOnClickListener(this);
        BtnRecordEnd.setOnClickListener(this);
        BtnRecordRe.setOnClickListener(this);
        gifImageView = (GifImageView) view.findViewById(R.id.record_sound_img);
        wight = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        wight -= Utility.dip2px(getActivity(), 20);
        // Keeps the GIF's aspect ratio at the reduced width: with width 1020 px and a 200 x 150
        // GIF the height is 1020 * 150 / 200 = 765. GifWidth must be non-zero or the integer
        // division throws.
        height = (wight * acticle.GifHeight) / acticle.GifWidth;
        gifImageView.getLayoutParams().width = wight;
        gifImageView.getLayoutParams().height = height;
        gifImageView.requestLayout();
        LoderImage();

    }

    /**
     * Downloads the GIF through the image loader only to fill its disk cache; the returned Bitmap
     * is ignored and the animation is built from the cached file instead. Each call builds a new
     * GifDrawable, so the animation starts again from its first frame.
     */
    private void LoderImage() {
        imageLoader.loadImage(acticle.GifUrl, null, optionsgif, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                // Looks the file up under the same URL that was loaded; if it is not in the disk
                // cache the user only sees a toast and the view keeps its old image.
                final File cacheFile = DiscCacheUtils.findInCache(acticle.GifUrl, imageLoader.getDiskCache());
                gifDrawable = null;
                if (cacheFile != null) {
                    try {
                        gifDrawable = new GifDrawable(cacheFile);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // If GifDrawable failed to open the file, gifDrawable stays null and the view
                    // is cleared; stop calls elsewhere check for null for this reason.
                    gifImageView.setImageDrawable(gifDrawable);
                    gifImageView.setVisibility(View.VISIBLE);
                } else
                    Toast.makeText(getActivity(), "文件加载失败", Toast.LENGTH_LONG).show();
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Converts bytes to percent: 512 of 2048 gives 25.
                progressBar.setProgress(Math.round(100.0f * current / total));
            }
        });
    }

    /**
     * Builds a unique file name from the current time hashed by Md5FileNameGenerator and leaves an
     * empty file at that path in the external cache directory. mkdirs first makes the path as a
     * directory, so the else branch deletes it and creates a plain file in its place. Must run
     * before startRecording, which reads fileName.
     */
    private void CreatRecorder() {
        try {
            Url = "zuobaoxiaotanle" + System.currentTimeMillis();
            File recordFile = new File(sFileurl + "/" + (new Md5FileNameGenerator().generate(Url)));
            if (!recordFile.exists()) {
                recordFile.mkdirs();
            }
            if (!recordFile.exists()) {
                recordFile.createNewFile();
            } else {
                recordFile.delete();
                recordFile.createNewFile();
            }
            fileName = recordFile.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void sinitData(ActicleList acticleList) {
    }

    @Override
    protected void MoreData(ActicleList acticleList) {
    }

    @Override
    protected void MoreRequset() {
    }

    @Override
    protected void cache(int flag, int size) {
    }

    @Override
    public void onStateChanged(int state) {
        // Acts only while the re-record button is shown, that is after a take has ended, so this
        // handles the end of playback: it restores the play button and stops the progress loop and
        // the GIF.
        if (state == 0) {
            if (BtnRecordRe.getVisibility() == View.VISIBLE) {
                play.setVisibility(View.VISIBLE);
                mhHandler.removeCallbacks(runnableSound);
                if (gifDrawable != null) gifDrawable.stop();
                SounProgressbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(int error) {
        System.out.println("error  " + error);
    }

    @Override
    protected void onScrooltitleAnimation(AbsListView listview, int first) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_play:
                // Playback: the bar's maximum is the counted seconds of the take, the GIF is
                // reloaded so it restarts with the sound, and the progress loop starts a second
                // later.
                mhHandler.postDelayed(runnableSound, 1000);
                SounProgressbar.setVisibility(View.VISIBLE);
                SounProgressbar.setMax(recoridTime);
                LoderImage();
                play.setVisibility(View.GONE);
                time.setVisibility(View.VISIBLE);
                mRecorder.startPlayback(fileName);
                break;
            case R.id.record_sound_commant:
                // Start of a take: only the stop button and the amplitude icon stay visible while
                // the recorder writes to a freshly created file.
                BtnRecord.setVisibility(View.GONE);
                BtnRecordEnd.setVisibility(View.VISIBLE);
                BtnRecordRe.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                RecrodIcon.setVisibility(View.VISIBLE);
                play.setVisibility(View.GONE);
                SounProgressbar.setVisibility(View.GONE);
                CreatRecorder();
                mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB, ".amr", getActivity(), fileName);
                // The counter is reset before the tick chain starts so a previous take's seconds
                // are not carried over.
                recoridTime = 0;
                RecoridTime();
                time.setVisibility(View.GONE);
                break;
            case R.id.record_sound_commant_clear:
                EndRecord();
                break;
            case R.id.record_sound_commant_submit:

                // Discards the take handed over by EndRecord and returns the screen to its start
                // state with the record button shown.
                ActivityListener.setRecordData(null);

                play.setVisibility(View.GONE);
                mRecorder.stop();
                LoderImage();
                BtnRecord.setVisibility(View.VISIBLE);
                BtnRecordEnd.setVisibility(View.GONE);
                BtnRecordRe.setVisibility(View.GONE);
                time.setVisibility(View.GONE);
                RecrodIcon.setVisibility(View.GONE);
                SounProgressbar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Counts one second per tick while the recorder reports state 1; if it reports anything else
     * the chain ends without reposting. A tick that sees 51 to 59 shows the looping NumberView
     * countdown, and the tick that sees 60, about 61 seconds after the start, ends the take
     * through EndRecord with time 60.
     */
    public void RecoridTime() {
        // One tick is pending at a time: a new take drops the previous take's tick.
        mhHandler.removeCallbacks(recoridTick);
        mhHandler.postDelayed(recoridTick = new Runnable() {
            @Override
            public void run() {
                // state 1: still recording
                if (mRecorder.state() == 1) {
                    if (recoridTime >= 60) {
                        numberView.setVisibility(View.GONE);
                        EndRecord();
                    } else {
                        if (recoridTime > 50 && numberView.getVisibility() == View.GONE) {
                            numberView.mCurrent = 0;
                            numberView.setAnimationType("loop");
                            numberView.setVisibility(View.VISIBLE);
                            numberView.invalidate();
                        }
                        recoridTime++;
                        RecoridTime();
                    }
                }
            }
        }, 1000);

    }

    /**
     * Hands the finished take to the activity as a RecordSubmit before stopping the recorder. Its
     * time is the counted seconds, not the file's length. The countdown is hidden, so the next take
     * starts it again.
     */
    public void EndRecord() {
        // Cancels the pending tick so a take stopped by hand cannot be ended a second time by the
        // counter.
        mhHandler.removeCallbacks(recoridTick);
        numberView.setVisibility(View.GONE);
        RecordSubmit recordSubmit = new RecordSubmit();
        recordSubmit.ActileId = acticle.ArticleId;
        recordSubmit.userID = UserLogin.getUserLogin(getActivity()).UserId;
        recordSubmit.Content = editText.getText().toString();
        recordSubmit.files = fileName;
        // Stored as a string of whole seconds, e.g. "12" for a take stopped during its thirteenth
        // second.
        recordSubmit.time = recoridTime + "";
        recordSubmit.Url = Url;
        recordSubmit.postion = Postion;
        time.setText(recoridTime + "'");
        ActivityListener.setRecordData(recordSubmit);
        if (gifDrawable != null) gifDrawable.stop();
        mRecorder.stop();
        // Leaves the screen in the stopped-with-take state: play and re-record are offered and the
        // duration label is shown.
        play.setVisibility(View.VISIBLE);
        BtnRecord.setVisibility(View.GONE);
        time.setVisibility(View.VISIBLE);
        BtnRecordEnd.setVisibility(View.GONE);
        BtnRecordRe.setVisibility(View.VISIBLE);
        SounProgressbar.setVisibility(View.GONE);
        RecrodIcon.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Drops any pending take so it is not kept after this screen is gone, and stops a take
        // still recording together with its RecoridTime tick.
        ActivityListener.setRecordData(null);
        mhHandler.removeCallbacks(recoridTick);
        if (mRecorder.state() == 1) mRecorder.stop();
        // The two view loops are removed as well so neither runs against this fragment's views
        // after it is destroyed.
        mhHandler.removeCallbacks(runnableSound);
        mhHandler.removeCallbacks(runnableAmplitude);
        super.onDestroy();

    }

}
