/*
 * Provides a hint overlay for EditText fields on Android versions before 4.0, where hints are
 * drawn by a separate TextView placed over the field. The overlay shows when the field is empty,
 * is hidden while text is present, and a touch on it hides it and opens the keyboard for the
 * field. The helper does nothing unless the field's parent is a RelativeLayout.
 */
package com.fennolio.amilib.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FormUtils {

	/**
	 * Touch handler for the hint overlay: hides the hint, focuses the hidden field and forces the
	 * soft keyboard.
	 */
	public static class TextTouchHint implements OnTouchListener {

		private View hint;
		private View hiddenText;
		private Context cont;

		public TextTouchHint(View hint, View hiddenText, Context cont) {
			this.hint = hint;
			this.hiddenText = hiddenText;
			this.cont = cont;
		}

		@Override
		public boolean onTouch(View view, MotionEvent ev) {
			hint.setVisibility(View.GONE);
			hiddenText.requestFocus();
			InputMethodManager imm = (InputMethodManager) cont
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(hiddenText, InputMethodManager.SHOW_FORCED);
			// Returning true consumes the touch so it does not reach views beneath the hint.
			return true;
		}
	};
	
	
	// Method for android versions < ICS ( 4.x )
	public static void enableHintsCompat(final EditText et, Typeface tf, Context ctx) {
		// On 4.0 and later the method does nothing, leaving hint display to the EditText itself.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ViewParent vp = et.getParent();

			if (vp instanceof RelativeLayout) {
				RelativeLayout rlLayout = (RelativeLayout) vp;
				final TextView mHintText = new TextView(ctx);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// All four alignment rules reference the field by id, so it needs an id inside
				// this RelativeLayout for the overlay to cover it.
				int editTextId = et.getId();
				lp.addRule(RelativeLayout.ALIGN_TOP, editTextId);
				lp.addRule(RelativeLayout.ALIGN_BOTTOM, editTextId);
				lp.addRule(RelativeLayout.ALIGN_LEFT, editTextId);
				lp.addRule(RelativeLayout.ALIGN_RIGHT, editTextId);

				mHintText.setLayoutParams(lp);
				mHintText.setGravity(Gravity.CENTER);
				mHintText.setText(et.getHint());
				mHintText.setTextSize(12.0f);
				if (tf != null)
					mHintText.setTypeface(tf);
				mHintText.setTextColor(ctx.getResources().getColor(
						android.R.color.secondary_text_light));
				// Added last, so it is drawn above the field.
				rlLayout.addView(mHintText);
				mHintText.setOnTouchListener(new TextTouchHint(mHintText, et, ctx));
				
				et.addTextChangedListener(new TextWatcher(){

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Typing hides the hint; clearing all text brings it back.
						if (s.length()==0)
								mHintText.setVisibility(View.VISIBLE);
						else
							mHintText.setVisibility(View.GONE);
					}});
				
				// The existing focus listener is captured before replacement and called first, so
				// earlier focus handling keeps working.
				final OnFocusChangeListener origListener = et.getOnFocusChangeListener();
				et.setOnFocusChangeListener(new OnFocusChangeListener() {
				    
				    @Override
				    public void onFocusChange(View v, boolean hasFocus) {
				        if (origListener != null)
				          origListener.onFocusChange(v, hasFocus);
				        
				        // Gaining focus does not hide the hint; only a touch on it or typing does,
				        // while losing focus with an empty field shows it again.
				        if (!hasFocus){
				        	if (et.getText().toString().length()==0)
				        		mHintText.setVisibility(View.VISIBLE);
				        }
				    }
				});
				
			}
		}
	}
}
