/*
 * Sends HTTP GET and POST requests, starting a new background thread for each call, and passes the
 * response body as one string to an HttpCallback along with the caller's customData. The public
 * methods choose the payload form: a raw query or form string, a map converted by mapToString, a
 * JSON body, or data encrypted with FtxRSA. The private do* methods build a connection with
 * createConnection, write any body with writeContent and read the reply with getResponseContent.
 * Errors are printed, never thrown, so a failed request reaches the callback as an empty or partly
 * processed string. The callback runs on the worker thread, not the Android main thread.
 */
package com.syroro.mangosdk;

import com.syroro.mangosdk.callback.HttpCallback;
import com.syroro.mangosdk.security.FtxRSA;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 用于发送http请求的工具类。
 *
 */
public class MangoHttp {
    private final static String TAG = "MangoHttp";
    /**
     * Connect and read timeout in milliseconds; each limit applies on its own.
     */
    private final static int TIME_OUT = 8000;
    private final static String GET_METHOD = "GET";
    private final static String POST_METHOD = "POST";
    private final static String PUT_METHOD = "PUT";
    
    
    /**
     * 发送get请求。
     * @param url 目标的url。
     * @param data 发送的数据。
     * @param customData 客户自定义数据，用于http回调使用。
     * @param callback http回调。
     */
    public static void sendGetRequest(final String url,final String data,final Object customData,final HttpCallback callback) {
        try {
            // Each request gets its own unpooled thread, and the callback is called from that
            // thread even when the result is empty.
            new Thread(new Runnable() {
                public void run() {
                    String result = doGet(url, data);
                    if (null != callback) {
                        callback.onResponse(result, customData);
                    }
                }
            }).start();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送get请求。
     * @param url 目标的url。
     * @param params 发送的数据。
     * @param customData 客户自定义数据，用于http回调使用。
     * @param callback http回调。
     */
    public static void sendGetRequest(String url,Map<String, String> params,Object customData,HttpCallback callback) {
        // The map is encoded with mapToString before the GET is sent; a null map gives an empty
        // query.
        String data = mapToString(params);
        sendGetRequest(url, data, customData, callback);
    }

    /**
     * 发送普通请求，并将响应解密后返回
     * @param url 目标url
     * @param data 发送的数据
     * @param customData 客户自定义数据，用于http回调使用
     * @param callback http回调
     */
    public static void postAndGetFTXSecurityResponse(final String url, final String data, final Object customData, final HttpCallback callback){
        try {
            new Thread(new Runnable() {
                public void run() {
                    // The request itself is sent unencrypted; only the reply is decoded and
                    // decrypted.
                    String result = doPostPlainText(url, data);
                    try {
                    // The reply is URL-decoded and then decrypted. If either step throws, result
                    // keeps its last value, so the callback may receive the raw text or only the
                    // URL-decoded text.
                    result = URLDecoder.decode(result,"utf-8");
                    result = FtxRSA.decrypt(result);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if (null != callback) {
                        callback.onResponse(result, customData);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 发送密文请求，并返回普通文本的响应信息
     * @param url 请求地址
     * @param data 请求数据
     * @param customData 客户自定义数据，用于http回调使用
     * @param callback http回调
     */
    public static void postFTXSecurityText(final String url, final String data, final Object customData, final HttpCallback callback) {
        try {
            new Thread(new Runnable() {
                public void run() {
                    // Only the request is encrypted; the reply is passed on as received.
                    String result = doPostFTXSecurityText(url, data);
                    if (null != callback) {
                        callback.onResponse(result, customData);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static  String doPostFTXSecurityText(String url, String data) {
        String responseConent = "";
        try {
        	// The log line shows the data before encryption.
        	MangoSdk.getInstance().debugLog(TAG, String.format("security post:%s,%s",url,data));
        //security
        	String securitydata =  FtxRSA.encrypt(data);
        	String finaldata=String.format("data=%s", URLEncoder.encode(securitydata, "utf-8"));
            HttpURLConnection connection = createConnection(url, POST_METHOD);
            writeContent(connection,finaldata);
            responseConent = getResponseContent(connection);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return responseConent;
        
    }
    
    /**
     * 发送普通请求。
     * @param url 目标的url。
     * @param data 发送的数据。
     * @param customData 客户自定义数据，用于http回调使用。
     * @param callback http回调。
     */
    public static void postPlainText(final String url, final String data, final Object customData, final HttpCallback callback) {
        try {
            new Thread(new Runnable() {
                public void run() {
                    String result = doPostPlainText(url, data);
                    if (null != callback) {
                        callback.onResponse(result, customData);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送普通请求。
     * @param url 目标的url。
     * @param params 发送的数据。
     * @param customData 客户自定义数据，用于http回调使用。
     * @param callback http回调。
     */
    public static void postPlainText(String url,Map<String, String> params,Object customData,HttpCallback callback) {
        // The map is encoded with mapToString into a form body; a null map gives an empty body.
        String data = mapToString(params);
        postPlainText(url, data, customData, callback);
    }
    
    /**
     * 发送JSON请求。
     * @param url 目标的url。
     * @param json 发送的json数据。
     * @param customData 客户自定义数据，用于http回调使用。
     * @param callback http回调。
     */
    public static void postJson(final String url, final String json, final Object customData, final HttpCallback callback) {
        try {
            new Thread(new Runnable() {
                public void run() {
                    String result = doPostJson(url, json);
                    if (null != callback) {
                        callback.onResponse(result, customData);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String doGet(String url, String data) {
        String responseConent = "";
        try {
	    // The query is appended as given, so data must already be encoded, as mapToString does;
	    // empty data leaves a trailing question mark.
	    url = url + "?" + data;
            MangoSdk.getInstance().debugLog(TAG, String.format("http get:%s",url));
            HttpURLConnection connection = createConnection(url, GET_METHOD);
            responseConent = getResponseContent(connection);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        return responseConent;
    }

    private static String doPostPlainText(String url, String data) {
        String responseConent = "";
        try {
            MangoSdk.getInstance().debugLog(TAG, String.format("http post:%s,%s",url,data));
            HttpURLConnection connection = createConnection(url, POST_METHOD);
            writeContent(connection,data);
            responseConent = getResponseContent(connection);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return responseConent;
    }
    
    private static String doPostJson(String url, String json) {
        String responseConent = "";
        try {
            MangoSdk.getInstance().debugLog(TAG, String.format("http post:%s,%s",url,json));
            HttpURLConnection connection = createConnection(url, POST_METHOD);
            // Set after createConnection and before writeContent, because request headers can only
            // be added before the output stream is opened.
            connection.setRequestProperty("Content-Type", "application/json");
            writeContent(connection,json);
            responseConent = getResponseContent(connection);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return responseConent;
    }

    /**
     * 将参数Map转换为url的参数字符串，值使用utf-8进行urlEncode处理
     *
     * @param data Map中存放数据的名称和值
     * @return 返回url参数字符串
     */
    public static String mapToString(Map<String, String> data) {
        // Example: a map with a=1 and b=x y builds &a=1&b=x+y, and dropping the first character
        // gives a=1&b=x+y. Pairs follow the map's iteration order, and keys are not encoded.
        String result = "";
        try {
            // A null map throws here and the exception is caught, so the method returns an empty
            // string.
            for (String key : data.keySet()) {
                result += String.format("&%s=%s", key, URLEncoder.encode(data.get(key), "utf-8"));
            }
            // Strips the ampersand added before the first pair; an empty map leaves result empty.
            if (result.length() > 0) {
                result = result.substring(1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static HttpURLConnection createConnection(String url, String method) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
	 // Asks the server for an uncompressed body, so the reader gets plain bytes.
	 connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setDoInput(true);
        connection.setRequestMethod(method);
        // Output must be enabled before writeContent calls getOutputStream; GET requests skip
        // this.
        if (method.equalsIgnoreCase(POST_METHOD) || method.equalsIgnoreCase(PUT_METHOD)) {
            connection.setDoOutput(true);
        }
        connection.setReadTimeout(TIME_OUT);
        connection.setConnectTimeout(TIME_OUT);
        return connection;
    }

    private static void writeContent(HttpURLConnection connection,String data) throws Exception {
            OutputStream outputStream = connection.getOutputStream();
            // getBytes uses the platform default charset, while responses are read as UTF-8.
            outputStream.write(data.getBytes());
            outputStream.flush();
            outputStream.close();
    }

    private static String getResponseContent(HttpURLConnection connection) {
        String responseContent = "";
        try {
            // For an HTTP error status, getInputStream throws, so the catch leaves the result
            // empty and the error body is never read.
            InputStreamReader streamReader = new InputStreamReader(connection.getInputStream(),"utf-8");
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            String temp = "";
            // readLine drops line endings, so a multi-line reply is joined into one line with no
            // separators.
            while ((temp = bufferedReader.readLine()) != null) {
                responseContent += temp;
            }
            bufferedReader.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs on success and on failure, so each connection is released after its one
            // response.
            connection.disconnect();
        }
        MangoSdk.getInstance().debugLog(TAG, String.format("http response:%s",responseContent));
        return responseContent;
    }
}
