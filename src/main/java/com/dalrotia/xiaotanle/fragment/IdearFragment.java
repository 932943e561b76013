/*
 * Collects a feedback text and a contact entry and sends them through the Umeng feedback SDK.
 * onAttach stores the host as FragmentListener and creates the FeedbackAgent before any view
 * exists. onClick validates the text, closes the page and calls submitFeedback. submitFeedback
 * adds device, app and account details as a key=value suffix and pushes the reply with a
 * conversation sync.
 */
package com.dalrotia.xiaotanle.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.listener.FragmentListener;
import com.dalrotia.xiaotanle.util.NetworkUtil;
import com.dalrotia.xiaotanle.util.Utility;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class IdearFragment extends Fragment implements View.OnClickListener{
    
	private View view;
	private LinearLayout commont;//发送
	private FragmentListener fragmentListener;//切换actionbar
	private EditText editText;//内容
	private EditText cantactText;//联系方式
	@Override
	public void onAttach(Activity activity) {
		fragmentListener=(FragmentListener) activity;
		// fedAgent is created here, before the send button exists, so submitFeedback can rely on
		// it.
		fedAgent = new FeedbackAgent(activity);//反馈集成
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentListener.ActionbarChage("意见反馈");
		view=inflater.inflate(R.layout.idear_fragment, container, false);
		editText=(EditText) view.findViewById(R.id.idear_edittext);//内容
		cantactText=(EditText) view.findViewById(R.id.idear_edittext_cantact);//联系方式
		//防止穿透
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		commont=(LinearLayout) view.findViewById(R.id.idear_button_commant);
		commont.setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.idear_button_commant://发送意见
			// The length test rejects five characters or fewer: "abcde" shows the toast and stops,
			// "abcdef" passes.
			if(editText.getText().toString()==null||editText.getText().toString().equals("")||editText.getText().toString().length()<=5){
				Toast.makeText(getActivity(), "内容不能少于5个字", Toast.LENGTH_LONG).show();
				break;
			}
			// The contact line is appended even when the contact field is empty.
			String feedback=editText.getText().toString()+"\n用户联系方式:"+cantactText.getText().toString();//反馈内容
			// popBackStack only schedules the pop, so getActivity() still returns the host for
			// submitFeedback and the toast that follow.
			getActivity().getSupportFragmentManager().popBackStack();
			submitFeedback(feedback);//调用反馈内容
			Toast.makeText(getActivity(), "反馈成功，非常感谢您。", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		// Restores the title that onCreateView replaced.
		fragmentListener.ActionbarChage("更多");
		super.onDestroy();
	}
	/** 
     * 字符串转换成unicode 
     *  
     * @param string 
     * @return 转换结果，编码不支持时为null 
     */  
	static String string2Unicode(String string) {  
	  
	    try {  
	        StringBuffer unicode = new StringBuffer();  
	        // The "unicode" charset writes a two-byte byte-order mark first, which is why the loop
	        // starts at index 2 and reads the rest in pairs; a failing charset lookup makes the
	        // method return null.
	        byte[] bts = string.getBytes("unicode");  	        
	        // 取出每一个字符  
	        for (int i = 2; i < bts.length - 1; i += 2) {  
	            // 转换为unicode  
	            unicode.append("u");  
	              
	            // For each pair the second byte is written as two hex digits, left-padded with
	            // "0", followed by the first byte unpadded and a space, all uppercased at the end.
	            StringBuffer lowHex = new StringBuffer(Integer.toHexString(bts[i+1] & 0xff));  
	              	            
	            for(int j = lowHex.length(); j < 2; j++ ){  
	            	unicode.append("0");  
	            }  
	           	            
	            String highHex = Integer.toHexString(bts[i] & 0xff); 	          
	  
	            unicode.append(lowHex).append(highHex).append(" ");  
	        }  
	        return unicode.toString().toUpperCase();  
	  
	    } catch (UnsupportedEncodingException e) {  
	        e.printStackTrace();  
	        return null;  
	    }  
	} 
	
	
	private FeedbackAgent fedAgent;
	private void submitFeedback(String feedback) {
		// Runs before Utility.getVersionName() is read for AppVersion below.
		Utility.loadAppVersion(getActivity());
		//参数
		HashMap<String, String> param = new HashMap<String, String>();
		
		//设备ID
		String deviceId = UILApplication.getDeviceId(getActivity());
		param.put("DeviceId", deviceId);				
		
		//客户端版本
		param.put("AppVersion", Utility.getVersionName());
		
		//客户端渠道
		param.put("AppChannel", Utility.getMetaData(getActivity(), "UMENG_CHANNEL"));				
		
		//客户端操作系统版本 
		param.put("OS","Android"+Build.VERSION.RELEASE+"/"+Build.VERSION.SDK_INT); 
		
		//登录账号
		if (UserLogin.isLogin(getActivity())) {		
			// UserId and UserName are added only for a stored login; otherwise they are simply
			// absent from the remark.
			param.put("UserId", UserLogin.getUserLogin(getActivity()).UserId);
			param.put("UserName", UserLogin.getUserLogin(getActivity()).UserName);		
		}
		
		//设备
		TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE); 
		
		param.put("Device",Build.BRAND+" "+Build.MODEL);//设备类型
		param.put("IMEI", tm.getDeviceId());//IMEI
		param.put("PhoneNumber", tm.getLine1Number());//电话号码
		// Screen is width by height of the default display, for example "720x1280".
		param.put("Screen", getActivity().getWindowManager().getDefaultDisplay().getWidth() +"x"+getActivity().getWindowManager().getDefaultDisplay().getHeight());
		param.put("Network", NetworkUtil.getNetworkTypeName(getActivity()));//联网方式
		
		//组合 [参数内容] + [客户端参数]
		StringBuilder remarkTxt = new StringBuilder();
		// HashMap iteration order is unspecified, so the pairs can appear in any order.
		for (String key : param.keySet()) {
			// Null or empty values are skipped, and commas go only between kept pairs: with
			// DeviceId "d1" and OS "Android4.4/19" kept and PhoneNumber null, the text is
			// "DeviceId=d1,OS=Android4.4/19" or the reverse.
			if (param.get(key)==null || param.get(key).length()==0) {
				continue;
			}
			
			if (remarkTxt.length()>0) {
				remarkTxt.append(",");
			}
			
			remarkTxt.append(key);
			remarkTxt.append("=");
			remarkTxt.append(param.get(key));
		}
		
		//提交服务器
		Conversation defaultConversation = fedAgent.getDefaultConversation();
		// The user text and the device remark are joined by a dashed separator into a single user
		// reply.
		defaultConversation.addUserReply(feedback+
				"--------------"+remarkTxt);
		// Both listener callbacks are empty, so the outcome of the sync is not reported; the
		// success toast in onClick is shown regardless.
		defaultConversation.sync(new Conversation.SyncListener(){
			@Override
			public void onSendUserReply(List<Reply> arg0) {
			}

			@Override
			public void onReceiveDevReply(List<DevReply> arg0) {
			}
			
		});
		
	}
	
	
	
}
