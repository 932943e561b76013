/*
 * Helpers shared across the app: reading manifest meta-data, showing one reused toast, caching the
 * app's version, offering an update dialog, converting dp to pixels, and playing a floating
 * "+money" badge over an activity. The version fields start as null and 0, and stay that way until
 * loadAppVersion runs, so callers must load before reading them. The toast and version values are
 * static, so they are shared by every caller in the process.
 */
package com.dalrotia.xiaotanle.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.enty.Version;
import com.dalrotia.xiaotanle.update.UpdateApkService;

public class Utility{
	public static boolean debug =false;
	
	
	
	/**
	 * Looks the key up in the manifest meta-data of the app's own package and returns the value's
	 * string form; if the package lookup throws NameNotFoundException, the trace is printed and
	 * null is returned.
	 */
	public static String getMetaData(Context context,String name){
		String result = null;
		try {
			ApplicationInfo appInfo= context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA); 
			result = appInfo.metaData.get(name).toString();
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A single Toast kept for the whole process, so that quick repeated calls replace the visible
	 * text instead of queueing a new toast each time.
	 */
	private static Toast toast;

	public static void showToast(Context context, CharSequence text , int duration){
		try{
			// The context passed on the first call is the one the toast is built with; later calls
			// only change its text and duration.
			if (toast == null){
				toast = Toast.makeText(context, text, duration);
			}
			else{
				toast.setText(text);
				toast.setDuration(duration);
			}
			toast.show();
		}
		catch(RuntimeException ex){
			ex.printStackTrace();
		}
	}
	
	private static String versionName;
	private static int versionCode;
	
	
	public static void loadAppVersion(Context context) {
		// Queries the package manager only while nothing valid is cached, so later calls cost
		// nothing.
		if (versionName == null || versionCode <= 0) {
			try{	
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionCode = info.versionCode;
				versionName = info.versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}			
		}
	}
	
	public static String getVersionName(){
		return versionName;
	}
	
	public static int getVersionCode(){
		return versionCode;
	}
	
	

	/**
	 * Builds an alert that shows the new version name and its update log; the positive button
	 * hands the download Url and the target file name to UpdateApkService with action "update".
	 */
	public static void update(final Version reVersion,final Context context) {
		 Builder builder = new AlertDialog.Builder(context)
           .setTitle("发现有新版"+reVersion.VersionName)
           .setOnCancelListener(new OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					if(reVersion.Necessary)
					{
						dialog.dismiss();
					}
				}
          	   })
           .setMessage(reVersion.UpdateLog)
           .setPositiveButton("更新",new DialogInterface.OnClickListener() {
         	public void onClick(DialogInterface dialog, int whichButton) {
         		Intent intent = new Intent(context,UpdateApkService.class);
         		intent.putExtra("Url", reVersion.Url);
         		intent.putExtra("AppName", "xiaotanle.apk");
            	intent.setAction("update");
            	context.startService(intent);						
         	}
          });
		
		// The "later" button is added only for optional updates; its empty handler relies on
		// AlertDialog closing itself after a button click.
		if(reVersion.Necessary == false){
			builder.setNeutralButton("以后再说",new DialogInterface.OnClickListener() {
		       	public void onClick(DialogInterface dialog, int whichButton) {
		       	}
		    });
		}
		
		// a required update can't be put off with the back key
		builder.setCancelable(!reVersion.Necessary);
		builder.create().show();
	}
	
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5
	        // gives 4.5 + 0.5 = 5.0, which becomes 5 instead of 4.
	        return (int) (dpValue * scale + 0.5f);
	}
	

	
	/**
	 * Inflates toast_money with "+money", adds it to the window's decor view, slides the body up,
	 * then fades it out and removes it.
	 */
	public static void showToastMoney(final Activity context,int money,
			final AnimationListener animationListener) {
		final ViewGroup rootView=(ViewGroup) context.getWindow().getDecorView();
		WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View 		view 	= layoutInflater.inflate(R.layout.toast_money, null);
        LinearLayout pnlBody 	= (LinearLayout) view.findViewById(R.id.pnlBody);
        TextView    labMoney 	= (TextView) view.findViewById(R.id.labMoney);
        labMoney.setText("+"+money);
        rootView.addView(view);
        
        AnimationSet animationSet=new AnimationSet(true);
        // An identity interpolator, so both child animations run at a linear rate.
        animationSet.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				return input;
			}
		});
        // Keeps the faded end state until the view is removed, so the badge does not flash back to
        // full opacity.
        animationSet.setFillAfter(true);
        // Starts half the display height below its place, e.g. 960 px on a 1920 px tall display,
        // and reaches it after 500 ms.
        TranslateAnimation animation=new TranslateAnimation(0, 0,display.getHeight()/2.0f, 0);
        animation.setDuration(500);
        animationSet.addAnimation(animation);
        AlphaAnimation alphaAnimation=new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setDuration(1000);
        // The fade begins at 1000 ms and lasts 1000 ms, so the whole effect takes about 2 seconds.
        alphaAnimation.setStartOffset(1000);
        alphaAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if(animationListener!=null)
					animationListener.onAnimationStart(animation);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(final Animation animation) {
				// Removal is posted 10 ms later rather than done inside the animation callback,
				// and only then is the caller's onAnimationEnd invoked.
				rootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						rootView.removeView(view);
						if(animationListener!=null)
							animationListener.onAnimationEnd(animation);
					}
				}, 10);
			}
		});
        animationSet.addAnimation(alphaAnimation);
        
        pnlBody.startAnimation(animationSet);
	}
	
}
