/*
 * Stand-in for the Lingtu map SDK's GeoPoint (the map SDK and its renderer are not served): a
 * position given as two ints, latitude-like then longitude-like.
 */
package com.lingtu.mapapi;

public class GeoPoint {
	final int latitude;
	final int longitude;

	public GeoPoint(int latitude, int longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
