/*
 * Lets the user create a monthly project report, or open an existing one by id to view, edit or
 * delete it, through asynchronous FinalHttp posts to the server. On start the project list is
 * requested. When an id comes in the intent, the report is loaded, fills the form, and its verify
 * state decides whether the form stays editable. Choosing a project fetches the months still open
 * for it. A picked picture shows in the grid at once while it uploads, and the server path is kept
 * in a second list that goes out with the form. Submission first runs a chain of field checks that
 * stops at the first failure.
 */
package com.cybevel.report.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybevel.report.activity.entity.BitmapUtil;
import com.cybevel.report.activity.entity.MonthReportData;
import com.cybevel.report.activity.entity.MonthReportRequestData;
import com.cybevel.report.activity.entity.StringUtil;
import com.cybevel.report.activity.entity.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.model.SharedAccount;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View click handlers and HTTP callbacks both read and change the fields below, so the order in
 * which they arrive matters; for example selectProjectId stays empty until a project is chosen or
 * a loaded report sets it.
 */
@SuppressLint("NewApi")
public class MonthReportNewActivity extends Activity {
	private Button moBack;
	private Button moSetting;
	private EditText moContact;
	private EditText moInverst;
	private EditText moYearInverst;
	private EditText moExistQuest;
	private EditText moMonthPro;
	private EditText moRemark;
	private Button mSpinne;
	private Button mSpinnerData;
	private GridView mGridView;
	private Button moSubmit;
	private String[] data;
	private RadioGroup mRadioGroup;
	String pid; // 新建月报就是null ，修改月得就是月报id
	/**
	 * Stays null for a new report; it is set only when the detail request succeeds, and its report
	 * id then turns a submission into an update.
	 */
	MonthReportRequestData projectDetail;
	/**
	 * Project id of the current choice, set by the project popup or by a loaded report; while it
	 * is empty, months are not fetched, the add cell only shows a toast and validation rejects the
	 * form.
	 */
	String selectProjectId;
	/**
	 * Filled only when the project list request returns; until then the project popup has no rows.
	 */
	private ArrayList<Project> projectNameList = new ArrayList<Project>();

	/**
	 * Months offered by the date popup for the selected project, replaced by each successful month
	 * request.
	 */
	private ArrayList<String> monthList = new ArrayList<String>();

	/**
	 * Besides the enabled state of the form, this flag adds the trailing add-picture cell to the
	 * grid count and decides whether a tapped picture is replaced or previewed.
	 */
	boolean isEditable = true;
	/**
	 * What the grid shows, one entry per cell: local file paths for pictures picked here, URLs for
	 * pictures loaded with a report.
	 */
	ArrayList<String> imgList = new ArrayList<String>();

