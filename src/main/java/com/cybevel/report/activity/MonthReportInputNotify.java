/*
 * Composes a push message and posts it to the server. Recipients come back from
 * SelectUserListActivity through onActivityResult and are kept in selectedUsers, while title and
 * content are read from the edit texts at send time. Sending first checks that all three are
 * filled, shows the shared MyToast spinner, and posts token, users, title and content with
 * FinalHttp. Both callbacks hide the spinner, and on success a dialog whose only button closes
 * this screen is shown.
 */
package com.cybevel.report.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cybevel.report.activity.entity.StringUtil;
import com.cybevel.report.activity.entity.ToastUtil;
import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.model.SharedAccount;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 
 * @filename MonthReportInputNotify
 * @作用 发送推送消息的界面
 */
public class MonthReportInputNotify extends Activity {

	private Button moSend;
	private EditText moTitle, moContent;
	/**
	 * Recipient ids as returned by the selection screen; this stays null until a result with data
	 * arrives, so sending is refused until then.
	 */
	private String selectedUsers;
	private TextView input_users;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_month_report_input_notify);

		initMember();
	}

	private void initMember() {
		moTitle = (EditText) findViewById(R.id.inputnotify_et_title);
		moContent = (EditText) findViewById(R.id.inputnotify_et_content);
		moSend = (Button) findViewById(R.id.inputnotify_send_button);
		input_users = (TextView) findViewById(R.id.input_users);
	}

	/**
	 * 选择用户按钮点击
	 */
	public void onSelectUserClicked(View v) {
		Intent it = new Intent(this, SelectUserListActivity.class);
		// Request code 200 is not checked on return; any result that carries data replaces the
		// selection.
		startActivityForResult(it, 200);
	}

	public void onBackBtClicked(View v) {
		this.finish();
	}

	/**
	 * 活动返回
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving the selection screen with its back button sets no result, so data is null and
		// the earlier ids and names stay as they were.
		if (data != null) {
			selectedUsers = data.getStringExtra("selectedUsers");
			String names = data.getStringExtra("selectedUserNames");
			input_users.setText(names);
			Log.e("alex", "the selected users is:" + selectedUsers);
		}
	}

	/**
	 * 确认推送按钮事件
	 */
	public void onEnsurePushButtonClicked(View v) {
		String message = checkInputStr();
		if (message != null) {
			ToastUtil.showToast(MonthReportInputNotify.this, message);
			return;
		}

		MyToast.showProgressDialog(MonthReportInputNotify.this);
		// get token
		String token = SharedAccount.getToken(getBaseContext());
		// 加载ajax对象
		FinalHttp http = new FinalHttp();
		// 加载参数
		AjaxParams params = new AjaxParams();
		params.put("token", token);
		params.put("users", selectedUsers);
		params.put("title", moTitle.getText().toString());
		params.put("content", moContent.getText().toString());

		String url = StringUtil.BaseUrl + "/server/sdec/pushMsg";
		
		// On failure only the spinner is hidden, so the screen stays open with its input for
		// another try.
		http.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("alex", "the result fail is :" + strMsg);
				MyToast.dissmissProgressDialog();
			}

			@Override
			public void onSuccess(String t) {
				// Any response body counts as success here; the body is only logged.
				super.onSuccess(t);
				MyToast.dissmissProgressDialog();
				// Not cancelable, so the dialog can only be closed by its button, which also
				// finishes this screen.
				AlertDialog ad = new AlertDialog.Builder(MonthReportInputNotify.this).setCancelable(false).setTitle("提示")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								MonthReportInputNotify.this.finish();
							}
						}).setMessage("消息已经发送成功").create();
				ad.show();

				Log.i("alex", "the result sucess is :" + t);
			}

		});
	}

	/**
	 * Returns the prompt for the first missing field, checked in the order users, title, content,
	 * or null when all three are present.
	 */
	private String checkInputStr() {
		if (StringUtil.isEmptyString(selectedUsers)) {
			return "请选择推送人员";
		} else if (StringUtil.isEmptyString(moTitle.getText().toString())) {
			return "请输入推送消息标题";
		} else if (StringUtil.isEmptyString(moContent.getText().toString())) {
			return "请输入推送消息内容";
		}
		return null;
	}
}
