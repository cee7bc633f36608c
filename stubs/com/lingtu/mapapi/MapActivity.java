/*
 * Stand-in for the Lingtu map SDK's MapActivity (the map SDK and its renderer are not served): the
 * Activity that hosts a MapView. It sets no content of its own.
 */
package com.lingtu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
