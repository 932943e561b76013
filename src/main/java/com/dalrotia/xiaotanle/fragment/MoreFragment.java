/*
 * Backs the settings screen that the main activity shows under the title "更多". It keeps the two
 * toggle switches in sync with stored preferences, shows and clears the image cache, and hands row
 * taps on to the activity's fragment switcher, share dialog, app store or a version check. Disk
 * and cleanup work runs on plain worker threads, which report back through mHandler so that the
 * clear_text label is only touched on the handler's looper. Views are bound in onCreateView, and
 * onActivityCreated relies on that, since it fills in labels and attaches the click listeners.
 */
package com.dalrotia.xiaotanle.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Task.VersionTask;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.enty.Version;
import com.dalrotia.xiaotanle.login.UmengShare;
import com.dalrotia.xiaotanle.util.DataCleanManager;
import com.dalrotia.xiaotanle.util.SharedPreferencesUtil;
import com.dalrotia.xiaotanle.util.Utility;

import java.io.File;

public class MoreFragment extends BaseFragment implements View.OnClickListener, VersionTask.VersionTaskIntaface {
    /**
     * Clickable rows of the layout; onActivityCreated sends all seven to this fragment's onClick,
     * which tells them apart by view id.
     */
    private RelativeLayout clear, hellp, about, version, friend, idear,commants;
    private TextView textVersion;
    private TextView clear_text;
    private ToggleButton save, sound;
    /**
     * Bundle key shared by PkgSizeObserver, which stores the stats, and mHandler, which reads them
     * back.
     */
    private static final String ATTR_PACKAGE_STATS = "PackageStats";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActivityListener.ActionbarChage("更多");
        view = inflater.inflate(R.layout.more_fragment, container, false);
        // swallow touches so they don't reach views underneath
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        clear = (RelativeLayout) view.findViewById(R.id.more_clear);
        hellp = (RelativeLayout) view.findViewById(R.id.more_hellp);
        about = (RelativeLayout) view.findViewById(R.id.more_about_us);
        version = (RelativeLayout) view.findViewById(R.id.more_current_verstion);
        friend = (RelativeLayout) view.findViewById(R.id.more_share_friend);
        idear = (RelativeLayout) view.findViewById(R.id.more_idea);
        textVersion = (TextView) view.findViewById(R.id.version_text);
        clear_text = (TextView) view.findViewById(R.id.claer_text);
        save = (ToggleButton) view.findViewById(R.id.more_toggle);
        sound = (ToggleButton) view.findViewById(R.id.more_sound_toggle);
        commants =  (RelativeLayout) view.findViewById(R.id.more_commants_us);
        // Stored states are applied before the listeners are attached, so these setChecked calls
        // do not write the same values straight back to preferences.
        if (SharedPreferencesUtil.getSavePostion(getActivity())) {
            save.setChecked(true);
        }
        if (SharedPreferencesUtil.getSoundPostion(getActivity())) {
            sound.setChecked(true);
        }
        save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.setSavePostionflag(getActivity(), isChecked);
            }
        });
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.setsoundPostionflag(getActivity(), isChecked);
            }
        });
        return view;
    }

    @Override
    protected void sinitData(ActicleList acticleList) {

    }

    @Override
    protected void MoreData(ActicleList acticleList) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Utility.loadAppVersion(getActivity());
        // loadAppVersion is called first so that getVersionName has the installed version to
        // report; the version check in onClick uses the same order.
        textVersion.setText("更新版本（当前版本:" + Utility.getVersionName() + "）");

        clear_text.setText("清除缓存  [正在检查]");
        // Walking the cache directory can be slow, so it runs off the UI thread. The label first
        // shows a checking state and is replaced with the total once getDirSize returns. If the
        // walk throws, the exception is only printed and the checking text stays on screen.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    File cahchedir = StorageUtils.getCacheDirectory(getActivity());
                    long len = getDirSize(cahchedir);
                    // The label may only be changed from the handler's thread, so the result is
                    // posted instead of set here.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            clear_text.setText("清除缓存  (已使用:" + formatFileSize(len) + ")");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
        clear.setOnClickListener(this);
        hellp.setOnClickListener(this);
        about.setOnClickListener(this);
        version.setOnClickListener(this);
        friend.setOnClickListener(this);
        idear.setOnClickListener(this);
        commants.setOnClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_share_friend:// 分享
                // Each of the three share values comes from an online config parameter. A null or
                // whitespace-only value falls back to a built-in default, so the share call always
                // receives non-empty strings.
                String sharetxt = MobclickAgent.getConfigParams(getActivity(), "ShareApp");
                if (sharetxt == null || sharetxt.trim().length() <= 0) {
                    sharetxt = "hello";
                }
                String sharecover = MobclickAgent.getConfigParams(getActivity(), "AppCover");
                if (sharecover == null || sharecover.trim().length() <= 0) {
                    sharecover = UILApplication.getWebServerHost() + "share.jpg";
                }
                String ShareHome = MobclickAgent.getConfigParams(getActivity(), "AppHome");
                if (ShareHome == null || ShareHome.trim().length() <= 0) {
                    ShareHome = UILApplication.getWebServerHost();
                }
                ActivityListener.CallShare(sharecover, sharetxt, ShareHome, 0, null, new UmengShare.shareCallBack() {
                    @Override
                    public void shareBack(View v, int postion) {
                    }
                });
                break;
            case R.id.more_clear:
                dialog();
                break;
            case R.id.more_idea:
                ActivityListener.CallFragmentSwitch(new IdearFragment(), "idear");
                break;
            case R.id.more_hellp:
                ActivityListener.CallFragmentSwitch(new HelpFrament(), "hellp");
                break;
            case R.id.more_current_verstion:
                Utility.loadAppVersion(getActivity());
                // loadAppVersion must run before getVersionCode for the code to be current. The
                // four values are passed to VersionTask by position: app type, version code, SDK
                // level, then channel. The result arrives later in VersionBack.
                final String appVersionCode = String.valueOf(Utility.getVersionCode());
                final String channel = Utility.getMetaData(getActivity(), "UMENG_CHANNEL");
                VersionTask versionTask = new VersionTask();
                versionTask.setIntaface(this);
                final String appType = "android";
                final String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
                versionTask.execute(appType, appVersionCode, sdkVersion, channel);
                break;
            case R.id.more_commants_us:
                // If no installed app can open a market link, startActivity throws, and a toast is
                // shown in its place.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "你没有应用市场", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.more_about_us:
                ActivityListener.CallFragmentSwitch(new AboutFragment(), "about");
                break;
        }
    }

    @Override
    protected void cache(int flag, int size) {
    }

    @Override
    protected void onScrooltitleAnimation(AbsListView listview, int total_item) {
    }

    @Override
    public void onDestroy() {
        // Puts back the app-name title that onCreateView replaced when the screen opened.
        ActivityListener.ActionbarChage(getResources().getString(R.string.app_name));
        super.onDestroy();
    }

    /**
     * Asks PackageManager for the size stats of package pkg. The answer arrives later on
     * PkgSizeObserver, not as a return value. Any failure to find or invoke the method is
     * swallowed, so in that case no message is sent and the label keeps its text.
     */
    public void getpkginfo(String pkg) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            // hidden API, reached through reflection
            java.lang.reflect.Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class,
                    IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(pm, pkg, new PkgSizeObserver());
        } catch (Exception ex) {
        }
    }

    /**
     * Picks the largest unit that fits, with 1024 steps, and cuts the value to two decimals rather
     * than rounding it. The appended "00" makes sure two digits follow the point. Example: 1536
     * gives 1.5f, whose text "1.5" has its dot at index 1, so "1.500" is cut to "1.50" and the
     * result is "1.50KB". 1048576 gives "1.00MB", and values under 1024 keep whole bytes, such as
     * "512B".
     */
    public static String formatFileSize(long length) {
        String result = null;
        int dotIndex = 0;
        if (length >= 1073741824) {
            dotIndex = String.valueOf((float) length / 1073741824).indexOf(".");
            result = ((float) length / 1073741824 + "00").substring(0, dotIndex + 3) + "GB";
        } else if (length >= 1048576) {
            dotIndex = String.valueOf((float) length / 1048576).indexOf(".");
            result = ((float) length / 1048576 + "00").substring(0, dotIndex + 3) + "MB";
        } else if (length >= 1024) {
            dotIndex = String.valueOf((float) length / 1024).indexOf(".");
            result = ((float) length / 1024 + "00").substring(0, dotIndex + 3) + "KB";
        } else if (length < 1024) {
            result = Long.toString(length) + "B";
        }
        return result;
    }

    /**
     * Built with the no-argument constructor, so it runs work on the looper of the thread that
     * created the fragment. Message 1 carries package stats from PkgSizeObserver, while Runnables
     * posted from the worker threads update the cache label.
     */
    private Handler mHandler = new Handler() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String codesize = "";
                    String datasize = "";
                    String cachesize = "";
                    // A missing bundle entry leaves the label unchanged. codesize and datasize are
                    // built but never displayed, and only the cache figure is appended to the
                    // label's current text.
                    PackageStats ps = (PackageStats) msg.getData().getParcelable(ATTR_PACKAGE_STATS);
                    if (ps != null) {
                        codesize = codesize.concat("应用程序大小: " + formatFileSize(ps.codeSize));
                        datasize = datasize.concat("\n数据大小: " + formatFileSize(ps.dataSize));
                        // On HONEYCOMB and later the external cache size is reported, and on
                        // earlier levels the internal cacheSize field is used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            cachesize = cachesize.concat("(已使用:" + formatFileSize(ps.externalCacheSize) + ")");
                            clear_text.setText(clear_text.getText() + cachesize);
                        } else {
                            cachesize = cachesize.concat("(已使用:" + formatFileSize(ps.cacheSize) + ")");
                            clear_text.setText(clear_text.getText() + cachesize);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Receives the stats on a binder thread and forwards them as message 1 with the stats in its
     * data bundle, so that mHandler handles them on its own looper. The succeeded flag is not
     * checked.
     */
    class PkgSizeObserver extends IPackageStatsObserver.Stub {
        /***
         * 回调函数
         */
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            Message msg = mHandler.obtainMessage(1);
            msg.getData().putParcelable(ATTR_PACKAGE_STATS, pStats);
            msg.setData(msg.getData());
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Asks for confirmation before clearing. Cancel only dismisses the dialog, and confirm starts
     * the cleanup described below.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确认清除缓存吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleanup runs on a worker thread; the finished label and toast are posted back
                // through mHandler. The activity is taken now, as the user may leave this page
                // before either runs.
                dialog.dismiss();
                clear_text.setText("清除缓存（正在清空中...）");
                final Activity activity = getActivity();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Internal and external caches are cleared one after the other on this
                        // thread. The label and toast are posted only after both calls have
                        // returned.
                        DataCleanManager.cleanInternalCache(activity);
                        DataCleanManager.cleanExternalCache(activity);
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                clear_text.setText("清除缓存（已清空）");
                                Toast.makeText(activity, "缓存已清空", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }).start();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void MoreRequset() {
    }

    @Override
    public void VersionBack(Version reVersion) {
        // Nothing is shown once the user has left this page. A null result means no newer
        // version, so only a toast is shown.
        if (getActivity() == null) {
            return;
        }
        if (reVersion != null) {
            Utility.update(reVersion, getActivity());
        } else {
            Toast.makeText(getActivity(), "当前为最新版本", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds up the lengths of all regular files under dir, recursing into subdirectories, so nested
     * files are counted once each. An empty directory gives 0. Exceptions reach the caller, which
     * in onActivityCreated is the worker thread's catch block.
     */
    public static long getDirSize(File dir) throws Exception {
        long dirSize = 0;
        File[] files = dir.listFiles();
        // Each entry is either summed directly or, if it is a directory, replaced by the total of
        // its own contents.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                dirSize += getDirSize(files[i]); // 递归调用继续统计
            } else {
                dirSize += files[i].length();
            }
        }
        return dirSize;
    }
}
