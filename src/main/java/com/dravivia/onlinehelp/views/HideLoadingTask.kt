/*
 * A single reusable Runnable that dismisses the loading dialog through ProgressDialogManager
 * whenever it runs.
 */
package com.dravivia.onlinehelp.views

import com.dravivia.doorbell.widget.ProgressDialogManager

internal object HideLoadingTask : Runnable{
    override fun run() {
        ProgressDialogManager.dismissDialog()
    }
}
