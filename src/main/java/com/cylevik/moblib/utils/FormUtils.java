/*
 * Emulates EditText hints below Ice Cream Sandwich by overlaying a grey TextView on the field
 * inside the same RelativeLayout parent. A text watcher and a chained focus listener show or hide
 * the overlay based on whether the field is empty. TextTouchHint hides the overlay on touch and
 * moves focus and the soft keyboard to the field. On newer platforms, or when the parent is not a
 * RelativeLayout, nothing is changed.
 */
package com.cylevik.moblib.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FormUtils {
	/**
	 * The overlay is aligned to the field with rules that use editText.getId(), so the field needs
	 * an id to line up. A null typeface keeps the default font.
	 */
	public static void enableHintsCompat(final TextView editText, Typeface typeface, final Context context) {
		int sdkVersion = Build.VERSION.SDK_INT; 
		if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			final ViewParent parent = editText.getParent();
			if (parent instanceof RelativeLayout) {
				final RelativeLayout parertLayout = (RelativeLayout) parent;

				final TextView hintView = new TextView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				int editTextId = editText.getId();
				params.addRule(RelativeLayout.ALIGN_TOP, editTextId);
				params.addRule(RelativeLayout.ALIGN_BOTTOM, editTextId);
				params.addRule(RelativeLayout.ALIGN_LEFT, editTextId);
				params.addRule(RelativeLayout.ALIGN_RIGHT, editTextId);
				hintView.setLayoutParams(params);
				hintView.setGravity(Gravity.CENTER);
				hintView.setText(editText.getHint());
				hintView.setTextSize(12f);
				if (typeface != null) {
					hintView.setTypeface(typeface);
				}

				hintView.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));

				// The overlay is added as the parent's last child, so it draws over the field.
				parertLayout.addView(hintView);

				hintView.setOnTouchListener(new TextTouchHint(hintView, editText, context));

				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// nothing
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						// nothing
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Runs after every edit: an empty field shows the hint, and any text hides
						// it.
						if(s.length() == 0) {
							hintView.setVisibility(TextView.VISIBLE);
						} else {
							hintView.setVisibility(TextView.GONE);
						}
					}
				});

				// The existing focus listener is kept and called first, so installing the hint
				// does not drop the caller's handler.
				final View.OnFocusChangeListener originalFocusChange = editText.getOnFocusChangeListener();
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(originalFocusChange != null) {
							originalFocusChange.onFocusChange(v, hasFocus);
						}
						// Losing focus shows the hint again only if the field is empty. Gaining
						// focus never hides it; only a touch or typing does.
						if(!hasFocus) {
							if (editText.getText().toString().length() == 0) {
								hintView.setVisibility(TextView.VISIBLE);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Touch handler for the overlay that hides it, focuses the field and forces the soft keyboard
	 * open.
	 */
	public static class TextTouchHint implements View.OnTouchListener {
		
		private View hint;
		private View hiddenText;
		private Context context;
		
		public TextTouchHint(View navigateHint, View hiddenText, Context context){
			this.hint = navigateHint;
			this.hiddenText = hiddenText;
			this.context = context;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hint.setVisibility(View.GONE);

			hiddenText.requestFocus();
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(hiddenText, InputMethodManager.SHOW_FORCED);
			// Returning true consumes the touch so it does not reach the views underneath.
			return true;
		}
	}

}
