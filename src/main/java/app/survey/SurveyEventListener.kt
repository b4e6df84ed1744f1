package app.survey

/** The survey screen as its presenter drives it. */
interface SurveyEventListener {
    fun onError(error: Throwable)
    fun onQuestionFocused(position: Int)
    fun onSurveyCompleted(completionId: String)
    fun onSurveyLoaded()
    fun showLoading()
    fun hideLoading()
    fun onResultsReady(data: List<*>?)
}
