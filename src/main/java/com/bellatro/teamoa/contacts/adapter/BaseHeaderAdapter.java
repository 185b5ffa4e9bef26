package com.bellatro.teamoa.contacts.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bellatro.teamoa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Base of the letter-grouped contact lists: the header row shows getHeaderText, subclasses give
 * the rows, header ids and sections.
 */
public abstract class BaseHeaderAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	protected Context mContext;
	/** Options for the card thumbnails that subclasses load. */
	protected DisplayImageOptions mOptions;

	public BaseHeaderAdapter(Context context) {
		mContext = context;
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	protected abstract CharSequence getHeaderText(int pos);

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.header, null);
		}
		((TextView) convertView.findViewById(R.id.header)).setText(getHeaderText(position));
		return convertView;
	}

	/**
	 * In-memory bitmap cache for volley's ImageLoader, bounded to an eighth of the heap.
	 */
	public static class BitmapCache implements ImageLoader.ImageCache {

		private LruCache<String, Bitmap> mCache;

		public BitmapCache() {
			int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
			mCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {
			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}
	}
}
