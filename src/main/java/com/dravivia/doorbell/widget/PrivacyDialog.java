/*
 * Builds its whole layout in code: a bold title, the HTML text in a scrolling area, a row of two
 * underlined links, and a row of two equal buttons. The four views that callers change are kept in
 * fields. The four setters change their labels or click actions, and the four methods at the end
 * only forward to them. Cancel dismisses by default. Confirm and the links do nothing until a
 * listener is set.
 */
package com.dravivia.doorbell.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ren68.rexing.R;

/**
 * The consent dialog shown before login or register: a title, the policy text (HTML), links to
 * the user agreement and the privacy policy, a decline button that only closes the dialog and an
 * accept button. StartActivity and RegisterOrLogin call the same setters under two sets of names.
 */
public class PrivacyDialog extends Dialog {
    private final Button cancelButton;
    private final Button confirmButton;
    private final TextView userAgreementLink;
    private final TextView privacyPolicyLink;

    public PrivacyDialog(Context context, String title, String content) {
        super(context);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp of padding around the content, converted to pixels at the screen density.
        int pad = (int) (context.getResources().getDisplayMetrics().density * 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(context);
        titleView.setId(R.id.dialog_title);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleView);

        // The text scrolls and gives way when it is longer than the screen, so the buttons stay.
        ScrollView scroll = new ScrollView(context);
        TextView contentView = new TextView(context);
        contentView.setId(R.id.content);
        // Html.fromHtml renders tags such as bold and line breaks. Text without tags shows as
        // plain text.
        contentView.setText(Html.fromHtml(content));
        contentView.setPadding(0, pad / 2, 0, pad / 2);
        scroll.addView(contentView);
        // Weight 1 lets the scroll area take only the height left after the title, the links and
        // the buttons.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout links = new LinearLayout(context);
        // A LinearLayout is horizontal by default, so the two links sit side by side.
        userAgreementLink = link(context, R.id.user_agreement_txt, R.string.user_agreement, links);
        privacyPolicyLink = link(context, R.id.privacy_policy_txt, R.string.privacy_policy, links);
        root.addView(links);

        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setId(R.id.cancel_button);
        cancelButton.setText(android.R.string.cancel);
        // Setting a new label later keeps this dismiss action.
        cancelButton.setOnClickListener(v -> dismiss());
        confirmButton = new Button(context);
        confirmButton.setId(R.id.confirm_button);
        // Confirm has no click action until setConfirmButton or setPositiveButton sets one.
        // Tapping it does not close the dialog unless that listener does.
        confirmButton.setText(android.R.string.ok);
        // Width 0 with weight 1 splits the row equally between the two buttons.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancelButton, half);
        buttons.addView(confirmButton, half);
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Makes an underlined link in the primary colour. It has 8 dp of padding above and below and
     * 16 dp on the right, to space it from the next link.
     */
    private static TextView link(Context context, int id, int text, LinearLayout parent) {
        TextView link = new TextView(context);
        link.setId(id);
        link.setText(text);
        link.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        int pad = (int) (context.getResources().getDisplayMetrics().density * 8);
        link.setPadding(0, pad, pad * 2, pad);
        parent.addView(link);
        return link;
    }

    /**
     * Changes only the label. Tapping still dismisses.
     */
    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * Replaces any earlier listener on the confirm button.
     */
    public void setConfirmButton(String text, View.OnClickListener listener) {
        confirmButton.setText(text);
        confirmButton.setOnClickListener(listener);
    }

    public void setUserAgreementClickListener(View.OnClickListener listener) {
        userAgreementLink.setOnClickListener(listener);
    }

    public void setPrivacyPolicyClickListener(View.OnClickListener listener) {
        privacyPolicyLink.setOnClickListener(listener);
    }

    /**
     * This and the next three methods are other names for the setters above, with the same effect.
     */
    public void setNegativeText(String text) {
        setCancelText(text);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setConfirmButton(text, listener);
    }

    public void setServiceAgreementListener(View.OnClickListener listener) {
        setUserAgreementClickListener(listener);
    }

    public void setPrivacyPolicyListener(View.OnClickListener listener) {
        setPrivacyPolicyClickListener(listener);
    }
}
