/*
 * Hosts a three-tab screen whose tabs each embed a separate report activity (has-report,
 * no-report, out-of-time-report) and keeps three header labels styled to match the selected tab.
 * The "tab" intent extra picks the starting tab, so onCreate reads it before createTabs builds the
 * tabs and selects it. The selected label gets yellow text on the pressed background, and the
 * other two get white text on no_pressed. The styling is applied once in onCreate and again on
 * every tab change through the listener.
 */
package com.zenrovel.souqi.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenrovel.souqi.R;

public class EnterpriseStatisticsAct extends BaseReportsActivityGroup {
	/**
	 * Static, so one TabHost reference is shared by every instance of the class; each onCreate
	 * reassigns it.
	 */
	static TabHost tabHost;
	private TextView hasReportTab, noReportTab, outtimeReportTab;
	private String tabnumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.enterprise_statistics);
		tabHost = (TabHost) findViewById(R.id.statistics_tabhost);
		// Must hold "0", "1" or "2". Integer.parseInt throws NumberFormatException if the extra is
		// absent or not a number, and any other number matches none of the styling branches below.
		tabnumber = getIntent().getStringExtra("tab");
		// Runs after tabnumber is set, because createTabs selects the starting tab from it.
		createTabs();
		hasReportTab = (TextView) findViewById(R.id.hasreport);
		noReportTab = (TextView) findViewById(R.id.noreport);
		outtimeReportTab = (TextView) findViewById(R.id.outtimereport);
		// The listener is attached only after createTabs has selected the starting tab, so it
		// never sees that first selection and the labels are styled here by hand. Example: "1"
		// gives the no-report label yellow on pressed and leaves the other two white on
		// no_pressed.
		if (Integer.parseInt(tabnumber) == 0) {
			hasReportTab.setTextColor(getResources().getColor(R.color.yellow));
			hasReportTab.setBackgroundResource(R.drawable.pressed);
			noReportTab.setTextColor(getResources().getColor(R.color.white));
			noReportTab.setBackgroundResource(R.drawable.no_pressed);
			outtimeReportTab.setTextColor(getResources()
					.getColor(R.color.white));
			outtimeReportTab.setBackgroundResource(R.drawable.no_pressed);
		} else if (Integer.parseInt(tabnumber) == 1) {
			hasReportTab.setTextColor(getResources().getColor(R.color.white));
			hasReportTab.setBackgroundResource(R.drawable.no_pressed);
			noReportTab.setTextColor(getResources().getColor(R.color.yellow));
			noReportTab.setBackgroundResource(R.drawable.pressed);
			outtimeReportTab.setTextColor(getResources()
					.getColor(R.color.white));
			outtimeReportTab.setBackgroundResource(R.drawable.no_pressed);
		} else if (Integer.parseInt(tabnumber) == 2) {
			hasReportTab.setTextColor(getResources().getColor(R.color.white));
			hasReportTab.setBackgroundResource(R.drawable.no_pressed);
			noReportTab.setTextColor(getResources().getColor(R.color.white));
			noReportTab.setBackgroundResource(R.drawable.no_pressed);
			outtimeReportTab
					.setTextColor(getResources().getColor(R.color.yellow));
			outtimeReportTab.setBackgroundResource(R.drawable.pressed);
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// These ids must match the tag strings passed to newTabSpec in createTabs; an id
				// that matches none leaves the labels unchanged.
				if (tabId.equals("HasReport")) {
					hasReportTab.setTextColor(getResources().getColor(
							R.color.yellow));
					hasReportTab.setBackgroundResource(R.drawable.pressed);
					noReportTab.setTextColor(getResources().getColor(
							R.color.white));
					noReportTab.setBackgroundResource(R.drawable.no_pressed);
					outtimeReportTab.setTextColor(getResources().getColor(
							R.color.white));
					outtimeReportTab
							.setBackgroundResource(R.drawable.no_pressed);
				}
				if (tabId.equals("NoReport")) {
					hasReportTab.setTextColor(getResources().getColor(
							R.color.white));
					hasReportTab.setBackgroundResource(R.drawable.no_pressed);
					noReportTab.setTextColor(getResources().getColor(
							R.color.yellow));
					noReportTab.setBackgroundResource(R.drawable.pressed);
					outtimeReportTab.setTextColor(getResources().getColor(
							R.color.white));
					outtimeReportTab
							.setBackgroundResource(R.drawable.no_pressed);
				}
				if (tabId.equals("OuttimeReport")) {
					hasReportTab.setTextColor(getResources().getColor(
							R.color.white));
					hasReportTab.setBackgroundResource(R.drawable.no_pressed);
					noReportTab.setTextColor(getResources().getColor(
							R.color.white));
					noReportTab.setBackgroundResource(R.drawable.no_pressed);
					outtimeReportTab.setTextColor(getResources().getColor(
							R.color.yellow));
					outtimeReportTab.setBackgroundResource(R.drawable.pressed);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the out_to_right/in_from_left pair, the reverse of the
		// in_from_right/out_to_left pair these screens use when opening another one. Returning
		// true skips the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void createTabs() {
		// Passing the group's LocalActivityManager lets the tabs below take Intents as content,
		// with each tab running its own embedded activity.
		tabHost.setup(this.getLocalActivityManager());
		// Trims 4 pixels from the host's bottom padding and keeps the other three sides as they
		// are.
		tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(),
				tabHost.getPaddingRight(), tabHost.getPaddingBottom() - 4);
		Intent hasReportIntent = new Intent(tabHost.getContext(), HasReportAct.class);

		// The order of addTab fixes the indices 0, 1 and 2 that the "tab" extra refers to, with
		// HasReport at index 0.
		tabHost.addTab(tabHost
				.newTabSpec("HasReport")
				.setIndicator(
						LayoutInflater.from(this).inflate(
								R.layout.hasreport_background, null))
				.setContent(hasReportIntent));

		Intent noReportIntent = new Intent(tabHost.getContext(), NoReportAct.class);
		tabHost.addTab(tabHost
				.newTabSpec("NoReport")
				.setIndicator(
						LayoutInflater.from(this).inflate(
								R.layout.noreport_background, null))
				.setContent(noReportIntent));

		Intent outtimeReportIntent = new Intent(tabHost.getContext(),
				OuttimeReportAct.class);
		tabHost.addTab(tabHost
				.newTabSpec("OuttimeReport")
				.setIndicator(
						LayoutInflater.from(this).inflate(
								R.layout.outtimereport_background, null))
				.setContent(outtimeReportIntent));

		// Selecting a tab by index starts its embedded activity.
		tabHost.setCurrentTab(Integer.parseInt(tabnumber));
	}
}
