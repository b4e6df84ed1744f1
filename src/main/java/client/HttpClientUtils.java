/*
 * Supplies two static keys and helpers for requests and engine calls. validateHeaders rejects a
 * request whose headers include any name from HeaderNames' unsafe list. attachCallContext builds a
 * call's coroutine context from the engine's context, callJob and callContextKey, and links in a
 * job from the caller's context when there is one.
 */
package client;

import attributes.AttributeKey;

import coroutines.ExecutionContext;
import coroutines.SuspendCallback;

import io.ktor.http.UnsafeHeaderException;

import java.util.ArrayList;
import java.util.Collection;

import kotlinx.coroutines.a2;
import kotlinx.coroutines.n0_2;
import kotlinx.coroutines.y1;

import http.HeaderNames;

import request.RequestBuilder;

public abstract class HttpClientUtils {
    private static final n0_2 callContextKey;
    private static final AttributeKey clientConfigKey;

    public static final void validateHeaders(RequestBuilder $this$validateHeaders) {
        HttpClientUtils.rejectUnsafeHeaders($this$validateHeaders);
    }

    public static final Object attachCallContext(ClientEngine $this$attachToContext, y1 callContext, SuspendCallback $completion) {
        y1 callJob = a2.a(callContext);
        ExecutionContext callCoroutineContext = $this$attachToContext.getCoroutineContext().plus(callJob).plus(HttpClientUtils.callContextKey);
        // Looks up the element stored under y1.v in the completion's context; when there is none,
        // the built context is returned without linking.
        y1 clientEngineJob = (y1)($completion.getContext().get(y1.v));
        if (clientEngineJob == null) {
            return callCoroutineContext;
        }
        // Ties the caller's job to the new call job.
        CallJobCompletionHandler handler = new CallJobCompletionHandler(callJob);
        callJob.w(new DisposingHandler(y1.a_2.d(clientEngineJob, true, false, handler, 2, null)));
        // Both paths return the same combined context; only the linking step differs.
        return callCoroutineContext;
    }

    private static final void rejectUnsafeHeaders(RequestBuilder $this$rejectUnsafeHeaders) {
        Iterable names = $this$rejectUnsafeHeaders.getHeaders().names();
        Collection unsafeHeaders = new ArrayList();
        // Every header name is tested before anything is thrown, so two unsafe names give one
        // message like [A, B].
        for (Object name : names) {
            String header = (String)name;
            if (!HeaderNames.INSTANCE.getUnsafeHeadersList().contains(header)) continue;
            unsafeHeaders.add(name);
        }
        if (!unsafeHeaders.isEmpty()) {
            throw new UnsafeHeaderException(unsafeHeaders.toString());
        }
    }

    public static final AttributeKey getClientConfigKey() {
        return clientConfigKey;
    }

    static {
        callContextKey = new n0_2("call-context");
        clientConfigKey = new AttributeKey("client-config");
    }
}
