/*
 * Lists gifts with an icon, name and price, and shows a marker on the gifts the logged-in user can
 * afford. The balance is read once in the constructor, so the markers reflect the balance at that
 * moment, not later changes. Rows are reused through a ViewHold stored as the view tag.
 */
package com.dalrotia.xiaotanle.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.enty.GiftArrary;
import com.dalrotia.xiaotanle.enty.UserLogin;

public class giftAdapter extends BaseAdapter {
	private GiftArrary gArrary;

	private  ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions opsOptions;
	private Activity activity;
	private int money;

	public class ViewHold {
		public TextView GiftMoney;
		public ImageView gift;
		public ImageView Imag;
		public TextView giftName;
	}

	public giftAdapter(GiftArrary giftArrary, Activity activitys,
			DisplayImageOptions options) {
		this.gArrary = giftArrary;
		this.activity = activitys;
		// Integer.valueOf throws NumberFormatException if the stored Money string is not a decimal
		// integer.
		this.money = Integer.valueOf(UserLogin.getUserLogin(activitys).Money);
		// Images are stretched exactly to the view, decoded as RGB_565 (two bytes per pixel) and
		// cached in memory and on disk.
		opsOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHold holder;
		View v;
		if (view == null) {
			holder = new ViewHold();
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_gift, parent, false);
			holder.Imag = (ImageView) v.findViewById(R.id.imgUsable);
			holder.gift = (ImageView) v.findViewById(R.id.imgGift);
			holder.giftName = (TextView) v.findViewById(R.id.labName);
			holder.GiftMoney = (TextView) v
					.findViewById(R.id.labMoney);
			v.setTag(holder);
		}else{
			holder = (ViewHold) view.getTag();
			v=view;
		}
		// A gift counts as affordable when its Money is at most the balance: a balance of 50 shows
		// the marker for a 50-coin gift but not a 51-coin one. Both branches set visibility, so
		// recycled rows are reset.
		if(money >= gArrary.result.get(position).Money){
			holder.Imag.setVisibility(View.VISIBLE);
		}else {
			holder.Imag.setVisibility(View.GONE);
		}
		// Clears the old bitmap first, so a recycled row does not show the previous gift's icon
		// while the loader fetches the new one.
		holder.gift.setImageDrawable(null);
		imageLoader.displayImage(
				gArrary.result.get(position).Icon, holder.gift,
				opsOptions);
		holder.giftName.setText(gArrary.result.get(position).GiftName);
		holder.GiftMoney
				.setText(String.valueOf(gArrary.result.get(position).Money));
		return v;
	}

	@Override
	public int getCount() {
		// Both gArrary and its result list must be non-null.
		return gArrary.result.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
