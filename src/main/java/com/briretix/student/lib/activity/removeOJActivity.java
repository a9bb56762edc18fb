/*
 * Shows a single remove prompt; tapping it calls Version.removePackage and closes the screen,
 * while the back key is consumed so it cannot dismiss the prompt.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.util.Version;

public class removeOJActivity extends Activity implements View.OnClickListener, View.OnTouchListener{
	boolean force = true;
	TextView remove;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_remove_oj);
		remove = (TextView) findViewById(R.id.remove);
		remove.setOnClickListener(this);
		remove.setOnTouchListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Returning true consumes back while force is true; force starts true and nothing here
			// changes it.
			return force;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Version.removePackage(this);
		this.finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.remove){
			// Pressed colors show until the finger lifts; returning false leaves the event to the
			// click listener, so onClick still runs.
			if(event.getAction() != MotionEvent.ACTION_UP){
				remove.setBackgroundColor(Color.parseColor("#02c8f2"));
				remove.setTextColor(Color.parseColor("#ffffff"));
			}else{
				remove.setBackgroundColor(Color.parseColor("#ffffff"));
				remove.setTextColor(Color.parseColor("#333333"));
			}
		}
		return false;
	}	
}
