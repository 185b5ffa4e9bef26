/*
 * Gives fragments a shared header bar. A subclass supplies its layout through getLayoutResource,
 * and onCreateView inflates it and keeps the root in parentView, which every header setter
 * searches for its views. The setters look up the title, left or right header views when called,
 * fill them, make them visible and attach one of two shared click listeners. backClick sends the
 * host activity back, while heanderClick routes clicks by view id to the onHeaderLeftClick and
 * onHeaderRightClick hooks that subclasses override. The setters must run after onCreateView, and
 * each getter returns null until its matching setter has run.
 */
package com.bellatro.teamoa.base.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.teamoa.R;

public abstract class BaseFragmentWithTitleBar extends BaseFragment {

	private static final String TAG = BaseFragmentWithTitleBar.class.getSimpleName();

	private View parentView = null;
	private TextView titleView = null;
	private TextView leftButtonView = null;
	private TextView rightButtonView = null;
	private ImageView rightImageRight;
	private LinearLayout leftLl;
	private ImageView   headTitleLeft;
	private ImageView   headTitleSearch;

	/**
	 * The host activity seen as an IndexCardCallback; it is left unset when the host does not
	 * implement the interface.
	 */
	protected IndexCardCallback mIndexCardCallback;


	public interface IndexCardCallback {
		/**
		 * 设置名片详情数据
		 * @param imageUrl    联系人头像
		 * @param name        联系人名
		 * @param sex         联系人性别
		 */
		public void setIndexCardInfo(String imageUrl, String name, boolean sex);
	}

	protected abstract int getLayoutResource();

	public abstract void refreshUI();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host does not implement IndexCardCallback,
		// and the empty catch swallows it, so subclasses must null-check mIndexCardCallback before
		// using it.
		try {
			mIndexCardCallback = (IndexCardCallback) mActivity;
		} catch(Exception e) {}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		parentView = inflater.inflate(getLayoutResource(), container, false);
		return parentView;
	}

	protected void setHeaderTitle(int titleRes) {
		titleView = (TextView) parentView.findViewById(R.id.header_title_view);
		titleView.setText(titleRes);
	}

	protected void setHeaderTitle(String titleRes) {
		titleView = (TextView) parentView.findViewById(R.id.header_title_view);
		titleView.setText(titleRes);
	}

	protected void setHeaderLeftButtonAsBack() {
		setHeaderLeftButton(R.string.back_button, true);
	}

	protected void setHeaderLeftButton(int leftButtonRes, boolean isback) {
		leftLl = (LinearLayout) parentView.findViewById(R.id.head_left_ll);
		leftButtonView = (TextView) parentView.findViewById(R.id.header_left_view);
		headTitleLeft = (ImageView) parentView.findViewById(R.id.head_title_left);
		headTitleSearch= (ImageView)parentView.findViewById(R.id.head_title_search);

		// Three modes, with isback taking priority: back wires the text to backClick and shows the
		// arrow icon. The search string shows the search icon, which is routed to
		// onHeaderLeftClick. Any other string routes the text itself to onHeaderLeftClick. For the
		// search string the container is hidden unless isback makes it visible again.
		if(leftButtonRes==R.string.search){
			leftButtonView.setVisibility(View.GONE);
			leftLl.setVisibility(View.GONE);
		}else{
			leftButtonView.setText(leftButtonRes);
			leftLl.setVisibility(View.VISIBLE);
		}

		leftButtonView.setVisibility(View.VISIBLE);

		if(isback){
			leftLl.setVisibility(View.VISIBLE);
			leftButtonView.setOnClickListener(backClick);
			headTitleLeft.setVisibility(View.VISIBLE);
		} else if (leftButtonRes == R.string.search) {

			headTitleSearch.setVisibility(View.VISIBLE);
			headTitleSearch.setOnClickListener(heanderClick);

		}else{
			leftButtonView.setOnClickListener(heanderClick);
		}
	}

	protected void setHeaderRightButton(int rightButtonRes) {
		rightButtonView = (TextView) parentView.findViewById(R.id.header_right_view);
		rightButtonView.setText(rightButtonRes);
		rightButtonView.setVisibility(View.VISIBLE);
		rightButtonView.setOnClickListener(heanderClick);
	}

	protected void setHeaderRightImage(int imgRes) {
		rightImageRight = (ImageView) parentView.findViewById(R.id.header_right_img);
		rightImageRight.setVisibility(View.VISIBLE);
		rightImageRight.setImageResource(imgRes);
		rightImageRight.setOnClickListener(heanderClick);
	}

	/**
	 * Hook for subclasses. It is called for clicks on the left text when it is not set as back,
	 * and for clicks on the search icon. By default it does nothing.
	 */
	protected void onHeaderLeftClick() {

	}

	/**
	 * Hook called for clicks on the right text or the right image; by default it does nothing.
	 */
	protected void onHeaderRightClick() {

	}

	/**
	 * Listener for the left text when it is set as back; it leaves the back handling to the host
	 * activity.
	 */
	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mActivity.onBackPressed();
		}
	};

	private View.OnClickListener heanderClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Switching on the view id lets every clickable header view share this one listener;
			// ids that are not listed are ignored.
			switch (v.getId()) {
			case R.id.head_title_search:
			case R.id.header_left_view:
				onHeaderLeftClick();
				break;
			case R.id.header_right_view:
			case R.id.header_right_img:
				onHeaderRightClick();
				break;
			default:
				break;
			}
		}
	};

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getLeftButtonView() {
		return leftButtonView;
	}

	public TextView getRightButtonView() {
		return rightButtonView;
	}
}
