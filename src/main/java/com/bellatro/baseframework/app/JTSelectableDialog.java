package com.bellatro.baseframework.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A dialog holding one list of choices; a tapped row goes to the item click listener. The
 * listener decides whether to dismiss.
 */
public class JTSelectableDialog extends Dialog {

	private ListView mListView;

	public JTSelectableDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mListView = new ListView(context);
		mListView.setBackgroundColor(Color.WHITE);
		setContentView(mListView);
		setCanceledOnTouchOutside(true);
	}

	public void setListAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}
}
