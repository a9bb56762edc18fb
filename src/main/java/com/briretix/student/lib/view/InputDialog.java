/*
 * A dialog for entering one line of text, with sure, cancel and clear buttons. Sure and cancel are
 * reported through a DialogListener. The layout is set in each constructor, so the edit field
 * exists as soon as the dialog is built.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.briretix.student.lib.R;

public class InputDialog extends Dialog implements View.OnClickListener{

	Context mContext;

	EditText editInput;

	DialogListener mListener;

	public InputDialog(@NonNull Context context) {
		super(context);
		mContext=context;
		initView(context);
	}

	public InputDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
		mContext=context;
		initView(context);
	}

	public void initView(Context context){
		setContentView(R.layout.input_dialog_layout);
		editInput=(EditText)findViewById(R.id.edit_input);
		findViewById(R.id.sure).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.clear_text).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.sure:
				// Passes the text with surrounding whitespace trimmed. A listener must be set with
				// setListener before sure or cancel is tapped.
				mListener.clickSure(editInput.getText().toString().trim());
				break;
			case R.id.cancel:
				mListener.clickCancle();
				break;
			case R.id.clear_text:
				editInput.setText("");
				break;
		}
	}

	/**
	 * Fills the field with the resource text itself rather than a hint. selectAll is then
	 * overridden by setSelection, which leaves the cursor after the last character.
	 */
	public void setHintText(int resourceId){
		editInput.setText(mContext.getString(resourceId));
		editInput.selectAll();
		editInput.setSelection(mContext.getString(resourceId).toString().length());
	}

	public void setListener(DialogListener listener){
		mListener=listener;
	}

	public interface DialogListener{
		void clickSure(String content);
		void clickCancle();
	}
}
