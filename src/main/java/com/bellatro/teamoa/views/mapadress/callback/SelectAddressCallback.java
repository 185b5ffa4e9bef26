package com.bellatro.teamoa.views.mapadress.callback;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.bellatro.teamoa.views.mapadress.AddressResult;

/**
 * What MapAdressView tells its screen.
 */
public interface SelectAddressCallback {
	/** An address was picked from the search results. */
	void searchSelectAddress(AddressResult result);

	/** An address was checked in the list. */
	void decideSelectAddress(AddressResult result);

	/** The current position, or null when it could not be found. */
	void locateAddress(BDLocation location);

	void getSearchSugResult(SuggestionResult result);

	void getReverseGeoResult(ReverseGeoCodeResult result);
}
