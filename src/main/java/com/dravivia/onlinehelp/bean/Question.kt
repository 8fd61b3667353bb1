/*
 * A help-desk question record that Android can pass between components as a Parcel. Its fields are
 * written and read back in one fixed order, and equality depends on questionId alone.
 */
package com.dravivia.onlinehelp.bean

import android.os.Parcel
import android.os.Parcelable

class Question() :Parcelable {
    var questionId: Int = 0
    var type: Int = 0
    var appVersion: String? = ""
    var title: String? = ""
    var content: String? = ""
    var oem: String? = ""
    var devName: String? = ""
    var devFirmware: String? = ""
    var deviceSN: String? = ""
    var unReadCount: Int=0
    var lastChat: String? = ""

    /**
     * Reads must follow the order in writeToParcel exactly; reordering a field, or adding one on
     * only one side, shifts every value after it.
     */
    constructor(parcel: Parcel) : this() {
        questionId = parcel.readInt()
        type = parcel.readInt()
        appVersion = parcel.readString()
        title = parcel.readString()
        content = parcel.readString()
        oem = parcel.readString()
        devName = parcel.readString()
        devFirmware = parcel.readString()
        deviceSN = parcel.readString()
        unReadCount = parcel.readInt()
        lastChat = parcel.readString()
    }

    /**
     * Only questionId is compared, so two questions with id 5 but different titles or unread
     * counts are equal; hashCode returns the id so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as Question

        if (questionId != other.questionId) return false

        return true
    }

    override fun hashCode(): Int {
        return questionId
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(questionId)
        parcel.writeInt(type)
        parcel.writeString(appVersion)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(oem)
        parcel.writeString(devName)
        parcel.writeString(devFirmware)
        parcel.writeString(deviceSN)
        parcel.writeInt(unReadCount)
        parcel.writeString(lastChat)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it as a static field; newArray returns a
     * null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<Question> {
        override fun createFromParcel(parcel: Parcel): Question {
            return Question(parcel)
        }

        override fun newArray(size: Int): Array<Question?> {
            return arrayOfNulls(size)
        }
    }

}
