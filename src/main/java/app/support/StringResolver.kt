package app.support

import android.content.Context

/**
 * Utility functions for fetching string resources based on context-driven parameters.
 * These functions are useful for dynamically resolving string identifiers into localized text.
 */
object StringResolver {
    /**
     * Retrieves and formats a string resource by its identifier using a list of arguments.
     *
     * @param context Expected to be a [Context]; any other value resolves to [strId].
     * @param strId The string identifier used to locate the string resource.
     * @param formatArgs Arguments inserted into the placeholders of the string.
     * @return Formatted localized string or the original [strId] if resource not found.
     */
    fun getFormattedString(
        context: Any?,
        strId: String,
        formatArgs: List<Any?>,
    ): String {
        // Any non-Context value, null included, returns strId unchanged.
        val ctx = context as? Context ?: return strId
        // getIdentifier returns 0 when no string of that name exists in the app package, which
        // falls back to strId. The arguments fill the placeholders in order. Too few for the
        // string makes formatting throw; extra ones are ignored.
        return ctx.resources.getIdentifier(strId, "string", ctx.packageName).takeIf { it != 0 }?.let { resId ->
            ctx.resources.getString(resId, *(formatArgs.toTypedArray()))
        } ?: strId
    }

    /**
     * Retrieves the localized string associated with the given string identifier.
     *
     * If the identifier cannot be found, the function returns the original [strId] string.
     *
     * @param context Expected to be a [Context]; any other value resolves to [strId].
     * @param strId The string identifier to resolve.
     * @return Localized string or original identifier if not found.
     */
    fun getStringById(
        context: Any?,
        strId: String
    ): String {
        val ctx = context as? Context ?: return strId
        // Same lookup and fallback as getFormattedString, but without formatting.
        return ctx.resources.getIdentifier(strId, "string", ctx.packageName).takeIf { it != 0 }?.let { resId ->
            (context as Context).getString(resId)
        } ?: strId
    }

    /**
     * Retrieves the localized "common_text_ok" string based on [context].
     */
    fun getOkText(context: Any?): String {
        // Yields the literal "common_text_ok" when the resource is missing or context is not a
        // Context.
        return getStringById(context, "common_text_ok")
    }

    /**
     * Retrieves the localized "common_text_cancel" string based on [context].
     */
    fun getCancelText(context: Any?): String {
        return getStringById(context, "common_text_cancel")
    }
}
