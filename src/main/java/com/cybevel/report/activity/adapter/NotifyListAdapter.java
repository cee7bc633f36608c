/*
 * Loads push messages from the getPushMsgList endpoint into a list. The constructor starts a first
 * load behind a progress dialog, refresshList reloads from page 1, and loadMore fetches the page
 * held in refreshPageNumber. All three go through loadMoreData, whose callback parses the
 * response, updates messageList and the counter, notifies the list and stops the XListView
 * indicators. getView and getItemData read messageList by position, so they show rows only once a
 * response has arrived.
 */
package com.cybevel.report.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybevel.report.activity.MyToast;
import com.cybevel.report.activity.entity.NotifyListEntity;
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

/**
 * Adapter for the push message list. Rows come from getPushMsgList ten at a time, and each page is
 * appended to messageList.
 */
public class NotifyListAdapter extends BaseAdapter {
    private Context moContext;
    private TextView moNotifyName;
    private TextView moData;
    /**
     * Set only by loadMore, so onXListViewLoadFinish does nothing until loadMore has been called
     * once.
     */
    private XListView moListView;
    /**
     * Next page for load-more. It advances only after a page is added, so it stays one past the
     * last page loaded. Example: after the first load it is 2, and a successful load-more asks for
     * page 2 and moves it to 3.
     */
    private int refreshPageNumber = 1;
    ArrayList<NotifyListEntity> messageList = new ArrayList<NotifyListEntity>();

    public NotifyListAdapter(Context context) {
        this.moContext = context;
        MyToast.showProgressDialog(context);
        // The dialog shown above is dismissed by whichever callback ends this first request.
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
        return messageList.size();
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
            // A row is inflated only when no recycled view is offered. Both text fields are set
            // again below, so a recycled row keeps no earlier message.
            convertView = View.inflate(moContext, R.layout.item_notify_list, null);
        }
        moNotifyName = (TextView) convertView.findViewById(R.id.notifylist_name);
        moData = (TextView) convertView.findViewById(R.id.notifylist_data);

        NotifyListEntity message = messageList.get(position);
        moNotifyName.setText(message.getMsg_title());
        moData.setText(message.getCreate_time());

        return convertView;
    }

    /**
     * Uses the same index as getView, and throws IndexOutOfBoundsException past the rows loaded so
     * far.
     */
    public NotifyListEntity getItemData(int position) {
        return messageList.get(position);
    }

    // pageNumber 为 -1 时表示刷新，从第一页重新加载
    @SuppressWarnings("unchecked")
    private void loadMoreData(final int pageNumber) {
        String token = SharedAccount.getToken(moContext);
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();

        params.put("token", token);
        // A refresh asks for page 1 however far paging has gone; the counter is reset only when it
        // succeeds, so after a failed refresh load-more still asks for the next unread page.
        params.put("pageNumber", String.valueOf(pageNumber == -1 ? 1 : this.refreshPageNumber));
        params.put("pageCount", "10");

        String url = StringUtil.BaseUrl + "/server/sdec/getPushMsgList";

        http.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // As in the report list, a failed request stops the list's indicators and says so.
                onXListViewLoadFinish();
                MyToast.dissmissProgressDialog();
                Log.i("jordan", "the result fail is :" + strMsg);
                MyToast.showShortToast("网络异常");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // The response must be a JSON array whose first object holds a body string,
                    // itself a JSON array of messages. Any other shape throws into the catch
                    // below.
                    JSONArray array = new JSONArray(t);
                    JSONObject obj = (JSONObject) array.get(0);
                    String proStr = obj.getString("body");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<NotifyListEntity>>() {
                    }.getType();
                    if (messageList == null) {
                        messageList = new ArrayList<NotifyListEntity>();
                        refreshPageNumber = 1;
                    }
                    // Clearing waits until the outer response has parsed, so a failed request or a
                    // malformed outer reply keeps the rows already shown.
                    if (pageNumber == -1) {
                        messageList.clear();
                        refreshPageNumber = 1;
                    }
                    ArrayList<NotifyListEntity> page = gson.fromJson(proStr,
                            type);
                    messageList.addAll(page);
                    notifyDataSetChanged();
                    // Reached only when addAll succeeded, so a page that fails to parse is asked
                    // for again on the next load-more.
                    refreshPageNumber++;
                    onXListViewLoadFinish();
                } catch (Exception e) {
                    // A parse error, or a body that yields no list so that addAll throws, ends
                    // here. The page counter is left unchanged.
                    e.printStackTrace();
                    onXListViewLoadFinish();
                    MyToast.showShortToast("网络异常");
                }
                // Outside the try, so the dialog closes whether or not the page parsed.
                MyToast.dissmissProgressDialog();

                Log.i("jordan", "the result sucess is :" + t);
            }
        });
    }

    private void onXListViewLoadFinish() {
        if (moListView != null) {
            this.moListView.stopRefresh();
            this.moListView.stopLoadMore();
            this.moListView.setRefreshTime("刚刚");
        }
    }
}
