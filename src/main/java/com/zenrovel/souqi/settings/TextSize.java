/*
 * Lets the user pick one of four text sizes and stores the choice in the textsize_setting row of
 * sizeTable in SizeDataBase.db, the same row Settings reads on resume to show its label. onCreate
 * reads the row through get, preselects the matching radio button, and only then attaches the
 * change listener, so the preselection is not written back. Each later selection goes through
 * chooseTextSize, which maps the button id to a size word and passes it to update.
 */
package com.zenrovel.souqi.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.zenrovel.souqi.R;

public class TextSize extends Activity {
	private SQLiteDatabase mydb = null;
	private SQLiteDatabase sizedb = null;
	RadioGroup rg;
	private String name,content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.textsize);
		rg = (RadioGroup) findViewById(R.id.radioGroup);
		findViewById(R.id.textsize_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
						overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);

					}
				});

		get("textsize_setting");
		// Any value other than the four known words leaves no button checked.
		if (content.equals("huge")) {
			rg.check(R.id.huge);
		} else if (content.equals("big")) {
			rg.check(R.id.big);
		} else if (content.equals("middle")) {
			rg.check(R.id.middle);
		} else if (content.equals("small")) {
			rg.check(R.id.small);
		}

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				 chooseTextSize(checkedId);
			}
		});

	}

	/**
	 * Ids other than the four radio buttons fall to default and store nothing.
	 */
	public void chooseTextSize(int id) {
		switch (id) {
		case R.id.huge:
			update("textsize_setting", "huge");
			break;
		case R.id.big:
			update("textsize_setting", "big");
			break;
		case R.id.middle:
			update("textsize_setting", "middle");
			break;
		case R.id.small:
			update("textsize_setting", "small");
			break;

		default:
			break;
		}
	}

	/**
	 * Overwrites the content of the row with this name; SQLiteDatabase.update never inserts, so a
	 * missing row leaves the choice unsaved.
	 */
	public void update(String name, String content) {
		sizedb = openOrCreateDatabase("SizeDataBase.db", Context.MODE_PRIVATE,
				null);
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("content", content);
		String selection = "name=?";
		String[] whereArgs = { name };
		sizedb.update("sizeTable", cv, selection, whereArgs);

		sizedb.close();
	}

	/**
	 * On a match it copies name and content into the fields; otherwise both keep their prior
	 * values.
	 */
	public void get(String name) {
		sizedb = openOrCreateDatabase("SizeDataBase.db", Context.MODE_PRIVATE,
				null);
		String selection = "name=?";
		String[] selectionArgs = { name };
		Cursor cur = sizedb.query("sizeTable", new String[] { "_id", "name",
				"content" }, selection, selectionArgs, null, null, null);
		if ((cur != null) && cur.moveToFirst()) {

			this.name = cur.getString(1);
			content = cur.getString(2);

		}
		if (cur != null) cur.close();
		sizedb.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide animation as the back arrow and
		// returns true, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
