/*
 * Binds a list of comment entries to rows that show an avatar, a name, a time, and either text or
 * a voice-clip button, reusing rows through a Hold view holder stored as the view tag. The adapter
 * is itself the click listener for the avatar and the sound button. Both views carry the row
 * position as their tag, and onClick parses it back to index into the acticles list, which is
 * shared with the caller. Avatar taps go through callFragment to the AdapterListener; sound taps
 * go to CommantsLisener together with the row's enclosing group.
 */
package com.dalrotia.xiaotanle.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.listener.AdapterListener;
import com.dalrotia.xiaotanle.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class CommantsAdapter extends BaseAdapter implements View.OnClickListener {
	private ArrayList<Acticle> acticles;
	private ImageLoader imageLoader;
	private DisplayImageOptions opsOptions;
	/**
	 * Handles avatar taps: CallActicle decides whether to go on, and CallFragment receives the
	 * mode and the entry.
	 */
	AdapterListener adapterListener;
	private CommantsLisener commantsLisener;

	public interface CommantsLisener {
		void onSound(ViewGroup vg, int postion, View v);
	}

	public CommantsAdapter(ArrayList<Acticle> acticles,
			ImageLoader imageLoader, DisplayImageOptions imageOptions,
			AdapterListener adapterListener, CommantsLisener commantsLisener) {
		super();
		this.acticles = acticles;
		this.imageLoader = imageLoader;
		this.opsOptions = imageOptions;
		this.adapterListener = adapterListener;
		this.commantsLisener = commantsLisener;

	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Hold hold;
		// Listeners are attached only when a row is first created; the tags are set on every bind,
		// so recycled rows still report their current position.
		if (v == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.commantsadapter, parent, false);
			hold = new Hold();
			hold.content = (TextView) v.findViewById(R.id.commants_content);
			hold.head = (TextView) v.findViewById(R.id.commants_head_name);
			hold.imagehead = (ImageView) v.findViewById(R.id.commants_head);
			hold.time = (TextView) v.findViewById(R.id.commants_time);
			hold.layout = (LinearLayout) v.findViewById(R.id.commants_id);
			hold.vline = v.findViewById(R.id.commants_line);
			hold.progressBar = (ProgressBar) v
					.findViewById(R.id.card_sound_progress);
			hold.sound = (TextView) v.findViewById(R.id.card_sound);
			hold.sound.setOnClickListener(this);
			hold.imagehead.setOnClickListener(this);
			v.setTag(hold);
		} else {
			hold = (Hold) v.getTag();
		}
		// The last row hides the divider and uses the bottom-card background. Every other row
		// restores both, since a recycled view may have come from the last position.
		if (position == acticles.size() - 1) {
			hold.vline.setVisibility(View.GONE);
			hold.layout.setBackgroundResource(R.drawable.card_bottom);
		} else {
			hold.vline.setVisibility(View.VISIBLE);
			hold.layout.setBackgroundResource(R.drawable.card_bottom_02);
		}
		hold.content.setText(acticles.get(position).Comment);
		// A reused row drops the previous row's level icon; initLV sets this row's, if any.
		hold.head.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if (acticles.get(position).UserNick != null
				&& !acticles.get(position).UserNick.equals("")) {
			hold.head.setText(acticles.get(position).UserNick);
			initLV(position, hold.head);
		} else {
			// With no nickname the row shows a fixed prefix plus the article id, and initLV is
			// skipped, so no level icon appears.
			hold.head.setText("爆笑友" + acticles.get(position).ArticleId);
		}

		hold.imagehead.setTag(position);
		// Pubtime goes into new Date, so it is read as epoch milliseconds.
		hold.time.setText(StringUtils.formatSmartDateTime(new Date(
				acticles.get(position).Pubtime), "MM-dd HH:mm"));
		imageLoader.displayImage(acticles.get(position).UserIcon, hold.imagehead,
				opsOptions);
		hold.progressBar.setTag(acticles.get(position).Recording);
		hold.sound.setTag(position);
		// A Recording longer than 5 characters counts as a voice comment: the text is hidden and
		// the sound button shows Time plus an apostrophe, so Time 12 gives "12'". A null or
		// shorter Recording shows the text instead. The progress bar is hidden either way.
		if (acticles.get(position).Recording != null
				&& acticles.get(position).Recording.length() > 5) {
			hold.progressBar.setVisibility(View.GONE);
			hold.sound.setVisibility(View.VISIBLE);
			hold.content.setVisibility(View.GONE);
			hold.sound.setText(acticles.get(position).Time + "'");
		} else {
			hold.progressBar.setVisibility(View.GONE);
			hold.sound.setVisibility(View.GONE);
			hold.content.setVisibility(View.VISIBLE);
		}

		return v;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is inflated.
	 */
	public class Hold {
		public ImageView imagehead;
		public TextView content;
		public TextView soundtime;
		public TextView head;
		public TextView time;
		public LinearLayout layout;
		public TextView sound;
		public ProgressBar progressBar;
		public View vline;
	}

	@Override
	public int getCount() {

		// A null list yields zero rows.
		return acticles != null ? acticles.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commants_head:
			// The tag was set from the position in getView, so parsing its string recovers the
			// index.
			callFragment(Integer.valueOf(v.getTag().toString()), v);
			break;
		case R.id.card_sound:
			// Passes the view two levels above the sound button, so the listener gets the row's
			// enclosing group rather than just the button.
			ViewGroup vg = (ViewGroup) v.getParent().getParent();
			commantsLisener.onSound(vg,
					Integer.valueOf(v.getTag().toString()), v);
			break;
		}
	}

	/**
	 * Maps the entry's Point to a level icon drawn to the right of the name, using inclusive upper
	 * bounds: ≤100 lv1, ≤500 lv2, ≤1500 lv3, ≤3000 lv4, ≤5000 lv5, ≤10000 lv6, above that lv7. For
	 * example, Point 2000 fails ≤1500 and matches ≤3000, giving icon_lv4. A null Point or an
	 * out-of-range position sets no icon.
	 */
	public void initLV(int postion, TextView textview) {
		if (acticles != null && acticles.size() > postion) {

			if (acticles.get(postion).Point != null
					&& acticles.get(postion).Point <= 100) {

				textview.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_lv1, 0);

			} else if (acticles.get(postion).Point != null
					&& acticles.get(postion).Point <= 500) {

				textview.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_lv2, 0);

			} else if (acticles.get(postion).Point != null
					&& acticles.get(postion).Point <= 1500) {

				textview.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_lv3, 0);

			} else if (acticles.get(postion).Point != null
					&& acticles.get(postion).Point <= 3000) {

				textview.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_lv4, 0);

			} else if (acticles.get(postion).Point != null
					&& acticles.get(postion).Point <= 5000) {

				textview.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_lv5, 0);

			} else if (acticles.get(postion).Point != null
					&& acticles.get(postion).Point <= 10000) {

				textview.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_lv6, 0);

			} else if (acticles.get(postion).Point != null
					&& acticles.get(postion).Point > 10000) {

				textview.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_lv7, 0);

			}

		}
	}

	/**
	 * Navigates only when the author's UserId is non-null, non-empty and not "0"; otherwise it
	 * shows a toast asking the user to log in.
	 */
	public void callFragment(int postion, View v) {
		if (acticles.get(postion).UserId != null
				&& !acticles.get(postion).UserId.equals("")
				&& !acticles.get(postion).UserId.equals("0")) {
			if (acticles.get(postion).UserIcon != null
					|| acticles.get(postion).UserNick != null
					|| acticles.get(postion).Comment != null) {
				// Mutates the shared list entry in place, copying UserIcon into UserImage and
				// UserName into UserNick. Later binds of this row therefore show UserName as the
				// nickname.
				acticles.get(postion).UserImage = acticles.get(postion).UserIcon;
				acticles.get(postion).UserNick = acticles.get(postion).UserName;
			}
			// The mode passed to CallFragment is 3 when the logged-in user is the comment's author
			// and 1 otherwise; nothing happens if CallActicle returns false.
			if (adapterListener.CallActicle(acticles.get(postion))) {
				if (UserLogin.isLogin((Activity) v.getContext())
						&& UserLogin
								.getUserLogin((Activity) v.getContext()).UserId
								.equals(acticles.get(postion).UserId)) {
					adapterListener.CallFragment(3, acticles.get(postion));
				} else {
					adapterListener.CallFragment(1, acticles.get(postion));
				}
			}
		} else {
			Toast.makeText(v.getContext(), "请登录", Toast.LENGTH_LONG).show();
		}
	}
}
