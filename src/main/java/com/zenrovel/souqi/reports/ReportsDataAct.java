/*
 * Form that submits two decimal values, pdu and radio, for a month passed in the Intent extras. A
 * TextWatcher checks each field as it is typed and shows error text under it. btnClick checks the
 * input again, puts a 0 before a leading point, and sends an "addReport" request with the token,
 * company id, year and month. On success, the normalized values are returned to the caller through
 * setResult(RESULT_OK) and the activity finishes. On failure, the server's text or a default
 * message is shown as a toast.
 */
package com.zenrovel.souqi.reports;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.model.NetApiConfig;
import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.reports.model.SoapNetCallHelper;
import com.zenrovel.souqi.settings.Settings;

import net.tsz.afinal.annotation.view.ViewInject;

public class ReportsDataAct extends BaseReportsActivity {
	/**
	 * onCreate replaces this with the Intent's extras; btnClick later reads "year" and "month"
	 * from it.
	 */
	private Bundle bundle = new Bundle();

	@ViewInject(id = R.id.pdu_editText)
	EditText mEditPdu;
	@ViewInject(id = R.id.txtPduError)
	TextView mTxtPduError;
	@ViewInject(id = R.id.radio_editText)
	EditText mEditRadio;
	@ViewInject(id = R.id.txtRadioError)
	TextView mTxtRadioError;
	@ViewInject(id = R.id.month_TextView)
	TextView mTextmonth;
	@ViewInject(click = "btnClick", id = R.id.submit_button)
	Button mBtnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reportsdata);

		findViewById(R.id.reportsdata_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right,
						R.anim.in_from_left);
			}
		});

		findViewById(R.id.reportsdata_settings).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent settings = new Intent(ReportsDataAct.this,
								Settings.class);
						settings.putExtra("isreports", true);
						startActivity(settings);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				});

		// "year" and "month" come from these extras, and getInt gives 0 for a missing key.
		bundle = getIntent().getExtras();
		int monthDate = bundle.getInt("month");
		// Month 0 is shown as 12; for example, 0 displays as 12月份数据. This change only affects the
		// label, because btnClick sends the raw value.
		if (monthDate == 0) {
			monthDate = 12;
		}
		mTextmonth.setText(monthDate + "月份数据");
		// Unsigned but decimal, so the fields accept only digits and a point.
		DigitsKeyListener numericKeyListener = new DigitsKeyListener(false,
				true);
		mEditPdu.setKeyListener(numericKeyListener);
		mEditRadio.setKeyListener(numericKeyListener);

		// The watchers are field initializers, so they already exist when onCreate runs.
		mEditPdu.addTextChangedListener(watcherPdu);
		mEditRadio.addTextChangedListener(watcherRadio);
	}

	private TextWatcher watcherPdu = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String check = s.toString();
			// A null message clears the error text.
			mTxtPduError.setText(checkPduError(check));
		}
	};

	/**
	 * Allows at most 4 digits before the point and 4 after it, and returns null when valid. For
	 * example, "12345" fails on the integer part, "123.45678" fails because 9 − 3 = 6 > 5, and
	 * "1234.5678" passes because 9 − 4 = 5.
	 */
	private String checkPduError(String check) {
		int index = check.indexOf('.');
		String msg = null;
		if (index == -1) {
			if (check.length() > 4) {
				msg = "整数最多可输入4位";
			}
		} else if (index > 4) {
			msg = "整数最多可输入4位";
		} else if (check.length() - index > 5) {
			msg = "小数点最多可输入4位";
		}
		return msg;
	}

	private TextWatcher watcherRadio = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String check = s.toString();
			mTxtRadioError.setText(checkRadioError(check));
		}
	};

	/**
	 * Same as checkPduError, but with 2 decimal digits allowed. For example, "12.345" fails
	 * because 6 − 2 = 4 > 3, and "12.34" passes because 5 − 2 = 3.
	 */
	private String checkRadioError(String check) {
		int index = check.indexOf('.');
		String msg = null;
		if (index == -1) {
			if (check.length() > 4) {
				msg = "整数最多可输入4位";
			}
		} else if (index > 4) {
			msg = "整数最多可输入4位";
		} else if (check.length() - index > 3) {
			msg = "小数点最多可输入2位";
		}
		return msg;
	}

	public void btnClick(View v) {
		String val_pdu = mEditPdu.getText().toString().trim();
		String val_radio = mEditRadio.getText().toString().trim();
		// Checked first because the two validators return null for an empty string.
		if (val_pdu.length() == 0 || val_radio.length() == 0) {
			Toast.makeText(this, "请完整输入数据!", Toast.LENGTH_LONG).show();
			return;
		}
		if (checkPduError(val_pdu) != null || checkRadioError(val_radio) != null) {
			Toast.makeText(this, "请按提示输入合法数据!", Toast.LENGTH_LONG).show();
			return;
		}
		// Normalizing after validation does not change the checks; for example, ".5" becomes
		// "0.5".
		val_pdu = radixPoint(val_pdu);
		val_radio = radixPoint(val_radio);

		String token = SharedAccount.getToken(this);
		String companyID = SharedAccount.getCompanyID(this);
		// Uses the month as passed in, not the 12 shown for a value of 0.
		String year = "" + bundle.getInt("year");
		String month = "" + bundle.getInt("month");
        SoapNetCallHelper.callNet(this, NetApiConfig.addReport, NetApiConfig.addReport.creatParameter(token, companyID, year, month, val_pdu, val_radio), "addReport", this);
	}

	@Override
	public void onSuccess(String who, Object result) {
		Toast.makeText(getApplicationContext(), "提报成功！", Toast.LENGTH_SHORT)
				.show();
		Intent intent = new Intent();
		// The fields are read again and normalized as in btnClick, so the caller gets the same
		// values that were sent.
		intent.putExtra("submit_pduValue",
				radixPoint(mEditPdu.getText().toString().trim()));
		intent.putExtra("submit_radio",
				radixPoint(mEditRadio.getText().toString().trim()));
		this.setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);

        super.onSuccess(who, result);
	}

	@Override
	public void onFailure(String who, int statusCode, String resault) {
		Toast.makeText(getApplicationContext(),
				(resault == null ? "提报失败！" : resault), Toast.LENGTH_LONG).show();
	}

	/**
	 * Adds a 0 only when the point is the first character; strings without a point, including the
	 * empty string, come back unchanged.
	 */
	private String radixPoint(String str) {
		if (str.indexOf('.') == 0) {// 判断是否以小数点开始
			str = '0' + str;
		}
		return str;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.out_to_right,
					R.anim.in_from_left);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
