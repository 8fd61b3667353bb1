/*
 * Connects the QR screen's fields and click methods to its layout. The constructor looks up each
 * id in source, casts it to the field type, and for four views sets a debounced listener that
 * calls the matching method. Those four views are kept in fields so that unbind can detach their
 * listeners. unbind can run only once, because a second call finds the first holder null and
 * throws.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class QRCodeToDoorbell_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can remove the listeners; the other views are not held here.
     */
    private View btnLeftView;
    private View saveQRCodeView;
    private View startPlayView;
    private View stopPlayView;

    public QRCodeToDoorbell_ViewBinding(final QRCodeToDoorbell target, View source) {
        // A required lookup fails with an error naming the field when the id is absent or the view
        // has another type.
        target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
        target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
        View view;
        // Views that are both a field and a click target are found once and then cast, so a single
        // lookup serves both bindings.
        view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
        target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
        btnLeftView = view;
        // The debouncing listener ignores clicks that arrive before the previous click has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        target.mQRCodeImg = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_img, "field 'mQRCodeImg'", ImageView.class);
        target.mQRRel = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_rl, "field 'mQRRel'", RelativeLayout.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_name, "field 'mName'", TextView.class);
        target.mTVProgress = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTVProgress'", TextView.class);
        target.mVoiceViews = Utils.findRequiredViewAsType(source, R.id.voice_views, "field 'mVoiceViews'", RelativeLayout.class);
        target.mScanViews = Utils.findRequiredViewAsType(source, R.id.scan_views, "field 'mScanViews'", RelativeLayout.class);
        target.mNameForVoice = Utils.findRequiredViewAsType(source, R.id.doorbell_name, "field 'mNameForVoice'", TextView.class);
        target.mTipsImg = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_tips, "field 'mTipsImg'", ImageView.class);
        target.mDeviceType = Utils.findRequiredViewAsType(source, R.id.device_item_type, "field 'mDeviceType'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.share_qr_code_btn, "field 'saveQRCode' and method 'saveQRCodeImg'");
        target.saveQRCode = Utils.castView(view, R.id.share_qr_code_btn, "field 'saveQRCode'", ImageButton.class);
        saveQRCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveQRCodeImg();
            }
        });
        target.saveQRCodeTV = Utils.findRequiredViewAsType(source, R.id.share_qr_code_save, "field 'saveQRCodeTV'", TextView.class);
        // start_play and stop_play have no field; only their listener holders are kept.
        view = Utils.findRequiredView(source, R.id.start_play, "method 'startPlayVoice'");
        startPlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startPlayVoice();
            }
        });
        view = Utils.findRequiredView(source, R.id.stop_play, "method 'stopPlayVoice'");
        stopPlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.stopPlayVoice();
            }
        });
    }

    @Override
    public void unbind() {
        // The first holder doubles as the cleared flag.
        if (btnLeftView == null) throw new IllegalStateException("Bindings already cleared.");

        // Only the listeners are removed; the target's view fields keep their references.
        btnLeftView.setOnClickListener(null);
        btnLeftView = null;
        saveQRCodeView.setOnClickListener(null);
        saveQRCodeView = null;
        startPlayView.setOnClickListener(null);
        startPlayView = null;
        stopPlayView.setOnClickListener(null);
        stopPlayView = null;
    }
}
