/*
 * Sends asynchronous GET and JSON POST requests through one shared OkHttp client with 10-second
 * connect, read and write timeouts, and hands each outcome to a ResponseCallback on the main
 * thread. Both request methods route their URL through target, which can send every request to
 * another server named by a system property. They then enqueue the call and return it, so the
 * caller may cancel it. A successful response body is read as a string and delivered as T, and an
 * HTTP error status or an I/O failure becomes an error message.
 */
package app.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class HttpClient {
    private static volatile HttpClient instance;
    private final int timeoutSeconds = 10;
    private OkHttpClient client;
    private Handler mainHandler;

    /**
     * Double-checked creation under the class lock; the volatile field makes the fully built
     * instance visible to other threads. Only the application context is kept, so the activity or
     * service passed in is not held.
     */
    public static HttpClient getInstance(Context context){
        if(instance == null){
            synchronized (HttpClient.class){
                if(instance == null)
                    instance = new HttpClient(context.getApplicationContext());
            }
        }
        return instance;
    }

    private HttpClient(Context applicationContext) {
        client = new OkHttpClient().newBuilder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS).build();
        // A handler on the main looper lets OkHttp's background threads hand results back to the
        // main thread.
        mainHandler = new Handler(applicationContext.getMainLooper());
    }

    /**
     * Params are UTF-8 URL-encoded and appended as key=value pairs after a question mark; a null
     * map leaves the url as given.
     */
    public <T> Call get(String url, HashMap<String,String> params, final ResponseCallback<T> callback){
        if(params != null){
            StringBuffer sb = new StringBuffer(url);
            sb.append('?');
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    sb.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "utf-8")).append('&');
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Drops the trailing ampersand, or the question mark when the map is empty, so {}
            // yields the bare url and {a=1} yields url?a=1.
            sb.deleteCharAt(sb.length() - 1);
            url = sb.toString();
        }
        Request request = new Request.Builder().url(target(url)).build();
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(e.getMessage(), callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    String rspStr = response.body().string();
                    // The unchecked cast means the value delivered is always the body String,
                    // whatever T was declared as.
                    deliverSuccess((T)rspStr, callback);
                }else {
                    deliverFailure(response.toString(), callback);
                    // Only the error branch closes the response here; on success, reading the body
                    // with string() already closes it.
                    response.close();
                }
            }
        });
        return call;
    }


    /**
     * 异步Post请求
     */
    public <T> Call post(String url, String json, HashMap<String, String> headers, final ResponseCallback<T> callback) {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, json);
        Request.Builder requestBuilder = new Request.Builder();
        if(headers != null) {
            requestBuilder.headers(buildHeaders(headers));
        }
        Request request = requestBuilder.url(target(url)).post(requestBody).build();
        logRequest(url, request);
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(e.getMessage(), callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    String rspStr = response.body().string();
                    deliverSuccess((T)rspStr, callback);
                }else {
                    deliverFailure(response.toString(), callback);
                    response.close();
                }
            }
        });
        return call;
    }

    // System property leyo.server (e.g. "http://127.0.0.1:8731") replaces scheme, host and port
    private static HttpUrl target(String url) {
        String server = System.getProperty("leyo.server");
        // With no property set, s is parsed from url itself, so the rebuild changes nothing.
        // Otherwise only scheme, host and port come from the property, and the path and query of
        // url are kept.
        HttpUrl s = HttpUrl.get(TextUtils.isEmpty(server) ? url : server);
        return HttpUrl.get(url).newBuilder().scheme(s.scheme()).host(s.host()).port(s.port()).build();
    }

    /**
     * Each value is URL-encoded and then decoded again, so the header carries the original text. A
     * null or empty value becomes an empty header, and a key whose encoding fails is left out.
     */
    private Headers buildHeaders(HashMap<String, String> headersMap) {
        Headers.Builder headers = new Headers.Builder();
        Set<String> keys = headersMap.keySet();
        for (String key : keys) {
            try {
                String value = headersMap.get(key);
                if (TextUtils.isEmpty(value)) {
                    value = "";
                } else {
                    value = URLEncoder.encode(value, "utf-8");
                }
                headers.add(key, URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return headers.build();
    }

    private void logRequest(String url, Request request) {
        Headers parseHeaders = request.headers();
        int headerLen = parseHeaders.size();
        for (int i = 0; i < headerLen; i++) {
            parseHeaders.name(i);
            parseHeaders.value(i);
        }
        try {

            Buffer bfr = new Buffer();
            request.body().writeTo(bfr);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both deliver methods post to the main handler and drop the result silently when the callback
     * is null.
     */
    private <T> void deliverSuccess(final T rspObj, final ResponseCallback<T> callback){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null)
                    callback.onReqSuccess(rspObj);
            }
        });
    }

    private <T> void deliverFailure(final String errMsg, final ResponseCallback<T> callback){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null)
                    callback.onReqFailed(errMsg);
            }
        });
    }

    public interface ResponseCallback<T>{
        void onReqSuccess(T rspObj);
        void onReqFailed(String errMsg);
    }
}
