/*
 * Hosts every screen as a fragment stacked in one container, and drives the action bar menu, a
 * sliding login and share panel, and the startup network tasks. Fragments call back through
 * FragmentListener methods such as CallFragmentSwitch, CallShowActionBar and CallhideActionBar,
 * which set swichMenu and invalidate the options menu so that onCreateOptionsMenu rebuilds it.
 * Login runs as a chain of callbacks: LoginComple starts LoginUserInfoTask, then
 * LoginUserInfoCallBack saves the login and starts FavoriteListMoreTask, whose result lands in
 * moreCFH. Back and home handling depend on the back stack count: 1 means only the main fragment
 * is left, and 2 means the next pop returns to it.
 */
package com.dalrotia.xiaotanle.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.igexin.slavesdk.MessageManager;
import com.slidinglayer.SlidingLayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Recorder;
import com.dalrotia.xiaotanle.Task.GetUserInforTask;
import com.dalrotia.xiaotanle.Task.GrivenGoodTask;
import com.dalrotia.xiaotanle.Task.LogTask;
import com.dalrotia.xiaotanle.Task.LoginUserInfoTask;
import com.dalrotia.xiaotanle.Task.PostCommantTask;
import com.dalrotia.xiaotanle.Task.VersionTask;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.db.DBSevice;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.DeviceLog;
import com.dalrotia.xiaotanle.enty.RecordSubmit;
import com.dalrotia.xiaotanle.enty.UserInfo;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.enty.Version;
import com.dalrotia.xiaotanle.fragment.Compile_Fragment;
import com.dalrotia.xiaotanle.fragment.FavoriteListMoreTask;
import com.dalrotia.xiaotanle.fragment.MoreFragment;
import com.dalrotia.xiaotanle.fragment.PersonalHomepageFragment;
import com.dalrotia.xiaotanle.fragment.SubmissionFragment;
import com.dalrotia.xiaotanle.fragment.mainFragment;
import com.dalrotia.xiaotanle.listener.FragmentListener;
import com.dalrotia.xiaotanle.listener.RecordListener;
import com.dalrotia.xiaotanle.login.UmengInterface;
import com.dalrotia.xiaotanle.login.UmengShare;
import com.dalrotia.xiaotanle.login.Umenglogin;
import com.dalrotia.xiaotanle.util.HttpRequest2;
import com.dalrotia.xiaotanle.util.NetworkUtil;
import com.dalrotia.xiaotanle.util.SharedPreferencesUtil;
import com.dalrotia.xiaotanle.util.Utility;
import com.dalrotia.xiaotanle.view.MessageDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * fragment管理-负责所有的fragment显示隐藏及层级更替管理
 * 1.fragment的添加
 * 2.fragment的隐藏
 * 3.fragment的层级管理(back)
 * 4.fragment的跳转
 */

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements View.OnClickListener, FragmentListener, SlidingLayer.OnInteractListener, UmengInterface,
        LoginUserInfoTask.LoginUserInfoTaskInterface, VersionTask.VersionTaskIntaface, FavoriteListMoreTask.MoreCFh, GetUserInforTask.GetUserInforListener, LogTask.LogTaskListener, PostCommantTask.PostCommantCallBack {
    /**
     * 友盟用户登录
     */
    public Umenglogin login = new Umenglogin(this, this);
    /**
     * 友盟分享
     */
    UmengShare share = new UmengShare(this);
    /**
     * 侧面登录分享页
     */
    private LinearLayout loginLayout, shareLayout;
    /**
     * Login entry rows inside loginLayout; onClick starts a QZONE or SINA login from them.
     */
    private LinearLayout qqLogin;
    /**
     * Share targets inside shareLayout; onClick maps each one to a SHARE_MEDIA value.
     */
    private TextView qqKongjian, wexin, qqweibo, sina;
    private LinearLayout weiboLogin;
    /**
     * Full-screen overlay shown while the sliding layer is open; touching it closes the layer.
     */
    private LinearLayout zhegai;
    /**
     * 侧滑框；
     */
    private SlidingLayer mSlidingLayer;
    /**
     * 录音；
     */
    private Recorder recorder;
    /**
     * Title view inside the custom action bar view; ActionbarChage writes to it.
     */
    public TextView actionbarText;
    /**
     * Image spun by operatingAnim from initLogin until GoneProgress hides it.
     */
    private ImageView xuanzhuan;
    Animation operatingAnim;

    /**
     * actionbar选项树菜单更替标志
     */
    private boolean menuFlag = true;
    /*
     * menu更新标识和进度条标识
     */
    private boolean menuProgressFlag = true;

    /**
     * True from a login button tap until LoginUserInfoCallBack or Erro; while it is true, the
     * action_refresh item only shows a toast.
     */
    private boolean flagLogin = false;

    /**
     * Time of the last back press at the root screen; starts at 0, so the first press there always
     * shows the hint toast.
     */
    private long lastClickBackTime = 0;

    /**
     * Reused across logins; LoginComple overwrites its fields each time.
     */
    private UserInfo userInfo;
    /**
     * 数据库
     */
    private DBSevice db;

    /**
     * Last comment upload task, kept so that a second submit is refused while it is RUNNING.
     */
    PostCommantTask post;
    MessageDialog dialog_day;
    /**
     * Set through setRecorderListener and notified from PostResult after a recording is uploaded.
     */
    private RecordListener recordListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this runs before
        // setContentView below.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        setTheme(R.style.Theme_AndroidDevelopers);
        recorder = new Recorder();//录音器
        actionbarinit();
        initNetWorl();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dbinit();//数据库初始化；
        imageStart(); //启动图片设置；
        initLogin();//初始化登录和分享
        SelectionInit(); //侧滑框的初始化
        // Tag "main" makes CallFragmentSwitch clear the back stack first, so mainFragment becomes
        // entry 1, the bottom every back and home check relies on.
        initFragment("main");//fragment框架初始化创建mainFragment进入activity的页面（stack bottom）
        // Called for the side effect only: it creates the static map and starts filling it from
        // the database on a background thread.
        getFavoriteMap();//获得收藏记录信息（stack bottom id）
        getGoodsMap();   //赞的数据记录
        initimgenxet();
        pushinit(); //个推初始化；
        // The handler is bound to the main thread; the delayed block runs there 4000 ms later and
        // only starts AsyncTasks.
        final Handler hand = new Handler();
        // Runs at most once per stored submit flag; see postGood.
        postGood();//提交赞
        hand.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetUserInfor();//获得用户金币信息；
                version();//获得版本更新信息；
                postDeviceLog();//提交设备信息
            }
        }, 4000);
        // A launching intent may carry a "brower_url" extra, which opens the submission screen
        // with it.
        String browserUrl = getIntent().getStringExtra("brower_url");
        if (browserUrl != null) {
            CallbrowerSubmission(browserUrl);         //有浏览器调用我；
        }
        // Hides the indeterminate progress indicator whose feature was requested at the top.
        setSupportProgressBarIndeterminateVisibility(false);
    }

    private void postGood() {
        // All three must hold: no like submitted yet, a like stored, and a logged-in user.
        if (!SharedPreferencesUtil.isGoodSubmit(getApplicationContext()) && SharedPreferencesUtil.isGood(getApplicationContext()) && UserLogin.isLogin(this)) {
            // The submitted flag is stored before the task starts, so later launches skip this
            // whatever the task's outcome.
            SharedPreferencesUtil.setSaveGoodSubumit(getApplicationContext());
            GrivenGoodTask task = new GrivenGoodTask();
            task.execute(UserLogin.getUserLogin(this).UserId);
        }
    }

    //获得用户最新信息；
    void GetUserInfor() {
        // Does nothing when logged out; the result arrives in GetUserInfor(UserLogin), which saves
        // it only when UserName is non-null.
        if (UserLogin.isLogin(this)) {
            GetUserInforTask task = new GetUserInforTask();
            task.setGetUserInforListener(this);
            task.execute(UserLogin.getUserLogin(this).UserName, UserLogin.getUserLogin(this).Platfrom);
        }
    }

    //浏览器调用
    void CallbrowerSubmission(String browserUrl) {
        // Logged in: opens SubmissionFragment with the URL as argument. Logged out: opens the
        // login panel after a 500 ms delay.
        if (UserLogin.isLogin(this)) {
            SubmissionFragment fragment = new SubmissionFragment();
            Bundle bundle = new Bundle();
            bundle.putString("brower_url", browserUrl);
            fragment.setArguments(bundle);
            CallFragmentSwitch(fragment, "submission");
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    OpenLogin();
                }
            }, 500);
        }
    }

    void initNetWorl() {
        // On SDK levels above 9, the thread policy logs disk and network access on this thread.
        // The VM policy kills the process when a leaked SQLite object is detected.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads().detectDiskWrites().detectNetwork()
                    .penaltyLog().build();
            StrictMode.setThreadPolicy(policy);
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
                    .build());
        }
    }

    //提交版本更新

    private void version() {
        Utility.loadAppVersion(this);
        String platform = "android";
        String verCode = String.valueOf(Utility.getVersionCode());
        String osVertion = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String channel = Utility.getMetaData(this, "UMENG_CHANNEL");
        VersionTask task = new VersionTask();
        task.setIntaface(this);
        // Arguments in order: platform, version code, SDK level, and the UMENG_CHANNEL manifest
        // meta-data; results come back through VersionBack and GoneProgress.
        task.execute(platform, verCode, osVertion, channel);
    }

    private void postDeviceLog() {
        // User fields are filled only when logged in; the other fields are always set.
        DeviceLog log = new DeviceLog();
        if (UserLogin.isLogin(this)) {
            log.UserId = UserLogin.getUserLogin(this).UserId;
            log.UserName = UserLogin.getUserLogin(this).UserName;
        }
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        log.Device = Build.BRAND + " " + android.os.Build.MODEL;
        // Combines the telephony device id and the app's own device id with a "/", in the same
        // style as OSVersion and AppVersion below.
        log.IMEI = tm.getDeviceId() + "/" + UILApplication.getDeviceId(this);
        log.OSVersion = "Android" + android.os.Build.VERSION.RELEASE + "/" + android.os.Build.VERSION.SDK_INT;
        log.AppVersion = Utility.getVersionName() + "/" + Utility.getVersionCode();
        log.IMSI = tm.getSubscriberId();
        log.ICCID = tm.getNetworkOperator();
        log.PhoneNumber = tm.getLine1Number();
        log.MCCMNC = tm.getNetworkOperator();
        // Pixel size as "widthxheight", for example "720x1280".
        log.Screen = getWindowManager().getDefaultDisplay().getWidth() + "x" +  getWindowManager().getDefaultDisplay().getHeight();
        log.Network = NetworkUtil.getNetworkTypeName(this);
        log.AppChannel = Utility.getMetaData(this, "UMENG_CHANNEL");
        LogTask task = new LogTask();
        task.logTaskListener = this;
        // Sent as JSON; the server reply goes to ResultLogTask.
        task.execute(log.toJson());
    }
    private void dbinit() {
        // Opened once here, reused by getinstance, and closed in onDestroy.
        db = new DBSevice(this);
    }

    private void imageStart() {
        // The start page image URL comes from online config; a value of 5 characters or fewer
        // counts as absent and clears the stored background.
        final String url = MobclickAgent.getConfigParams(this, "StartPagePic");
        if (url != null && url.length() > 5) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs off the main thread because GetBackground does network I/O. The
                        // previously stored length is passed in; a non-zero return stores the new
                        // URL and length.
                        int leng=HttpRequest2.GetBackground(url, SharedPreferencesUtil.getStartBackgroundLeng(MainActivity.this));
                        if (leng!=0) {
                            SharedPreferencesUtil.PutStartBackground(MainActivity.this, url,leng);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // Clears the stored start background with an empty URL and length 0.
            SharedPreferencesUtil.PutStartBackground(this, "",0);
        }
    }
    /**
     * 个推信息推送；
     */
    private void pushinit() {
        // Initializes the push SDK with the application context, which outlives this activity.
        MessageManager.getInstance().initialize(getApplicationContext());
    }

    private void initimgenxet() {
    }

    /**
     * 登录信息初始化
     */
    private void initLogin() {
        qqLogin = (LinearLayout) findViewById(R.id.qq_id);
        weiboLogin = (LinearLayout) findViewById(R.id.weibo_id);
        loginLayout = (LinearLayout) findViewById(R.id.main_layout_login_layout);
        shareLayout = (LinearLayout) findViewById(R.id.main_layout_share_layout);

        qqKongjian = (TextView) findViewById(R.id.main_share_qqkongjian);
        wexin = (TextView) findViewById(R.id.main_share_weixin);
        qqweibo = (TextView) findViewById(R.id.main_share_qqweibo);
        sina = (TextView) findViewById(R.id.main_share_sina);
        zhegai = (LinearLayout) findViewById(R.id.main_zhegai);
        // Returning true consumes every touch on the overlay, so views under it never get touches
        // while the layer is open.
        zhegai.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSlidingLayer.closeLayer(true);
                return true;
            }
        });
        qqLogin.setOnClickListener(this);
        qqKongjian.setOnClickListener(this);
        wexin.setOnClickListener(this);
        qqweibo.setOnClickListener(this);
        sina.setOnClickListener(this);
        weiboLogin.setOnClickListener(this);
        xuanzhuan = (ImageView) findViewById(R.id.main_xuanzhuan);
        // The linear interpolator keeps the rotation at constant speed; it runs until GoneProgress
        // cancels it.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.ratateprogress);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        xuanzhuan.startAnimation(operatingAnim);
    }

    /**
     * 切换登录和分享页面
     */
    public void visitly(int visi) {
        // Any value other than visitlyLogin or visitlyShare leaves both layouts unchanged.
        if (visi == visitlyLogin) {
            loginLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
        } else if (visi == visitlyShare) {
            loginLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化主fragment框架
     * 添加到Fragment_Layout里
     */
    private void initFragment(String mtag) {
        Fragment newFragment = new mainFragment();
        CallFragmentSwitch(newFragment, mtag);
    }

    /**
     * 初始化侧滑框
     */
    private void SelectionInit() {
        mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer1);
        mSlidingLayer.setOnInteractListener(this);
        // The layer's own layout params are changed in place: aligned to the parent bottom, full
        // width, and height from the layer_width dimension.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer.getLayoutParams();
        mSlidingLayer.setStickTo(-5);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.width = LayoutParams.MATCH_PARENT;
        rlp.height = getResources().getDimensionPixelSize(R.dimen.layer_width);
    }

    void actionbarinit() {
        // Replaces the title with a centered custom view. icon_more acts as the home button,
        // handled as android.R.id.home in onOptionsItemSelected.
        View actionbar_title = LayoutInflater.from(this).inflate(R.layout.actionbar_title, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        actionbarText = (TextView) actionbar_title.findViewById(R.id.acitonbar_text);
        getSherlock().getActionBar().setCustomView(actionbar_title, lp);
        getSherlock().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getSherlock().getActionBar().setDisplayShowCustomEnabled(true);
        getSherlock().getActionBar().setDisplayShowTitleEnabled(false);
        getSherlock().getActionBar().setDisplayUseLogoEnabled(false);
        getSherlock().getActionBar().setIcon(R.drawable.icon_more);
        getSherlock().getActionBar().setDisplayShowHomeEnabled(true);
        getSherlock().getActionBar().setHomeButtonEnabled(true);
        getSherlock().getActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        switch (swichMenu) {
            case SWICHMORE:
                getSherlock().getMenuInflater().inflate(R.menu.menu, menu);
                MenuItem action_refresh = menu.findItem(R.id.action_refresh);
                MenuItem action_text = menu.findItem(R.id.action_text);
                action_refresh.setVisible(true);
                action_text.setVisible(false);
                break;
            case SWICHBACK:
                getSherlock().getMenuInflater().inflate(R.menu.menu, menu);
                MenuItem action_refresh_1 = menu.findItem(R.id.action_refresh);
                MenuItem action_text_1 = menu.findItem(R.id.action_text);
                action_refresh_1.setVisible(false);
                action_text_1.setVisible(false);
                break;
            case SWICHPERSONAL:
                getSherlock().getMenuInflater().inflate(R.menu.menupersonal, menu);
                break;

            case SWICHGIFT:
                getSherlock().getMenuInflater().inflate(R.menu.menugift, menu);
                break;
            case SWICHRECORD:
                getSherlock().getMenuInflater().inflate(R.menu.menurecord, menu);
                break;
        }


        return true;
    }

    /*
     * actionbar点击事件
     * @see com.actionbarsherlock.app.SherlockFragmentActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
     * 1.未登录时显示或隐藏登录框，已登录时进入个人主页
     * 2.返回键----fragment的退栈
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resulBoolean = true;
        switch (item.getItemId()) {
            case android.R.id.home://返回键（不是back键）
                //返回上个fragmen;
                if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
                    CallhideActionBar();
                }
                // At count 1 only mainFragment is on the stack, and popping would remove it from
                // the container, so home opens MoreFragment instead.
                if (getSupportFragmentManager().getBackStackEntryCount()!=1) {
                    getSupportFragmentManager().popBackStack();
                }else
                {
                    CallFragmentSwitch(new MoreFragment(), "more");
                }
                break;
            case R.id.action_refresh://登录框显示或隐藏，已登录时进入个人主页
                // Logged out: toggles the sliding layer showing the login layout. Logged in: opens
                // the personal homepage with the saved UserLogin.
                if (!flagLogin) {
                    if (!UserLogin.isLogin(this)) {
                        if (mSlidingLayer.isOpened()) {
                            mSlidingLayer.closeLayer(true);
                        } else {
                            visitly(visitlyLogin);
                            mSlidingLayer.openLayer(true);
                        }
                    } else {
                        PersonalHomepageFragment fragment = new PersonalHomepageFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userlogin", UserLogin.getUserLogin(this));
                        fragment.setArguments(bundle);
                        CallFragmentSwitch(fragment, "my");
                    }
                } else {
                    Toast.makeText(this, "正在登录中", Toast.LENGTH_LONG).show();
                }
                // Returns before the superclass call at the end, unlike every other item.
                return resulBoolean;
            case R.id.action_gfit:
                Intent intent = new Intent(this, GiftLogActivity.class);
                this.startActivity(intent);
                break;
            case R.id.action_delete:
                dialog();
                break;
            case R.id.action_submit_record:
                // recordSubmit comes from setRecordData. Upload needs no running task and a time
                // of at least 3; for example, time "2" only shows the minimum-length toast.
                if (recordSubmit != null) {
                    if (post!=null&&post.getStatus().equals(AsyncTask.Status.RUNNING)) {
                        Utility.showToast(getApplicationContext(),"正在提交请稍候",Toast.LENGTH_LONG);
                    }else
                    if (Integer.valueOf(recordSubmit.time)>=3) {
                    post=new PostCommantTask();
                    post.setContext(this);
                    post.setPostCommantCallBack(this);
                    // Arguments in order: article id, content, user id, files, time; the result
                    // comes back through PostResult.
                    post.execute(recordSubmit.ActileId, recordSubmit.Content, UserLogin.getUserLogin(this).UserId, recordSubmit.files, recordSubmit.time);
                    }else
                    {
                        Utility.showToast(getApplicationContext(),"声音不能少于３秒",Toast.LENGTH_LONG);
                    }
                } else {
                    Utility.showToast(getApplicationContext(), "请录制声音后在提交", Toast.LENGTH_LONG);
                }
                break;
            default:
                break;

        }
        // Every item except action_refresh reaches here, and the superclass result is returned.
        resulBoolean = super.onOptionsItemSelected(item);
        return resulBoolean;
    }

    /**
     * Arguments accepted by visitly.
     */
    public static final int visitlyLogin = 0;
    public static final int visitlyShare = 1;
    protected static final int MENU_HOME = android.R.id.home;
    protected static final int MENU_OVERFLOW = 123;

    private boolean mypersonlFlag = false;
    /**
     * Set through setFlagWindow; when false, back finishes the activity at once.
     */
    private boolean flagwindow = true;
    private RecordSubmit recordSubmit = null;

    @Override
    public void onBackPressed() {
        // Checked in order: window flag, then an open sliding layer, then the back stack; at count
        // 1 the activity finishes before the default handling runs.
        if (!flagwindow) {
            finish();
        } else if (mSlidingLayer.isOpened()) {
            mSlidingLayer.closeLayer(true);
        } else {
            if(getSupportFragmentManager().getBackStackEntryCount()==1)
            {
            finish();}
            super.onBackPressed();
        }



    }

    @Override
    public void onClick(View v) {
        // The login buttons set flagLogin, start the platform login and close the layer. The share
        // buttons pass their platform to UmengShare.shareUP.
        switch (v.getId()) {
            case R.id.qq_id:
                flagLogin = true;
                login.getInstance();
                login.login(SHARE_MEDIA.QZONE, v);
                mSlidingLayer.closeLayer(true);
                break;
            case R.id.weibo_id:
                flagLogin = true;
                login.getInstance();
                login.login(SHARE_MEDIA.SINA, v);
                mSlidingLayer.closeLayer(true);
                break;
            case R.id.main_share_qqkongjian:
                share.shareUP(SHARE_MEDIA.QZONE);
                break;
            case R.id.main_share_weixin:
                share.shareUP(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.main_share_qqweibo:
                share.shareUP(SHARE_MEDIA.TENCENT);
                break;
            case R.id.main_share_sina:
                share.shareUP(SHARE_MEDIA.SINA);
                break;
        }
    }

    /**
     * ***************************************************************************************************************
     * 以下为接口方法
     * 1.FragmentListener 2.OnInteractListener 3.UmengInterface(友盟分享)
     * 4.LoginUserInfoTaskInterface(获得远程用户登录信息接口)
     * ****************************************************************************************************************
     */

    /**
     * FragmentListener
     *
     */
    @Override
    public void CallFragmentSwitch(Fragment fragment, String mtag) {
        // Tag "main" clears the stack first. popBackStack only queues a pop, so the count stays
        // the same inside the loop and one pop is queued per existing entry.
        if (mtag.equals("main")) {
            if(getSupportFragmentManager().getBackStackEntryCount()!=0)
            {
                for (int i=0;i<getSupportFragmentManager().getBackStackEntryCount();i++){
                    getSupportFragmentManager().popBackStack();
                }
            }
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // add, not replace: earlier fragments stay in the container under the new one until
        // popped. The tag becomes the entry name that PostResult checks.
        fragmentTransaction.add(R.id.main_frame_id, fragment);
        fragmentTransaction.addToBackStack(mtag);
        fragmentTransaction.commit();
    }

    @Override
    public void CallShare(String image, String text, String url, int position, View v, UmengShare.shareCallBack saBack) {
        // Hands the request to UmengShare unchanged, including its callback.
        share.share(image, text, url, position, v, saBack);
    }


    /**
     * OnInteractListener
     *
     */
    @Override
    public void onOpen() {
        // Shows the overlay as soon as the layer starts opening; onClose and onClosed hide it.
        zhegai.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClose() {
        zhegai.setVisibility(View.GONE);
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onClosed() {
        zhegai.setVisibility(View.GONE);
    }

    /**
     * Values of swichMenu that onCreateOptionsMenu switches on; SWICHRECORdSUBMIT below is also 5,
     * the same as SWICHRECORD.
     */
    final static int SWICHMORE = 1;
    final static int SWICHBACK = 2;
    final static int SWICHPERSONAL = 3;
    final static int SWICHGIFT = 4;
    final static int SWICHRECORD = 5;
    /**
     * Read by every onCreateOptionsMenu call, so each write is followed by
     * supportInvalidateOptionsMenu.
     */
    public int swichMenu = SWICHMORE;


    /**
     * 更新actionbar的左边图标为返回；
     * 更新actionbar右边树形为隐藏 赠送金币，提交按钮等；
     */
    @Override
    public void CallShowActionBar() {
        // Sets the back menu, with refresh and text items hidden, and the back icon.
        swichMenu = SWICHBACK;
        this.supportInvalidateOptionsMenu();
        getSherlock().getActionBar().setIcon(R.drawable.zb_back);
    }

    @Override
    public void CallhideActionBar() {
        // Returns the menu and icon to the main-screen state, with the refresh item visible.
        menuFlag = true;
        swichMenu = SWICHMORE;
        this.supportInvalidateOptionsMenu();
        getSherlock().getActionBar().setIcon(R.drawable.icon_more);
    }


    /**
     * back键触发对应不同事件的方法（1.隐藏菜单栏....）
     *
     * @param keyCode 键值
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // The superclass runs first for every key; the back logic below only changes the return
        // value.
        super.onKeyDown(keyCode, event);
        // At count 2 it resets the action bar and returns true. At count 1 it returns false and
        // needs a second press within 10000 ms to finish. For example, presses at 0 and 3000 ms
        // finish; a press at 12000 ms shows the toast again and restarts the timer.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(getSupportFragmentManager().getBackStackEntryCount()==2)
            {
                CallhideActionBar();
            }
            else
            if (getSupportFragmentManager().getBackStackEntryCount()==1) {
                flag = false;
                if (System.currentTimeMillis() - lastClickBackTime > 10000) {
                    lastClickBackTime = System.currentTimeMillis();
                    Toast.makeText(this, R.string.alert_clickback_again, Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }

            }

        }
        return flag;
    }


    @Override
    protected void onResume() {
        // Stops any recording left running, then resumes analytics, refreshes online config and
        // enables error reporting.
        recorder.stop();
        MobclickAgent.onResume(this);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.onError(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in dbinit or getinstance.
        db.close();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // gifAcitivity's OK result opens Compile_Fragment with the returned "acticle" extra.
        // Every other result goes to the Umeng SSO handler for the request code, if one exists.
        if (resultCode == gifAcitivity.OK) {//碎语发布
            Compile_Fragment fragment = new Compile_Fragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("acticle", (Acticle) data.getSerializableExtra("acticle"));
            fragment.setArguments(bundle);
            CallFragmentSwitch(fragment, "compile");
        } else//登录响应
        {
            // getSsoHandler returns the handler for this request code, or null when the code
            // belongs to no SSO login.
            UMSsoHandler ssoHandler = login.getInstance().getConfig().getSsoHandler(
                    requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 改变标题
     *
     * @param title
     */
    @Override
    public void ActionbarChage(String title) {
        actionbarText.setText(title);
    }

    @Override
    public void LoginComple(Map<String, Object> info, SHARE_MEDIA pMedia) {
        // Copies uid, screen_name and profile_image_url into userInfo. QZONE maps to "qq" and SINA
        // to "sina"; any other media keeps the previous platform value.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        userInfo.userName = info.get("uid").toString();
        userInfo.userNick = info.get("screen_name").toString();
        userInfo.userIcon = info.get("profile_image_url").toString();
        if (pMedia == SHARE_MEDIA.QZONE) {
            userInfo.platform = "qq";
        } else if (pMedia == SHARE_MEDIA.SINA) {
            userInfo.platform = "sina";
        }
        LoginUserInfoTask task = new LoginUserInfoTask();
        task.setInfoTaskInterface(this);
        task.execute(userInfo);
    }

    @Override
    public void LoginUserInfoCallBack(UserLogin userLogin) {
        // Cleared on success and on failure, so the action_refresh item works again.
        flagLogin = false;
        if (userLogin != null) {
            UserLogin.SaveLogin(userLogin, this);
            // flag_user is set before execute; the fetched favorites arrive in moreCFH, which
            // writes them to the database.
            FavoriteListMoreTask task = new FavoriteListMoreTask();
            task.flag_user = true;
            task.setMoreCFh(this);
            task.execute(UserLogin.getUserLogin(this).UserId);
            Toast.makeText(this, "登录成功", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public DBSevice getinstance() {
        if (db == null) {
            db = new DBSevice(this);
        }
        return db;
    }

    /**
     * Static, so every instance in the process shares it; it is created once and cleared on
     * logout.
     */
    public static Map<String, Boolean> favoriteMap;

    /**
     * 获得收藏记录数据;
     */
    @Override
    public Map<String, Boolean> getFavoriteMap() {

        // The map is returned at once while the database fills it in the background, so it is
        // synchronized.
        if (favoriteMap == null) {
            favoriteMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Fills the shared map from stored favorites while callers may already be
                    // reading it.
                    db.getFavoriteCount(favoriteMap);//获得收藏记录INT；

                }
            }).start();

        }
        return favoriteMap;
    }

    /*
    登录
     */
    @Override
    public void OpenLogin() {
        // Shows the login layout in the sliding layer and opens it.
        visitly(visitlyLogin);
        mSlidingLayer.openLayer(true);
    }

    //登入失败；
    @Override
    public void Erro() {
        // Login failure path: clears flagLogin and shows a failure toast.
        flagLogin = false;
        Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
    }

    /**
     * 提示对话框；
     */
    protected void dialog() {

        // On confirm: removes the saved login and the stored favorites and likes. It then queues
        // one pop per entry above the bottom, clears both maps and restores the main menu. The
        // maps exist because onCreate creates them.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出登录么吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UserLogin.DeleteLogin(MainActivity.this);
                        db.DeleteFavorite();
                        db.DeleteGoods();
                        for (int i = 1; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                            getSupportFragmentManager().popBackStack();
                        }
                        GoodsMap.clear();
                        favoriteMap.clear();
                        swichMenu = SWICHMORE;
                        supportInvalidateOptionsMenu();
                        getSupportActionBar().setIcon(R.drawable.icon_more);
                        Toast.makeText(MainActivity.this, "退出成功", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * VersionTaskIntaface===============================================================================================================================================================================
     */
    @Override
    public void GoneProgress() {
        // Stops and hides the spinner started in initLogin.
        xuanzhuan.clearAnimation();
        operatingAnim.cancel();
        xuanzhuan.setVisibility(View.GONE);
    }

    @Override
    public void VersionBack(Version reVersion) {
        // A null version means there is nothing to update.
        if (reVersion != null) {
            Utility.update(reVersion, this);
        }
    }

    /**
     * MoreCFh========================================================================================================================================
     */
    @Override
    public void moreCFH(final ArrayList<Acticle> actileList, int count) {
        // Runs off the main thread: saves each ArticleId, then refreshes favoriteMap from the
        // database.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < actileList.size(); i++) {
                    db.saveFavorite(actileList.get(i).ArticleId);
                }
                db.getFavoriteCount(favoriteMap);//获得收藏记录INT；
            }
        }).start();
    }

    /**
     * 个人中心获得焦点；
     */
    @Override
    public void CallShowMyActionBar() {
        // Personal menu with the back icon; the icon is set before the menu is invalidated.
        swichMenu = SWICHPERSONAL;
        getSupportActionBar().setIcon(R.drawable.zb_back);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void setFlagWindow(boolean flag) {
        // Stored for onBackPressed.
        this.flagwindow = flag;
    }

    /**
     * 显示进度；
     */
    @Override
    public void CallShowProgressBar() {
        // Same menu as CallShowActionBar; also clears the two menu flags.
        menuFlag = false;
        menuProgressFlag = false;
        swichMenu = SWICHBACK;
        getSherlock().getActionBar().setIcon(R.drawable.zb_back);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void GetUserInfor(UserLogin userLogin) {
        // Saves only a reply that has a user name, so a failed lookup keeps the stored login.
        if (userLogin != null && userLogin.UserName != null) {
            UserLogin.SaveLogin(userLogin, this);
        }

    }


    @Override
    public void CallShowGiftAciton() {
        // Gift menu with the back icon.
        menuFlag = false;
        menuProgressFlag = false;
        swichMenu = SWICHGIFT;
        getSherlock().getActionBar().setIcon(R.drawable.zb_back);
        supportInvalidateOptionsMenu();
    }

    /**
     * Static map of likes, shared like favoriteMap and cleared on logout.
     */
    public static Map<String, Boolean> GoodsMap;

    /**
     * 获得赞map；
     *
     * @return
     */
    @Override
    public Map<String, Boolean> getGoodsMap() {
        // Created once, then filled by the database on a background thread while it is already
        // returned.
        if (GoodsMap == null) {
            GoodsMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    db.getFavoriteGoodsCount(GoodsMap);
                }
            }).start();
        }
        return GoodsMap;
    }

    /**
     * 登入回调；
     *
     * @param result
     */
    @Override
    public void ResultLogTask(String result) {
        // A result of "0" shows nothing. Otherwise the number is colored inside the message. For
        // example, "5" gives "今日登录获得5金币", with the span covering index 6 to 7, since prefix has 6
        // characters.
        if (!result.equals("0"))
        {
            String prefix="今日登录获得";
            String suffix="金币";
        SpannableStringBuilder style=new SpannableStringBuilder(prefix+result+suffix);
        // Colors only the coin count between prefix and suffix.
        ForegroundColorSpan span=new ForegroundColorSpan(getResources().getColor(R.color.zb_bule_tab));
        style.setSpan(span,prefix.length(),prefix.length()+result.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog_day = new MessageDialog(this, style, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_day.dismiss();
            }
        }, R.style.MyDialog);
        dialog_day.show();
        // Layout is set after show(); the width is the screen width minus 40 dp converted by
        // Utility.dip2px.
        dialog_day.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(this, 40), LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 提交回调；
     * @param error
     */
    @Override
    public void PostCallBack(Error error) {
    }

    @Override
    public void PostResult(int result) {
        // Acts only when the top entry's tag is "record". It resets the action bar if that pop
        // returns to main, pops the record fragment, notifies the listener with recordSubmit and
        // its position, and shows a toast 50 ms later.
        if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount()-1).getName().equals("record")) {
            if(getSupportFragmentManager().getBackStackEntryCount()==2)
            {
                CallhideActionBar();
            }
            getSupportFragmentManager().popBackStack();
            if (recordListener!=null) {
                recordListener.RecordSubmitCallBack(recordSubmit, recordSubmit.postion);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utility.showToast(getApplicationContext(),"提交成功",Toast.LENGTH_LONG);
                }
            },50);
        }
        // A result of 1 or more plays the coin animation whatever fragment is on top.
        if (result>=1)
            Utility.showToastMoney(this,result, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
    }

    /**
     * Equal to SWICHRECORD, so onCreateOptionsMenu inflates the record menu for it.
     */
    final static int  SWICHRECORdSUBMIT=5;
    @Override
    public void CallShowRecordAciton() {
        swichMenu = SWICHRECORdSUBMIT;
        getSherlock().getActionBar().setIcon(R.drawable.zb_back);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void CallhiteRecordAction() {
        // Leaving the record screen puts back the plain back menu.
        CallShowActionBar();
    }

    @Override
    public void setRecordData(RecordSubmit data) {
        // Read by the action_submit_record item and by PostResult.
        recordSubmit = data;
    }

    @Override
    public Recorder GetAcitvityRecorder() {
        // The same Recorder created in onCreate, which onResume stops.
        return recorder;
    }

    @Override
    public void setRecorderListener(RecordListener recordListener) {
        // Replaces any earlier listener; only one is notified.
        this.recordListener=recordListener;
    }
}
