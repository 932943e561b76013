/*
 * Lets the logged-in user edit real name, mobile, QQ, address, nickname and avatar. The form is
 * filled from the stored UserLogin when the view is built, then refreshed after GetUserInforTask,
 * started in onActivityCreated, saves a fresh copy. Tapping the avatar goes through a gallery pick
 * and a system crop whose bitmap lands in bmpIcon; the submit button validates the nickname,
 * writes that bitmap to a file and runs SubmitUserInfor, whose callbacks save the returned login,
 * refresh the form and clear the progress spinner.
 */
package com.dalrotia.xiaotanle.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Task.GetUserInforTask;
import com.dalrotia.xiaotanle.Task.SubmitUserInfor;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.util.Utility;

import java.io.FileOutputStream;

public class ModifyInformationFragment extends BaseFragment 
implements GetUserInforTask.GetUserInforListener,SubmitUserInfor.SubUserInforCallBack{
    
    /** Activity request id to select photo */
    private static final int REQ_SELECT_PHOTO = 1001;
    /** Activity request id to clip photo */
    private static final int REQ_CLIP_PHOTO = 1002;
    
    private EditText Tname,TMobile,TQQ,TAddress,TNick;
    private ImageView ImgIcon;
    private Button Submit;
    /**
     * bmpIcon stays null until a crop returns a bitmap; null means no new avatar is uploaded.
     */
    private Bitmap bmpIcon=null;
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
    	 // A stored login is required, since its UserName is dereferenced directly; the fetch
    	 // starts after onCreateView has bound the fields that its callback fills.
    	 initUserInfor(UserLogin.getUserLogin(getActivity()).UserName);
    	super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ActivityListener.ActionbarChage("编辑资料");
		view=inflater.inflate(R.layout.modify_information, container, false);
		Tname=(EditText) view.findViewById(R.id.txtRealName);
		TMobile=(EditText) view.findViewById(R.id.txtMobile);
		TQQ=(EditText) view.findViewById(R.id.txtQQ);
		TAddress=(EditText) view.findViewById(R.id.txtAddress);
		TNick=(EditText) view.findViewById(R.id.txtNick);	
		ImgIcon=(ImageView) view.findViewById(R.id.imgIcon);	
		Submit=(Button) view.findViewById(R.id.btnSubmit);
		Submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkData()) { // 验证表单数据，如果没有错误就提交
					// iconFilename stays null when no avatar was chosen, and that null is what the
					// task receives first.
					String iconFilename = null;
					if (bmpIcon != null) { // 头像存入临时文件
						iconFilename = Environment.getExternalStorageDirectory() + "/touxiang.jpg";
						try {
							// The same external-storage file is overwritten on every submission.
							FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/touxiang.jpg");
							bmpIcon.compress(Bitmap.CompressFormat.PNG, 90, fos);
							fos.close();
						} catch (Exception ex) {
							ex.printStackTrace();
							Utility.showToast(getActivity(), "修改失败", Toast.LENGTH_LONG);// 头像未存好，不上传旧文件
							return;
						}
					}						
					// The spinner started here is cleared by whichever callback answers, or by
					// onDestroy.
					getActivity().setProgressBarIndeterminateVisibility(true);
					// Each click creates a new task and replaces the reference kept in
					// taSubmitUserInfor.
					taSubmitUserInfor=new SubmitUserInfor();
					taSubmitUserInfor.setSubUserInforCallBack(ModifyInformationFragment.this);
					// Argument order is icon file, UserId, nickname, QQ, address, mobile, real
					// name.
					taSubmitUserInfor.execute(new String[]{iconFilename,UserLogin.getUserLogin(getActivity()).UserId,TNick.getText().toString(),TQQ.getText().toString(),TAddress.getText().toString(),TMobile.getText().toString(),Tname.getText().toString()});						
		        }
			}
		});
		
        ImgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSelectPhoto = new Intent(Intent.ACTION_PICK, null);
                intentSelectPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The picked image returns to onActivityResult under REQ_SELECT_PHOTO.
                startActivityForResult(intentSelectPhoto, REQ_SELECT_PHOTO);
            }
        });  
        
        
		showUserInfor();
		return view;
	}
	

	@Override
	public void onDestroy() {
		// Clears the spinner in case a submit is still running when the page goes away.
		getActivity().setProgressBarIndeterminateVisibility(false);
		super.onDestroy();
	}

	private boolean checkData() {
        // Only the nickname is checked: "A" fails with a toast and focus, "Al" passes.
        boolean valid = false;
        // 验证表单数据
        if (TNick.getText().length() < 2) {
            Utility.showToast(getActivity(), "用户昵称不能小于２个字", Toast.LENGTH_LONG);
            TNick.requestFocus();
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQ_SELECT_PHOTO: // 头像选择
            if (resultCode == Activity.RESULT_OK && data != null) {
            	// Chains straight into the crop, asking for a 240 by 240 result.
            	clipPhoto(data.getData(), 240);
            } 
            break;            
        case REQ_CLIP_PHOTO: // 裁剪结束
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The cropped bitmap arrives in the "data" extra because clipPhoto sets
                    // return-data; it is only shown here and saved to a file at submit time.
                    bmpIcon = (Bitmap) bundle.getParcelable("data");
                    ImgIcon.setImageBitmap(bmpIcon);
                }
            }
            break;
        
        }// switch
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/** 
     * 裁剪系统的图片，并最终在onActivityResult函数中返回
     *  
     * @param uri 
     *            系统图片的Uri 
     * @param outputSize 
     *            结果图片的大小 
     */  
    private void clipPhoto(Uri uri, int outputSize) {  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true"); // 开启裁剪  
        intent.putExtra("aspectX", 1); // 横向大小比例为1  
        intent.putExtra("aspectY", 1); // 纵向大小比例为1  
  
        intent.putExtra("outputX", outputSize); // 结果图片宽度  
        intent.putExtra("outputY", outputSize); // 结果图片高度  
  
        intent.putExtra("return-data", true); // 返回数据的方式:bitmap  
        startActivityForResult(intent, REQ_CLIP_PHOTO); // 根据上面的intent开始裁剪，结果通过现有的onActivityResult捕获即可  
    }
    
    /**
     * Each field rereads the stored UserLogin, so after SaveLogin the form shows the newly saved
     * values; it needs the views bound in onCreateView.
     */
    public void showUserInfor(){
    	Tname.setText(UserLogin.getUserLogin(getActivity()).RealName);
    	TMobile.setText(UserLogin.getUserLogin(getActivity()).Mobile);
    	TQQ.setText(UserLogin.getUserLogin(getActivity()).QQ);
    	TAddress.setText(UserLogin.getUserLogin(getActivity()).Address);
    	TNick.setText(UserLogin.getUserLogin(getActivity()).UserNick);
    	// imageLoader and options1 are inherited from BaseFragment; the avatar is loaded from the
    	// stored UserIcon address.
    	imageLoader.displayImage(UserLogin.getUserLogin(getActivity()).UserIcon, ImgIcon, options1);
    }
	/**
	 * These BaseFragment hooks are left empty; this page has no article list.
	 */
	@Override
	protected void sinitData(ActicleList actList) {
	}
	@Override
	protected void MoreData(ActicleList actList) {
	}
	@Override
	protected void MoreRequset() {
	}
	@Override
	protected void cache(int SCROLL_STATE_IDLE,int cashe_tag_sign) {
	}
	@Override
	protected void onScrooltitleAnimation(AbsListView view,int firstVisibleItem) {
	}
	//***********************  初始化用户信息  *********************
	public void initUserInfor(String userName){
		// The task gets the user name and two nulls; its result comes back through GetUserInfor.
		GetUserInforTask taGetUserInforTask=new GetUserInforTask();
		taGetUserInforTask.setGetUserInforListener(this);//对应监听器
		taGetUserInforTask.execute(new String[]{userName,null,null});	
	}
	// The tasks may answer after the user has left this page, when getActivity() is null, so the
	// callbacks below save and report through the host activity.
	@Override
	public void GetUserInfor(UserLogin userLogin) {
		// A null result or one without a UserName is ignored, leaving the form as it was.
		if(userLogin!=null&&userLogin.UserName!=null){
			UserLogin.SaveLogin(userLogin, (Activity) ActivityListener);//保存用户信息
			showUserInfor();
		}
	}

	//********************** 保存修改后的用户信息 ****************** 
	SubmitUserInfor taSubmitUserInfor;	
	
	@Override
	public void SubUserInforAccess(UserLogin userLogin) {
		Activity activity = (Activity) ActivityListener;
		// A result without a UserName counts as failure; both branches clear the spinner.
		if(userLogin!=null&&userLogin.UserName!=null){
			UserLogin.SaveLogin(userLogin, activity);//保存用户信息
			showUserInfor();
			Utility.showToast(activity, "成功", Toast.LENGTH_LONG);
			activity.setProgressBarIndeterminateVisibility(false);
		}			
		else{
			Utility.showToast(activity, "修改失败", Toast.LENGTH_LONG);
			activity.setProgressBarIndeterminateVisibility(false);
		}
			
	}
	@Override
	public void SubUserInforError() {
		// Reports failure and clears the spinner, as the else branch of SubUserInforAccess does.
		Activity activity = (Activity) ActivityListener;
		Utility.showToast(activity, "修改失败", Toast.LENGTH_LONG);
		activity.setProgressBarIndeterminateVisibility(false);
	}

	
}
