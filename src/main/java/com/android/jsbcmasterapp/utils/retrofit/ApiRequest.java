/*
 * Sends the app's HTTP requests through a single Retrofit client that init builds. Every request
 * carries client and version headers and delivers its callbacks on the main thread. getCall and
 * postJsonCall first ask TokenUtils to check the token. They then sign the URL through
 * AntiTheftUtils and enqueue the call with a MyCallBack. A 401 response triggers one token refresh
 * and one retry. MyCallBack also watches for an expired-signature header; it then moves the shared
 * timeStampExtra offset to the server's clock and re-signs once. init must run before any request,
 * because the request helpers do nothing while apiService is null.
 */
package com.android.jsbcmasterapp.utils.retrofit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.android.jsbcmasterapp.utils.AppReportUtils;
import com.android.jsbcmasterapp.utils.JsonUtils;
import com.android.jsbcmasterapp.utils.ModuleConfig;
import com.android.jsbcmasterapp.utils.Utils;
import com.android.jsbcmasterapp.utils.retrofit.config.SSLSocketClient;
import com.android.jsbcmasterapp.utils.retrofit.token.TokenUtils;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiRequest {

    private Retrofit retrofit;
    private Context context;
    private ApiService apiService;
    /**
     * This is the seconds offset between the server clock and the local clock. MyCallBack writes
     * it, and getUrl reads it for every later signature, across all requests.
     */
    public static int timeStampExtra;

    /**
     * Returns the single instance; the holder class creates it when it is first used.
     */
    public static ApiRequest getInstace() {
        return ApiRequestInstance.instance;
    }

    public interface OnResponeListener {
        void onSuccess(int code, String response);

        void onFailure(int code, String response);
    }

    private static final class ApiRequestInstance {
        private static final ApiRequest instance = new ApiRequest();
    }

    /**
     * Any exception from the module hook is caught so that building the client continues whether
     * or not that module is available.
     */
    public void init(Context context, String baseUrl) {
        this.context = context;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            AppReportUtils.modelInit(context, ModuleConfig.modulesMap.get("doraemonkit").modelName, "initInterceptor", new Class[]{OkHttpClient.Builder.class}, new Object[]{ builder});
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.sslSocketFactory(SSLSocketClient.getSSLSocketFactory(context))
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier());
        // Adds the "client" and "App-Version" headers to every request this client sends,
        // including uploads and retries.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request =  chain.request().newBuilder()
                        .addHeader("client", "android")
                        .addHeader("App-Version", obtainCurrentVersion(context))
                        .build();
                return chain.proceed(request);
            }
        });
        builder.connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS);
        // The scalars converter lets ApiService methods return Call<String>, and posting to the
        // main looper makes every listener run on the UI thread.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                //增加返回值为字符串的支持
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(builder.build())
                //回调在主线程执行
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * 获取当前本地apk的版本
     */
    public static String obtainCurrentVersion(Context ctx) {
        // Returns null when ctx is null or the package lookup fails.
        String str = null;
        if (ctx != null) {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(ctx.getPackageName(), 0);
                str = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Leaves the URL unchanged when isCkeckSign is false; otherwise it signs over the URL alone,
     * or over the URL plus the flattened jsonobj.
     */
    private String getUrl(String url, JSONObject jsonobj, boolean isCkeckSign) {
        String tempUrl = url;
        if (isCkeckSign) {
            if (jsonobj == null) {
                tempUrl = AntiTheftUtils.transform(tempUrl, timeStampExtra);
            } else {
                tempUrl = AntiTheftUtils.transform(tempUrl, jsonobj, timeStampExtra);
            }
        }
        return tempUrl;
    }

    private String getToken(Context context) {
        // Uses the token stored under "token"; when none is stored, the header is "Bearer " with
        // nothing after it.
        return "Bearer " + Utils.obtainData(context, "token", "");
    }

    public void getCall(Context context, String url, OnResponeListener listener) {
        getCall(context, url, true, listener);
    }

    public void getCall(Context context, String url, boolean isCkeckSign, OnResponeListener listener) {
        getCall(context, url, isCkeckSign, true, listener);
    }

    /**
     * @param isCkeckSign  是否验证签名
     * @param isCkeckToken 是否验证token
     */
    public void getCall(Context context, String url, boolean isCkeckSign, boolean isCkeckToken, OnResponeListener listener) {
        // The request starts only after TokenUtils reports back, through either onResult or an
        // update notification that forwards to onResult.
        TokenUtils.getInstance().checkExpireAndRequest(context, isCkeckToken, new TokenUtils.OnTokenListener() {
            @Override
            public void onResult(int code, String msg, Object obj) {
                requestGetCall(context, url, isCkeckSign, new OnResponeListener() {
                    @Override
                    public void onSuccess(int code, String response) {
                        listener.onSuccess(code, response);
                    }

                    @Override
                    public void onFailure(int code, String response) {
                        // On a 401, the token is fetched again and the request is repeated once
                        // with the caller's own listener, so a second 401 goes straight to
                        // listener.onFailure with no further refresh.
                        if (401 == code) {
                            TokenUtils.getInstance().reGetToken(context, new TokenUtils.OnTokenListener() {
                                @Override
                                public void update(Observable o, Object arg) {
                                    onResult(0, null, null);
                                }

                                @Override
                                public void onResult(int code, String msg, Object obj) {
                                    requestGetCall(context, url, isCkeckSign, listener);
                                }
                            });
                        } else {
                            listener.onFailure(code, response);
                        }
                    }
                });
            }

            @Override
            public void update(Observable o, Object arg) {
                onResult(0, null, null);
            }
        });
    }

    /**
     * 异步 GET
     */
    private void requestGetCall(Context context, String url, boolean isCkeckSign, OnResponeListener listener) {
        if (apiService != null) {
            MyCallBack myCallBack = new MyCallBack(listener);
            // A supplier is kept instead of a single call so that a retry rebuilds the URL with a
            // fresh timestamp and signature; a cloned call would resend the old signature.
            myCallBack.resign = () -> apiService.getCall(getUrl(url, null, isCkeckSign), getToken(context));
            myCallBack.resign.get().enqueue(myCallBack);
        }
    }

    public void postJsonCall(Context context, String url, JSONObject jsonobj, boolean isCkeckSign, OnResponeListener listener) {
        postJsonCall(context, url, jsonobj, isCkeckSign, true, null, listener);
    }

    public void postJsonCall(Context context, String url, JSONObject jsonobj, boolean isCkeckSign, boolean isCkeckToken, String token, OnResponeListener listener) {
        TokenUtils.getInstance().checkExpireAndRequest(context, isCkeckToken, new TokenUtils.OnTokenListener() {
            @Override
            public void update(Observable o, Object arg) {
                // Unregisters this listener from TokenUtils before sending, then continues the
                // same way as onResult.
                TokenUtils.getInstance().deleteObserver(this);
                onResult(0, null, null);
            }

            @Override
            public void onResult(int code, String msg, Object obj) {
                requestPostJsonCall(context, url, jsonobj, isCkeckSign, token, new OnResponeListener() {
                    @Override
                    public void onSuccess(int code, String response) {
                        listener.onSuccess(code, response);
                    }

                    @Override
                    public void onFailure(int code, String response) {
                        if (401 == code) {
                            TokenUtils.getInstance().reGetToken(context, new TokenUtils.OnTokenListener() {
                                @Override
                                public void update(Observable o, Object arg) {
                                    onResult(0, null, null);
                                }

                                @Override
                                public void onResult(int code, String msg, Object obj) {
                                    requestPostJsonCall(context, url, jsonobj, isCkeckSign, token, listener);
                                }
                            });
                        } else {
                            listener.onFailure(code, response);
                        }
                    }
                });
            }
        });
    }

    public void requestPostJsonCall(Context context, String url, JSONObject jsonobj, boolean isCkeckSign, String addToken, OnResponeListener listener) {
        if (apiService != null) {
            // The body is built once and is reused by every re-signed retry, while the signature
            // itself is computed over jsonobj in getUrl.
            final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonobj.toString());
            MyCallBack myCallBack = new MyCallBack(listener);
            // An addToken for which checkStringIsNull returns true replaces the stored token in
            // the Authorization value.
            myCallBack.resign = () -> apiService.postJsonCall(getUrl(url, jsonobj, isCkeckSign), requestBody, JsonUtils.checkStringIsNull(addToken) ? "Bearer " + addToken : getToken(context));
            myCallBack.resign.get().enqueue(myCallBack);
        }
    }

    /**
     * Uploads are neither signed nor token-checked, and they use the context saved by init. With
     * no resign supplier, an expired-signature retry resends a clone of the same call.
     */
    public void upload(String url, String filePath, OnResponeListener listener) {
        File file = new File(filePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        Call<String> call = apiService.upload(url, part, getToken(context));
        MyCallBack myCallBack = new MyCallBack(listener);
        call.enqueue(myCallBack);
    }

    public void upload(String url, File file, OnResponeListener listener) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        Call<String> call = apiService.upload(url, part, getToken(context));
        MyCallBack myCallBack = new MyCallBack(listener);
        call.enqueue(myCallBack);
    }

    private class MyCallBack implements Callback<String> {

        /**
         * This is the caller's listener. Responses reach it with 200 mapped to code 0, and
         * transport failures reach it as code -1.
         */
        OnResponeListener listener;
        /**
         * 按当前时间签名生成请求；签名时间过期时用它按校正后的时间再请求一次
         */
        Supplier<Call<String>> resign;

        public MyCallBack(OnResponeListener listener) {
            this.listener = listener;
        }

        /**
         * This retry counter limits the expired-signature retry to once per MyCallBack; the retry
         * reuses this instance, so its second response skips the header check.
         */
        private int requestTime;

        @Override
        public void onResponse(Call<String> call, retrofit2.Response<String> response) {
            if (requestTime == 0) {
                //防盗链 校验签名时间是否过期
                Headers headers = response.raw().headers();
                if (headers != null && headers.size() > 0) {
                    String isExpired = null;
                    int timeStamp = 0;
                    for (int i = 0; i < headers.size(); i++) {
                        String key = headers.name(i);
                        if (JsonUtils.checkStringIsNull(key)) {
                            // Header names are compared in lower case, so any capitalisation that
                            // the server sends is recognised.
                            if (key.toLowerCase().equals("x-checksigntimestampexpired")) {
                                isExpired = headers.get(key);
                            }
                            if (key.toLowerCase().equals("x-checksigntimestamp")) {
                                timeStamp = Integer.parseInt(headers.get(key));
                            }
                        }
                    }

                    if ("1".equals(isExpired)) {
                        requestTime++;
                        // The offset becomes server time minus local time; for example, a server
                        // stamp of 1000 seen at local time 990 gives 10, and the next signature
                        // uses local time plus 10.
                        timeStampExtra = timeStamp - (int) (System.currentTimeMillis() / 1000);
                        Call<String> c = resign != null ? resign.get() : call.clone();
                        c.enqueue(this);//再请求一次
                        return;
                    }
                }
            }

            int code = response.code();
            if (listener != null) {
                // Only a 401 goes to onFailure, which is what triggers a token refresh. Every
                // other status goes to onSuccess: 200 becomes 0, and other codes pass through. For
                // non-2xx codes, Retrofit's body() is null.
                if (401 == code) {
                    listener.onFailure(code, response.body());
                } else {
                    listener.onSuccess(200 == code ? 0 : code, response.body());
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (listener != null) {
                // A network or conversion failure is reported through onSuccess with code -1 and a
                // null body, not through onFailure.
                listener.onSuccess(-1, null);
            }
        }
    }
}
