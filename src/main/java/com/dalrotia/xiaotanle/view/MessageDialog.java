/*
 * Single-button message dialog. The message, the button label and the click callback are all fixed
 * at construction. A null label keeps the layout's default text. Pressing the button runs the
 * callback, if one was given, and then dismisses the dialog.
 */
package com.dalrotia.xiaotanle.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrotia.xiaotanle.R;

public class MessageDialog extends Dialog implements View.OnClickListener {

	private SpannableStringBuilder message 		= null;
	private String btnOkText					= null;
	private Button btnOK;
	private View.OnClickListener onOKClicked;
	

	public MessageDialog(Context context, SpannableStringBuilder message,String btnOkText,
			View.OnClickListener onOKClicked,int theme) {
		super(context,theme);
		this.message = message;
		this.btnOkText=btnOkText;
		this.onOKClicked=onOKClicked;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_message);
		initView();
	}
	/**
	 * Runs from onCreate after the content view is set, so the findViewById lookups resolve inside
	 * dialog_message.
	 */
	private void initView() {
		TextView labMessage = (TextView)findViewById(R.id.labMessage);
		labMessage.setText(message);
		btnOK = (Button)findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		if (btnOkText!=null)
			btnOK.setText(btnOkText);
	}
	@Override
	public void onClick(View v) {
		// Only the OK button is registered, so any other view is ignored.
		if(v==btnOK){
			if (onOKClicked!=null){
				onOKClicked.onClick(v);
			}
			dismiss();
		}
	}
}
