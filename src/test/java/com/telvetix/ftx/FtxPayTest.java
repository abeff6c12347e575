/*
 * Calls the FtxPay Cordova plugin's "pay" action as the web page would, after looking the plugin
 * up through the activity's plugin manager. The CallbackContext subclass collects every
 * PluginResult in results, so each test can check what went back to the page. The tests also read
 * the orders stored on SdkServer and the toast shown.
 */
package com.telvetix.ftx;

import com.syroro.mangosdk.server.SdkServer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FtxPayTest {
    private SdkServer sdkServer;
    private CordovaPlugin ftxPay;
    private final List<PluginResult> results = new ArrayList<>();
    private CallbackContext callbackContext;

    @Before
    public void setUp() throws Exception {
        sdkServer = SdkServer.start();
        sdkServer.addPackage(1001, 1, 0, "ftx");
        MainActivity activity = TestApp.start();
        ftxPay = TestApp.pluginManager(activity).getPlugin("FtxPay");
        // Because sendPluginResult is overridden, results go only into the list, not through the
        // null web view.
        callbackContext = new CallbackContext("FtxPay1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        };
    }

    @After
    public void tearDown() {
        sdkServer.stop();
    }

    @Test
    public void payCreatesOrderOnServerAndToastsChannelAnswer() throws Exception {
        ftxPay.execute("pay", new CordovaArgs(new JSONArray(
                "[{\"chargeNo\":\"C20261216001\",\"chargeAmount\":10,\"userId\":\"u1\"}]")), callbackContext);

        // The payment flow ends with the channel's "未支付" toast, so waiting for it means the order
        // has been created.
        TestApp.until(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = sdkServer.getOrders().values().iterator().next();
        assertEquals("C20261216001", order.getString("gameBillNum"));
        assertEquals("u1", order.getString("userId"));
        // chargeAmount 10 is stored as 1000, that is 10 × 100.
        assertEquals(1000, order.getInt("amount"));
        assertEquals("100110100", order.getString("packageId"));
        // The plugin sends no result back to the page on this path.
        assertTrue(results.isEmpty());
    }

    @Test
    public void payWithoutChargeNoAnswersError() throws Exception {
        ftxPay.execute("pay", new CordovaArgs(new JSONArray(
                "[{\"chargeAmount\":10,\"userId\":\"u1\"}]")), callbackContext);

        // The error is checked without waiting, so it is answered during execute, and no order
        // reaches the server.
        assertEquals(1, results.size());
        assertEquals(PluginResult.Status.ERROR.ordinal(), results.get(0).getStatus());
        assertEquals(FtxPay.ERROR_INVALID_PARAMETERS, results.get(0).getStrMessage());
        assertTrue(sdkServer.getOrders().isEmpty());
    }
}
