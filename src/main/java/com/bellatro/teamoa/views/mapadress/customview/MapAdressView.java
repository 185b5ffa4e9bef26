/*
 * The screen calls requestLocationInfo to get a first position, either from a saved address or
 * from one network fix. That position feeds a reverse geocode and is the location hint for
 * SearchAddress. searchAnimation switches between map mode, whose list shows mLocList with
 * mSelected checked, and search mode, whose list shows suggestions; picking a suggestion returns
 * to map mode. Each step reports to the SelectAddressCallback when one is set. The host forwards
 * onResume, onPause and onDestroy.
 */
package com.bellatro.teamoa.views.mapadress.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.bellatro.teamoa.views.mapadress.AddressResult;
import com.bellatro.teamoa.views.mapadress.LocAdressAdapter;
import com.bellatro.teamoa.views.mapadress.callback.SelectAddressCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A map over a list of addresses near the current position. The list offers the located address
 * (or the one chosen last time); in search mode it shows the suggestions for the typed text, and
 * picking one puts it at the top of the list, checked.
 */
public class MapAdressView extends LinearLayout {
	private final MapView mMapView;
	private final ListView mListView;
	private final LocAdressAdapter mAdapter;
	private final LocationClient mLocationClient;
	private final GeoCoder mGeoCoder = GeoCoder.newInstance();
	private final SuggestionSearch mSuggestionSearch = SuggestionSearch.newInstance();
	/** The addresses offered outside search mode. */
	private final List<AddressResult> mLocList = new ArrayList<AddressResult>();
	private SelectAddressCallback mCallback;
	/**
	 * The checked address. offer and taps in map mode replace it, and getSelectAddress hands it
	 * out.
	 */
	private AddressResult mSelected;
	/**
	 * Null until the first position is known; SearchAddress passes it as the location hint.
	 */
	private LatLng mPosition;
	/**
	 * True in search mode; suggestion results that arrive outside it are dropped.
	 */
	private boolean mSearch;

