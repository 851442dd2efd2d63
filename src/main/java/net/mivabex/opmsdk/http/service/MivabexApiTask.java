package net.mivabex.opmsdk.http.service;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import net.mivabex.opmsdk.OpmSDK;
import net.mivabex.opmsdk.base.Domain;
import net.mivabex.opmsdk.utils.PreferenceData;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 网络请求入口: one ApiService for the whole SDK. The host is read from Domain on every request, so
 * OpmSDK.init and later changes of Domain's fields take effect at once; token and userId travel as
 * headers, and an HTTP 401 tells the host app through OpmSDK.onTokenExpired on the main thread.
 */
public class MivabexApiTask {
    /** Header naming the host of a call; absent means Domain.domain(). Not sent on. */
    static final String HOST = "X-Opm-Host";
    static final String HOST_BATTERY = "battery";
    static final String HOST_LOG = "log";

    private static final MivabexApiTask INSTANCE = new MivabexApiTask();
    private final ApiService apiService;

    private MivabexApiTask() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String host = request.header(HOST);
                    String base = HOST_BATTERY.equals(host) ? Domain.batteryCompartmentDomain()
                            : HOST_LOG.equals(host) ? Domain.apiLogDomain() : Domain.domain();
                    HttpUrl baseUrl = HttpUrl.get(base);
                    HttpUrl.Builder url = request.url().newBuilder().scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port());
                    url.encodedPath(baseUrl.encodedPath() + request.url().encodedPath().substring(1));
                    Response response = chain.proceed(request.newBuilder().url(url.build()).removeHeader(HOST)
                            .header("token", String.valueOf(PreferenceData.getInstance().getToken()))
                            .header("userId", String.valueOf(PreferenceData.getInstance().getUserId()))
                            .build());
                    if (response.code() == 401) {
                        new Handler(Looper.getMainLooper()).post(() -> OpmSDK.getInstance().onTokenExpired());
                    }
                    return response;
                })
                .build();
        apiService = new Retrofit.Builder()
                .baseUrl("http://opm.invalid/")
                .client(client)
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static MivabexApiTask getInstance() {
        return INSTANCE;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
