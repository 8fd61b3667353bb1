package com.dravivia.doorbell.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An account a device is shared with: its e-mail, the day it was shared, and the server's share id.
 * The list travels to the transfer screen as "EXTRA_SHARE_EMAIL_LIST".
 */
public class ShareEmail implements Parcelable {

    private String email;
    private String day;
    private int id;
    private boolean checked;
    private boolean selected;

    public ShareEmail() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The day the device was shared with this account.
     */
    public String getTime() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * Rows of a listed share are marked checked, and the owner can delete them.
     */
    public boolean isDeletable() {
        return checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(day);
        dest.writeInt(id);
        dest.writeBooleanArray(new boolean[]{checked, selected});
    }

    protected ShareEmail(Parcel in) {
        email = in.readString();
        day = in.readString();
        id = in.readInt();
        boolean[] b = in.createBooleanArray();
        checked = b[0];
        selected = b[1];
    }

    public static final Creator<ShareEmail> CREATOR = new Creator<ShareEmail>() {
        @Override
        public ShareEmail createFromParcel(Parcel in) {
            return new ShareEmail(in);
        }

        @Override
        public ShareEmail[] newArray(int size) {
            return new ShareEmail[size];
        }
    };
}
