/*
 * Runs a prize-wheel screen. A click takes 10 coins off the shown balance when it can, then sends
 * a lottery request for the user. The reply spins the wheel image to the returned slot, and when
 * the animation ends a prize dialog appears. canSpin and moneyBefore tie the click, success and
 * error callbacks together. Separately, a recent-winners list is fetched at creation and then
 * every 10 seconds through a Handler, and each result fills the hidden page of a two-page
 * ViewFlipper before flipping to it.
 */
package com.dalrotia.xiaotanle.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Task.LotteryTask;
import com.dalrotia.xiaotanle.Task.WinningLogTask;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.enty.Lottery;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.enty.WinningLogArrary;
import com.dalrotia.xiaotanle.enty.exError;
import com.dalrotia.xiaotanle.ui.FwardInformationAcivity;
import com.dalrotia.xiaotanle.util.StringUtils;
import com.dalrotia.xiaotanle.util.Utility;
import com.dalrotia.xiaotanle.view.ConfirmDialog;
import com.dalrotia.xiaotanle.view.MessageDialog;

import java.util.Date;

/**
 * The lint check is silenced because the only constructor takes a MoneyTextListener instead of no
 * arguments.
 */
@SuppressLint("ValidFragment")
public class PanziFragment extends BaseFragment implements View.OnClickListener, LotteryTask.LotteryTaskListener, WinningLogTask.WinningLogTaskListener {

	private ImageView Glod;
	
	private ViewFlipper viewFlipper;
	
	private TextView count;

	private LinearLayout vF01;

	private LinearLayout vF02;
	
	private Button GlodButton;
	
	private Boolean canSpin =true;

	// The balance shown before the current spin's local deduction, put back if the spin fails.
	private String moneyBefore;

	ConfirmDialog dialog2;
	
	/**
	 * Receives every balance string to display: after the local deduction, when a prize dialog is
	 * answered, and when a failed spin is rolled back.
	 */
	private MoneyTextListener moneyTextListener;
	
	LotteryTask lotteryTask;
	
	WinningLogTask task;
	public PanziFragment(MoneyTextListener moneyTextListener){
		this.moneyTextListener = moneyTextListener;
	}
	public MoneyTextListener getMoneyTextListener() {
		return moneyTextListener;
	}
	public void setMoneyTextListener(MoneyTextListener moneyTextListener) {
		this.moneyTextListener = moneyTextListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view =inflater.inflate(R.layout.glod_panzilayout, container,false);
		PersonFlag=4;
		init();
		return view;
	}
	
	private void init(){
		GlodButton =(Button)  view.findViewById(R.id.glod_panzi_button);
		Glod =(ImageView) view.findViewById(R.id.glod_panzi);
		// The wheel image becomes a square as wide as the display, so the 0.5 relative pivot used
		// in startAnimation is its centre.
		int wight = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		Glod.setLayoutParams(new RelativeLayout.LayoutParams(wight,wight));
		viewFlipper = (ViewFlipper)view.findViewById(R.id.glod_viewflipper);
		vF01 =(LinearLayout) view.findViewById(R.id.glod_viewflipper_01);
		vF02= (LinearLayout) view.findViewById(R.id.glod_viewflipper_02);
		count =(TextView) view.findViewById(R.id.glod_panzi_count);
		GlodButton.setOnClickListener(this);
		task = new WinningLogTask();
		task.setWinningLogTaskListener(this);
		task.setLog_flag(WinningLogTask.NEW_lOG_FLAG);
		// The first winners fetch runs at once, and WinningLoder then starts the 10-second refresh
		// loop.
		task.execute("6");
		WinningLoder();
	}
	
	@Override
	protected void sinitData(ActicleList acticleList) {
		
	}

	@Override
	protected void MoreData(ActicleList acticleList) {
		
	}

	@Override
	protected void cache(int flag, int time) {
		
	}
	
	@Override
	protected void onScrooltitleAnimation(AbsListView listview,int fristItem) {
		
	}

	@Override
	protected void MoreRequset() {
		
	}

