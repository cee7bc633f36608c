/*
 * Fetches the users a report can be sent to and shows each with a check box. The constructor
 * requests one page of up to 300 users and replaces userList with the result. A row tap goes
 * through updateSelectBox, which toggles the box on screen and stores the new state in that
 * SendUser. getCheckedSenderId and getCheckedSenderName then read those stored flags. Selection
 * lives in the SendUser objects rather than in the views, so it survives row recycling but is lost
 * if userList is replaced.
 */
package com.cybevel.report.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybevel.report.activity.MyToast;
import com.cybevel.report.activity.entity.SendUser;
import com.cybevel.report.activity.entity.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.model.SharedAccount;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectUserListAdapter extends BaseAdapter {

    private Context moContext;
    private CheckBox moSelectImg;
    private TextView moUser;

    /**
     * Holds the selection state. A later successful load swaps in a new list, and earlier checks
     * are dropped with the old one.
     */
    ArrayList<SendUser> userList = new ArrayList<SendUser>();

    public SelectUserListAdapter(Context context) {
        this.moContext = context;
        getUserList();
    }

    @Override
    public int getCount() {
        return userList.size();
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
            // Inflated only when no recycled row is offered. The name and check state are set
            // below for every call.
            convertView = View.inflate(moContext, R.layout.item_user_list, null);
        }
        moSelectImg = (CheckBox) convertView.findViewById(R.id.userlist_img);
        moUser = (TextView) convertView.findViewById(R.id.userlist_name);
        SendUser user = userList.get(position);
        moUser.setText(user.getFirm_name());
        // A recycled row shows this user's own choice, not the previous user's.
        moSelectImg.setChecked(user.isSelected());
        return convertView;
    }

    // 更新选择状态
    public void updateSelectBox(View parentView, int position) {
        // parentView must be the row view that holds the check box for this position. The box is
        // toggled first and then read back, so the stored flag matches what is shown.
        CheckBox cb = (CheckBox) parentView.findViewById(R.id.userlist_img);
        cb.setChecked(!cb.isChecked());
        userList.get(position).setSelected(cb.isChecked());
    }

    // 获得所有选中的id

    public String getCheckedSenderId() {
        // Stays null when no user is selected, so callers get null rather than an empty string.
        // Ids are joined in list order. Example: selected ids 3 and 7 give "3,7".
        String result = null;
        for (SendUser send : userList) {
            if (send.isSelected()) {
                if (result == null) {
                    result = send.getUser_id();
                } else {
                    result = result + "," + send.getUser_id();
                }
            }
        }
        return result;
    }

    // 获得所有选中的名称
    public String getCheckedSenderName() {
        // Built like the id string and walks the same list in the same order, so the nth name
        // belongs to the nth id.
        String result = null;
        for (SendUser send : userList) {
            if (send.isSelected()) {
                if (result == null) {
                    result = send.getFirm_name();
                } else {
                    result = result + "," + send.getFirm_name();
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private void getUserList() {
        String token = SharedAccount.getToken(moContext);
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();

        params.put("token", token);
        // A single fixed page of 300 is requested, and no further pages are ever fetched.
        params.put("pageNumber", "1");
        params.put("pageCount", "300");

        String url = StringUtil.BaseUrl + "/server/sdec/getDecUsers";

        http.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failure is only logged. The list stays as it was, with no toast and no dialog.
                super.onFailure(t, errorNo, strMsg);
                Log.i("jordan", "the result fail is :" + strMsg);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // Same reply shape as the other lists: a JSON array whose first object holds a
                    // body string with the user array.
                    JSONArray array = new JSONArray(t);
                    JSONObject obj = (JSONObject) array.get(0);
                    String proStr = obj.getString("body");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<SendUser>>() {
                    }.getType();
                    // The whole list is replaced rather than appended to, since only one page is
                    // ever fetched; a body that holds no list keeps the current one.
                    ArrayList<SendUser> users = gson.fromJson(proStr, type);
                    if (users != null) {
                        userList = users;
                    }
                    // Called even when users was null, which only redraws the unchanged list.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.showShortToast("网络异常");
                }

                Log.i("jordan", "the result sucess is :" + t);
            }
        });
    }
}
