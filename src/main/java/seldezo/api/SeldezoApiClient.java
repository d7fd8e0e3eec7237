/*
 * Sends requests to a backend API through OkHttp and reports each outcome to an ApiCallback. Each
 * public request method picks a path and optional query parameters, then hands them to
 * postRequest, which enqueues an asynchronous call. On a successful HTTP status the body goes
 * through parseResponse. Transport failures, other statuses and parse failures each reach
 * deliverResult with an exception. deliverResult logs the URL with the outcome and invokes the
 * callback from OkHttp's background thread.
 */
package seldezo.api;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import util.StringUtils;

public final class SeldezoApiClient {
    public final OkHttpClient httpClient = new OkHttpClient();
    public final Gson gson = new GsonBuilder().setLenient().create();

    @SuppressLint("BinaryOperationInTimber")
    public final void deliverResult(Call call, ApiCallback completion, Map<String, ? extends Object> result, Exception error) {
        if (error == null) {
            Logger.debug("Request " + call.request().url() + " completed with success = true");
        } else {
            Logger.error("Request " + call.request().url() + " completed with success = false");
        }
        completion.onResult(result, error);
    }

    public final void requestToken(ApiCallback completion) {
        // generateToken is requested with no query parameters.
        postRequest("generateToken", null, completion);
    }

    public final void postRequest(String path, Map<String, String> params, final ApiCallback completion) {
        // The path is appended verbatim to the base (the seldezo.api.url system property, or the
        // default below), so "channels" becomes ".../api/v1/channels".
        HttpUrl url = HttpUrl.parse(System.getProperty("seldezo.api.url", "https://backend.example/api/v1/") + path);
        // If the combined URL does not parse, nothing is sent and the callback is never invoked.
        if (url != null) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            if (urlBuilder != null) {
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Parameters are appended in the map's iteration order, and OkHttp
                        // percent-encodes both names and values.
                        urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
                // No method is set on the builder, so the request uses its default method, GET.
                Request request = new Request.Builder().url(urlBuilder.build()).build();
                this.httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliverResult(call, completion, null, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (!response.isSuccessful()) {
                            // The response is closed here because parseResponse, which would
                            // consume the body, is skipped. The error message embeds the
                            // response's string form.
                            response.close();
                            deliverResult(call, completion, null, new IOException("Unexpected code " + response));
                            return;
                        }
                        parseResponse(call, completion, response);
                        // The body is closed only after parseResponse has read it with string().
                        ResponseBody body = response.body();
                        if (body != null) {
                            body.close();
                        }
                    }
                });
            }
        }
    }

    public final void requestChannels(ApiCallback completion) {
        Map<String, String> params = null;
        String language = Locale.getDefault().getLanguage();
        // A default locale of English gives channels?language=en. An empty language sends no
        // parameter at all.
        if (!StringUtils.INSTANCE.isEmpty(language)) {
            params = MapsKt.mapOf(TuplesKt.to("language", language));
        }
        postRequest("channels", params, completion);
    }

    // Expects {"meta": {"code": 200}, "response": {...}} and hands the "response" object on.
    public final void parseResponse(Call call, ApiCallback completion, Response response) {
        Map section;
        try {
            Gson gson = this.gson;
            ResponseBody body = response.body();
            // With a null body, fromJson returns null and the map.get below throws. The catch
            // block then turns that into an error for the callback.
            Object parsed = gson.fromJson(body != null ? body.string() : null,
                    new TypeToken<Map<String, ? extends Object>>() {}.getType());
            Map map = (Map) parsed;
            Object value = map.get("meta");
            section = value instanceof Map ? (Map) value : null;
            if (section == null) {
                throw new IOException();
            }
            Object codeValue = section.get("code");
            Number number = codeValue instanceof Number ? (Number) codeValue : null;
            // Gson stores JSON numbers in an Object map as Double, so a code of 200 arrives as
            // 200.0. intValue truncates it back to 200.
            if (number == null || number.intValue() != 200) {
                throw new IOException();
            }
            value = map.get("response");
            section = value instanceof Map ? (Map) value : null;
            if (section == null) {
                throw new IOException();
            }
        } catch (Exception e) {
            deliverResult(call, completion, null, e);
            return;
        }
        // Only the inner "response" object reaches the callback. "meta" is dropped. It is
        // delivered outside the try, so an exception from the callback is not delivered again.
        deliverResult(call, completion, section, null);
    }

    public final void requestChannelRefresh(String name, ApiCallback completion) {
        // The channel name is sent as the name query parameter, for example
        // refreshChannel?name=news.
        postRequest("refreshChannel", MapsKt.mapOf(TuplesKt.to("name", name)), completion);
    }

    public final void searchChannels(String channelName, ApiCallback completion) {
        // The search term uses the same name parameter as requestChannelRefresh.
        postRequest("search", MapsKt.mapOf(TuplesKt.to("name", channelName)), completion);
    }
}
