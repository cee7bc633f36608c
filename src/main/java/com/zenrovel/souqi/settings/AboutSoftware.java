/*
 * Shows an about screen. onCreate fills a label with the installed package's version name, wires a
 * back control, and wires a button that opens the phone dialer with a fixed number. Both the back
 * control and the hardware back key close the screen with the same slide-out animation.
 */
package com.zenrovel.souqi.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.zenrovel.souqi.R;

/**
 * @descript 关于界面
 */
public class AboutSoftware extends Activity{
	
	private TextView version;
	private String versionName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutsoftware);
		
		version = (TextView)findViewById(R.id.textView_version);
		
		try {
			// Flags 0 asks for no extra package data, since only versionName is read.
			PackageInfo info = getPackageManager().getPackageInfo("com.zenrovel.souqi", 0);
			versionName = info.versionName;
			Log.i("testuser7", versionName + "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup failed, versionName is still null when it reaches the label.
		version.setText(versionName);
		
		findViewById(R.id.aboutsoftware_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
		findViewById(R.id.about_button1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("tel:02955501234");
				// ACTION_DIAL only fills in the dialer and the user still places the call, so no
				// call permission is involved.
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {
		// Returning true consumes the back key, so the default handling does not run and the
		// custom transition is the one shown.
		case KeyEvent.KEYCODE_BACK:

			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