	/**
	 * Set false only when the month request for the chosen project returns an empty array; it
	 * picks which hint the date button shows when there are no months.
	 */
	private boolean isThisProjectHasMonthLeft = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this line
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_month_report_new);
		// Views must be bound first, because setEventListener hands the grid its adapter and click
		// listener.
		initMember();
		setEventListener();

		// The project list and the report detail are separate requests and may return in either
		// order.
		initProjectName();

		// 获取pid
		Intent intent = getIntent();
		pid = intent.getStringExtra("pid");
		// A missing or empty id means a new report; otherwise the stored report is fetched and the
		// menu button that offers deletion is shown.
		if (pid != null && !pid.equals("")) {
			doLookAndUpdate(pid);
			// 设置删除按钮可见
			findViewById(R.id.setting).setVisibility(View.VISIBLE);
		}
	}

	private void doLookAndUpdate(String pid) {
		
		// 初始化内容： 根据月报的id 查出月报的详情
		initProjectDetail(pid);

	}

	public void onBackBtClicked(View v) {
		finish();
	}

	/**
	 * 重新settingBt 的功能，使其包含删除的内容
	 * 
	 * @param v
	 */
	public void onMenuBtClicked(View v) {
		View anchor = findViewById(R.id.popanchor);
		ListPopupWindow ppm = new ListPopupWindow(this);
		String[] menuItems = { "删除月报" };
		ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(this,
				R.layout.act_sel_item, R.id.textView1, menuItems);
		ppm.setAdapter(menuAdapter);
		// The popup has a single entry, so a tap on any row starts the delete request.
		ppm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 调用后台删除，成功后退出本页面
				deleteMonthReport();

			}
		});
		ppm.setAnchorView(anchor);
		ppm.setVerticalOffset(3);
		ppm.show();
	}

	/**
	 * 删除月报
	 */
	private void deleteMonthReport() {
		// Sends the id received in the intent. Any HTTP success, whatever its body says, is
		// treated as a deletion and leads to the closing dialog; a failure is only logged and the
		// screen stays open.
		String token = SharedAccount.getToken(getBaseContext());
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("token", token);
		params.put("reportId", pid); // 月报的id

		String url = StringUtil.BaseUrl + "/server/sdec/delReport";
		http.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				Log.i("monthreport", "the result fail is :" + strMsg);

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				onDelateSuccess();

				Log.i("monthreport", "the result sucess is :" + t);

			}
		});
	}

	private void onDelateSuccess() {
		// OK finishes the activity, so the deleted report is no longer shown.
		AlertDialog ad = new AlertDialog.Builder(this).setTitle("提示信息")
				.setMessage("月报已经删除成功")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
		ad.show();
	}

	private void putValue2Detail() {
		// 根据项目详情的实体，填充下面的内容
		selectProjectId = projectDetail.getProj_id();
		// Setting selectProjectId on the line above is what lets this request run; its answer
		// arrives later and replaces monthList, while the date button keeps the report's own month
		// text.
		initmonthList();
		mSpinne.setText(projectDetail.getProj_name());
		moContact.setText(projectDetail.getContact_person());
		mSpinnerData.setText(projectDetail.getMonth());
		moInverst.setText(projectDetail.getTotal_finish());
		moYearInverst.setText(projectDetail.getAnnual());
		moExistQuest.setText(projectDetail.getIssue());
		moMonthPro.setText(projectDetail.getContent());
		moRemark.setText(projectDetail.getRemark());
		// Trouble "1" checks rb1 and any other value checks rb2; checking a button fires the group
		// listener from initMember, which shows or hides the issue field.
		if (projectDetail.getTrouble().equals("1")) {
			// 设置中间的radiobutton 的值
			final RadioButton bt = (RadioButton) mRadioGroup
					.findViewById(R.id.rb1);
			bt.setChecked(true);
		} else {
			final RadioButton bt = (RadioButton) mRadioGroup
					.findViewById(R.id.rb2);
			bt.setChecked(true);
		}

		// 设置是否可以修改
		isEditable = projectDetail.getVerify_state().equals("1");
		// 设置标题的值
		TextView tv = (TextView) findViewById(R.id.title);
		TextView title_pre = (TextView) findViewById(R.id.title_pre);
		if (isEditable) { // 可编辑
			tv.setText("月报修改");
		} else {
			tv.setText("月报详情");
			title_pre.setText("详情内容如下：");
		}

		// A locked report has its inputs disabled and the add cell taken out of the grid; an
		// editable one keeps the state that initMember left.
		if (!isEditable) {
			isEditable = false;
			Log.i("monthreport", "the result can not editable");
			setTheInfo2UnEditabel();
		} else {
			Log.i("monthreport", "the result can  editable");
			isEditable = true;
		}

		// Runs after isEditable is settled, so the grid count, with or without the add cell,
		// matches the mode.
		putImage2Adapter(projectDetail);

	}

	/**
	 * Clearing isEditable before notifyDataSetChanged drops the trailing add cell, because
	 * getCount adds it only in editable mode; it also makes taps on pictures open the preview
	 * instead of the album.
	 */
	private void setTheInfo2UnEditabel() {
		// 设置这个显控件为disabled

		isEditable = false;
		mSpinne.setEnabled(false);
		moContact.setEnabled(false);
		mSpinnerData.setEnabled(false);
		moInverst.setEnabled(false);
		moYearInverst.setEnabled(false);
		moExistQuest.setEnabled(false);
		moMonthPro.setEnabled(false);
		moRemark.setEnabled(false);
		adapter.notifyDataSetChanged();

		mRadioGroup.setEnabled(false);
		mRadioGroup.setClickable(false);
		// Disabling a RadioGroup does not disable its children, so each button is disabled as
		// well.
		mRadioGroup.findViewById(R.id.rb1).setEnabled(false);
		mRadioGroup.findViewById(R.id.rb2).setEnabled(false);

		// INVISIBLE keeps the button's space in the layout.
		moSubmit.setVisibility(View.INVISIBLE); // 设置提交按钮不可见

	}

	private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

		}
	};
	
	private void initMember() {
		moBack = (Button) findViewById(R.id.login_back);
		moSetting = (Button) findViewById(R.id.setting);
		moContact = (EditText) findViewById(R.id.et_contacts);
		moInverst = (EditText) findViewById(R.id.et_invest);
		moYearInverst = (EditText) findViewById(R.id.et_invest_year);
		moExistQuest = (EditText) findViewById(R.id.et_exist_question);
		moMonthPro = (EditText) findViewById(R.id.et_this_month_progress);
		moRemark = (EditText) findViewById(R.id.et_remark);
		mGridView = (GridView) findViewById(R.id.picGrade);
		moSubmit = (Button) findViewById(R.id.login_button);

		// 设置spinner 的值
		mSpinne = (Button) findViewById(R.id.spinner_project);
		mSpinnerData = (Button) findViewById(R.id.spinner_date);
		mRadioGroup = (RadioGroup) findViewById(R.id.existradio);// 设置联动的表格
		// 如果选中了左边的按钮，设置下面的文本框为可见的
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View v = findViewById(R.id.et_exist_question);
				// Only rb1 shows the issue field; the same id decides in constructMonthData
				// whether the issue text is checked and whether trouble is sent as "1".
				if (checkedId == R.id.rb1) {
					v.setVisibility(View.VISIBLE);
				} else {
					v.setVisibility(View.GONE);
				}

			}
		});

	}

	// 设置事件相应
	private void setEventListener() {
		// The adapter and listener are field initialisers, so they already exist when onCreate
		// reaches this call.
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(clickL);

	}

	private ArrayList<String> imageList = new ArrayList<String>();
	/**
	 * Server paths of stored pictures, in the same order as imgList; submitMonthReport joins them
	 * with commas and sends them as picurl.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	/**
	 * The grid has imgList.size() picture cells, plus one add cell at the end in editable mode.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh item view and does not reuse convertView.
			View pv = getLayoutInflater().inflate(R.layout.act_pic_item, null);
			ImageView iv = (ImageView) pv.findViewById(R.id.imagepic);
			// This position exists only in editable mode, as the last cell; with two pictures,
			// positions 0 and 1 show them and position 2 shows the add icon.
			if (position == imgList.size()) {
				iv.setImageResource(R.drawable.photo_add);
			} else {

			String imageStr = imgList.get(position);
			// A path containing "http" is loaded by FinalBitmap; anything else is read from the
			// local file through getImage.
			if(imageStr.contains("http")){
				FinalBitmap fb = FinalBitmap.create(MonthReportNewActivity.this);
				fb.display(iv, imageStr);
			}else{
				Bitmap bm = getImage(imageStr);
				iv.setImageBitmap(bm);
				}
			}
			return pv;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {

			if (isEditable) {
				return imgList.size() + 1;
			} else {
				return imgList.size();
			}

		}
	};

	/**
	 * -1 means the next picked picture is appended; any other value is the position whose picture
	 * it replaces, in both imgList and imageUrlList.
	 */
	private int picAddIndex = -1;
	// The picture that a replace at picAddIndex took out of the grid, put back if the new one is not stored.
	private String picOldPath;
	private AdapterView.OnItemClickListener clickL = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Tapping the add cell needs a selected project first, because the upload sends
			// selectProjectId.
			if (position == imgList.size()) {
				picAddIndex = -1;
				if (StringUtil.isEmptyString(selectProjectId)) {
					ToastUtil.showToast(MonthReportNewActivity.this, "请选择项目");
				} else {
					getImageFromAlbum();
				}
			} else {
                String url = imgList.get(position);
				// In editable mode, tapping a picture reopens the album to replace it; otherwise
				// only a web URL opens the preview, and a local path does nothing.
				if (isEditable) {
					picAddIndex = position;
					getImageFromAlbum();
				} else {
					if(url != null && url.contains("http")){
						 Intent intent = new Intent(MonthReportNewActivity.this, MonthPicturePreviewActivity.class);
					      intent.putExtra("url", url);
					      startActivity(intent);
					}
				   
				}

			}

		}
	};

	@SuppressLint("NewApi")
	public void onDatePickerClicked(View view) {
		// monthList is empty when no project is chosen yet, when a month request is pending or has
		// failed, or when the project has no months left; the flag set by initmonthList picks out
		// the last case.
		if (monthList.size() != 0) {

			// The adapter and the click handler index the same array, so the row position maps
			// straight to the month text.
			final String[] monthItems = new String[monthList.size()];
			int i = 0;
			for (String month : monthList) {

				monthItems[i] = month;
				i++;
			}

			ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(this,
					R.layout.act_sel_item, R.id.textView1, monthItems);

			final ListPopupWindow ppw = new ListPopupWindow(this);
			ppw.setAdapter(monthAdapter);
			ppw.setAnchorView(view);
			ppw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					mSpinnerData.setText(monthItems[position]);
					ppw.dismiss();
				}

			});
			ppw.show();
		} else { // 双短的选择， 先选择项目，才可以选择月份
			if (isThisProjectHasMonthLeft)
				MyToast.showShortToast("请先选择项目名称！");
			else
				MyToast.showShortToast("此项目月报已全部提交，请选择别的项目");

		}

	}

	@SuppressLint("NewApi")
	public void onProjectClicked(View view) {

		// projectItems and projectNameList share indexes, so the position of a tapped row picks
		// the matching project id.
		final String[] projectItems = new String[projectNameList.size()];
		int i = 0;
		for (Project project : projectNameList) {
			projectItems[i] = project.getProjname();
			i++;
		}

		ArrayAdapter<String> projectAdapter = new ArrayAdapter<String>(this,
				R.layout.act_sel_item, R.id.textView1, projectItems);
		final ListPopupWindow ppw = new ListPopupWindow(this);
		ppw.setAdapter(projectAdapter);
		ppw.setAnchorView(view);
		ppw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				mSpinne.setText(projectItems[position]);
				selectProjectId = projectNameList.get(position).getProjid();
				// The previous project's months are dropped at once, so none of them can be submitted
				// for this project.
				monthList.clear();
				mSpinnerData.setText("");
				// Until this asynchronous request returns, the date popup is empty and shows the
				// choose-project hint.
				initmonthList();
				ppw.dismiss();
			}

		});
		ppw.show();
	}

	public void onSubmitTapped(View view) {
		submitMonthReport();
	}

	/**
	 * 获取输入的内容，并将其传递到服务器，进行校验
	 */
	private void submitMonthReport() {

		// A null result means a check failed and constructMonthData has already shown its toast,
		// so nothing is sent.
		MonthReportData data = constructMonthData();
		if (data == null) {

		} else { // 校验通过，将内容提交到后台
			MyToast.showProgressDialog(this);
		
			String token = SharedAccount.getToken(getBaseContext());
			FinalHttp http = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("token", token);
			params.put("projId", data.getProjId());
			params.put("contactPerson", data.getContactPerson());
			params.put("totalFinish", data.getTotalFinish());
			params.put("content", data.getContent());
			params.put("trouble", data.getTrouble());
			params.put("issue", data.getIssue());
			params.put("remark", data.getRemark());
			params.put("annual", data.getAnnual());
			params.put("month", data.getMonth());
			// Joins imageUrlList with commas, so ["a.jpg","b.jpg"] gives "a.jpg,b.jpg"; an empty
			// list sends "".
			String imageUrls = "";
			for(String imageUrl : imageUrlList){
				if(imageUrls.equals("")){
					imageUrls = imageUrl;
				}else{
					imageUrls += "," + imageUrl;
				}
			}
			params.put("picurl", imageUrls); // 已上传图片的地址，以“,”隔开
			
				// reportId is sent only for a loaded report, which makes the save update that
				// report.
				if (projectDetail != null && projectDetail.getReport_id() != null ) { //编辑状态中传递
					params.put("reportId", projectDetail.getReport_id()); // 大修改月报 的id
				}

			String url = StringUtil.BaseUrl + "/server/sdec/saveOrUpdateReport";
			http.post(url, params, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On failure the progress dialog closes and the form keeps its input, so the
					// user can submit again.
					MyToast.dissmissProgressDialog();
					Log.i("monthreport", "the result fail is :" + strMsg);

				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					MyToast.dissmissProgressDialog();
					 // Any HTTP success counts as saved; the body is only logged.
					 onCreateSuccess();

					Log.i("monthreport", "the result sucess is :" + t);

				}
			});
		}

	}

	private void onCreateSuccess() {

		String body;
		if (projectDetail != null && projectDetail.getReport_id() != null) {
            body = "提交成功";
		} else {
			body = "提交成功";
		}

		// The dialog cannot be cancelled, so the only way out is OK, which closes the screen.
		AlertDialog ad = new AlertDialog.Builder(this).setTitle("提示信息")
				.setMessage(body).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
		ad.show();
	}

	/**
	 * Checks run one at a time in form order, each nested in the success branch of the one before.
	 * Only the first failing field gets a toast and null is returned; when every step passes, a
	 * filled object comes back.
	 */
	private MonthReportData constructMonthData() {
		MonthReportData monData = new MonthReportData();

		// 1.校验项目ID ：空
		if (StringUtil.isEmptyString(selectProjectId)) {
			ToastUtil.showToast(this, "请选择项目");
			monData = null;
		} else {
			monData.setProjId(selectProjectId);

			// 2.联系人 :非空,不超过10个字符
			String moContactStr = moContact.getText().toString();
			if (StringUtil.isEmptyString(moContactStr)) {
				ToastUtil.showToast(this, "请输入联络人");
				monData = null;
			} else if (moContactStr.length() > 10) {
				ToastUtil.showToast(this, "联络人不能超过10个字符");
				monData = null;
			} else {
				monData.setContactPerson(moContactStr);

				// 3.汇报月份： 非空
				String dateStr = mSpinnerData.getText().toString();
				if (StringUtil.isEmptyString(dateStr)) {
					ToastUtil.showToast(this, "请选择上报月份");
					monData = null;
				} else {
					monData.setMonth(dateStr);

					// 4.截止当月完成投资（元）:非空，不超过10位长度，不超过两位小数
					String moInverstStr = moInverst.getText().toString();
					if (StringUtil.isEmptyString(moInverstStr)) {
						ToastUtil.showToast(this, "请输入本年度截止当月完成投资");
						monData = null;
					} else if (moInverstStr.length() > 10) {
						ToastUtil.showToast(this, "截止当月完成投资不能超过10位");
						monData = null;
					} else { // 判断小数点
						// Counts the digits after the dot; with no dot, dotPosition becomes the
						// last index, so the count is zero. For example, "123.456" has length 7
						// and the dot at 3, giving 7-1-3 = 3 digits and a rejection; "12.5" gives
						// 1 and "100" gives 3-1-2 = 0.
						int dotPosition = moInverstStr.indexOf(".");
						if (dotPosition == -1) {
							dotPosition = moInverstStr.length() - 1; // 设置成最后一位
						}

						if ((moInverstStr.length() - 1 - dotPosition) > 2) {
							ToastUtil.showToast(this, "截止当月完成投资不能超过两位小数");
							monData = null;
						} else {

							monData.setTotalFinish(moInverstStr);

							// 5.本年度投资额（元）:非空，不超过10位长度，不超过两位小数
							String moYearInverstStr = moYearInverst.getText()
									.toString();
							if (StringUtil.isEmptyString(moYearInverstStr)) {
								ToastUtil.showToast(this, "请输入占年度投资额");
								monData = null;
							} else if (moYearInverstStr.length() > 10) {
								ToastUtil.showToast(this, "占年度投资额不能超过10位");
								monData = null;
							} else {
								// Same decimal rule as for the completed investment above.
								int dotPosition2 = moYearInverstStr
										.indexOf(".");
								if (dotPosition2 == -1) {
									dotPosition2 = moYearInverstStr.length() - 1; // 设置成最后一位
								}

								if ((moYearInverstStr.length() - 1 - dotPosition2) > 2) {
									ToastUtil.showToast(this, "占年度投资额不能超过两位小数");
									monData = null;
								} else {

									monData.setAnnual(moYearInverstStr);
									// 6. 存在问题 ：若有问题，非空，300个汉字
									String issue = moExistQuest.getText()
											.toString();
									// The issue text is checked only when rb1 is chosen; otherwise
									// it is stored as typed, even when empty.
									if (mRadioGroup.getCheckedRadioButtonId() == R.id.rb1
											&& !StringUtil.isWordsValidInBeyond(
													issue, 300)) {

										ToastUtil.showToast(this, "请输入问题详情");

										monData = null;
									} else {
										monData.setIssue(issue);

										// 7.截止当月工作形象进度: 非空，300个汉字
										String moMonthProStr = moMonthPro
												.getText().toString();

										if (!StringUtil.isWordsValidInBeyond(
												moMonthProStr, 300)) {
											ToastUtil.showToast(this,
													"请输入截止当月形象进度");
											monData = null;
										} else {
											monData.setContent(moMonthProStr);

											// 8. 是否有问题：有问题，无问题
											if (mRadioGroup
													.getCheckedRadioButtonId() == R.id.rb1) {
												monData.setTrouble("1");
											} else {
												monData.setTrouble("0");
											}

											// 9.备注： 200个汉字，必填
											String moRemarkStr = moRemark
													.getText().toString();
											if (!StringUtil
													.isWordsValidInBeyond(
															moRemarkStr, 200)) {
												ToastUtil.showToast(this,
														"请输入备注");
												monData = null;
											} else {
												monData.setRemark(moRemarkStr);

												// 10. 图片集合，以“,”隔开
												String imagepath = null;
												for (String image : imageList) {
													if (imagepath == null) {
														imagepath = image;
														continue;
													}

													imagepath += "," + image;
												}
												monData.setPicurl(imagepath);
											}
										}
									}

								}

							}

						}

					}

				}

			}

		}
		return monData;
	}

	private void initmonthList() {
		// The flag is reset at once, so while the request is pending the date hint asks for a
		// project.
		isThisProjectHasMonthLeft = true;
		if (selectProjectId == null || selectProjectId.isEmpty()) {

		} else {
			String token = SharedAccount.getToken(getBaseContext());
			FinalHttp http = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("token", token);
			params.put("projId", selectProjectId);

			String url = StringUtil.BaseUrl + "/server/sdec/getReportMonth";
			http.post(url, params, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);

					Log.i("monthreport", "the result fail is :" + strMsg);

				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						// The reply is a JSON array whose first object holds "body", which is
						// itself the text of a JSON array of month strings; a body of ["a","b"]
						// yields two months.
						JSONObject result = (JSONObject) new JSONArray(t)
								.get(0);
						String proStr = result.getString("body");

						// The list is cleared again only after a successful parse (a project change
						// has already cleared it).
						monthList.clear();

						// 将字符串变成数组，然后遍历，组装成monthlist
						JSONArray array = new JSONArray(proStr);

						// An empty array sets the flag that switches the date hint to the
						// all-submitted message.
						if (array.length() == 0) {
							isThisProjectHasMonthLeft = false;
						}
						for (int i = 0; i < array.length(); i++) {
							monthList.add(array.getString(i));
						}

						Log.i("monthreport", "proStr = " + proStr);

					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.i("monthreport", "the result sucess is :" + t);

				}
			});
		}

	}

	private void initProjectName() {
		String token = SharedAccount.getToken(getBaseContext());
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("token", token);
		params.put("pageNumber", "1");
		params.put("pageCount", "100");

		String url = StringUtil.BaseUrl + "/server/sdec/getDecList";
		http.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				Log.i("monthreport", "the result fail is :" + strMsg);

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// Same envelope as the month reply; here body is JSON text that Gson turns
					// into the Project list, which replaces projectNameList whole. On a parse
					// error the old list stays.
					JSONObject result = (JSONObject) new JSONArray(t).get(0);
					String proStr = result.getString("body");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Project>>() {
					}.getType();
					projectNameList = gson.fromJson(proStr, type);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.i("monthreport", "the result sucess is :" + t);

			}
		});
	}

	private void initProjectDetail(String pid) {
		MyToast.showProgressDialog(this);

		String token = SharedAccount.getToken(getBaseContext());
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("token", token);
		params.put("reportId", pid);

		String url = StringUtil.BaseUrl + "/server/sdec/getReport";
		http.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				MyToast.dissmissProgressDialog();
				MyToast.showShortToast("由于网络原因，图片上传失败，请重新上传！");
				Log.i("monthreport", "the result fail is :" + strMsg);

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				try {
					JSONObject result = (JSONObject) new JSONArray(t).get(0);
					// Here body is an object, and its "report" string is parsed by Gson into
					// projectDetail before the form is filled.
					JSONObject body = (JSONObject) result.get("body");
					Gson gson = new Gson();
					Type type = new TypeToken<MonthReportRequestData>() {
					}.getType();

					projectDetail = gson.fromJson(body.getString("report"),
							type);

					putValue2Detail();

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The finally block closes the progress dialog after both a parse and a parse
					// error; the failure branch closes it itself.
					MyToast.dissmissProgressDialog();
				}

				Log.i("monthreport", "the result sucess is :" + t);

			}
		});
	}

	private void uploadImage(String base64ImageStr) {
		String token = SharedAccount.getToken(getBaseContext());
		MyToast.showProgressDialog(this);

		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("token", token);
		// The selected project id is sent in the reportId field.
		params.put("reportId", selectProjectId);
		params.put("imgFormat", "jpg");
		params.put("base64Str", base64ImageStr);

		String url = StringUtil.BaseUrl + "/server/sdec/uploadPicture";
		http.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				Log.i("monthreport", "the result fail is :" + strMsg);
				MyToast.dissmissProgressDialog();
				removeUnstoredPicture("由于网络原因，图片上传失败，请重新上传！");

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				try {
					JSONObject result = (JSONObject) new JSONArray(t).get(0);
					String imagePath = result.getString("imgpath");
				
					// Stores the returned path in the slot that matches imgList: appended for a
					// new picture, overwritten for a replaced one. A replace index past the end of
					// imageUrlList stores nothing.
					if(isEditable){
						if(picAddIndex == -1){
							imageUrlList.add(imagePath);
						}else{
							if(picAddIndex < imageUrlList.size()){
								imageUrlList.set(picAddIndex, imagePath);
							}
						}
					}else{
						imageUrlList.add(imagePath);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply without imgpath is handled like a failed upload and takes the
					// picture back out of the grid.
					removeUnstoredPicture("由于网络原因，图片上传失败，请重新上传！");
				}finally{
					MyToast.dissmissProgressDialog();
				}

				Log.i("monthreport", "the result sucess is :" + t);

			}
		});

	}

	/**
	 * A picture whose server path is not stored leaves the grid (a replaced one comes back), so
	 * imgList stays parallel to imageUrlList.
	 */
	private void removeUnstoredPicture(String message) {
		// Relies on onActivityResult having appended the new picture last, or on picOldPath
		// holding the one it replaced; after a failed replace at index 1, index 1 gets its old
		// path back.
		if (isEditable && picAddIndex != -1) {
			imgList.set(picAddIndex, picOldPath);
		} else {
			imgList.remove(imgList.size() - 1);
		}
		adapter.notifyDataSetChanged();
		MyToast.showShortToast(message);
	}

	private void putImage2Adapter(MonthReportRequestData projectDetail) {

		ArrayList<MonthReportRequestData.Pic> picList = projectDetail.getPiclist();
		if (picList != null) {

			// imgList is cleared but imageUrlList is only added to, so the two lists line up only
			// when both start empty, as on the first load.
			imgList.clear();
			for (MonthReportRequestData.Pic pic : picList) {
				String picUrl = pic.getPic_path();
				
				imageUrlList.add(picUrl);
				// imageUrlList keeps the path as the server sent it, for resubmission; the grid
				// copy gets BaseUrl in front unless it already contains "http".
				if(!picUrl.contains("http")){
					picUrl =  StringUtil.BaseUrl + picUrl;
				}
				imgList.add(picUrl);
			}

			adapter.notifyDataSetChanged();

		}
	}

	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);

		intent.setType("image/*");
		// onActivityResult does not check request code 222; it handles any result that carries
		// data.
		startActivityForResult(intent, 222);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ContentResolver resolver = MonthReportNewActivity.this
				.getContentResolver();

		if (data != null) { // 防止用户乱点导致data为null的异常
			try {
				Uri originalUri = data.getData(); // 获得图片的uri
				Bitmap bm = MediaStore.Images.Media.getBitmap(resolver,
						originalUri); // 显得到bitmap图片
				String[] proj = { MediaStore.Images.Media.DATA };
				// The picked URI is looked up in the MediaStore DATA column to get a file path,
				// which both the grid and the Base64 encoder read from.
				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index); // 得到图片的路径
				if (path == null) { // 没有文件路径的图片读不出来，不加入列表
					MyToast.showShortToast("无法读取该图片，请选择别的图片");
					return;
				}
				
				// imgList is updated before the upload starts, so the grid shows the local picture
				// at once. imageUrlList changes only when the server returns the stored path; a
				// picture that is not stored is taken back out (removeUnstoredPicture).
				if(isEditable){
					
					if(picAddIndex == -1){
						imgList.add(path);
					}else{
						// List.set returns the element it replaces; it is kept so that a failed
						// upload can restore it.
						picOldPath = imgList.set(picAddIndex, path);
					}
				}else{
					imgList.add(path);
				}
				
				adapter.notifyDataSetChanged();
				// 然后进行上传
				String base64ImageStr = StringUtil.getImageBase64Str(path);
				// A null Base64 string undoes the grid change made just above.
				if (base64ImageStr == null) { // 图片文件读不出来
					removeUnstoredPicture("无法读取该图片，请选择别的图片");
					return;
				}
				Log.i("monthreport  the image :", base64ImageStr);
				uploadImage(base64ImageStr);
			} catch (Exception e) {
				Log.e("monthreport", e.toString());
			} // 这里是捕获异常，防止用户连续点击导致得到data=null而闪退
		}
	}

	/**
	 * Overwrites spath with a JPEG at quality 15, then adds it as a new grid cell; no upload or
	 * imageUrlList entry follows, and errors are only printed.
	 */
	public void saveImage(Bitmap photo, String spath) {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(spath, false));
			photo.compress(Bitmap.CompressFormat.JPEG, 15, bos);
			bos.flush();
			bos.close();
			imgList.add(spath);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The adapter calls this for every non-URL cell, so each redraw decodes the file again through
	 * BitmapUtil.
	 */
	public Bitmap getImage(String path ){
		return BitmapUtil.compressImageFromFile(path);
	}

}
