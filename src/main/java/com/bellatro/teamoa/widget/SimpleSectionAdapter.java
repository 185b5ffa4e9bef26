/*
 * buildRows flattens the wrapped adapter into parallel row lists, and every other method reads
 * those lists. A DataSetObserver on the wrapped adapter rebuilds them and passes each change on.
 * The wrapped items must already be ordered so that equal titles sit together; a title that comes
 * back later starts a second section.
 */
package com.bellatro.teamoa.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and puts a header row before each run of items with the same section title.
 * Header rows are not enabled; item rows hand on to the wrapped adapter. getPositionForSection
 * takes a letter's char code, as SideBar passes it.
 */
public class SimpleSectionAdapter<T> extends BaseAdapter implements SectionIndexer {

	/**
	 * Header rows take view type 0, and the wrapped adapter's types are shifted up by one, which
	 * is why getViewTypeCount adds one.
	 */
	private static final int VIEW_TYPE_HEADER = 0;

	private Context mContext;
	private BaseAdapter mListAdapter;
	private int mSectionHeaderLayoutId;
	private int mSectionTitleTextViewId;
	private Sectionizer<T> mSectionizer;
	/** For each row: the wrapped position, or -1 for a header row. */
	private List<Integer> mRows = new ArrayList<Integer>();
	/** Title of each header row, by row. */
	private List<String> mTitles = new ArrayList<String>();
	/**
	 * Section titles in order, and at the same index in mSectionRows the row of each section's
	 * header.
	 */
	private List<String> mSections = new ArrayList<String>();
	private List<Integer> mSectionRows = new ArrayList<Integer>();

	public SimpleSectionAdapter(Context context, BaseAdapter listAdapter, int sectionHeaderLayoutId,
			int sectionTitleTextViewId, Sectionizer<T> sectionizer) {
		mContext = context;
		mListAdapter = listAdapter;
		mSectionHeaderLayoutId = sectionHeaderLayoutId;
		mSectionTitleTextViewId = sectionTitleTextViewId;
		mSectionizer = sectionizer;
		buildRows();
		mListAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				buildRows();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				buildRows();
				notifyDataSetInvalidated();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void buildRows() {
		mRows.clear();
		mTitles.clear();
		mSections.clear();
		mSectionRows.clear();
		String last = null;
		for (int i = 0; i < mListAdapter.getCount(); i++) {
			String title = mSectionizer.getSectionTitleForItem((T) mListAdapter.getItem(i));
			// A new header row starts whenever the title differs from the previous item's. With
			// titles A, A, B, mRows becomes [-1, 0, 1, -1, 2], mSections [A, B] and mSectionRows
			// [0, 3], for 5 rows.
			if (last == null || !last.equals(title)) {
				mSections.add(title);
				mSectionRows.add(mRows.size());
				mRows.add(-1);
				mTitles.add(title);
				last = title;
			}
			mRows.add(i);
			// mTitles gets an entry for every row, so it lines up with mRows by position.
			mTitles.add(null);
		}
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Object getItem(int position) {
		int index = mRows.get(position);
		return index < 0 ? mTitles.get(position) : mListAdapter.getItem(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return mListAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		int index = mRows.get(position);
		return index < 0 ? VIEW_TYPE_HEADER : mListAdapter.getItemViewType(index) + 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows, marked -1, cannot be clicked.
		return mRows.get(position) >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int index = mRows.get(position);
		if (index >= 0) {
			return mListAdapter.getView(index, convertView, parent);
		}
		// A recycled view here is always a header, because getItemViewType keeps type 0 for
		// headers.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mSectionHeaderLayoutId, parent, false);
		}
		((TextView) convertView.findViewById(mSectionTitleTextViewId)).setText(mTitles.get(position));
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < mSections.size(); i++) {
			String title = mSections.get(i);
			// Matches the first character of the title against the code passed in. 'B' arrives as
			// 66 and finds the header at row 3 in the example above.
			if (title.length() > 0 && title.charAt(0) == section) {
				return mSectionRows.get(i);
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		for (int i = mSectionRows.size() - 1; i >= 0; i--) {
			// Searches from the last section back for the first header at or before the position;
			// in the example, row 4 gives section 1.
			if (mSectionRows.get(i) <= position) {
				return i;
			}
		}
		return 0;
	}
}
