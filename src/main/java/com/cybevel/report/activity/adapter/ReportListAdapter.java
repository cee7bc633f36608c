/*
 * Shows the user's reports page by page from the getReportList endpoint, ten per request. The
 * constructor starts a first load behind a progress dialog, refresshList reloads from page 1, and
 * loadMore asks for the page in refreshPageNumber. loadMoreData's callback parses the reply into
 * Project records, replaces or extends projectList, and advances the counter. getView renders each
 * Project and marks reports whose verify_state is not "0". getReportId lets callers map a tapped
 * row back to its report id.
 */
package com.cybevel.report.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybevel.report.activity.MyToast;
import com.cybevel.report.activity.entity.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportListAdapter extends BaseAdapter {
    /**
     * One report row. Gson fills it from each object in the response body by matching key names to
     * these fields.
     */
    class Project {
        String report_id;
        String month;
        String proj_name;
        String create_date;
        String verify_state;

        public String getVerify_state() {
            return verify_state;
        }

        public void setVerify_state(String verify_state) {
            this.verify_state = verify_state;
        }

        public String getReport_id() {
            return report_id;
        }

        public void setReport_id(String report_id) {
            this.report_id = report_id;
        }

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public String getProj_name() {
            return proj_name;
        }

        public void setProj_name(String proj_name) {
            this.proj_name = proj_name;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

    }

    private Context moContext;
    private ImageView moBackImg;
    private TextView moBacked;
    private TextView moName;
    private TextView moMonth;
    private TextView moDay;
    /**
     * Known only after loadMore has run, so stopping the refresh and load-more indicators is
     * skipped before that.
     */
    private XListView moListView;
    /**
     * Page that the next load-more requests. A refresh that succeeds resets it to 1 and then
     * advances it to 2, and each successful load-more adds one.
     */
    private int refreshPageNumber = 1;
    ArrayList<Project> projectList = new ArrayList<Project>();

    public ReportListAdapter(Context context) {
        this.moContext = context;
        // The first request's callback dismisses this dialog, on success and on failure alike.
        MyToast.showProgressDialog(context);
        loadMoreData(-1);
    }

    public void refresshList() {
        loadMoreData(-1);
    }

    public void loadMore(XListView listView) {
        this.moListView = listView;
        loadMoreData(refreshPageNumber);
    }

    @Override
    public int getCount() {
        return projectList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated only when nothing is recycled. Every field below is reassigned for the
            // current position.
            convertView = View.inflate(moContext, R.layout.item_report_list, null);
        }
        moBackImg = (ImageView) convertView.findViewById(R.id.reportlist_img);
        moName = (TextView) convertView.findViewById(R.id.reportlist_name);
        moMonth = (TextView) convertView.findViewById(R.id.reportlist_month);
        moDay = (TextView) convertView.findViewById(R.id.reportlist_day);
        moBacked = (TextView) convertView.findViewById(R.id.reportlist_backed);
        Project pr = projectList.get(position);
        moName.setText(pr.getProj_name());
        moMonth.setText(pr.getMonth());
        moDay.setText(pr.getCreate_date());
        // Only the exact value "0" hides the image and label. Both branches set visibility, so a
        // recycled row never keeps the mark of an earlier report.
        if (pr.getVerify_state().equals("0")) {
            moBackImg.setVisibility(View.INVISIBLE);
            moBacked.setVisibility(View.INVISIBLE);
        } else {
            moBackImg.setVisibility(View.VISIBLE);
            moBacked.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Indexes projectList as getView does, so a position from a row click maps to that row's
     * report.
     */
    public String getReportId(int position) {
        Project pr = projectList.get(position);
        return pr.getReport_id();
    }

    // pageNumber 为 -1 时表示刷新，从第一页重新加载
    @SuppressWarnings("unchecked")
    private void loadMoreData(final int pageNumber) {
        String token = SharedAccount.getToken(moContext);
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();

        params.put("token", token);
        // Logs the counter as it stands before this request, which for a refresh is not the page
        // sent.
        Log.i("jordan", "the refresh number is :" + this.refreshPageNumber);
        // A refresh asks for page 1 whatever page was reached; the counter is reset only when it
        // succeeds, so after a failed refresh load-more still asks for the next unread page.
        params.put("pageNumber", String.valueOf(pageNumber == -1 ? 1 : this.refreshPageNumber));
        params.put("pageCount", "10");

        String url = StringUtil.BaseUrl + "/server/sdec/getReportList";

        http.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                onXListViewLoadFinish();
                MyToast.dissmissProgressDialog();
                Log.i("jordan", "the result fail is :" + strMsg);
                MyToast.showShortToast("网络异常");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // Expects a JSON array whose first object carries a body string holding the
                    // JSON array of reports. Anything else throws into the catch.
                    JSONArray array = new JSONArray(t);
                    JSONObject obj = (JSONObject) array.get(0);
                    String proStr = obj.getString("body");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Project>>() {
                    }.getType();
                    if (projectList == null) {
                        projectList = new ArrayList<Project>();
                        refreshPageNumber = 1;
                    }
                    // A refresh empties the list only after the outer reply has parsed, so a
                    // network failure leaves the current reports shown.
                    if (pageNumber == -1) {
                        projectList.clear();
                        refreshPageNumber = 1;
                    }
                    ArrayList<Project> temp = gson.fromJson(proStr, type);
                    projectList.addAll(temp);
                    notifyDataSetChanged();
                    // Skipped when parsing or addAll throws, so the same page is requested again
                    // on the next load-more.
                    refreshPageNumber++;
                    onXListViewLoadFinish();
                } catch (Exception e) {
                    // Stops the indicators and shows a toast, but leaves the counter untouched.
                    e.printStackTrace();
                    onXListViewLoadFinish();
                    MyToast.showShortToast("网络异常");
                }
                // Runs after both the try and the catch, so the dialog always closes on a
                // response.
                MyToast.dissmissProgressDialog();

                Log.i("jordan", "the result sucess is :" + t);
            }
        });
    }

    /**
     * One callback serves both refresh and load-more, so both indicators are stopped here and the
     * refresh time label is set.
     */
    private void onXListViewLoadFinish() {
        if (moListView != null) {
            this.moListView.stopRefresh();
            this.moListView.stopLoadMore();
            this.moListView.setRefreshTime("刚刚");
        }
    }

}
