package com.bellatro.teamoa.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bellatro.teamoa.app.systemConfig.BizState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sales funnel: one band per business state, widest at the top, labelled with the state name,
 * its count and its share of the total. Tapping a band reports its state.
 */
public class FunnelShapedView extends View {

	public interface OnFunnelItemClickListener {
		void onItemClick(View view, BizState bizState);
	}

	private static final int[] COLORS = {0xFF4FC1E9, 0xFF48CFAD, 0xFFA0D468, 0xFFFFCE54, 0xFFFC6E51, 0xFFED5565,
			0xFFAC92EC};

	private List<BizState> mStates = new ArrayList<BizState>();
	private List<Integer> mCounts = new ArrayList<Integer>();
	private long mTotal;
	private int mRowHeight;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnFunnelItemClickListener mListener;

	public FunnelShapedView(Context context) {
		this(context, null);
	}

	public FunnelShapedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRowHeight = (int) (36 * density);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(13 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnFunnelItemClickListener(OnFunnelItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Counts are shown as a share of total; a total of 0 shows 0%.
	 */
	public void setDatas(LinkedHashMap<BizState, Integer> datas, long total) {
		mStates.clear();
		mCounts.clear();
		for (Map.Entry<BizState, Integer> e : datas.entrySet()) {
			mStates.add(e.getKey());
			mCounts.add(e.getValue() == null ? 0 : e.getValue());
		}
		mTotal = total;
		requestLayout();
		invalidate();
	}

	/**
	 * Height of the drawn funnel in pixels.
	 */
	public int getmBaseBitmapHeight() {
		return mStates.size() * mRowHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(getmBaseBitmapHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = mStates.size();
		if (n == 0) {
			return;
		}
		float w = getWidth();
		float top = w * 0.9f;
		float bottom = w * 0.3f;
		float step = (top - bottom) / n;
		for (int i = 0; i < n; i++) {
			float upper = top - step * i;
			float lower = upper - step;
			float y0 = i * mRowHeight;
			float y1 = y0 + mRowHeight - 2;
			Path path = new Path();
			path.moveTo((w - upper) / 2, y0);
			path.lineTo((w + upper) / 2, y0);
			path.lineTo((w + lower) / 2, y1);
			path.lineTo((w - lower) / 2, y1);
			path.close();
			mPaint.setColor(COLORS[i % COLORS.length]);
			canvas.drawPath(path, mPaint);
			int count = mCounts.get(i);
			long percent = mTotal > 0 ? count * 100L / mTotal : 0;
			String label = mStates.get(i).getName() + "  " + count + " (" + percent + "%)";
			float textY = (y0 + y1) / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
			canvas.drawText(label, w / 2, textY, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int row = (int) (event.getY() / mRowHeight);
			if (mListener != null && row >= 0 && row < mStates.size()) {
				mListener.onItemClick(this, mStates.get(row));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