	public static void startAnimation(ImageView imageView,int postion,final RotateLinstener linstener){
        // 3960 degrees is 11 full turns, and each position step stops the wheel 30 degrees
        // earlier; position 3 gives 3960 - 90 = 3870 degrees. Every spin starts from 0 degrees,
        // not from where the last one stopped.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 3960 - postion * 30, RotateAnimation.RELATIVE_TO_SELF, 0.5f,   //x轴旋转中心（相对自身）
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);            //y轴旋转中心（相对自身）
        rotateAnimation.setDuration(7000);
        // fillAfter keeps the wheel drawn at its final angle after the 7-second animation.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float i) {
                // Cosine ease-in-out: i=0 gives cos(pi)/2+0.5 = 0, i=0.5 gives 0.5 and i=1 gives
                // 1, so the spin is slowest at both ends.
                return (float) (Math.cos((1+i) * Math.PI) / 2.0f) + 0.5f;
            }
        });
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				linstener.AnimationEndCallBack();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
        	
        	
        });
        
        imageView.startAnimation(rotateAnimation);
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.glod_panzi_button:
			// canSpin is false, blocking a second spin, until the current one has ended or failed.
			if(canSpin){
				// The balance is saved before any deduction so that ResultErro can restore it
				// exactly.
				moneyBefore = UserLogin.getUserLogin(getActivity()).Money;
				int money = Integer.valueOf(UserLogin.getUserLogin(getActivity()).Money);
				// With fewer than 10 coins nothing is deducted, but PutLottery still runs.
				if(money>=10){
					UserLogin.getUserLogin(getActivity()).Money = String.valueOf(Integer.valueOf(UserLogin.getUserLogin(getActivity()).Money)-10);
					moneyTextListener.setmoney(String.valueOf(UserLogin.getUserLogin(getActivity()).Money));
				}
				PutLottery();
			}
			break;
		}
	}
	public void PutLottery(){
		// canSpin is cleared before the request goes out, so taps during the request and the
		// animation are ignored.
		canSpin = false;
		lotteryTask = new LotteryTask();
		lotteryTask.setLotteryTaskListener(this);
		// The reply arrives in ResultDate on success or in ResultErro on failure.
		lotteryTask.execute(UserLogin.getUserLogin(getActivity()).UserId);
	}
	
	@Override
	public void ResultDate(final Lottery lottery) {
		// The dialog waits for the end of the animation, so the prize appears only once the wheel
		// has stopped.
		startAnimation(Glod,lottery.Position,new RotateLinstener(){

			@Override
			public void AnimationEndCallBack() {
				// Result 2 is a coin award and 3 is a gift; any other value shows no dialog and
				// leaves the locally deducted balance in place.
				if(lottery.Result ==2){
					String prefix ="恭喜你获得";
					String suffix ="金币";
					SpannableStringBuilder builder=new SpannableStringBuilder(prefix+lottery.AwardMoney+suffix);
					ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.zb_bule_tab));
					// Only the amount is coloured: with AwardMoney 50, the 5-character prefix puts
					// the span over characters 5 to 7.
					builder.setSpan(blueSpan, prefix.length(), prefix.length()+String.valueOf(lottery.AwardMoney).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					MessageDialog dialog =new MessageDialog(getActivity(),builder,"领取奖品",new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// The server's RemainMoney replaces the shown and stored balance only
							// when the button is pressed.
							moneyTextListener.setmoney(String.valueOf(lottery.RemainMoney));
							UserLogin.getUserLogin(getActivity()).Money = String.valueOf(lottery.RemainMoney);
						}
					},R.style.MyDialog);
					dialog.show();
					// The dialog width is the display width minus 40dp, and its height wraps the
					// content.
					dialog.getWindow().setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth()-Utility.dip2px(getActivity(), 40), ViewGroup.LayoutParams.WRAP_CONTENT);
				}else if(lottery.Result ==3){
					String prefix ="恭喜你抽中了";
					String giftName =lottery.Gift.GiftName;
					String suffix ="请确定领取";
					
					SpannableStringBuilder builder=new SpannableStringBuilder(prefix+giftName+suffix);
					ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.zb_bule_tab));
					// The span covers just the gift name, which starts after the 6-character
					// prefix.
					builder.setSpan(blueSpan, prefix.length(), prefix.length()+giftName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					// dialog2 is a field so both inner listeners can dismiss it. Confirm opens
					// FwardInformationAcivity with the lottery id, the gift and a true flag, and
					// cancel only closes; both then apply RemainMoney.
					dialog2 = new ConfirmDialog(getActivity(), builder, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),FwardInformationAcivity.class);
							intent.putExtra("LotteryId", lottery.LotteryId);
							intent.putExtra("gift", lottery.Gift);
							intent.putExtra("flag", true);
							startActivity(intent);
							dialog2.dismiss();
							moneyTextListener.setmoney(String.valueOf(lottery.RemainMoney));
							UserLogin.getUserLogin(getActivity()).Money = String.valueOf(lottery.RemainMoney);
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog2.dismiss();
							moneyTextListener.setmoney(String.valueOf(lottery.RemainMoney));
							UserLogin.getUserLogin(getActivity()).Money = String.valueOf(lottery.RemainMoney);
						}
					}, R.style.MyDialog);
					dialog2.show();
					dialog2.getWindow().setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth()-Utility.dip2px(getActivity(), 40), ViewGroup.LayoutParams.WRAP_CONTENT);
					
				}
				
				// The button is re-enabled once the animation ends, whichever result came back.
				canSpin = true;
			}
			
		});
	}

	/**
	 * Implemented by the host, which is given the balance as a decimal string.
	 */
	public interface MoneyTextListener{
		public void setmoney(String money);
	}
	@Override
	public void ResultErro(exError error) {
		// An error re-enables the button and undoes the local 10-coin deduction made on click.
		canSpin=true;
		// If no deduction happened, moneyBefore already equals the balance, so this restore
		// changes nothing.
		UserLogin.getUserLogin(getActivity()).Money = moneyBefore;
		moneyTextListener.setmoney(moneyBefore);
		Utility.showToast(getActivity(), error.Message,Toast.LENGTH_SHORT);
	}

	
	
	public void SwichViewFilper(WinningLogArrary arrary){
			count.setText(String.valueOf(arrary.count));
			// With two pages, |displayed - 1| picks the one not on screen: 0 gives 1, and 1 gives
			// 0.
			int i =Math.abs(viewFlipper.getDisplayedChild()-1);
			ViewGroup viewGroup=(ViewGroup) viewFlipper.getChildAt(i);
			// The page is filled and flipped only when there are at least as many entries as rows;
			// otherwise only the count changes.
			if(arrary.result!=null&&arrary.result.size()>=viewGroup.getChildCount()){
				// Row j shows entry j's nick, formatted creation time and gift name, so extra
				// entries beyond the row count are not shown.
				for(int j=0;j<viewGroup.getChildCount();j++){
					View v=viewGroup.getChildAt(j);
					TextView name =(TextView) v.findViewById(R.id.glod_layouttext01_name);
					TextView time =(TextView) v.findViewById(R.id.glod_layouttext01_time);
					TextView GiftName =(TextView) v.findViewById(R.id.glod_layouttext01_giftname);
					name.setText(arrary.result.get(j).UserNick);
					time.setText(StringUtils.formatSmartTimeTwo(new Date(arrary.result.get(j).CreateDate), "yyyy-MM-dd HH:mm:ss"));
					GiftName.setText("抽中了"+arrary.result.get(j).GiftName);
				}
				viewFlipper.setDisplayedChild(i);	
			}
	}
	
	public static interface  RotateLinstener{
		public void AnimationEndCallBack();
	}
	
	public void WinningLoder(){
		// Posts one run of WinningRunable 10 seconds later unless the fragment is detached; the
		// runnable calls back here, which keeps the loop going.
		if(this!=null&&!isDetached()){
			mHandler.postDelayed(WinningRunable, 10000);
		}
		
	}
	
	private Handler mHandler = new Handler();
	
	public Runnable WinningRunable = new Runnable() {
	    @Override
	    public void run() {
	            if(task!=null){
	            	// Any earlier log request is cancelled before a new task is created, so at
	            	// most one is left running.
	            	task.cancel(true);
	            }
	            task = new WinningLogTask();
	            task.setWinningLogTaskListener(PanziFragment.this);
	            task.setLog_flag(WinningLogTask.NEW_lOG_FLAG);
	            task.execute("6");
	            WinningLoder();
	    }
	};
	/**
	 * True only between onPause and onResume, so the first onResume after creation skips
	 * WinningLoder, which init has already started, and avoids a second loop.
	 */
	private boolean onpause=false;
		@Override
		public void onPause() {
			onpause =true;
			
			// Removing pending runs stops the polling loop while the fragment is paused.
			mHandler.removeCallbacks(WinningRunable);
			super.onPause();
		}
		@Override
		public void onResume() {
			if(onpause)
			WinningLoder();
			onpause=false;
			super.onResume();
		}
		@Override
		public void WinningLogResultDate(WinningLogArrary winners) {
			SwichViewFilper(winners);
		}
		@Override
		public void WinningLogResultErro(exError error) {
		}
		
		@Override
		public void onDestroy() {
			// Pending runs are removed so no winners request starts after the fragment is
			// destroyed.
			mHandler.removeCallbacks(WinningRunable);
			super.onDestroy();
		}
	
}
