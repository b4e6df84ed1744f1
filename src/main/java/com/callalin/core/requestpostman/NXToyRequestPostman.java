package com.callalin.core.requestpostman;

import android.os.Handler;
import android.os.Looper;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXPWAFErrorObserver;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's request layer: posts toy requests to the platform server and hands each answer, read
 * into the request's result type, to its listener on the main thread. Also keeps the WAF-error
 * observers (told when the web application firewall blocks a request).
 */
public class NXToyRequestPostman {
    private static final NXToyRequestPostman instance = new NXToyRequestPostman();
    /** Error code of a request that got no answer from the server. */
    public static final int NETWORK_ERROR = -1;
    /** HTTP status the web application firewall answers with. */
    private static final int WAF_BLOCKED = 403;

    private final List<NXPWAFErrorObserver> wafErrorObservers = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Receives the result of one request. */
    public interface NXToyRequestListener {
        void onComplete(NXToyResult result);
    }

    public static NXToyRequestPostman getInstance() {
        return instance;
    }

    public void addWafErrorObserver(NXPWAFErrorObserver observer) {
        if (!wafErrorObservers.contains(observer)) {
            wafErrorObservers.add(observer);
        }
    }

    /** Tells the observers that a request was blocked with this error code. */
    public void notifyWafError(int errorCode) {
        for (NXPWAFErrorObserver observer : wafErrorObservers) {
            observer.onWAFError(errorCode);
        }
    }

    public void postRequest(NXToyRequest request, NXToyRequestListener listener) {
        postRequest(request, null, listener);
    }

    /** Posts the request; a non-null game server code is sent in the x-game-server-code header. */
    void postRequest(NXToyRequest request, String gameServerCode, NXToyRequestListener listener) {
        executor.execute(() -> {
            NXToyResult result = send(request, gameServerCode);
            if (listener != null) {
                mainHandler.post(() -> listener.onComplete(result));
            }
        });
    }

    private NXToyResult send(NXToyRequest request, String gameServerCode) {
        NXToyResult result;
        try {
            String base = NXPApplicationConfigManager.getInstance().getServerURL(request.getServerType());
            HttpURLConnection connection = (HttpURLConnection) new URL(base + request.getPath()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("x-toy-service-id", String.valueOf(NXPApplicationConfigManager.getInstance().getServiceId()));
            NXToySession session = NXToySessionManager.getInstance().getSession();
            if (session.getUserId() != null) {
                connection.setRequestProperty("guid", session.getUserId());
            }
            if (session.getNptoken() != null) {
                connection.setRequestProperty("npToken", session.getNptoken());
            }
            if (gameServerCode != null) {
                connection.setRequestProperty("x-game-server-code", gameServerCode);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(NXJsonUtil.toJsonString(request.getBody()).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status == WAF_BLOCKED) {
                notifyWafError(status);
            }
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String json = in == null ? "" : readAll(in);
            result = json.isEmpty() ? null : NXJsonUtil.fromObject(json, request.getResultClass());
            if (result == null) {
                result = newResult(request);
                result.errorCode = NETWORK_ERROR;
                result.errorText = "HTTP " + status;
                result.errorDetail = json;
            }
        } catch (Exception e) {
            result = newResult(request);
            result.errorCode = NETWORK_ERROR;
            result.errorText = "Network error";
            result.errorDetail = String.valueOf(e.getMessage());
        }
        if (result.errorText == null) {
            result.errorText = "";
        }
        if (result.errorDetail == null) {
            result.errorDetail = "";
        }
        return result;
    }

    private static NXToyResult newResult(NXToyRequest request) {
        try {
            return request.getResultClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return new NXToyResult();
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = input.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        }
    }
}
