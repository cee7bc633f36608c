/*
 * Sets up a report item view screen with no title bar: it inflates the item layout, then looks up
 * its two buttons and eight text views by id into fields, after setContentView because
 * findViewById only finds views once the layout is set.
 */
package com.cybevel.report.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenrovel.souqi.R;

/**
 * 
 * @文件名 MonthReportItemLook
 * @作用 月报单元查看的界面
 */
public class MonthReportItemLook extends Activity {
	private Button moBack, moSetting;

	/*
	 * member
	 */
	private TextView moProjectName, moContact;
	private TextView moFinishInvest, moSubmitMonth, moInvestPercent;
	private TextView moQuestionDetail, moCurMonthProgress, moRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_month_report_itemlook);

		initMember();
	}

	/**
	 * 初始化成员
	 */
	private void initMember() {
		moBack = (Button) findViewById(R.id.login_back);
		moSetting = (Button) findViewById(R.id.setting);
		moProjectName = (TextView) findViewById(R.id.project_name);
		moContact = (TextView) findViewById(R.id.project_contacts);
		moFinishInvest = (TextView) findViewById(R.id.finish_invest);
		moSubmitMonth = (TextView) findViewById(R.id.submit_month);
		moInvestPercent = (TextView) findViewById(R.id.invest_percent);
		moQuestionDetail = (TextView) findViewById(R.id.question_detail);
		moCurMonthProgress = (TextView) findViewById(R.id.cur_month_progress);
		moRemark = (TextView) findViewById(R.id.remark);
	}
}
