/*
 * Shows one article's detail screen: the article card as the first list header, then a
 * comment-count header, an empty-state header, the comment rows and a loading footer. The article
 * arrives as a serializable argument. onCreateView builds the views and the card holder;
 * onActivityCreated then binds the article to the card, takes the activity's Recorder and calls
 * runTask, while sinitData requests the first page of comments, which arrives in
 * CoomentUserCallBack, and MoreRequset pages onward from the last comment id into moreCFH. Playing
 * a comment's voice clip fetches it through the image loader's disk cache, plays it on the shared
 * Recorder, shows the article GIF in a draggable view and runs a once-a-second countdown. Card
 * actions send a request and update the article object and its views at once, with FavoriteMap and
 * GoodsMap keeping icon states consistent.
 */
package com.dalrotia.xiaotanle.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.u1aryz.android.lib.newpopupmenu.PopupMenu;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Recorder;
import com.dalrotia.xiaotanle.Task.CommentUserTask;
import com.dalrotia.xiaotanle.Task.FavoriteTask;
import com.dalrotia.xiaotanle.Task.MoreCommentTask;
import com.dalrotia.xiaotanle.Task.PostCommantTask;
import com.dalrotia.xiaotanle.adapter.CommantsAdapter;
import com.dalrotia.xiaotanle.adapter.mainListViewAdapater;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.enty.RecordSubmit;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.listener.HoldListener;
import com.dalrotia.xiaotanle.listener.RecordListener;
import com.dalrotia.xiaotanle.login.UmengShare;
import com.dalrotia.xiaotanle.util.Util;
import com.dalrotia.xiaotanle.util.Utility;
import com.dalrotia.xiaotanle.view.DraggableListener;
import com.dalrotia.xiaotanle.view.DraggableView;
import com.dalrotia.xiaotanle.viewhold.Hold;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Implements every listener the tasks, card holder, comments adapter, share helper and popup call
 * back on, so all of them reach this single object; most card callbacks act on the one acticle
 * field and ignore their position argument.
 */
