/*
 * Lists the local leads of the resource pool in the sticky-header list that
 * BaseContactsListFragment provides, with the search bar hidden. The leads are loaded and sorted,
 * and the adapter is built, before the base view is created.
 */
package com.bellatro.teamoa.contacts.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.contacts.adapter.OpportunityAdapter;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Opportunity;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 资源池（机会）列表：本地 t_resource 中未删除的机会，按姓名拼音分组；点击进入机会详情。
 */
public class OppertunityFragment extends BaseContactsListFragment {

	private List<Opportunity> mOpportunities;

	private OpportunityAdapter mListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter must exist before super.onCreateView asks for it.
		mOpportunities = ContactsScene.getInstance(mActivity).queryOpportunitys();
		// Sorted in place, so the adapter below receives the same list object already ordered.
		sort(mOpportunities);
		mListAdapter = new OpportunityAdapter(mActivity, mOpportunities);
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.findViewById(R.id.topSearch).setVisibility(View.GONE);
		// With no leads, the empty layout replaces the list and the index bar is hidden. Otherwise
		// the list and the index bar show.
		boolean empty = mOpportunities.isEmpty();
		empty_layout.setVisibility(empty ? View.VISIBLE : View.GONE);
		mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
		showIndexBar(!empty);
		return view;
	}

	@Override
	protected StickyListHeadersAdapter getHeadersAdapter() {
		// Returns the adapter built in onCreateView.
		return mListAdapter;
	}
}
