package kr.co.callalin.mdev.android.web

/** Told when the in-app web performs a registered scheme action, with the action's data. */
fun interface NXPWebSchemeActionListener {
    fun actionPerformed(scheme: String, schemeData: String)
}