public class Compile_Fragment extends BaseFragment implements CommentUserTask.CommentUserInterface, HoldListener, UmengShare.shareCallBack, FavoriteListMoreTask.MoreCFh, PopupWindow.OnDismissListener, FavoriteTask.Favoritelisetener, CommantsAdapter.CommantsLisener, RecordListener{
	private PopupMenu menu;
	private RelativeLayout footView;
	private BaseAdapter baseAdapter;
	private Acticle acticle;
	private GifDrawable gifDrawable;
	private GifImageView gifimage;
	private TextView textView;
	private DraggableView draggableView;
	View head_Empty;
	private TextView textEmpty;
	private Recorder mRecorder;
	/**
	 * Length of the comment being played, taken from its Time in WebGift; the countdown shows this
	 * minus the recorder's progress.
	 */
	private int time;
	private TextView textcount;
	/**
	 * Screen width less 27dp, set in onCreateView; ActicleDate scales the card image to it, so
	 * onCreateView must run first.
	 */
	private int cardWidth;
	private GifImageView ViewViedio;
	/**
	 * Runs the countdown runnable; every place that stops the countdown removes the callback from
	 * this handler.
	 */
	private android.os.Handler mhHandler=new Handler();
	View view_headComments;
	private Hold.ViewHold viewHold;
	/**
	 * Becomes true once the loaded comments reach the server's count, after which MoreRequset no
	 * longer pages.
	 */
	private boolean flag_more=false;
	/**
	 * 录音
	 */
	protected void initSpeek() {
		// Recorder is owned by the host activity and shared; it stays null until
		// onActivityCreated, and every playback and stop goes through it.
		mRecorder= ActivityListener.GetAcitvityRecorder();
	}
	/**
	 * 播放录音，此处不做处理
	 */
	protected void PlaySpeech(String tempFileName,int position) {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    /**
     * Picks the level badge from acticle.Point, not from the position: up to 100 gives lv1, 500
     * lv2, 1500 lv3, 3000 lv4, 5000 lv5, 10000 lv6, above that lv7. For example, 2000 fails the
     * 1500 test and passes 3000, so lv4. A null Point leaves the drawable as it was.
     */
    public void initLV(int postion,TextView textview){
    		if(acticle!=null){
    			if(acticle.Point!=null&&acticle.Point<=100)
    				textview.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.icon_lv1,0 );
    			else if(acticle.Point!=null&&acticle.Point<=500)
    				textview.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.icon_lv2,0 );
    			else if(acticle.Point!=null&&acticle.Point<=1500)
    				textview.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.icon_lv3,0 );
    			else if(acticle.Point!=null&&acticle.Point<=3000)
    				textview.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.icon_lv4,0 );
    			else if(acticle.Point!=null&&acticle.Point<=5000)
    				textview.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.icon_lv5,0 );
    			else if(acticle.Point!=null&&acticle.Point<=10000)
    				textview.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.icon_lv6,0 );
    			else if(acticle.Point!=null&&acticle.Point>10000)
    				textview.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.icon_lv7,0 );
    		}
    }
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		ActivityListener.ActionbarChage(getResources().getString(R.string.zb_basefragment_comple_title));
		// The argument under "acticle" must be an Acticle, or the cast throws.
		acticle=(Acticle) getArguments().getSerializable("acticle");
		// Needs viewHold and cardWidth, which onCreateView sets; the fragment lifecycle runs
		// onCreateView before this method. Position 0 is used because the card is the only article
		// on the screen.
		ActicleDate(viewHold, 0);
		initSpeek();
		runTask();
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Card width used to scale the GIF, e.g. a 720px screen at density 1 gives 720 - 27 = 693.
		cardWidth=getActivity().getWindowManager().getDefaultDisplay().getWidth()-Utility.dip2px(getActivity(), 27);
		view=inflater.inflate(R.layout.compile_fragment_layout, container,false);
		textView=(TextView) view.findViewById(R.id.video_time);
		draggableView=(DraggableView) view.findViewById(R.id.draggable_view);
		// Swiping the player away to either side stops playback on the shared recorder.
		draggableView.setDraggableListener(new DraggableListener() {
			@Override
			public void onMinimized() {
			}
			@Override
			public void onMaximized() {
			}
			@Override
			public void onClosedToRight() {
				mRecorder.stop();
			}
			@Override
			public void onClosedToLeft() {
				mRecorder.stop();	
			}
		});
		ViewViedio=(GifImageView) view.findViewById(R.id.video_view);
		// Runs 100ms later and reads acticle, which onActivityCreated sets in the meantime; it
		// minimizes the player and closes it to the left so the screen opens without it.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				draggableView.minimize();
				int screenWidth=getActivity().getWindowManager().getDefaultDisplay().getWidth();
				// Height that keeps the GIF's aspect at full screen width, e.g. 519 * 720 / 693 =
				// 539 after integer division; GifWidth of zero would throw.
				draggableView.setTopViewHeight(acticle.GifHeight*screenWidth/acticle.GifWidth);
				draggableView.closeToLeft();
			}
		}, 100);
		 View view_head = LayoutInflater.  
	               from(getActivity()).inflate(R.layout.main_adapter_view, null); 
		 
		  view_headComments=LayoutInflater.  
	               from(getActivity()).inflate(R.layout.compile_count_zan_layout, null); 
			listview=(ListView) view.findViewById(R.id.Comlile_listview);
			listview.setOnScrollListener(this);
			head_Empty= LayoutInflater.  
		               from(getActivity()).inflate(R.layout.empty_compile, null); 
			textEmpty=(TextView) head_Empty.findViewById(R.id.comple_empty);
			ViewGroup.LayoutParams layoutParams= textEmpty.getLayoutParams();
			
			// The empty-state text starts at zero height so it takes no space; CoomentUserCallBack
			// expands it only when no comments come back.
			layoutParams.height=0;
			textEmpty.requestLayout();
			Hold hold=new Hold(getActivity());
			textcount=(TextView) view_headComments.findViewById(R.id.compile_adapter_head_text_count);
			
			// Binds the card header to this fragment's listeners; the host activity must implement
			// PostCommantTask.PostCommantCallBack, or the cast throws.
			viewHold=hold.HoldInit(view_head, false, this,true,this,this,(PostCommantTask.PostCommantCallBack)getActivity());
			String countFormat = this.getResources().getString(R.string.zb_compile_count);
			String.format(countFormat, 117);
			// Headers go in the order card, count, empty text, and are all added before
			// setAdapter, which older Android versions require.
			listview.addHeaderView(view_head);
			listview.addHeaderView(view_headComments);
			listview.addHeaderView(head_Empty);
			footView = (RelativeLayout) LayoutInflater.  
		               from(getActivity()).inflate(R.layout.foot_progress, null);
		    listview.addFooterView(footView);
			// Gives the list an adapter at once, so the headers and footer show before any comment
			// arrives; CoomentUserCallBack replaces it.
			listview.setAdapter(new mainListViewAdapater(null, true));
			
		return view;
	}

	
	/**
	 * Prepares the player for the comment at position: the popup header takes its text, time takes
	 * its length and the top view is sized from the article's GIF dimensions.
	 */
	public void WebGift(int position){
		  menu = new PopupMenu(getActivity(), acticle.GifHeight, acticle.GifWidth, this);
		  menu.setHeaderTitle(list.get(position).Comment);
          draggableView.minimize();
          // Time is parsed as an int, so a value beyond int range throws NumberFormatException.
          time=Integer.valueOf(list.get(position).Time.toString());
          int screenWidth=getActivity().getWindowManager().getDefaultDisplay().getWidth();
          draggableView.setTopViewHeight(acticle.GifHeight*screenWidth/acticle.GifWidth);
   		
   		
   		ImageLoader.getInstance().loadImage(acticle.GifUrl, new ImageLoadingListener() {
   			
   			@Override
   			public void onLoadingStarted(String imageUri, View view) {
   				
   			}
   			
   			@Override
   			public void onLoadingFailed(String imageUri, View view,
   					FailReason failReason) {
   				
   			}
   			
   			@Override
   			public void onLoadingComplete(String imageUri, View view,
   					Bitmap loadedImage) {
   				  
   				// A loaded Bitmap holds one frame, so the GIF is rebuilt from the cached file to
   				// animate; if the file is not in the disk cache nothing is shown.
   				File file = DiscCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
   				if (file != null) {
   					try {
   						// PlaySpeech does nothing in this class and acts only as a hook.
   						PlaySpeech(null,position);
   						GifDrawable gifDrawable = new GifDrawable(file);
   						ViewViedio.setImageDrawable(gifDrawable);
   					} catch (IOException e) {
   						e.printStackTrace();
   					}
   				}
   				
   			}
   			
   			@Override
   			public void onLoadingCancelled(String imageUri, View view) {
   				
   			}
   		});
       	}
	
	
	
	
	/**
	 * Downloads a voice clip through the image loader only to get it into the disk cache, then
	 * plays the cached file on recorder. The textView argument is not read.
	 */
	public void webSound(final Recorder recorder,final ProgressBar progressBar,String url,ImageLoader imageLoader,DisplayImageOptions options,final TextView textView,final int postion){
		imageLoader.loadImage(url, null,options , new SimpleImageLoadingListener(){
	    	@Override
	    	public void onLoadingStarted(String imageUri, View view) {
	    		// The progress bar's tag holds the URL it belongs to; callbacks for any other URL
	    		// are ignored, so a stale request cannot drive a bar now showing another clip.
	    		if(imageUri.equals(progressBar.getTag().toString())){
	    			// Shows a small non-zero progress so the bar visibly appears when loading
	    			// starts.
	    			progressBar.setProgress(3);
	    			progressBar.setVisibility(View.VISIBLE);
	    		}
	    	}
	    	@Override
	    	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	    		System.out.println(failReason.getType().toString());
	    		if(imageUri.equals(progressBar.getTag().toString())){
	    			recorder.stop();
	    			progressBar.setVisibility(View.GONE);
	    			// If the download was stored in the disk cache, the file is played even though
	    			// decoding it as an image failed.
	    			File file = DiscCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
	    			if(file!=null){
	        			WebGift(postion);
	        			// Removes any pending countdown before starting a new one; otherwise two
	        			// self-rescheduling chains would each update the text every second.
	        			mhHandler.removeCallbacks(runnableTimeRunnable);
	        			recorder.stop();
	    				// On a recorder error the countdown stops; on state 0 the player is closed
	    				// to the left and the countdown stops too.
	    				recorder.setOnStateChangedListener(new Recorder.OnStateChangedListener(){
	    					@Override
	    					public void onError(int error){
	    						mhHandler.removeCallbacks(runnableTimeRunnable);
	    						}
	    					@Override
	    					public void onStateChanged(int state) {
	    						
	    						if (state==0){
	    							draggableView.closeToLeft();
	    							mhHandler.removeCallbacks(runnableTimeRunnable);
	    						}
	    					}
	    				});
	    				
	    				recorder.startPlayback(file.getAbsolutePath());
	    				runTime();
	    			}else{
	    				Toast.makeText(getActivity(), "文件加载失败", Toast.LENGTH_LONG).show();
	    			}
	    		
	    		}
	    	}
	    	@Override
	    	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	    			if(imageUri.equals(progressBar.getTag().toString())){ 
	    				recorder.stop();
	        			progressBar.setVisibility(View.GONE);
	        			File file = DiscCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
	        			// Only plays when the file is in the disk cache; otherwise a load-failure
	        			// toast appears.
	        			if(file!=null){
	        				WebGift(postion);
	        				recorder.stop();
	        				recorder.startPlayback(file.getAbsolutePath());
	        			}else{
	        				Toast.makeText(getActivity(), "文件加载失败", Toast.LENGTH_LONG).show();
	        			}
	        		
	    	}
	    	}
	 });
	}
	
	

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void sinitData(ActicleList acticleList) {
		// Ignores the list argument and asks for the comments of this article; the task reports
		// back through CoomentUserCallBack.
		CommentUserTask task=new CommentUserTask();
		task.setCommentUserInterface(this);
		task.setFlag_comment(true);
		task.execute(acticle.ArticleId);
	}

	@Override
	protected void MoreData(ActicleList acticleList) {
		
	}

	@Override
	protected void MoreRequset() {
		// Pages only when at least two comments are loaded and the server count has not been
		// reached; with one comment, or after flag_more is set, nothing is requested.
		if(list!=null&&list.size()>=2&&!flag_more){
			footView.setVisibility(View.VISIBLE);
			MoreCommentTask task=new MoreCommentTask();
			task.setMoreCFh(this);
			// The last loaded comment's CommentId is the paging cursor, so each request continues
			// after what is already shown.
			task.execute(acticle.ArticleId,list.get(list.size()-1).CommentId);
		}
	}

	@Override
	protected void cache(int flag, int last) {
	}

	@Override
	protected void onScrooltitleAnimation(AbsListView view,
			int firstVisibleItem) {
		
		
	}

	/**
	 * Fills the card header from acticle; it mutates the article (user fallback, scaled GIF size),
	 * so later reads see the adjusted values.
	 */
	private void ActicleDate(Hold.ViewHold viewHold,int postion){
		// An article without UserImage takes UserIcon and UserNick as its image and name.
		if(acticle.UserImage==null){
			acticle.UserImage=acticle.UserIcon;
			acticle.UserName=acticle.UserNick;
		}
		
		viewHold.card_crop_layout.setVisibility(View.VISIBLE);

		// CommenTime wins over ModifiDate; both hold epoch milliseconds as strings, and a
		// non-numeric value throws in Long.valueOf.
		if(acticle.CommenTime!=null)
			viewHold.texView_Time.setText("更新于"+Util.paresDateStringCard(Long.valueOf(acticle.CommenTime)));
		else if(acticle.ModifiDate!=null)
			viewHold.texView_Time.setText("更新于"+Util.paresDateStringCard(Long.valueOf(acticle.ModifiDate)));
		// Scales the GIF to cardWidth once; GifFlag stops a second scaling of the same object. For
		// example, 400x300 with cardWidth 693 gives height 693 * 300 / 400 = 519, then size
		// 693x519.
		if(!acticle.GifFlag){
		acticle.GifFlag=true;
		int heiht=cardWidth*acticle.GifHeight/acticle.GifWidth;
		acticle.GifWidth=cardWidth;
		acticle.GifHeight=heiht;
		}
		
		// A non-empty UserId must be numeric, or Integer.valueOf throws; a zero or missing id
		// clears the badge.
		if(acticle.UserId!=null&&!acticle.UserId.equals("")&&Integer.valueOf(acticle.UserId)!=0){
			initLV(postion,viewHold.texView_name);
		}else
			viewHold.texView_name.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0 );
		
		initLV(postion,viewHold.texView_name);
		// The big image and the overlay view take the scaled GIF size, so the card keeps the GIF's
		// aspect ratio.
		viewHold.image_big.getLayoutParams().height=acticle.GifHeight;
		viewHold.image_big.getLayoutParams().width=acticle.GifWidth;
		viewHold.imageNext.getLayoutParams().width=acticle.GifWidth;
		viewHold.imageNext.getLayoutParams().height=acticle.GifHeight;
		
		// The zero tags give the card's click handlers position 0, matching the position passed
		// in.
		viewHold.btn_comant.setTag(0);
		viewHold.texView_title.setText(acticle.Title);
		viewHold.image_big.setTag(acticle);
		viewHold.image_head.setTag(0);
		viewHold.acticle.setVisibility(View.GONE);
		imageLoader.displayImage(acticle.UserImage, viewHold.image_head, options,animateFirstDisplayListener);
		imageLoader.displayImage(acticle.SubjectPic, viewHold.image_big, options1, animateFirstDisplayListener);
		// The share handler reads image URL, text, position and article id from this map under
		// these keys.
		Map<String, String> mapshare=new HashMap<String, String>();
		mapshare.put("Url", acticle.SubjectPic);
		mapshare.put("share", acticle.Title);
		mapshare.put("postion", "0");
		mapshare.put("id", acticle.ArticleId);
		viewHold.share_layout.setTag(mapshare);
		viewHold.imView_paly.setTag(acticle.GifUrl);
		viewHold.imageNext.setVisibility(View.GONE);
		viewHold.diandian.setTag(acticle.GifUrl);
		// Icon state comes from the shared FavoriteMap, which FavoritePostion keeps in step with
		// the database.
		if(FavoriteMap.containsKey(acticle.ArticleId)){
			viewHold.Favorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zb_shoucang_card_true, 0, 0, 0);
		}else{
			viewHold.Favorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zb_shoucang_card, 0, 0, 0);
		}
		
		// An article already in GoodsMap shows the filled like icon and cannot be liked again.
		if(GoodsMap.containsKey(acticle.ArticleId)){
			viewHold.texView_zan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zb_zan_card_true, 0, 0, 0);
			viewHold.texView_zan.setClickable(false);
		}else{
			viewHold.texView_zan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zb_zan_card, 0, 0, 0);
			viewHold.texView_zan.setClickable(true);
		}
		// Without a user name the card shows a default nickname followed by the article id.
		if(acticle.UserName!=null&&!acticle.UserName.equals(""))
			viewHold.texView_name.setText(acticle.UserName);
		else
			viewHold.texView_name.setText("爆笑友"+acticle.ArticleId);
		
		
		
		// Audit values 1, 2 and 3 each pick a badge; any other non-null value shows the view
		// without changing its image, and null hides it.
		if(acticle.IsAudit!=null){
			viewHold.image_shenhe.setVisibility(View.VISIBLE);
			if(acticle.IsAudit==1)
				viewHold.image_shenhe.setImageResource(R.drawable.zb_shenhezhong);
			else if(acticle.IsAudit==2)
				viewHold.image_shenhe.setImageResource(R.drawable.zb_yitongguo);
			else if(acticle.IsAudit==3)
				viewHold.image_shenhe.setImageResource(R.drawable.zb_weitongguo);
		}else
			viewHold.image_shenhe.setVisibility(View.GONE);
		
		
		viewHold.Favorite.setTag(0);
		viewHold.texView_zan.setText(acticle.Goods);
		viewHold.share_layout.setText(acticle.Shares);
		viewHold.texView_zan.setTag(0);
		viewHold.texView_title.setTag(0);
		viewHold.btn_record_comant.setTag(postion);
		// The comment count fills both the card label and the list's count header.
		viewHold.CardCommantCount.setText(acticle.Comments+getResources().getString(R.string.zb_commants_title));
		textcount.setText("   总刷刷次数("+acticle.Comments+")");
		viewHold.sound_progress.setTag(acticle.Recording);
		// A recording URL longer than five characters counts as a voice clip: its length is shown
		// with an apostrophe in place of the title.
		if(acticle.Recording!=null&&acticle.Recording.length()>5){
			viewHold.texView_sound.setText(acticle.Time+"'");
			viewHold.texView_title.setVisibility(View.GONE);
			viewHold.texView_sound.setVisibility(View.VISIBLE);
			viewHold.sound_progress.setVisibility(View.GONE);		
			 }else{
			viewHold.sound_progress.setVisibility(View.GONE);
			viewHold.texView_title.setVisibility(View.VISIBLE);
			viewHold.texView_sound.setVisibility(View.GONE);
		}
	}

	@Override
	public void CoomentUserCallBack(ArrayList<Acticle> acticles, int cout) {
		 // A non-empty first page replaces the placeholder adapter; the same list object is later
		 // extended by moreCFH.
		 if(acticles!=null&&acticles.size()>0){
			 list=acticles;
			baseAdapter=new CommantsAdapter(list, imageLoader, options,this,this);
			listview.setAdapter(baseAdapter);
		 }else{
			 view_headComments.setVisibility(View.GONE);
			 // Comments exist on the server yet none arrived, so an error text is shown; Comments
			 // must be numeric.
			 if(Integer.valueOf(acticle.Comments)>0)
				 textEmpty.setText("网络出错了");
			 ViewGroup.LayoutParams layoutParams= textEmpty.getLayoutParams();
			 // Expanding the empty text from zero height reveals the empty state.
			 layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
			 textEmpty.requestLayout();
		 }
		// The footer is hidden whatever the result.
		footView.setVisibility(View.GONE);
		 
	}
	@Override
	public void EditextPostiron(int positon,String content,View v) {
		// Posts the typed comment and updates the card inside v at once, without waiting for the
		// server's answer.
		acticle.Title=content;
		PostCommantTask post=new PostCommantTask();
		post.setPostCommantCallBack((PostCommantTask.PostCommantCallBack) getActivity());
		post.setContext(v.getContext());
		post.execute(acticle.ArticleId,content,UserLogin.getUserLogin(getActivity()).UserId);
		ImageView vhead=(ImageView) v.findViewById(R.id.card_image_head);
		TextView tview=(TextView) v.findViewById(R.id.card_head_name);
		tview.setVisibility(View.VISIBLE);
		v.findViewById(R.id.card_sound).setVisibility(View.GONE);
		TextView tcview=(TextView) v.findViewById(R.id.card_commant_count);
		TextView ttime=(TextView) v.findViewById(R.id.card_head_time);
		// Logged-in case: the card takes the user's icon, nickname and level, and the count rises,
		// e.g. Comments "12" shows "13次编辑" and is stored as "13".
		if(UserLogin.isLogin(getActivity())){
			UserLogin user=UserLogin.getUserLogin(getActivity());
			imageLoader.displayImage(user.UserIcon, vhead, options);
			tview.setText(user.UserNick);
			int count=Integer.valueOf(acticle.Comments)+1;
			tcview.setText(String.valueOf(count)+"次编辑");
			acticle.UserIcon=user.UserIcon.toString();
			acticle.Comments=String.valueOf(count);
			acticle.UserNick=user.UserNick;
			acticle.UserImage=user.UserIcon;
			acticle.ModifiDate=String.valueOf(System.currentTimeMillis());
			acticle.UserId=user.UserId;
			acticle.Point=Integer.valueOf(user.Point);
			ttime.setText("更新于"+Util.paresDateStringCard(Long.valueOf(acticle.ModifiDate)));
			initLV(positon,tview);
		}else{
			// Guest case: the count still rises, the card shows the default nickname and an empty
			// icon, and UserId becomes null so the profile page is refused later.
			int count=Integer.valueOf(acticle.Comments)+1;
			acticle.Comments=String.valueOf(count);
				acticle.UserNick="爆笑友";
				acticle.UserName="爆笑友";
				tview.setText(acticle.UserNick);
				acticle.UserImage="";
				acticle.UserIcon="";
				acticle.UserId=null;
				imageLoader.displayImage("", vhead, options);
				acticle.ModifiDate=String.valueOf(System.currentTimeMillis());
				ttime.setText("更新于"+Util.paresDateStringCard(Long.valueOf(acticle.ModifiDate)));
				tcview.setText(String.valueOf(count)+"次编辑");
				tview.setText(acticle.UserNick);
				imageLoader.displayImage(acticle.UserIcon, vhead, options);
			
		}
		
	}

	@Override
	public void FavoritePostion(int positon,View v) {

		// Toggles the favorite: cancel if the id is in FavoriteMap, add otherwise, updating icon,
		// database and map together so ActicleDate picks the right icon on the next bind.
		if(FavoriteMap.containsKey(acticle.ArticleId)){
			Toast.makeText(v.getContext(), "取消成功", Toast.LENGTH_LONG).show();
			FavoriteTask task=new FavoriteTask(this);
			task.execute("cancel_favorite",acticle.ArticleId,UserLogin.getUserLogin(getActivity()).UserId);
			((Button) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.zb_shoucang_card,0, 0, 0);
			DbDeleteFa(acticle.ArticleId);
			FavoriteMap.remove(acticle.ArticleId);
		}else{

			FavoriteTask task=new FavoriteTask(this);
			task.execute("favorite",acticle.ArticleId,UserLogin.getUserLogin(getActivity()).UserId);
			((Button) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.zb_shoucang_card_true,0, 0, 0);
			dbSave(acticle.ArticleId);
			FavoriteMap.put(acticle.ArticleId, true);}
		
	}

	@Override
	public void GoodPostion(int postion,View v) {
		// Sends the like and raises the count locally, e.g. Goods "41" becomes 42, shown in the
		// toast and on v.
		FavoriteTask task=new FavoriteTask(this);
		task.execute("good",acticle.ArticleId,UserLogin.getUserLogin(getActivity()).UserId);
		int count=Integer.valueOf(acticle.Goods)+1;
		Toast.makeText(v.getContext(), "成功了，你是第"+count+"个点赞的笑友", Toast.LENGTH_LONG).show();
		acticle.Goods=String.valueOf(count);
		((TextView) v).setText(acticle.Goods);
		// Disabling v blocks a second like; GoodsMap and the database keep this true on the next
		// bind as well.
		v.setClickable(false);
		((Button) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.zb_zan_card_true,0, 0, 0);
		dbSaveGood(acticle.ArticleId);
		GoodsMap.put(acticle.ArticleId, true);
	}

	@Override
	public void SharesPostion(int postion,View v) {
		
	}

	@Override
	public void Userpostion(int postion) {
		// Authors with a null, empty or "0" id are guests and have no profile page; the logged-in
		// user's own article opens code 3, others code 1.
		if(acticle.UserId!=null&&!acticle.UserId.equals("")&&!acticle.UserId.equals("0")){
			if(UserLogin.isLogin(getActivity())&&UserLogin.getUserLogin(getActivity()).UserId.equals(acticle.UserId)){
				CallFragment(3,acticle);
			}else{
				CallFragment(1,acticle);
			}
			
			
		}else{
			Toast.makeText(getActivity(), "游客无法进入个人主页", Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	public void TitlePostion(int postion) {
		CallFragment(0,acticle);
		
	}

	@Override
	public void shareBack(View v,int postion) {
		// Reports the share and raises the shown count by one, e.g. Shares "7" becomes "8".
		FavoriteTask task=new FavoriteTask(this);
		task.execute("share",acticle.ArticleId,UserLogin.getUserLogin(getActivity()).UserId);
		int count=Integer.valueOf(acticle.Shares)+1;
		acticle.Shares=String.valueOf(count);
		((TextView) v).setText(acticle.Shares);
	}

	@Override
	public void moreCFH(ArrayList<Acticle> reActicles, int count) {
		// Clears isGetMore so the next scroll to the end may page again.
		isGetMore=false;
		if(reActicles!=null&&reActicles.size()>0){
			list.addAll(reActicles);
			// For example, 20 loaded plus 5 received makes 25; with a server count of 25 paging
			// stops.
			if(count<=list.size())
				flag_more=true;
			baseAdapter.notifyDataSetChanged();
		}
		footView.setVisibility(View.GONE);
	}

	@Override
	public ImageLoader HoldImageloder() {
		return imageLoader;
	}
	@Override
	public DisplayImageOptions HoldOptions() {
		return holdOptions;
	}
	@Override
	public void onDismiss() {
 		// Closing the popup stops any playing clip.
 		mRecorder.stop();
	}

	@Override
	public void Favorite(int money) {
		// Shows the reward animation for the given amount; its listener reacts to no animation
		// event.
		Utility.showToastMoney(getActivity(), money, new Animation.AnimationListener() {
			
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

	@Override
	public void RecordPostion(int postion) {
		// Registers this fragment for recording results, then opens code 9 with the position and
		// article under the keys "postion" and "actcle".
		AdapterRecord(this);
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("postion", postion);
		map.put("actcle", acticle);
		CallFragment(9, map);
	}

	@Override
	public void onSound(ViewGroup group,int posion,View v) {
		final ProgressBar progressBar=(ProgressBar) group.findViewById(R.id.card_sound_progress);
		
		 // posion indexes the loaded comment list, so it must be within it.
		 webSound(mRecorder, progressBar, list.get(posion).Recording, imageLoader, holdOptions,null,posion);
	}
	
	public void runTime(){
		// Schedules one tick a second later; each tick schedules the next.
		mhHandler.postDelayed(
				runnableTimeRunnable, 1000);
	}
		/**
		 * Self-repeating countdown: it keeps running until a removeCallbacks on mhHandler stops
		 * it.
		 */
		private Runnable runnableTimeRunnable = new Runnable() {
			@Override
			public void run() {
				// 显示剩余播放时间，每秒刷新一次
				textView.setText((time-mRecorder.progress())+"");
				runTime();
			}
		};

	@Override
	public void RecordSubmitCallBack(RecordSubmit recordSubmit, int position) {
		// Applies a submitted voice comment to the article and card: the URL, length and text come
		// from recordSubmit, and the voice/title switch follows the same five-character rule as
		// ActicleDate.
		acticle.ModifiDate=String.valueOf(System.currentTimeMillis());
		acticle.Recording=recordSubmit.Url;
		acticle.Time=Long.valueOf(recordSubmit.time);
		acticle.Comment=recordSubmit.Content;
		viewHold.sound_progress.setTag(acticle.Recording);
		if(acticle.Recording!=null&&acticle.Recording.length()>5){
			viewHold.texView_sound.setText(acticle.Time+"'");
			viewHold.texView_title.setVisibility(View.GONE);
			viewHold.texView_sound.setVisibility(View.VISIBLE);
			viewHold.sound_progress.setVisibility(View.GONE);		
			 }else{
			viewHold.sound_progress.setVisibility(View.GONE);
			viewHold.texView_title.setVisibility(View.VISIBLE);
			viewHold.texView_sound.setVisibility(View.GONE);
		}
		// The card root lies three parents above card_brush_layout_ani, so this depends on the
		// card layout's nesting.
		ViewGroup v=(ViewGroup) viewHold.card_brush_layout_ani.getParent().getParent().getParent();
		ImageView vhead=(ImageView) v.findViewById(R.id.card_image_head);
		TextView tview=(TextView) v.findViewById(R.id.card_head_name);
		TextView tcview=(TextView) v.findViewById(R.id.card_commant_count);
		TextView ttime=(TextView) v.findViewById(R.id.card_head_time);
		TextView tTtile=(TextView) v.findViewById(R.id.card_title);
		tTtile.setText(acticle.Comment);
		if(UserLogin.isLogin(getActivity())){
			UserLogin user=UserLogin.getUserLogin(getActivity());
			imageLoader.displayImage(user.UserIcon, vhead, options);
			tview.setText(user.UserNick);
			int count=Integer.valueOf(acticle.Comments)+1;
			tcview.setText(String.valueOf(count)+"次编辑");
			acticle.UserIcon=user.UserIcon.toString();
			acticle.Comments=String.valueOf(count);
			acticle.UserNick=user.UserNick;
			acticle.UserImage=user.UserIcon;
			acticle.ModifiDate=String.valueOf(System.currentTimeMillis());
			acticle.UserId=user.UserId;
			acticle.Point=Integer.valueOf(user.Point);
			ttime.setText("更新于"+Util.paresDateStringCard(Long.valueOf(acticle.ModifiDate)));
			// Position 0 matches the card header's position.
			initLV(0,tview);
		}else{
			int count=Integer.valueOf(acticle.Comments)+1;
			
			acticle.Comments=String.valueOf(count);
				acticle.UserNick="爆笑友";
				acticle.UserName="爆笑友";
				tview.setText(acticle.UserNick);
				acticle.UserImage="";
				acticle.UserIcon="";
				acticle.UserId=null;
				imageLoader.displayImage("", vhead, options);
				// The guest branch reuses the ModifiDate set at the top of this method.
				ttime.setText("更新于"+Util.paresDateStringCard(Long.valueOf(acticle.ModifiDate)));
				tcview.setText(String.valueOf(count)+"次编辑");
				tview.setText(acticle.UserNick);
				imageLoader.displayImage(acticle.UserIcon, vhead, options);
			
		}
		
	}
	@Override
	public void onDestroy() {
		// Removing the countdown keeps a pending tick from touching views after the fragment is
		// destroyed.
		mhHandler.removeCallbacks(runnableTimeRunnable);
		super.onDestroy();
	}
	
	
	
	class Head2{
		public TextView TextHeadCount;
		public View view;}
	
}
