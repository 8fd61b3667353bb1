/*
 * Pay-result callback given to PayPresenter.start; it ignores every result it receives, whatever
 * the code.
 */
package com.dravivia.doorbell.pay.inapp

import com.dravivia.doorbell.presenter.PayPresenter
import java.util.Objects

class NoOpPresenterCallback internal constructor() : PayPresenter.PayResultCallback {
    override fun onPayResult(code: Int, `object`: Objects?) {
        // Currently no-op.
    }

}
