/*
 * Offers to move a device from SD card recording to cloud storage, with the upgrade itself handed
 * to a presenter built from the DEVICE_EXTRA device. The upgrade button calls the presenter only
 * when the device has an operator and the tips checkbox is ticked; otherwise a toast names the
 * failed condition.
 */
package com.dravivia.doorbell.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.dravivia.doorbell.R.id
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.presenter.UpgradeSDCardToCloudStoragePresenter
import com.dravivia.doorbell.util.BaseActivity
import com.ren68.rexing.R

class UpgradeSDCardToCloudStorage : BaseActivity() {
    lateinit var device: Device
    lateinit var presenter: UpgradeSDCardToCloudStoragePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_upgrade_sdcard_to_cloud_storage)

        device = intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
        presenter = UpgradeSDCardToCloudStoragePresenter(this, device)
        findViewById<ImageButton>(id.btn_left).setOnClickListener {
            finish()
        }
        findViewById<TextView>(id.activity_title).setText(getString(R.string.upgrade_cloud_title))
        findViewById<Button>(id.upgrade_now).setOnClickListener {
            // The operator check comes first, so without an operator the checkbox state is never
            // read.
            if (device.hasOperator()) {
                if (findViewById<CheckBox>(id.upgrade_ck_tips).isChecked) {
                    presenter.startUpgrade(device.sn)
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.upgrade_cloud_tips_check),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(this, R.string.param_no_operator, Toast.LENGTH_LONG).show()
            }
        }
        findViewById<Button>(id.upgrade_give_up).setOnClickListener {
            finish()
        }
    }

    /**
     * Unregisters the presenter's state receiver when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.unregisterStateReceiver()
    }
}
