/*
 * Stand-in for the Lingtu map SDK's Projection (the map SDK and its renderer are not served): a
 * linear projection around the MapView's center, 256 pixels per 360 degrees (in millionths) at
 * zoom 0, doubling with each zoom level.
 */
package com.lingtu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	double scale() {
		return 256.0 * (1 << mapView.zoom) / 360e6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = mapView.getWidth() / 2 + (int) Math.round((in.longitude - mapView.center.longitude) * scale());
		out.y = mapView.getHeight() / 2 - (int) Math.round((in.latitude - mapView.center.latitude) * scale());
		return out;
	}

	GeoPoint fromPixels(float x, float y) {
		return new GeoPoint(mapView.center.latitude - (int) Math.round((y - mapView.getHeight() / 2) / scale()),
				mapView.center.longitude + (int) Math.round((x - mapView.getWidth() / 2) / scale()));
	}
}
