/*
 * Tab page that shows ThirdActivity as its only starting screen. onCreate sets a title-less
 * tab_content layout, stores its ViewFlipper in the inherited containerFlipper and opens
 * ThirdActivity under the id "ThirdActivity". Touch events are handed to the current embedded
 * activity.
 */
package com.zenrovel.souqi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ViewFlipper;

public class ThirdTabGroup extends BaseGroupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 对窗口的操作要写在setContentView之前
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.tab_content);

		fillViews();
	}

	/**
	 * 初始化控件
	 */
	private void fillViews() {
		// Must run after setContentView, or findViewById has no layout to search.
		containerFlipper = (ViewFlipper) findViewById(R.id.content);
		Intent intent = new Intent(this, ThirdActivity.class);
		switchActivity("ThirdActivity", intent, -1, -1);
	}

	/**
	 * 将touch事件交给当前Activity处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.getLocalActivityManager().getCurrentActivity()
				.onTouchEvent(event);
	}
}
