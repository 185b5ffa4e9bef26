// Stand-in for the Baidu map SDK (com.baidu.mapapi): place suggestion request.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

public class SuggestionSearchOption {
	String mKeyword;
	LatLng mLocation;

	public SuggestionSearchOption keyword(String keyword) {
		mKeyword = keyword;
		return this;
	}

	public SuggestionSearchOption location(LatLng location) {
		mLocation = location;
		return this;
	}
}
