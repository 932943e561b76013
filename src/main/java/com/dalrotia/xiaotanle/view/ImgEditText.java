/*
 * Frame layout that wraps an inflated edit text and an image button. The image shows only while
 * the text is empty. Clicking it hides card_edit_layout and shows card_brush_layout_ani inside an
 * ancestor view.
 */
package com.dalrotia.xiaotanle.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrotia.xiaotanle.R;

public class ImgEditText extends FrameLayout {
	
		private EditText editText;
		private ImageView imgButton;
		
	public ImgEditText(Context context) {
		super(context);
	}

	/**
	 * Only this constructor, used for XML inflation, inflates the layout and sets editText and
	 * imgButton.
	 */
	public ImgEditText(Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.image_editext, this,true);
		editText=(EditText) findViewById(R.id.image_edittext);
		editText.setSelection(0);
		imgButton=(ImageView) findViewById(R.id.image_close);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The visibility is the opposite of the text's state: any typed character hides
				// the image, and clearing the text shows it again.
				if(!TextUtils.isEmpty(s))
					imgButton.setVisibility(View.GONE);
				else 
					imgButton.setVisibility(View.VISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		imgButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Climbs exactly three parents from the image, so a change in the layout's nesting
				// depth makes the two lookups below miss.
				View vparent = (View) v.getParent().getParent().getParent();
				vparent.findViewById(R.id.card_edit_layout).setVisibility(View.GONE);
				vparent.findViewById(R.id.card_brush_layout_ani).setVisibility(View.VISIBLE);
			}
		});
	}

	public String getContent(){
		return editText.getText().toString();
	}

}