	public MapAdressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 200 dp in pixels for the map; the list takes the rest of the height through weight 1.
		int mapHeight = (int) (200 * getResources().getDisplayMetrics().density);
		mMapView = new MapView(context);
		addView(mMapView, new LayoutParams(LayoutParams.MATCH_PARENT, mapHeight));
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mAdapter = new LocAdressAdapter(context, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClicked(view, position);
			}
		});

		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// One fix is enough, so the client stops on the first answer.
				mLocationClient.stop();
				// Only a network-type fix counts as found. Any other type reports null to the
				// callback, and nothing is offered.
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					located(location);
				} else if (mCallback != null) {
					mCallback.locateAddress(null);
				}
			}
		});
		mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// The geocoded address is added only while nothing has been offered, so a saved
				// address given to requestLocationInfo stays the only entry. The callback gets
				// every result, errors included.
				if (result.error == SearchResult.ERRORNO.NO_ERROR && mLocList.isEmpty()) {
					AddressResult ar = new AddressResult();
					ar.setName(result.getAddress());
					ar.setAddress(result.getAddress());
					ar.setLat(result.getLocation().latitude);
					ar.setLon(result.getLocation().longitude);
					offer(ar);
				}
				if (mCallback != null) {
					mCallback.getReverseGeoResult(result);
				}
			}
		});
		mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
			@Override
			public void onGetSuggestionResult(SuggestionResult result) {
				if (!mSearch) {
					return;
				}
				List<AddressResult> found = new ArrayList<AddressResult>();
				if (result.getAllSuggestions() != null) {
					for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
						AddressResult ar = new AddressResult();
						ar.setName(info.key);
						ar.setAddress(info.key);
						// Suggestions without a point keep latitude and longitude at 0.
						if (info.pt != null) {
							ar.setLat(info.pt.latitude);
							ar.setLon(info.pt.longitude);
						}
						found.add(ar);
					}
				}
				// -1 clears the adapter's check before the suggestion list is shown, so no
				// suggestion starts checked.
				mAdapter.setCurSelectPos(-1);
				mAdapter.setAddressResults(found);
				if (mCallback != null) {
					mCallback.getSearchSugResult(result);
				}
			}
		});
	}

	public void setSelectAddressCallback(SelectAddressCallback callback) {
		mCallback = callback;
	}

	/** Uses the position of the given address when it has one, otherwise locates the device. */
	public void requestLocationInfo(AddressResult last) {
		// A saved address at exactly 0,0 counts as having no position and falls back to the
		// location client.
		if (last != null && (last.getLat() != 0 || last.getLon() != 0)) {
			BDLocation location = new BDLocation();
			// Marked as a network fix so that located handles it the same way as a real one.
			location.setLocType(BDLocation.TypeNetWorkLocation);
			location.setLatitude(last.getLat());
			location.setLongitude(last.getLon());
			location.setAddrStr(last.getAddress());
			if (last.getAddress() != null) {
				// A copy is offered, so checking it leaves the caller's object unchanged; the name
				// falls back to the address.
				AddressResult ar = new AddressResult();
				ar.setName(last.getName() != null ? last.getName() : last.getAddress());
				ar.setAddress(last.getAddress());
				ar.setLat(last.getLat());
				ar.setLon(last.getLon());
				offer(ar);
			}
			located(location);
		} else {
			mLocationClient.start();
		}
	}

	private void located(BDLocation location) {
		mPosition = new LatLng(location.getLatitude(), location.getLongitude());
		if (mCallback != null) {
			mCallback.locateAddress(location);
		}
		// Reverse geocoding runs for both saved and real positions; its listener decides whether
		// to add the result.
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mPosition));
	}

	/** Puts the address at the top of the list and checks it. */
	private void offer(AddressResult ar) {
		if (mSelected != null) {
			mSelected.setChecked(false);
		}
		ar.setChecked(true);
		mSelected = ar;
		// New entries go first and older ones stay, so each pick adds one more row.
		mLocList.add(0, ar);
		showLocList();
	}

	private void showLocList() {
		// The adapter gets the row index of mSelected, for example 0 right after offer.
		mAdapter.setCurSelectPos(mLocList.indexOf(mSelected));
		mAdapter.setAddressResults(mLocList);
		mListView.setVisibility(VISIBLE);
	}

	public void SearchAddress(String keyword) {
		// Results arrive in the suggestion listener, which drops them unless search mode is on.
		mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(keyword).location(mPosition));
	}

	public void clearAdressData() {
		// Only the adapter is cleared. mLocList stays, so showLocList can bring the offered
		// addresses back.
		mAdapter.setCurSelectPos(-1);
		mAdapter.clearAddress();
	}

	public AddressResult getSelectAddress() {
		return mSelected;
	}

	public boolean isSearch() {
		return mSearch;
	}

	/** Enters or leaves search mode: the map gives way to the results list. */
	public void searchAnimation(boolean search) {
		mSearch = search;
		mMapView.setVisibility(search ? GONE : VISIBLE);
		mListView.setVisibility(VISIBLE);
	}

	/** Back from search: the map and the offered addresses again. */
	public void recoverMap() {
		mMapView.setVisibility(VISIBLE);
		// Leaves mSearch unchanged; only searchAnimation sets it.
		showLocList();
	}

	/** Without a position the map takes the room of the empty list. */
	public void setMapSize() {
		if (mLocList.isEmpty()) {
			mListView.setVisibility(GONE);
			// Height 0 with weight 1 lets the map fill the space the hidden list leaves.
			mMapView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	/** A row or its check box was tapped. */
	public void itemClicked(View itemLayout, int position) {
		if (mSearch) {
			// In search mode the position indexes the suggestion list the adapter is showing.
			AddressResult ar = mAdapter.getItem(position);
			if (mCallback != null) {
				mCallback.searchSelectAddress(ar);
			}
			// Search mode ends before offer, so the map is back when the offered list replaces the
			// suggestions.
			searchAnimation(false);
			offer(ar);
		} else {
			// In map mode the adapter moves the check, and mSelected is read back from it.
			mAdapter.updateCurrentSelectAddress(position);
			mSelected = mAdapter.getCurSelectAddress();
			if (mCallback != null) {
				mCallback.decideSelectAddress(mSelected);
			}
		}
	}

	public void onResume() {
		mMapView.onResume();
	}

	public void onPause() {
		mMapView.onPause();
	}

	public void onDestroy() {
		mLocationClient.stop();
		mGeoCoder.destroy();
		mSuggestionSearch.destroy();
		mMapView.onDestroy();
	}
}
