/*
 * Serves three SDK endpoints from a loopback HttpServer on a free port; start() makes it the JVM
 * HTTP proxy, so JDK http: URL connections to non-loopback hosts reach it, while loopback stays
 * direct under the default http.nonProxyHosts, and stop() leaves that setting in place. Packages
 * must be added first: appId 1001, channelId 1, exId 0 gives the key "100110100", a stored
 * channelId of 10001 that /user/submit compares as text, and order ids such as "100110100000001".
 * Order and role bodies are RSA-decrypted in 256-byte blocks; only the /config/init answer is
 * encrypted, the others are URL-encoded JSON. Handlers share the maps under the instance lock, and
 * any exception gives a 500 with no body.
 */
package com.syroro.mangosdk.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * 替身（stand-in）：SDK后台（MangoSdk.SDK_SERVER_URL）在此无法获得，这是一个在本机 127.0.0.1
 * 上运行的小型替代服务。它为 MangoSdk 的固定地址设置 JVM 的 http.proxyHost/http.proxyPort，
 * 使请求到达这里（回环地址仍直连）。它按自己的渠道包表处理 /config/init、/order/createOrder、
 * /user/submit：解密请求，保存订单与角色数据，用私钥加密 init 的答复。
 */
public class SdkServer {
    private static final String ROOT = "/sdkServer";
    private static final int HTTP_OK = 200;
    private static final int HTTP_ERROR = 400;
    /**
     * 与 FtxRSA 中公钥配对的私钥（PKCS#8，Base64），只在此替身中。
     */
    private static final String PRIVATE_KEY = "MIIAqVGCOXRIOqbgxeyE0c4PLLVOFLRJTMKryfUcZlSGNhCAZVHxJaNnniCVbOYtTk1z4ZOo/tX5"
            + "fzgrwpLQ8qRYHuBYhSAuiqJJhmpWCJllfgwgyHUmAymlz+um8Kr64V5dhWEKpgMzL49wLAp85bps"
            + "TNji/wMyO80F+ehvHmXn4amCEJyHYUjplI+fQ46GIp7Qn3QGG7oeQRut+7FnSeIPtStsWBIOWwQD"
            + "Nczg1qyJUP20dYlb3VfefpdtYemxAystTJHU/U/WXwP1e/yA2fNTeLWLp8FFK+TYYJLy7OvWYwNe"
            + "lORtzc3bulz+Xz9jZTjIOMf2lXKwahvAVBH/Lyrju8a1rY5QF6Ozz5tsOH5Ge83ENA8ubkfCyW3A"
            + "vTIn4T5lfpm5GpNQUGYZtkZALsiFRYoNpx8n7ZivCuiuj/hobi+cuO5s3czZZkLJ2G0hZO63u8ud"
            + "KXMwHyQ/GfPgF/w57F4cicdANDKce0FLJ3ufheUUYQsaf+HOzD+Bv6oPoR6AquPmvfbC+vL32Ml5"
            + "SSnOku5BL5vUPj7Fa7HyUFFPa5YpJdP3N08uroSIWEiGIpYCkXdAZ/VfD6b0ljz1AdxnTbiVmQex"
            + "BfE6Z6AT/H9uw1dT9/ipaO8Di+1ROK5a6BU3BNcKOJC33BPQiYOjGdz9aKcdqBrsbhSgb5vxI6rJ"
            + "E8hAAmt/LvKJfAapKD9UYiEaqZvktliHx0LAvNntrxB9Kub0phwjuB7mC06wSQERuDSneac8U7nH"
            + "yyklxi0w/ZFtSi+In/QKnmbPLPL1wzkirQ7AmJ4GjWv+mre2ygJLWqH//+bc6mTWvCHbbolOqVTL"
            + "qVTYVjq8zRc7t/vwZYlIbJSIy7uZDEqmoMvWSaFqXI/oGqnHtip9hhk04O5UfkNvXSp8oRZV03+g"
            + "2U9ef9s4QXFWzSE7ZjLpa63Augkxse8bB0U6ieoCrgkM7LCZAYPer5rIS0qQosDWse/a13G2c5g1"
            + "f0BSOgCpf4L26JO5G2GI75EhyHeT/FZefbimn+sN34qTpo0uPsQwnNYAAvMNBRYn63u14amejQHy"
            + "OgEPH1Si2Egj0V57lCZB63DL68ki2LxntjWLuA+OGyTLSLxjEW2wsSCnGtN5u2XkLnSOugLEWaOo"
            + "febOjvKql2GUw0/MtertYAQMLsJk5CQV+E7C7sPBi3eUP7G3cD1uZEdCV67cThajVSep7dnlXwzd"
            + "BKL/4igXxPEYe0P7b4VWVN2VJDKO3lfy1CycjQEs1htB6ftyBg/olvyTBaQYPwjRHmFdnQdgdNuM"
            + "pOzJl986myXHy+Mlnd7Z2RaJtMGAXIpu1i4CayMubCuVmWN4k0xYSbqoMxCjMm4jTRvvseiEjRO1"
            + "TYgzjCBSN1BDUyKsYB/brYEEpKtIpYi9o4R7I4mJcDHATuFeHuA4uAppnD/3NXrYX6AJaFQCpUE7"
            + "7PkUfTIfW4N9iDdiACXMA/Urh+k+dynxSXvCnjafgRrWLRt6wgk4tP9RVZVMO1YKaiuJZwNYBr8F"
            + "W9XdVhnKbrLAdcMwMXB9P9S/5lhRLr7zfwaBcGkklvFEkikGJnXwZu7Bu7ND5gJ8ruVPHtfU0ZMf"
            + "zfz9PKxhuFXlLA4YmZNBsLBPOf==";

