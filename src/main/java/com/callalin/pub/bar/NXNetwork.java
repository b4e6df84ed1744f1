package com.callalin.pub.bar;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** HTTP transport of the patcher: JSON requests with the {code, message, data} answer envelope. */
public class NXNetwork {
    public interface CompleteHandler {
        void onResult(NXResponse response);
    }

    public enum Methods {
        GET, POST
    }

    static final int CONNECT_TIMEOUT = 10 * 1000;
    static final int READ_TIMEOUT = 30 * 1000;

    /** Requests run here; their handlers are called on this pool's threads. */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "com.callalin.pub.bar.network");
        t.setDaemon(true);
        return t;
    });

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        return connection;
    }

    /** Sends one request on the calling thread. */
    static NXResponse send(String url, Methods method, JSONObject body) {
        HttpURLConnection connection = null;
        int status = 0;
        try {
            connection = open(url);
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            int code = json.optInt("code", 0);
            if (status < 200 || status >= 300 || code != 0) {
                return new NXResponse(status, null, new NXResponse.Error(code != 0 ? code : status, json.optString("message", "HTTP " + status)));
            }
            return new NXResponse(status, json.optJSONObject("data"), null);
        } catch (SocketTimeoutException e) {
            return new NXResponse(0, null, new NXResponse.Error(NXPatcher.Error.CodeTimeout, String.valueOf(e.getMessage())));
        } catch (JSONException e) {
            return new NXResponse(status, null, new NXResponse.Error(NXPatcher.Error.CodeUnexpectedNetworkResponse, String.valueOf(e.getMessage())));
        } catch (IOException e) {
            return new NXResponse(0, null, new NXResponse.Error(NXPatcher.Error.CodeNoConnection, String.valueOf(e.getMessage())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
