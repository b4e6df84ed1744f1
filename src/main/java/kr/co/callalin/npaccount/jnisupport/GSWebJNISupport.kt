package kr.co.callalin.npaccount.jnisupport

import android.app.Activity
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener
import kr.co.callalin.npaccount.listener.NPCloseListener
import kr.co.callalin.npaccount.web.GSInAppWeb
import kr.co.callalin.npaccount.web.GSInAppWebRequestInfo
import kr.co.callalin.npaccount.web.NXPWebSettings
import kr.co.callalin.npaccount.web.listener.GSWebListener

/**
 * Every public method accepts a null web and then does nothing or returns a default.
 */
object GSWebJNISupport {
    /**
     * web의 canGoBack 메서드를 호출 합니다.
     * @param web 객체
     * @return canGoBack 메서드의 결과
     * True이면 가려는 페이지가 있다. False이면 가려는 페이지가 없다.
     */
    fun canGoBack(web: GSInAppWeb?): Boolean {
        return web?.canGoBack() ?: false
    }

    /**
     * web의 close 메서드를 호출 합니다.
     */
    fun close(web: GSInAppWeb?) {
        web?.close()
    }

    /**
     * GSInAppWeb 객체를 생성 합니다.
     * @param webSettingsStr web 객체에 설정을 넣기 위한 NXPWebSettings 객체를 json 형태로 직렬화한 String
     * @return 객체의 설정이 정상적으로 진행된 경우는 그 설정을 반영하여 객체 생성, 실패한 경우는 객체 생성
     */
    fun create(webSettingsStr: String): GSInAppWeb {
        try {
            if (webSettingsStr.isNotEmpty()) {
                // An empty string, a null parse result or any thrown error falls through to a web
                // with default settings.
                NXPJsonUtil.fromObject<NXPWebSettings>(webSettingsStr)?.run {
                    return GSInAppWeb(margins, tag)
                }
            }
        } catch (_: Throwable) {}
        return GSInAppWeb()
    }

    /**
     * web의 설정을 제이슨 문자열로 반환 합니다.
     * @param web 설정을 반환할 객체
     * @return 성공 시 web 객체의 설정을 json 형태로 직렬화한 String, 실패 시 빈 Json
     */
    fun getWebSettings(web: GSInAppWeb?): String {
        try {
            // Returns "{}" when web is null or serialization throws.
            return web?.let {
                NXPJsonUtil.toJsonString(NXPWebSettings().apply {
                    margins = it.getMarginSetting()
                    tag = it.getTag()
                }).orEmptyJsonString()
            } ?: "{}"
        } catch (_: Throwable) {}
        return "{}"
    }

    /**
     * web의 goBack 메서드를 호출 합니다.
     */
    fun goBack(web: GSInAppWeb?) {
        web?.goBack()
    }

    /**
     * GSInAppWeb 객체를 로드 합니다.
     * @param web GSInAppWeb 객체
     * @param requestString 로드작업에 필요한 GSInAppWebRequestInfo 객체를 json 형태로 직렬화한 String, 생략 시 "{}"
     * @param listener 웹에서 액션을 행하고 행동에 대한 상호작용이 필요한 경우 호출됨
     */
    fun loadRequest(
        web: GSInAppWeb?, requestString: String? = "{}", listener: NXPWebSchemeActionListener? = null
    ) {
        var request: GSInAppWebRequestInfo? = null
        try {
            // Each scheme action is bound to the listener before the request is kept. Without a
            // listener, actions stay unbound. A null string, parse failure or null result leaves
            // request null.
            requestString?.let { json -> NXPJsonUtil.fromObject<GSInAppWebRequestInfo>(json) }?.run {
                schemeActions?.let { actions ->
                    listener?.apply {
                        actions.forEach { it.setValue { scheme, schemeData -> actionPerformed(scheme, schemeData) } }
                    }
                }
                request = this
            }
        } catch (_: Throwable) {}
        // When no request was parsed, about:blank is loaded instead. A null web does nothing.
        web?.let { loadWithRequest(it, request ?: GSInAppWebRequestInfo("about:blank")) }
    }

    /**
     * GSInAppWeb 객체를 로드 합니다.
     * @param web GSInAppWeb 객체
     * @param url 로드할 url
     */
    fun loadUrl(web: GSInAppWeb?, url: String? = "") {
        // A null url becomes an empty string here, not about:blank as in showWithUrl.
        web?.let { loadWithRequest(it, GSInAppWebRequestInfo(url ?: "")) }
    }

    private fun loadWithRequest(web: GSInAppWeb, request: GSInAppWebRequestInfo) {
        web.load(request)
    }