    private final HttpServer server;
    private final PrivateKey privateKey;
    /** packageId -> 渠道包 */
    private final Map<String, JSONObject> packages = new LinkedHashMap<>();
    /** orderId -> 订单 */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final List<JSONObject> roles = new ArrayList<>();
    private int orderCount = 0;

    private SdkServer() throws Exception {
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        route("/config/init", this::onInit);
        route("/order/createOrder", this::onCreateOrder);
        route("/user/submit", this::onSubmit);
    }

    /**
     * 在空闲端口上启动，并把 JVM 的 HTTP 代理指向这里。
     */
    public static SdkServer start() throws Exception {
        SdkServer sdkServer = new SdkServer();
        sdkServer.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sdkServer.server.getAddress().getPort()));
        return sdkServer;
    }

    /**
     * 停止服务；代理设置仍指向这里，之后的请求如同后台已停机。
     */
    public void stop() {
        server.stop(0);
    }

    /**
     * 登记一个渠道包，packageId 的组成与 SDK 相同：appId 后接 (channelId + 100) * 100 + exId。
     */
    public synchronized void addPackage(int appId, int channelId, int exId, String channelLabel) throws Exception {
        JSONObject row = new JSONObject();
        row.put("appId", appId);
        row.put("channelId", channelId + 10000);
        row.put("exId", exId);
        row.put("channelLabel", channelLabel);
        packages.put(String.valueOf(appId) + ((channelId + 100) * 100 + exId), row);
    }

    public synchronized Map<String, JSONObject> getOrders() {
        return new LinkedHashMap<>(orders);
    }

    public synchronized List<JSONObject> getRoles() {
        return new ArrayList<>(roles);
    }

    private synchronized String onInit(String body) throws Exception {
        String packageId = "";
        for (String pair : body.split("&")) {
            if (pair.startsWith("packageId=")) {
                packageId = URLDecoder.decode(pair.substring("packageId=".length()), "utf-8");
            }
        }
        JSONObject row = packages.get(packageId);
        JSONObject result;
        if (null == row) {
            result = result(HTTP_ERROR, "未知的渠道包:" + packageId);
        } else {
            JSONObject channelConfig = new JSONObject(row.toString());
            channelConfig.remove("channelLabel");
            JSONObject data = new JSONObject();
            data.put("channelLabel", row.getString("channelLabel"));
            data.put("channelConfig", channelConfig);
            result = result(HTTP_OK, "success");
            result.put("data", data);
        }
        String cipherText = Base64.getEncoder().encodeToString(
                rsa(Cipher.ENCRYPT_MODE, result.toString().getBytes("utf-8"), 245));
        return URLEncoder.encode(cipherText, "utf-8");
    }

    private synchronized String onCreateOrder(String body) throws Exception {
        JSONObject order = decryptData(body);
        JSONObject result;
        if (!packages.containsKey(order.optString("packageId"))) {
            result = result(HTTP_ERROR, "未知的渠道包");
        } else if (order.optInt("amount") <= 0) {
            result = result(HTTP_ERROR, "无效的金额");
        } else if (order.optString("userId").isEmpty() || order.optString("gameBillNum").isEmpty()) {
            result = result(HTTP_ERROR, "无效的订单");
        } else {
            String orderId = String.format("%s%06d", order.getString("packageId"), ++orderCount);
            orders.put(orderId, order);
            result = result(HTTP_OK, "success");
            result.put("data", orderId);
        }
        return URLEncoder.encode(result.toString(), "utf-8");
    }

    private synchronized String onSubmit(String body) throws Exception {
        JSONObject role = decryptData(body);
        boolean known = false;
        for (JSONObject row : packages.values()) {
            known |= row.getInt("appId") == role.optInt("appId")
                    && String.valueOf(row.getInt("channelId")).equals(role.optString("channelId"));
        }
        JSONObject result;
        if (known) {
            roles.add(role);
            result = result(HTTP_OK, "success");
        } else {
            result = result(HTTP_ERROR, "未知的渠道包");
        }
        return URLEncoder.encode(result.toString(), "utf-8");
    }

    /**
     * 请求体为 data=URL编码的Base64密文，用私钥解密为JSON。
     */
    private JSONObject decryptData(String body) throws Exception {
        String data = URLDecoder.decode(body.substring(body.indexOf('=') + 1), "utf-8");
        return new JSONObject(new String(rsa(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(data), 256), "utf-8"));
    }

    /**
     * 按块做私钥的加密或解密（2048位密钥：明文块245字节，密文块256字节）。
     */
    private byte[] rsa(int mode, byte[] data, int blockSize) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, privateKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }

    private static JSONObject result(int code, String message) throws Exception {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", message);
        return result;
    }

    private interface Answer {
        String answer(String body) throws Exception;
    }

    /**
     * 请求无法处理（如无法解密）时答复 500 且没有内容。
     */
    private void route(String path, Answer answer) {
        server.createContext(ROOT + path, exchange -> {
            try {
                byte[] bytes = answer.answer(new String(exchange.getRequestBody().readAllBytes(), "utf-8")).getBytes("utf-8");
                exchange.sendResponseHeaders(HTTP_OK, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
    }
}
