/*
 * Tests MangoHttp against two servers. The first is a loopback HttpServer that echoes each
 * request's method, raw query, Content-Type and body; the second is SdkServer, used for the
 * encrypted calls. Each call reports through one callback that queues "content|customData" into a
 * one-slot queue. next() waits up to 15 seconds for that entry, so every test issues one call and
 * reads its reply before issuing the next.
 */
package com.syroro.mangosdk;

import com.sun.net.httpserver.HttpServer;
import com.syroro.mangosdk.callback.HttpCallback;
import com.syroro.mangosdk.server.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MangoHttpTest {
    private static final String SDK_SERVER_URL = "http://sdk.vendor.example/sdkServer";
    /**
     * With capacity 1, add throws IllegalStateException if a second reply arrives before next()
     * has taken the first.
     */
    private final BlockingQueue<String> responses = new ArrayBlockingQueue<>(1);
    private final HttpCallback callback = (content, customData) -> responses.add(content + "|" + customData);
    private HttpServer echo;
    private String echoUrl;

    /**
     * 本机的回显服务：答复 方法|查询串|Content-Type|请求体。
     */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back to build echoUrl.
        echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", exchange -> {
            // String concatenation turns a missing query or a missing Content-Type into the text
            // "null", and the expected strings rely on this (for example "POST|null|...").
            byte[] bytes = (exchange.getRequestMethod() + "|" + exchange.getRequestURI().getRawQuery() + "|"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "|"
                    + new String(exchange.getRequestBody().readAllBytes(), "utf-8")).getBytes("utf-8");
            // The exact body length is sent before the body is written.
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        echo.start();
        // The root context "/" also matches the /echo path used by every call.
        echoUrl = "http://127.0.0.1:" + echo.getAddress().getPort() + "/echo";
    }

    @After
    public void tearDown() {
        echo.stop(0);
    }

    private String next() throws InterruptedException {
        // poll returns null on timeout, so a lost reply fails the assertion instead of hanging the
        // test.
        String response = responses.poll(15, TimeUnit.SECONDS);
        assertTrue(response != null);
        return response;
    }

    @Test
    public void plainCallsSendTextMapsAndJson() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1 2");
        params.put("b", "x&y");

        MangoHttp.sendGetRequest(echoUrl, "a=1", "c1", callback);
        // A GET with a string query sends no Content-Type and no body, so the parts between the
        // separators are "null" and empty, followed by c1.
        assertEquals("GET|a=1|null||c1", next());
        MangoHttp.sendGetRequest(echoUrl, params, "c2", callback);
        // Map values are form-encoded in insertion order: "1 2" becomes 1+2 and "x&y" becomes
        // x%26y.
        assertEquals("GET|a=1+2&b=x%26y|null||c2", next());
        MangoHttp.postPlainText(echoUrl, "k=v", "c3", callback);
        assertEquals("POST|null|application/x-www-form-urlencoded|k=v|c3", next());
        // A null customData reaches the callback and is printed as "null".
        MangoHttp.postPlainText(echoUrl, params, null, callback);
        assertEquals("POST|null|application/x-www-form-urlencoded|a=1+2&b=x%26y|null", next());
        MangoHttp.postJson(echoUrl, "{\"k\":1}", null, callback);
        assertEquals("POST|null|application/json|{\"k\":1}|null", next());
    }

    @Test
    public void mapToStringEncodesValuesInOrder() {
        Map<String, String> params = new LinkedHashMap<>();
        // An empty map gives an empty string, with no stray '=' or '&'.
        assertEquals("", MangoHttp.mapToString(params));
        params.put("name", "张 三");
        params.put("n", "1");
        // Non-ASCII characters are percent-encoded as UTF-8 bytes, and the space becomes '+'.
        assertEquals("name=%E5%BC%A0+%E4%B8%89&n=1", MangoHttp.mapToString(params));
    }

    @Test
    public void securityCallsRoundTripThroughSdkServer() throws Exception {
        SdkServer sdkServer = SdkServer.start();
        try {
            sdkServer.addPackage(1001, 1, 0, "ftx");
            MangoHttp.postAndGetFTXSecurityResponse(SDK_SERVER_URL + "/config/init", "packageId=100110100", null, callback);
            String init = next();
            // The reply is the decrypted JSON followed by "|null". lastIndexOf cuts off only the
            // customData suffix, even if the JSON itself contains '|'.
            JSONObject json = new JSONObject(init.substring(0, init.lastIndexOf('|')));
            assertEquals(200, json.getInt("code"));
            // The channel label returned is the one registered with addPackage just above.
            assertEquals("ftx", json.getJSONObject("data").getString("channelLabel"));

            // 长于一个 RSA 块的请求分块加密
            StringBuilder exInfo = new StringBuilder();
            // 100 repetitions of a four-character string give 400 characters, which is 1200 bytes
            // in UTF-8.
            for (int i = 0; i < 100; i++) {
                exInfo.append("附加信息");
            }
            JSONObject order = new JSONObject().put("packageId", "100110100").put("gameBillNum", "B1")
                    .put("userId", "u1").put("amount", 1).put("exInfo", exInfo.toString());
            MangoHttp.postFTXSecurityText(SDK_SERVER_URL + "/order/createOrder", order.toString(), null, callback);
            // This reply is URL-decoded before its JSON part is parsed.
            String created = URLDecoder.decode(next(), "utf-8");
            assertEquals(200, new JSONObject(created.substring(0, created.lastIndexOf('|'))).getInt("code"));
            // The server stored exInfo exactly as sent, which shows that the encrypted chunks were
            // reassembled in order.
            assertEquals(exInfo.toString(), sdkServer.getOrders().values().iterator().next().getString("exInfo"));
        } finally {
            // This test starts its own server rather than using setUp, so finally stops it even
            // when an assertion fails.
            sdkServer.stop();
        }
    }

    @Test
    public void replyThatDoesNotDecryptIsHandedOnUrlDecoded() throws Exception {
        // The echo server returns the body unencrypted. Because it does not decrypt, the callback
        // receives it URL-decoded, with %20 turned into a space.
        MangoHttp.postAndGetFTXSecurityResponse(echoUrl, "not%20encrypted", null, callback);
        assertEquals("POST|null|application/x-www-form-urlencoded|not encrypted|null", next());
    }
}
