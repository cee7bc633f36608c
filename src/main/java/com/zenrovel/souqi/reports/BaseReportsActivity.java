/*
 * Base for the report screens: it finishes itself when the logout broadcast arrives and gives
 * default toasts for NetCallBack events. The logout receiver is registered in onCreate and
 * unregistered in onDestroy. onAuthenticationFailed clears the stored account, sends that same
 * broadcast so every open screen built on this class closes, and opens LoginAct. Subclasses
 * override onSuccess for their own results.
 */
package com.zenrovel.souqi.reports;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.zenrovel.fwsopanet.NetCallBack;
import com.zenrovel.souqi.R;
import com.zenrovel.souqi.reports.model.SharedAccount;

import net.tsz.afinal.FinalActivity;

public class BaseReportsActivity extends FinalActivity implements NetCallBack{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver field is initialised when the object is built, so it is already set here; a
        // registration failure is only printed, leaving the screen without logout handling.
        try {
            IntentFilter filter = new IntentFilter("com.zenrovel.souqi.ACTION_LOGOUT");
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Closes this screen when a logout is broadcast
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zenrovel.souqi.ACTION_LOGOUT".equals(action)) {

                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example after a failed registration in onCreate, so the call is wrapped.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Empty; subclasses handle their own results and may still call super.
     */
    @Override
    public void onSuccess(String id, Object body) {
    }

    @Override
    public void onFailure(String id, int status, String reason) {
        Toast.makeText(this, R.string.soapnet_call_failure, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(String id, Exception e) {
        Toast.makeText(this, R.string.soapnet_call_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel(String id) {
        Toast.makeText(this, R.string.soapnet_call_cancel_default, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationFailed(String id) {
        // The account is cleared first; the broadcast then also reaches this activity's own
        // receiver, so this screen finishes as well while LoginAct starts.
        SharedAccount.logout(getBaseContext());
        Intent i = new Intent("com.zenrovel.souqi.ACTION_LOGOUT");
        sendBroadcast(i);
        Intent it = new Intent(BaseReportsActivity.this, LoginAct.class);
        startActivity(it);
        Toast.makeText(this, R.string.soapnet_call_authentication_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onEnd(String id) {
        Log.d("NetCallBack", id);
    }

    @Override
    public void onTimeout(String id) {
        Toast.makeText(this, R.string.soapnet_call_timeout, Toast.LENGTH_LONG).show();
    }
}
