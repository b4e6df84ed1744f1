package com.callalin.pub.bar;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to a server API. execute sends it on the network pool and hands the answer to the
 * handler there. Without a server URL set, the handler gets a 80111 (wrong config setting) error.
 */
class NXRequest<T extends NXRequest.Body> {
    interface Body {
        JSONObject toJson(Context context) throws JSONException;
    }

    /** What the version check sends: the app, its build and the client's resource settings. */
    static class PatchCheckVersionBody implements Body {
        @Override
        public JSONObject toJson(Context context) throws JSONException {
            NXPatcher.Config config = NXPatcher.getConfig();
            JSONObject json = new JSONObject();
            json.put("app_id", appIdOf(context));
            json.put("build_number", NXSystemInfo.getBuildNumber(context));
            json.put("build_version", NXSystemInfo.getBuildVersion(context));
            json.put("market", NXSystemInfo.getMarket(context));
            json.put("os", "android");
            json.put("os_version", NXSystemInfo.getOsVersion());
            json.put("sdk_version", NXSystemInfo.getSdkVersion());
            json.put("language", NXPatcher.isNullOrEmpty(config.getLanguage()) ? NXSystemInfo.getLanguageCode() : config.getLanguage());
            json.put("texture_format", config.getTextureFormat());
            json.put("quality_level", config.getQualityLevel());
            json.put("use_new_api", config.getUseNewApi());
            return json;
        }
    }

    /** A report event, sent as given. */
    static class JsonBody implements Body {
        private final JSONObject _json;

        JsonBody(JSONObject json) {
            _json = json;
        }

        @Override
        public JSONObject toJson(Context context) {
            return _json;
        }
    }

    private final Context _context;
    private final NXService _service;
    private final NXServiceAPIPatch _api;
    private final NXNetwork.Methods _method;
    private final T _body;
    private final NXNetwork.CompleteHandler _handler;

    NXRequest(Context context, NXService service, NXServiceAPIPatch api, NXNetwork.Methods method, T body, NXNetwork.CompleteHandler handler) {
        _context = context;
        _service = service;
        _api = api;
        _method = method;
        _body = body;
        _handler = handler;
    }

    static String appIdOf(Context context) {
        String appId = NXPatcher.getConfig().getAppId();
        return appId != null ? appId : NXSystemInfo.getAppId(context);
    }

    void execute(Context context) {
        final Context appContext = (context != null ? context : _context).getApplicationContext();
        NXNetwork.EXECUTOR.execute(() -> {
            NXResponse response;
            String base = _service.getBaseUrl(appContext);
            if (base == null) {
                response = new NXResponse(0, null, new NXResponse.Error(NXPatcher.Error.CodeWrongConfigSetting, "No server URL set for " + _service));
            } else {
                try {
                    JSONObject body = _body == null ? null : _body.toJson(appContext);
                    response = NXNetwork.send(base + _api.path(appIdOf(appContext)), _method, body);
                } catch (JSONException e) {
                    response = new NXResponse(0, null, new NXResponse.Error(NXPatcher.Error.CodeWrongFormat, String.valueOf(e.getMessage())));
                }
            }
            NXLog.d(_api + " -> " + response.getStatus());
            if (_handler != null) {
                _handler.onResult(response);
            }
        });
    }
}
