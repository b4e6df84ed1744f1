package com.callalin.platform.ui.board

import android.app.Activity
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo

/** Opens a page in the SDK's full-screen web dialog. */
object NUIWeb {
    fun showWeb(activity: Activity, webInfo: NUIWebInfo) {
        NUIWebDialog.newInstance(activity, webInfo, true).showDialog(activity, "NUIWeb")
    }
}
