/*
 * A Cordova plugin that starts the payment SDK when it loads and handles a "pay" action from
 * JavaScript. Loading runs the SDK's init, create and resume hooks against the host activity, with
 * init callbacks that only log. A "pay" call copies one JSON argument into payment parameters and
 * starts the payment; only malformed input is reported back to JavaScript.
 */
package com.telvetix.ftx;

import android.util.Log;
import android.widget.Toast;

import com.syroro.mangosdk.MGPayParams;
import com.syroro.mangosdk.MangoSdk;
import com.syroro.mangosdk.callback.InitCallback;
import com.syroro.mangosdk.callback.PayCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class FtxPay extends CordovaPlugin {

    /**
     * Sent to JavaScript when the JSON argument lacks a required key or has a mistyped one.
     */
    public static final String ERROR_INVALID_PARAMETERS = "err ftx pay";

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();

        MangoSdk.getInstance().init(cordova.getActivity(), new InitCallback() {
            @Override
            public void onInitSucceed() {
                Log.d("test", "init true.");
            }
            @Override
            public void onInitFailed(String msg) {
                Log.d("test", "init false.");
            }
        });
        MangoSdk.getInstance().onCreate(cordova.getActivity());
        MangoSdk.getInstance().onResume(cordova.getActivity());
        Log.d("test", "FtxPay plugin initialized.");
    }

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {

        final MGPayParams payParams = new MGPayParams();
        if ("pay".equals(action)) {
            MangoSdk.getInstance().setIsJustPay(true);
            try {
                // Expects keys chargeNo, chargeAmount and userId; a missing one throws and ends
                // the call before the payment starts.
                JSONObject params = args.getJSONObject(0);
                payParams.setOrderId(params.getString("chargeNo"));
                payParams.setGoodsId("1");
                payParams.setGoodsName("充值");
                payParams.setGoodsDes("充值" + params.getInt("chargeAmount") + "元");
                // The amount is scaled by 100, so a chargeAmount of 50 gives a total price of
                // 5000.
                payParams.setTotalPrice(params.getInt("chargeAmount")*100);
                payParams.setAmount(1);
                payParams.setCurrency("CNY");
                payParams.setUserId(params.getString("userId"));
                cordova.setActivityResultCallback(this);

            } catch (JSONException e) {
                Log.d("ftxerror", "FtxPay Error."+e);
                callbackContext.error(ERROR_INVALID_PARAMETERS);
                return true;
            }

            MangoSdk.getInstance().onStart(cordova.getActivity());
            Log.d("test", "FtxPay plugin start.");
            // These callbacks only show toasts and never complete callbackContext.
            MangoSdk.getInstance().pay(cordova.getActivity(), payParams, new PayCallback() {

                @Override
                public void onPaySucceed() {
                    Toast.makeText(cordova.getActivity(), "", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPayFailed(String msg) {
                    Toast.makeText(cordova.getActivity(), ""+msg, Toast.LENGTH_LONG).show();
                }
            });

            try {
                // Blocks the calling thread for two seconds before the SDK's destroy hook runs.
                Thread.sleep(2000);
                MangoSdk.getInstance().onDestroy(cordova.getActivity());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

}
