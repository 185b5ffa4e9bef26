/*
 * The image goes in through getPhotoView. The frame holds the view filling itself, scaled to fit
 * with its whole image visible.
 */
package com.bellatro.teamoa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Holds a photo (a business card image); each tap on the photo turns it by 90 degrees.
 */
public class RotatableImageView extends FrameLayout {

	private ImageView mPhotoView;

	public RotatableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPhotoView = new ImageView(context);
		mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(mPhotoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPhotoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Modulo keeps the angle below 360: at 270 a tap gives 360 % 360 = 0.
				mPhotoView.setRotation((mPhotoView.getRotation() + 90) % 360);
			}
		});
	}

	public ImageView getPhotoView() {
		return mPhotoView;
	}
}
