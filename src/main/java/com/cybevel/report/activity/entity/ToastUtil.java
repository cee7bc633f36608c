package com.cybevel.report.activity.entity;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	
	/**
	 * Shows the text as a short-duration Toast in the given Context.
	 */
	public static void showToast(Context con,String str){
		Toast.makeText(con, str, Toast.LENGTH_SHORT).show();
	}

}
