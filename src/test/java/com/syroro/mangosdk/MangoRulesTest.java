/*
 * Checks two rules that need no server. MGPayParams.checkVaild reports the first invalid field in
 * a fixed order, and FtxPlugin converts fen amounts to yuan, both as a string and as a float.
 */
package com.syroro.mangosdk;

import com.syroro.mangosdk.plugins.FtxPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MangoRulesTest {

    @Test
    public void payParamsReportFirstInvalidFieldInOrder() {
        MGPayParams params = new MGPayParams();
        assertEquals("无效的订单ID", params.checkVaild());
        // A 31-character order ID is rejected; the 30-character ID set next passes.
        params.setOrderId("1234567890123456789012345678901");
        assertEquals("无效的订单ID", params.checkVaild());
        params.setOrderId("123456789012345678901234567890");
        assertEquals("无效的商品ID", params.checkVaild());
        params.setGoodsId("1");
        assertEquals("无效的物品名称", params.checkVaild());
        params.setGoodsName("充值");
        assertEquals("无效的物品描述", params.checkVaild());
        params.setGoodsDes("充值10元");
        // A negative total price and a zero amount produce no message of their own. After the
        // check, the total price reads 1.
        params.setTotalPrice(-50);
        params.setAmount(0);
        assertEquals("无效的虚拟币名称", params.checkVaild());
        assertEquals(1, params.getTotalPrice());
        params.setCurrency("CNY");
        assertEquals("无效的用户ID", params.checkVaild());
        // A null user ID gets the same message as an unset one.
        params.setUserId(null);
        assertEquals("无效的用户ID", params.checkVaild());
        params.setUserId("u1");
        // An empty string means every field passed.
        assertEquals("", params.checkVaild());
    }

    @Test
    public void fenConvertsToYuan() {
        FtxPlugin plugin = new FtxPlugin();
        // Fen are divided by 100 and always shown with two decimals, so 5 becomes 0.05.
        assertEquals("0.05", plugin.fenToYuanString(5));
        assertEquals("1234.56", plugin.fenToYuanString(123456));
        assertEquals(19.99f, plugin.fenToYuan(1999), 0.001f);
    }
}
