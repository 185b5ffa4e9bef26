/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it is focused
 * and not empty. The icon is re-checked after each text change and each focus change. An up touch
 * at or right of the icon's left edge empties the text, and that text change hides the icon again.
 */
package com.bellatro.baseframework.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a clear icon at its right end while it has focus and text; tapping the
 * icon empties the field.
 */
public class JTClearableEditText extends EditText {

	private Drawable mClearDrawable;

	public JTClearableEditText(Context context) {
		super(context);
		init();
	}

	public JTClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public JTClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// A right drawable set in the layout is reused as the icon; otherwise a platform close
		// icon is loaded.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables draws nothing without bounds, so the icon is given its intrinsic
		// size here.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
		updateClearIcon();
	}

	private void updateClearIcon() {
		// The left, top and bottom drawables are passed back unchanged; only the right slot is
		// toggled.
		Drawable[] ds = getCompoundDrawables();
		boolean show = isFocused() && length() > 0;
		setCompoundDrawables(ds[0], ds[1], show ? mClearDrawable : null, ds[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A non-null right slot means the icon is showing; the tap zone runs from the right edge
		// inward by the right padding plus the icon width.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int left = getWidth() - getPaddingRight() - mClearDrawable.getBounds().width();
			if (event.getX() >= left) {
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