    /**
     * GSInAppWeb 객체의 종료 리스너를 지정 합니다.
     * @param web GSInAppWeb 객체
     * @param listener web 객체 종료 시 호출되는 리스너
     */
    fun setCloseListener(web: GSInAppWeb?, listener: NPCloseListener?) {
        web?.setOnCloseListener(listener)
    }

    /**
     * GSInAppWeb 객체가 웹 로딩을 끝냈을 때의 리스너 등록 합니다.
     * @param web GSInAppWeb 객체
     * @param listener 로딩이 끝났을 때 호출되는 리스너
     */
    fun setOnFinishedLoadingListener(web: GSInAppWeb?, listener: GSWebListener?) {
        // The wrapper lets a null listener be registered, so results are then dropped.
        web?.setOnFinishedLoadingListener { result -> listener?.onResult(result) }
    }

    /**
     * GSInAppWeb 객체가 웹 로딩 중 에러 이벤트가 발생했을 때의 리스너 등록 합니다.
     * @param web GSInAppWeb 객체
     * @param listener 로딩 에러가 발생했을 때 호출되는 리스너
     */
    fun setOnReceivedErrorListener(web: GSInAppWeb?, listener: GSWebListener?) {
        web?.setOnReceivedErrorListener { result -> listener?.onResult(result) }
    }

    /**
     * GSInAppWeb 객체가 웹 로딩을 시작했을 때의 리스너 등록 합니다.
     * @param web GSInAppWeb 객체
     * @param listener 로딩이 시작됐을 때 호출되는 리스너
     */
    fun setOnStartedLoadingListener(web: GSInAppWeb?, listener: GSWebListener?) {
        web?.setOnStartedLoadingListener { result -> listener?.onResult(result) }
    }

    /**
     * GSInAppWeb 객체의 여백 설정을 Json형태의 문자열에서 파싱하여 적용 합니다.
     * @param web GSInAppWeb 객체
     * @param settingsStr Json형태의 문자열
     */
    fun setWebSettings(web: GSInAppWeb?, settingsStr: String?) {
        if (web != null) {
            try {
                // Only margins are applied here and the tag is left as is. A null string is routed
                // through orEmptyJsonString, and a null parse result trips the !!, which is
                // caught, so the current margins stay unchanged.
                web.setMarginSetting(NXPJsonUtil.fromObject<NXPWebSettings>(settingsStr.orEmptyJsonString())!!.margins)
            } catch (_: Throwable) {}
        }
    }

    /**
     * GSInAppWeb 객체를 화면에 표시 합니다.
     * @param web GSInAppWeb 객체
     * @param activity 해당 GSInAppWeb 객체를 장착시킬 액티비티 객체
     * @param requestString GSInAppWeb 객체가 로드할 요청 정보를 가진 GSInAppWebRequestInfo 객체를 json 형태로 직렬화한 String
     * @param listener GSInAppWeb 객체를 화면에 표시 후 웹에서 액션을 행하고 행동에 대한 상호작용이 필요한 경우 호출됨
     */
    fun showWithRequest(
        web: GSInAppWeb?, activity: Activity, requestString: String?, listener: NXPWebSchemeActionListener?
    ) {
        var request: GSInAppWebRequestInfo? = null
        // Unlike loadRequest, an empty or null string is not parsed and falls straight back to
        // about:blank.
        if (requestString != null && requestString.isNotEmpty()) {
            try {
                NXPJsonUtil.fromObject<GSInAppWebRequestInfo>(requestString)?.run {
                    schemeActions?.let {
                        listener?.run {
                            it.forEach { scheme ->
                                scheme.setValue { action, data -> actionPerformed(action, data) }
                            }
                        }
                    }
                    request = this
                }
            } catch (_: Throwable) {}
        }
        web?.let { showWithRequest(it, activity, request ?: GSInAppWebRequestInfo("about:blank")) }
    }

    /**
     * GSInAppWeb 객체를 화면에 표시 합니다.
     * @param web GSInAppWeb 객체
     * @param activity 해당 GSInAppWeb 객체를 장착시킬 액티비티 객체
     * @param url GSInAppWeb에 로드할 url
     */
    fun showWithUrl(web: GSInAppWeb?, activity: Activity, url: String? = "about:blank") {
        web?.let { showWithRequest(it, activity, GSInAppWebRequestInfo(url ?: "about:blank")) }
    }

    /**
     * This private overload takes a parsed request, so the public one with a string picks it by
     * parameter type.
     */
    private fun showWithRequest(web: GSInAppWeb, activity: Activity, request: GSInAppWebRequestInfo) {
        web.show(activity, request)
    }
}
