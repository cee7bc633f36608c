/*
 * Stand-in for the Lingtu map SDK's Overlay (the map SDK and its renderer are not served): a
 * layer that its MapView draws over the map and tells of taps.
 */
package com.lingtu.mapapi;

import android.graphics.Canvas;

public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
