/*
 * Builds a vertical menu of icon-and-text entries with a highlight image behind the selected one,
 * and slides that highlight to whichever entry is clicked. setButtonsRes fills the layout once and
 * needs at least one icon, with textResIds as long as iconResIds. Each click first starts the 250
 * ms slide, then passes the entry view to the listener given through setOnClickListener.
 */
package com.briretix.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.util.R;

public class XMenuButton extends RelativeLayout implements View.OnClickListener {
	String[] textResIds;
	int[] iconResIds;
	OnClickListener mDelegateClick;
	/**
	 * Entry i gets id ID_BEGIN+i, so neighbouring entries can be found and chained by arithmetic.
	 */
	public static final int ID_BEGIN=0xffff;
	ImageView buttonBackgroud;
	private void init(){
	}
	public void setButtonsRes(int[] iconResIds,String[] textResIds){
		this.iconResIds=iconResIds;
		this.textResIds=textResIds;


		for(int i=0;i<iconResIds.length;i++){
			LinearLayout v=(LinearLayout) LinearLayout.inflate(getContext(), R.layout.left_menu_button, null);
			v.setId(ID_BEGIN+i);
			v.findViewById(R.id.iv_image).setBackgroundResource(this.iconResIds[i]);
			((TextView)v.findViewById(R.id.tv_text)).setText(this.textResIds[i]);
			v.setOnClickListener(this);
			addView(v);
		}
		// The highlight is added after the entries, so entries are brought to front below to draw
		// above it.
		buttonBackgroud=new ImageView(getContext());
		buttonBackgroud.setImageResource(R.drawable.left_menu_bt_bg);
		addView(buttonBackgroud);
		
		View v=findViewById(ID_BEGIN);
		LayoutParams lp=(LayoutParams) v.getLayoutParams();
		lp.addRule(ALIGN_PARENT_TOP);
		v.setLayoutParams(lp);
		v.bringToFront();
		
		for(int i=1;i<iconResIds.length;i++){
			View v2=findViewById(i+ID_BEGIN);
			LayoutParams lp2=(LayoutParams) v2.getLayoutParams();
			// Entry i sits below entry i-1, e.g. id ID_BEGIN+2 below ID_BEGIN+1.
			lp2.addRule(BELOW,i+ID_BEGIN-1);
			v2.setLayoutParams(lp2);
			v2.bringToFront();
		}
		// The highlight starts pinned to the first entry's four edges.
		LayoutParams lp3=(LayoutParams) buttonBackgroud.getLayoutParams();
		lp3.addRule(ALIGN_BOTTOM,ID_BEGIN);
		lp3.addRule(ALIGN_TOP,ID_BEGIN);
		lp3.addRule(ALIGN_LEFT,ID_BEGIN);
		lp3.addRule(ALIGN_RIGHT,ID_BEGIN);	
	}
	
	public XMenuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public XMenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public XMenuButton(Context context) {
		super(context);
		init();
	}
	@Override
	public void setOnClickListener(OnClickListener l) {
		mDelegateClick=l;
	}

	/**
	 * y is the offset from the highlight's laid-out position to the target's.
	 */
	private void move(float y,View target){
		float sy=0;
		// start from the current offset of an animation still running
		TranslateAnimation beforemove=(TranslateAnimation) buttonBackgroud.getAnimation();
		if(beforemove!=null){
			Transformation t=new Transformation();
			beforemove.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
			float[] values=new float[9];
			t.getMatrix().getValues(values);
			sy=values[Matrix.MTRANS_Y];
			
		}
		// Starting from sy lets a new click resume from mid-slide instead of jumping.
		TranslateAnimation anim=new TranslateAnimation(0, 0, sy, y);
		anim.setDuration(250);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				buttonBackgroud.clearAnimation();
				// Placing the view at the target's bounds at once avoids a snap back before the
				// next layout pass; the rules keep it there afterwards.
				buttonBackgroud.layout(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
				LayoutParams blp=(LayoutParams) buttonBackgroud.getLayoutParams();
				blp.addRule(ALIGN_BOTTOM,target.getId());
				blp.addRule(ALIGN_TOP,target.getId());
				blp.addRule(ALIGN_LEFT,target.getId());
				blp.addRule(ALIGN_RIGHT,target.getId());
				buttonBackgroud.setLayoutParams(blp);
			}
		});
		buttonBackgroud.startAnimation(anim);
	}
	@Override
	public void onClick(View v) {
		// If the target's y is 120 and the highlight's is 40, the highlight slides down 80.
		move(v.getY()-buttonBackgroud.getY(),v);
		OnClickListener listener;
		if((listener = mDelegateClick)!=null){
			listener.onClick(v);
		}
	}
}
