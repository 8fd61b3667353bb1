/*
 * Handler callback that returns false for every message, leaving each one to the Handler's own
 * handleMessage.
 */
package com.dravivia.doorbell.activity

import android.os.Handler
import android.os.Message

internal object EmptyMessageCallback : Handler.Callback {
  override fun handleMessage(msg: Message): Boolean = false
}
