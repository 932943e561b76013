/*
 * Declares callbacks a list row holder uses to report actions on a row by its position, passing
 * the acted-on View or entered text where given, and to obtain the image loader and display
 * options.
 */
package com.dalrotia.xiaotanle.listener;

import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public interface HoldListener {
	
	 public void Userpostion(int position);
	 public void TitlePostion(int position);
	 
	 ImageLoader HoldImageloder();
	 
	 void SharesPostion(int position,View view);
	 
	 public DisplayImageOptions HoldOptions();
	 
	 public void GoodPostion(int position,View view);
	 
	 public void FavoritePostion(int position,View view);
	 
	 public void EditextPostiron(int postiron,String edit,View view);

	 public void RecordPostion(int position);

}
