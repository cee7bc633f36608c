/*
 * Login screen: it takes an account and password, encodes each in Base64, joins them with ';' into
 * a token and sends it with the login call through SoapNetCallHelper, with this activity as the
 * callback. On success the token and returned user are cached, push is started with the user's
 * company id as alias and a fixed tag, and the user's role and type choose the next screen,
 * sometimes through a choice dialog. The activity finishes itself on onPause, so any screen it
 * opens replaces it rather than stacking above it.
 */
package com.zenrovel.souqi.reports;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cybevel.report.activity.MonthReportList;
import com.cybevel.report.activity.MonthReportNotifyList;
import com.zenrovel.fwsopanet.NetCallBack;
import com.zenrovel.souqi.ZenrovelApplication;
import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.data.User;
import com.zenrovel.souqi.reports.model.NetApiConfig;
import com.zenrovel.souqi.reports.model.SharedAccount;
import com.zenrovel.souqi.reports.model.SharedPush;
import com.zenrovel.souqi.reports.model.SoapNetCallHelper;

import java.util.LinkedHashSet;
import java.util.Set;

import net.tsz.afinal.annotation.view.ViewInject;

public class LoginAct extends BaseReportsActivity implements NetCallBack
{
    @ViewInject(id = R.id.account_editText)
    EditText mEditAccount;

    @ViewInject(id = R.id.password_editText)
    EditText mEditPass;

    /**
     * The click attribute binds the button to the btnClick method by name, so renaming that method
     * breaks the wiring.
     */
    @ViewInject(id = R.id.login_button, click = "btnClick")
    Button mBtnLogin;

    /**
     * Set in btnClick before the request is sent and read in onSuccess to cache the login, so
     * onSuccess depends on it being filled first.
     */
    private String mToken64;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);

        findViewById(R.id.login_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
            }
        });

        // Pre-fills the account field with the stored account; the password is always typed again.
        String account = SharedPush.getAccount(this);
        mEditAccount.setText(account);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Finishing on every pause means leaving for another screen, such as the ones opened after
        // login, also closes the login screen.
        finish();
    }

    public void btnClick(View v)
    {
        String name = mEditAccount.getText().toString().trim();
        String pass = mEditPass.getText().toString().trim();
        // Blank input, whitespace included after trim, stops here with a toast and sends no
        // request.
        if (name.length() == 0 || pass.length() == 0)
        {
            Toast.makeText(this, "请输入帐户和密码!", Toast.LENGTH_LONG).show();
            return;
        }

        // Base64.DEFAULT adds line terminators, so each encoded half carries them inside the
        // token.
        mToken64 = Base64.encodeToString(name.getBytes(), Base64.DEFAULT) + ";" + Base64.encodeToString(pass.getBytes(), Base64.DEFAULT);
        SoapNetCallHelper.callNet(this, NetApiConfig.login, NetApiConfig.login.creatParameter(mToken64), "login", this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(String id, Object body)
    {
        // The body is cast to User directly; the "login" id is not checked because this is the
        // only call this activity makes.
        User u = (User) body;

        // The account saved as the report role is read again from the field, not taken from the
        // returned user.
        String account = mEditAccount.getText().toString().trim();

        SharedPush.markReportRole(this, account);

        // 缓存到本地
        SharedAccount.saveAccount(this, mToken64, u);

        // 注册推送
        ((ZenrovelApplication) getApplication()).startJPush();
        Set<String> tagSet = new LinkedHashSet<String>();
        tagSet.add("reports");
        // Push is registered under the company id as alias with the single tag "reports".
        JPushInterface.setAliasAndTags(this, u.companyID, tagSet);

        // Normal users go by type: TYPE_ONE to EnterpriseUsersAct, TYPE_TWO to MonthReportList,
        // any other type to a choice dialog. System users always get the dialog, and any other
        // role opens nothing.
        if (u.role == User.ROLE_NORMAL) // 企业--------------------------------------------
        {
            if (u.type == User.TYPE_ONE)
            {

                Intent intent = new Intent(this, EnterpriseUsersAct.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            }
            else if (u.type == User.TYPE_TWO) // 为投服局的企业
            {

                Intent intent = new Intent(this, MonthReportList.class);
                startActivity(intent);

            }
            else // 费下辅导期的企业
            {

                startPickerChoice();
            }

        }
        else if (u.role == User.ROLE_SYSTEM) // 管理员角色--------------------------------------------
        {
            startRolePickerChoice();
        }

    }

    @Override
    public void onFailure(String id, int status, String reason)
    {
        // Failure and authentication failure show the same toast and leave the fields as they are,
        // so the user can edit them and try again.
        Toast.makeText(getApplicationContext(), "帐户或密码错误！", Toast.LENGTH_SHORT).show();
    }

    /**
     * NewApi is suppressed because the Builder constructor taking a theme needs a newer API level
     * than the minimum.
     */
    @SuppressLint("NewApi")
    private void startPickerChoice()
    {
        final String[] types = new String[] { "规上企业", "投服局企业" };

        AlertDialog alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("请选择企业类型")
                .setItems(types, new AlertDialog.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                // Item 0 is the first entry in types; every other index is handled as the second.
                if (arg1 == 0)
                {
                    Intent intent = new Intent(LoginAct.this, EnterpriseUsersAct.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else
                {
                    Intent intent = new Intent(LoginAct.this, MonthReportList.class);
                    startActivity(intent);

                }

            }
        }).create();
        alert.show();

    }

    /**
     * Same two choices as startPickerChoice, but they lead to the administrator screens.
     */
    @SuppressLint("NewApi")
    private void startRolePickerChoice()
    {
        final String[] types = new String[] { "规上企业", "投服局企业" };

        AlertDialog alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("请选择企业类型")
                .setItems(types, new AlertDialog.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                if (arg1 == 0)
                {
                    Intent intent = new Intent(LoginAct.this, EnterpriseAdministratorAct.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else
                {
                    Intent intent = new Intent(LoginAct.this, MonthReportNotifyList.class);
                    startActivity(intent);
                }

            }
        }).create();
        alert.show();

    }

    @Override
    public void onAuthenticationFailed(String id)
    {
        Toast.makeText(getApplicationContext(), "帐户或密码错误！", Toast.LENGTH_SHORT).show();
    }

}
