package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.requestpostman.result.NXToyResult;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the platform (toy) server: the path under the Bolt base URL, the JSON body and
 * the result type the answer is read into.
 */
public abstract class NXToyRequest {
    private final String path;
    private final Class<? extends NXToyResult> resultClass;
    protected final Map<String, Object> body = new LinkedHashMap<>();

    protected NXToyRequest(String path, Class<? extends NXToyResult> resultClass) {
        this.path = path;
        this.resultClass = resultClass;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public Class<? extends NXToyResult> getResultClass() {
        return resultClass;
    }

    public ServerType getServerType() {
        return ServerType.Bolt;
    }
}
