/*
 * Frame layout that wraps a grid view and animates its own height between a collapsed and an
 * expanded value. The collapsed height comes from the grid's first child at the first layout that
 * has one, and the expanded height is twice that. onMeasure then forces the animated currentH as
 * an exact height. setOpen and setClose set the flag and call moveHeadAnimation, which refreshes
 * the adapter when opening starts or when closing ends without being cancelled. setAdapter and
 * setOnItemClickListener rely on onFinishInflate having already looked up the grid.
 */
package com.bellatro.teamoa.views.headergrid;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.bellatro.teamoa.R;

/**
 * 可展开/收起的表格视图
 */
public class HeadGridView extends FrameLayout {

    GridView gridview;
    BaseAdapter adapter;
    /**
     * Read by the animation listener at start and end to decide when to refresh the adapter.
     */
    boolean isOpen = false;
    boolean isFirst = true;
    private static final int invalid = -1;

    /**
     * invalid (-1) marks that the heights are not measured yet; onLayout fills minH and maxH once.
     */
    private int minH = invalid;
    private int maxH = invalid;

    /**
     * Starts at 0, so onMeasure keeps the parent's height spec until the first child has been
     * measured.
     */
    private int currentH;

    private ValueAnimator headAnimator;

    public HeadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gridview = (GridView)findViewById(R.id.headGridview);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        gridview.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with currentH 0 the parent spec is passed through; with currentH 120 the height
        // is forced to exactly 120, whatever the parent asked.
        super.onMeasure(widthMeasureSpec, currentH > 0 ? MeasureSpec.makeMeasureSpec(currentH, MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View child = gridview.getChildAt(0);
        if (child != null) {
            // Runs only once. Example: a first child 60 high gives minH 60, currentH 60, maxH 120,
            // so the open state shows two rows of that height.
            if (minH == invalid) {
                minH = child.getHeight();
                currentH = minH;
                maxH = 2 * minH;
            }
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen() {
        isOpen = true;
        moveHeadAnimation(maxH);

    }

    public void setClose() {
        isOpen = false;
        moveHeadAnimation(minH);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        gridview.setOnItemClickListener(itemClickListener);
    }

    /**
     * 移动动画
     */
    @SuppressLint("NewApi")
    public void moveHeadAnimation(int targetH) {
        // Cancelling the running animator stops two animators writing currentH at once. Cancel
        // fires the old listener's onAnimationCancel before its onAnimationEnd, so its cancelled
        // flag blocks a stale refresh.
        if (headAnimator != null) {
            headAnimator.cancel();
        }
        ValueAnimator anim = ValueAnimator.ofInt(currentH, targetH);
        headAnimator = anim;
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the animated height and requests a layout, so onMeasure
                // applies it.
                currentH = (Integer)animation.getAnimatedValue();
                requestLayout();
            }
        });
        anim.addListener(new Animator.AnimatorListener() {

            // Held per listener, so each animation tracks its own cancellation.
            boolean cancelled = false;

            public void onAnimationStart(Animator animation) {
                if (isOpen)
                    adapter.notifyDataSetChanged(); // 开始拉出才刷新
            }

            public void onAnimationRepeat(Animator animation) {

            }

            public void onAnimationEnd(Animator animation) {
                // A close that is interrupted by a new animation does not refresh; only a finished
                // close does.
                if (isOpen == false && !cancelled) {
                    adapter.notifyDataSetChanged(); // 收起动画结束才刷新
                }
            }

            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }
        });
        anim.setDuration(200);
        anim.start();
    }
}
