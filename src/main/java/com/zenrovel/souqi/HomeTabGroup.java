/*
 * Hosts the home tab: it inflates the shared tab layout, binds the ViewFlipper container and
 * starts SouqiActivity inside it through the inherited switchActivity, then hands every screen
 * touch to whichever child activity is current.
 */
package com.zenrovel.souqi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ViewFlipper;

public class HomeTabGroup extends BaseGroupActivity {

	@Override

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.tab_content);
		fillViews();
	}
	private void fillViews(){
		containerFlipper = (ViewFlipper)findViewById(R.id.content);
		
		Intent intent = new Intent(this,SouqiActivity.class);
		
		switchActivity("SouqiActivity", intent, -1, -1);
		
	}
	//拦截屏幕触摸事件
		@Override
	    public boolean onTouchEvent(MotionEvent event) {
		 	//获取当前活动的本地activity
	        return getLocalActivityManager().getCurrentActivity().onTouchEvent(event);
		}

	
}
