package com.callalin.pub.bar;

import org.json.JSONObject;

/**
 * One answer of the patch server: the HTTP status (0 when no answer came), the "data" object of
 * the body, and an error when the status is not 2xx or the body's code is not 0. Failures before
 * an answer carry the SDK codes (80001 timeout, 80002 no connection), so callers can tell them
 * from server codes.
 */
public class NXResponse {
    public static class Error {
        private final int _code;
        private final String _message;

        Error(int code, String message) {
            _code = code;
            _message = message;
        }

        public int getCode() {
            return _code;
        }

        public String getMessage() {
            return _message;
        }
    }

    private final int _status;
    private final JSONObject _data;
    private final Error _error;

    NXResponse(int status, JSONObject data, Error error) {
        _status = status;
        _data = data;
        _error = error;
    }

    public int getStatus() {
        return _status;
    }

    public JSONObject getData() {
        return _data;
    }

    public Error getError() {
        return _error;
    }
}
