package app.callback

import model.KmmSurveyQuestion

/** Receives the question whose answer changed. */
typealias AnswerCallback = (KmmSurveyQuestion) -> Unit
