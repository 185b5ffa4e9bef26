/*
 * The host wires it with setListView and setTextView, both optional. onDraw spreads the 27 labels
 * evenly over the height, and onTouchEvent maps the finger's height to the same slots.
 */
package com.bellatro.teamoa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A vertical letter index. The touched letter is shown in the given TextView while the finger is
 * down, and the list jumps to it through its adapter's SectionIndexer, which gets the letter's
 * char code as the section.
 */
public class SideBar extends View {

	private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

	private ListView mListView;
	private TextView mDialogText;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public void setTextView(TextView dialogText) {
		mDialogText = dialogText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal slot, and its baseline sits 80% of the way down the slot.
		float h = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, h * i + h * 0.8f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Slot index from the touch height: with a height of 540, y = 100 gives 100 / 540 * 27 =
		// 5, the letter F.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Clamped because a finger dragged above or below the view gives a negative or too large
		// index.
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				onLetter(LETTERS[index]);
				break;
			default:
				if (mDialogText != null) {
					mDialogText.setVisibility(View.INVISIBLE);
				}
				break;
		}
		// Returning true keeps the move and up events coming to this view.
		return true;
	}

	private void onLetter(char letter) {
		if (mDialogText != null) {
			mDialogText.setVisibility(View.VISIBLE);
			mDialogText.setText(String.valueOf(letter));
		}
		if (mListView == null) {
			return;
		}
		ListAdapter adapter = mListView.getAdapter();
		// With header views the list wraps the adapter, so the indexer is looked for in the inner
		// adapter.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			int position = ((SectionIndexer) adapter).getPositionForSection(letter);
			// -1 means no section for the letter, and the list stays where it is. The header view
			// count is added back to get the row in the list.
			if (position >= 0) {
				mListView.setSelection(position + mListView.getHeaderViewsCount());
			}
		}
	}
}
