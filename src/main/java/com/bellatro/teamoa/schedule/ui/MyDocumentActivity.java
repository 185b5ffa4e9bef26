/*
 * Lists the synced work documents and then the training documents in one list, each row with name,
 * type and size. The empty text shows when both lists are empty. A tap maps the row back to its
 * document and opens its address in the in-app web page, with the document name as the title.
 */
package com.bellatro.teamoa.schedule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.frame.WebContentActivity;
import com.bellatro.teamoa.me.scenes.DocumentInfo;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.me.scenes.TraindocInfo;
import com.bellatro.teamoa.net.request.BaseProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作文档：同步下来的工作文档与培训文档，点击在网页中打开。
 */
public class MyDocumentActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Kept after onCreate because row positions are mapped back through both lists.
	 */
	private List<DocumentInfo> mDocuments;
	private List<TraindocInfo> mTraindocs;

	@Override
	protected int getLayoutResource() {
		return R.layout.my_document;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("工作文档");
		setHeaderLeftButtonAsBack();
		mDocuments = new MeScene(this).queryDocument();
		mTraindocs = new MeScene(this).queryTraindoc();
		List<String> rows = new ArrayList<String>();
		for (DocumentInfo doc : mDocuments) {
			rows.add(doc.getDocName() + "\n" + doc.getDocType() + "  " + doc.getDocSize());
		}
		for (TraindocInfo doc : mTraindocs) {
			rows.add(doc.getDocName() + "\n培训文档  " + doc.getDocType() + "  " + doc.getDocSize());
		}
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(this);
		findViewById(R.id.empty_tv).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// training documents follow the work documents
		boolean work = position < mDocuments.size();
		// For example, with 3 work documents, row 4 is training document 4 - 3 = 1.
		String name = work ? mDocuments.get(position).getDocName() : mTraindocs.get(position - mDocuments.size()).getDocName();
		String url = work ? mDocuments.get(position).getDocUrl() : mTraindocs.get(position - mDocuments.size()).getDocUrl();
		// Addresses not starting with http are treated as relative and get BASE_WORD_URL in front;
		// a null address is passed on unchanged.
		if (url != null && !url.startsWith("http")) {
			url = BaseProxy.BASE_WORD_URL + url;
		}
		Intent intent = new Intent(this, WebContentActivity.class);
		intent.putExtra(JTIntent.EXTRA_WEB_VIEW_URL, url);
		intent.putExtra(WebContentActivity.EXTRA_LABEL_TITLE, name);
		startActivityWithSlide(intent);
	}
}
