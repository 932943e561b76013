/*
 * Two-button confirmation dialog that shows a styled message. Custom button labels are read once,
 * in onCreate, so the setters must be called before the dialog is first shown; a null label keeps
 * the layout's text. Either button runs its optional callback and then dismisses the dialog.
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

public class ConfirmDialog extends Dialog implements View.OnClickListener {

	private SpannableStringBuilder message 		= null;
	private String btnOkText					= null;
	private String btnCancelText				= null;
	private Button btnOK,btnCancel;
	private View.OnClickListener onOKClicked;
	private View.OnClickListener onCancelClicked;

	public ConfirmDialog(Context context, SpannableStringBuilder message,
			View.OnClickListener onOKClicked,
			View.OnClickListener onCancelClicked, int theme) {
		super(context, theme);
		this.message = message;
		this.onOKClicked=onOKClicked;
		this.onCancelClicked=onCancelClicked;
	}

	public String getBtnOkText() {
		return btnOkText;
	}

	public void setBtnOkText(String btnOkText) {
		this.btnOkText = btnOkText;
	}

	public String getBtnCancelText() {
		return btnCancelText;
	}

	public void setBtnCancelText(String btnCancelText) {
		this.btnCancelText = btnCancelText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		initView();
	}

	private void initView() {
		TextView labMessage = (TextView)findViewById(R.id.labMessage);
		labMessage.setText(message);
		btnOK = (Button)findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		if (btnOkText!=null)
			btnOK.setText(btnOkText);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		if (btnCancelText!=null)
			btnCancel.setText(btnCancelText);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched by reference, and the callback runs before dismiss(), so it
		// sees the dialog still open.
		if(v==btnOK){
			if (onOKClicked!=null){
				onOKClicked.onClick(v);
			}
			dismiss();
		}
		else if(v==btnCancel){
			if (onCancelClicked!=null){
				onCancelClicked.onClick(v);
			}
			dismiss();
		}
		
	}

}
