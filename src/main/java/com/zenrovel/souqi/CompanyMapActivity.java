/*
 * Shows one company on a map. onCreate reads the coordinates and name from the launching intent's
 * extras. When a position is present, it centers a MapView on it and adds an overlay that draws a
 * balloon and the name at that point; otherwise it shows a placeholder layout. Both the on-screen
 * back button and the hardware back key finish the activity with the same slide animation.
 */
package com.zenrovel.souqi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.lingtu.mapapi.GeoPoint;
import com.lingtu.mapapi.MapActivity;
import com.lingtu.mapapi.MapController;
import com.lingtu.mapapi.MapView;
import com.lingtu.mapapi.Overlay;

public class CompanyMapActivity extends MapActivity {
	private MapView mMapView;
	private MapController mController;
	/**
	 * Replaced in onCreate by the intent's extras, and the overlay reads the name from it on every
	 * draw.
	 */
	private Bundle bundle = new Bundle();
	private int px, py;
	private GeoPoint point;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		bundle = this.getIntent().getExtras();
		// A pos_x equal to the text "null" or to an empty string means there is no position, so
		// the placeholder layout is shown and no map is set up.
		if ((bundle.getString("pos_x").equals("null") || "".equals(bundle
				.getString("pos_x")))) {// 坐标很好才能取得
			setContentView(R.layout.nothing);
		} else {
			setContentView(R.layout.mapview);
			
			px = Integer.parseInt(bundle.getString("pos_x"));
			py = Integer.parseInt(bundle.getString("pos_y"));
			Log.i("kmorgan", px + "h" + py);
			mMapView = (MapView) findViewById(R.id.mapView);
			mController = mMapView.getController();
			// pos_y is passed as the first GeoPoint argument and pos_x as the second, so pos_x 100
			// and pos_y 200 give GeoPoint(200, 100).
			point = new GeoPoint(py, px);

			mController.setCenter(point);
			mController.setZoom(14);
			mMapView.setBuiltInZoomControls(true);

			mMapView.getOverlays().add(new MyOverlay());
		}
		// This runs in both branches, so the placeholder layout must also contain map_text and
		// map_back for these lookups to find views.
		map_text = (TextView) findViewById(R.id.map_text);
		map_text.setText(bundle.getString("name"));
		findViewById(R.id.map_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CompanyMapActivity.this.finish();
				CompanyMapActivity.this.overridePendingTransition(
						R.anim.out_to_right, R.anim.in_from_left);
			}
		});
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	TextView map_text;

	/**
	 * 返回主界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.out_to_right,
					R.anim.in_from_left);
			return true;
		} else {
			return super.onKeyDown(keyCode, keyEvent);

		}
	}

	public class MyOverlay extends Overlay {
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			Point screen_point = new Point();
			// The stored point is projected to screen pixels on each draw, so the marker follows
			// panning and zooming.
			mapView.getProjection().toPixels(point, screen_point);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lt_search_balloon);
			// The balloon's top-left corner sits on the projected point, and the name is drawn in
			// red 20 pixels above it.
			canvas.drawBitmap(bitmap, screen_point.x, screen_point.y, null);
			Paint paintText = new Paint(); // 定义画笔
			paintText.setTextSize(20);
			paintText.setColor(Color.RED);
			canvas.drawText(bundle.getString("name"), screen_point.x,
					screen_point.y - 20, paintText);
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			return super.onTap(p, mapView);
		}
	}
}
