package com.garrilix.wifi.utils;

import com.garrilix.AppApplication;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests to the app's server, whose base URL is the meta-data "server_url": GET api/NAME with
 * the parameters given as name, value pairs; the answer's "data" is read as the type given and
 * delivered on the main thread.
 */
public class ServerApi {

    public static <T> Single<T> get(String name, Type type, String... params) {
        return Single.fromCallable(() -> {
            StringBuilder url = new StringBuilder(ParamUtils.get("server_url", AppApplication.getContext()))
                    .append("api/").append(name);
            for (int i = 0; i + 1 < params.length; i += 2) {
                url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(name + ": HTTP " + connection.getResponseCode());
                }
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    T data = new Gson().fromJson(new JsonParser().parse(reader).getAsJsonObject().get("data"), type);
                    if (data == null) {
                        throw new IOException(name + ": no data");
                    }
                    return data;
                }
            } finally {
                connection.disconnect();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
