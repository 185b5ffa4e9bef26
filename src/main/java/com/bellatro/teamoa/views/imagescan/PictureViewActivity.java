/*
 * Reads an ImageUrlsData from the "data" extra and pages through its URLs in a ViewPager. The
 * header title stays as "current/total" in step with the shown page. mUrls is set once in onCreate
 * and shared by the title code and the adapter.
 */
package com.bellatro.teamoa.views.imagescan;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.net.request.BaseProxy;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片浏览：按页显示 data（ImageUrlsData）中的图片，从给定位置开始。
 */
public class PictureViewActivity extends BaseActivity {

	private String[] mUrls;

	@Override
	protected int getLayoutResource() {
		return R.layout.picture_view_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderLeftButtonAsBack();
		ImageUrlsData data = getIntent().getParcelableExtra("data");
		// A null array becomes empty, so getCount and showTitle never read a null array.
		mUrls = data.getUrls() != null ? data.getUrls() : new String[0];

		ViewPager pager = (ViewPager) findViewById(R.id.image_vp);
		pager.setAdapter(new PictureAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// Clamps the start page into range. With 3 URLs a position of 5 becomes 2 and -1 becomes
		// 0; with no URLs it is 0.
		int position = Math.min(Math.max(data.getPosition(), 0), Math.max(mUrls.length - 1, 0));
		pager.setCurrentItem(position);
		// Called directly because starting on page 0 is no page change, so onPageSelected would
		// not set the title.
		showTitle(position);
	}

	private void showTitle(int position) {
		// Pages count from 1 for the user: page index 2 of 3 shows "3/3".
		setHeaderTitle(mUrls.length == 0 ? "" : (position + 1) + "/" + mUrls.length);
	}

	private class PictureAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PictureViewActivity.this);
			String url = mUrls[position];
			// Stored pictures are keys on the file host; full addresses are shown as they are.
			if (url != null && !url.startsWith("http")) {
				url = BaseProxy.BASE_IMAGE_URL + url;
			}
			ImageLoader.getInstance().displayImage(url, imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
