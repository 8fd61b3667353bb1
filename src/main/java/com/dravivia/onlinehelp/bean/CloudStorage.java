/*
 * Holds the day counts and flags of a cloud storage plan, plus a purchase flag, and lets Android
 * pass them between components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same field order, and CREATOR is how the framework rebuilds instances from a parcel.
 */
package com.dravivia.onlinehelp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudStorage implements Parcelable {
    private int serviceDay;        //服务天数
    private int cycleDays;         //套餐有效期
    private int trialDays;         //试用期天数
    /**
     * Read and written through getTrial and setTrial; the int is stored as given, with no range
     * check.
     */
    private int isTrial;           //是否在试用期

    private int isBuy;

    public CloudStorage() {
    }

    public int getCycleDays() {
        return cycleDays;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public int getServiceDay() {
        return serviceDay;
    }

    public int getTrial() {
        return isTrial;
    }

    public int getTrialDays() {
        return trialDays;
    }

    public void setCycleDays(int cycleDays) {
        this.cycleDays = cycleDays;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public void setServiceDay(int serviceDay) {
        this.serviceDay = serviceDay;
    }

    public void setTrial(int trial) {
        isTrial = trial;
    }

    public void setTrialDays(int trialDays) {
        this.trialDays = trialDays;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.serviceDay);
        dest.writeInt(this.cycleDays);
        dest.writeInt(this.trialDays);
        dest.writeInt(this.isTrial);
    }

    /**
     * Reads back in the same order writeToParcel wrote; changing one order without the other would
     * swap field values.
     */
    protected CloudStorage(Parcel in) {
        this.serviceDay = in.readInt();
        this.cycleDays = in.readInt();
        this.trialDays = in.readInt();
        this.isTrial = in.readInt();
    }

    public static final Creator<CloudStorage> CREATOR = new Creator<CloudStorage>() {
        @Override
        public CloudStorage createFromParcel(Parcel source) {
            return new CloudStorage(source);
        }

        @Override
        public CloudStorage[] newArray(int size) {
            return new CloudStorage[size];
        }
    };
}
