// Stand-in for the Baidu location SDK (com.baidu.location): location request options.
package com.baidu.location;

public class LocationClientOption {
	int mScanSpan;

	/** Milliseconds between fixes; under 1000 means one fix per start. */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
