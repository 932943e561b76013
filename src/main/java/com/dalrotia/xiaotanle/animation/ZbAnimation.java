/*
 * Slides a view in from the right edge of its parent over half a second, and supplies a Universal
 * Image Loader listener.
 */
package com.dalrotia.xiaotanle.animation;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ZbAnimation {
	
	 public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            if (loadedImage != null) {
	                ImageView imageView = (ImageView) view;
	            }
	        }
	    }
	 
	 /**
	 * 从父视图右侧滑入；坐标参数未被使用。
	 * @param v  设置视图
	 * @param ani  监听
	 */
	public static void Translation(View v, int x, int tox ,int y, int toy,Animation.AnimationListener ani){
		 // Relative X goes from 1.0 to 0.0 of the parent width, so the view starts fully off the
		 // right side and ends at its layout position. Y stays at 0.
		 Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1,Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,0, Animation.RELATIVE_TO_PARENT, 0); 
		 animation.setDuration(500);  
		 animation.setInterpolator(new AccelerateInterpolator());
		 animation.setAnimationListener(ani);
		 // Fill-after keeps the end frame applied once the animation finishes, so the view does
		 // not snap back.
		 animation.setFillAfter(true); 
		 
		 v.setFocusable(true);
		 v.startAnimation(animation); 
		 // A view that was hidden shows while it slides in.
		 v.setVisibility(View.VISIBLE);  
	}
}
