/*
 * Shows a notification, whose title and content come from the Intent extras, in an alert dialog
 * instead of a content layout. The back key in the dialog finishes the activity.
 */
package com.zenrovel.souqi.reports;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.zenrovel.souqi.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class ReportsPushAct extends BaseReportsActivity {
	
	@ViewInject(id=R.id.hasreport_title)
	TextView mTextTitle;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher)
		.setTitle("规上企业通知")
		.setMessage(title+":"+"\n\n　　"+content)
		.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Repeats while the key is held down are ignored.
					if (event.getRepeatCount() == 0) {
						finish();
					}
				}
				// Returning false lets the dialog also handle the key in its default way.
				return false;
			}
		
		}).show();
	}
}
