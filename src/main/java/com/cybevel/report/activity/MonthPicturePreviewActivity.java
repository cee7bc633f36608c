/*
 * Shows one picture full-screen: the url extra from the starting intent is rewritten so each
 * "x.jpg" becomes ".jpg", then FinalBitmap loads that address into the image view, and the back
 * button simply finishes the screen.
 */
package com.cybevel.report.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zenrovel.souqi.R;

import net.tsz.afinal.FinalBitmap;

/**
 *
 * @filename MonthPicturePreviewActivity
 * @作用 用于预览图片
 */
public class MonthPicturePreviewActivity extends Activity{


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_preview_pic);
		
		ImageView iv = (ImageView) findViewById(R.id.image001);
		// For example "a/123x.jpg" becomes "a/123.jpg"; replace rewrites every occurrence, not
		// only the one at the end.
		String url = getIntent().getStringExtra("url").replace("x.jpg", ".jpg");
		FinalBitmap fb = FinalBitmap.create(this);
		fb.display(iv, url);
	}
	
	
	
	
	public void onBackBtClicked(View v){
		this.finish();
	}
}
