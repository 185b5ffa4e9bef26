/*
 * Carries the picture list between screens inside an Intent. writeToParcel and CREATOR must write
 * and read the same fields in the same order. A null urls array comes back as null after the trip.
 */
package com.bellatro.teamoa.views.imagescan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Picture URLs for the picture viewer and the one to show first.
 */
public class ImageUrlsData implements Parcelable {

	private String[] urls;
	private int position;

	public ImageUrlsData() {
	}

	public String[] getUrls() {
		return urls;
	}

	public void setUrls(String[] urls) {
		this.urls = urls;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(urls);
		dest.writeInt(position);
	}

	public static final Creator<ImageUrlsData> CREATOR = new Creator<ImageUrlsData>() {

		@Override
		public ImageUrlsData createFromParcel(Parcel source) {
			ImageUrlsData data = new ImageUrlsData();
			data.urls = source.createStringArray();
			data.position = source.readInt();
			return data;
		}

		@Override
		public ImageUrlsData[] newArray(int size) {
			return new ImageUrlsData[size];
		}
	};
}
