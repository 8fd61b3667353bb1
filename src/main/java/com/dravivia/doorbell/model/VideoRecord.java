/*
 * Carries one recording between the list, player and download screens. It is a plain bean whose
 * many accessor names map onto a few fields, plus a newest-first comparator and Parcelable
 * support. Setters that share a field overwrite each other, so whichever runs last decides the
 * value. writeToParcel and the Parcel constructor must agree on the order of four arrays: strings,
 * longs, ints, then booleans. Null dates and null enums cross the parcel as sentinel numbers and
 * come back as null.
 */
package com.dravivia.doorbell.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One recording to show, play or save: a cloud recording from the video list (deviceSn,
 * fileName, length, type, duration, pk, bucket, endpoint, accept, expire, ossFromId), or an SD-card
 * file being fetched through the cloud (remote path download/&lt;udid&gt;/&lt;name&gt;). It travels as
 * the Parcelable "msg".
 *
 * Each value is kept once under the names the screens use: the object key is fileName,
 * objectKey and remotePath; the size is length, size, fileSize and the minimum size of a
 * complete local copy; the time text "yyyy-MM-dd HH:mm:ss" is time, timeText, dateLabel, title and
 * the name local copies are called by.
 */
public class VideoRecord implements Parcelable {

    /**
     * setUdid writes this same slot and getDeviceId reads it, so a later setDeviceSn replaces a
     * udid set earlier, and the reverse.
     */
    private String deviceSn;
    private String deviceName;
    /**
     * Whichever of setFileName, setObjectKey or setRemotePath runs last wins. No getter tells
     * whether a cloud key or an SD-card path is stored, so readers depend on how the record was
     * built.
     */
    private String fileName;
    private String bucket;
    private String endpoint;
    private String pk;
    /**
     * setThumbnailPath and setLocalPath overwrite each other, so a record cannot hold a thumbnail
     * path and a separate local-copy path at the same time.
     */
    private String thumbnailPath;
    /**
     * getTitle, getName and getRecordName all return this text, so changing its format also
     * changes the titles and the local file names.
     */
    private String time;
    /**
     * Written by setDisplayTime or setTimestamp and read only through getTimestamp.
     */
    private String displayTime;
    /**
     * Set by setLabel or setToken, whichever runs last, and read through getDownloadId.
     */
    private String downloadId;
    /**
     * Bytes. The same value answers length, size, file size and minimum file size, so any local
     * copy shorter than this counts as incomplete.
     */
    private long size;
    /**
     * Milliseconds. getTimeMillis returns this too, so it is a length of time, not a clock time.
     */
    private long duration;
    /**
     * Used only for ordering; null is allowed and survives a round trip through a parcel.
     */
    private Date date;
    /**
     * Null until set. It crosses a parcel as its ordinal, with -1 standing for null.
     */
    private VideoType type;
    private DownloadState downloadState;
    private int accept;
    /**
     * Read back as credential type, sign info and sign key alike; setOssFromId is the only setter.
     */
    private int ossFromId;
    private int downloadProgress;
    private int mode;
    /**
     * One flag answers owner, deletable, canDelete and recordable. For example, calling
     * setRecordable(false) after setOwner(true) also takes away the right to delete.
     */
    private boolean owner;
    /**
     * Read as expired, download-expired and disabled alike, so one value both blocks playing and
     * marks the download as expired.
     */
    private boolean expired;
    private boolean saved;
    private boolean selected;
    /**
     * Edit mode of the list, written by setSelectMode, setEditing and setEditMode and read by
     * isSelectable. It is kept separate from whether this row is checked.
     */
    private boolean selectMode;
    /**
     * setCurrent, setHighlighted and setPlaying all write this flag. It travels through the parcel
     * as the last boolean.
     */
    private boolean current;

    public VideoRecord() {
    }

    // ---- device ----

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    /**
     * Writes deviceSn, so getDeviceSn and getDeviceId return the udid afterwards.
     */
    public void setUdid(String udid) {
        this.deviceSn = udid;
    }

    public String getDeviceId() {
        return deviceSn;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    // ---- where the recording is stored ----

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getObjectKey() {
        return fileName;
    }

    public void setObjectKey(String objectKey) {
        this.fileName = objectKey;
    }

    public String getRemotePath() {
        return fileName;
    }

    public void setRemotePath(String remotePath) {
        this.fileName = remotePath;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getBucketName() {
        return bucket;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Which access-key pair signs requests for this recording.
     */
    public int getOssFromId() {
        return ossFromId;
    }

    public void setOssFromId(int ossFromId) {
        this.ossFromId = ossFromId;
    }

    public int getCredentialType() {
        return ossFromId;
    }

    public int getSignInfo() {
        return ossFromId;
    }

    public int getSignKey() {
        return ossFromId;
    }

    /**
     * Key of the encrypted stream.
     */
    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getPKey() {
        return pk;
    }

    public void setPKey(String pKey) {
        this.pk = pKey;
    }

    // ---- size in bytes, duration in milliseconds ----

    public long getLength() {
        return size;
    }

    public void setLength(long length) {
        this.size = length;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getFileSize() {
        return size;
    }

    public long getMinFileSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTimeMillis() {
        return duration;
    }

    // ---- kind ----

    public VideoType getType() {
        return type;
    }

    public void setType(VideoType type) {
        this.type = type;
    }

    public VideoType getVideoType() {
        return type;
    }

    /**
     * 1 when the call was answered.
     */
    public int getAcceptState() {
        return accept;
    }

    public void setAccept(int accept) {
        this.accept = accept;
    }

    // ---- thumbnail ("LiveHome" header + JPEG) ----

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getLocalPath() {
        return thumbnailPath;
    }

    public void setLocalPath(String localPath) {
        this.thumbnailPath = localPath;
    }

    public String getFilePath() {
        return thumbnailPath;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    // ---- time ----

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimeText(String timeText) {
        this.time = timeText;
    }

    public void setDateLabel(String dateLabel) {
        this.time = dateLabel;
    }

    public String getTitle() {
        return time;
    }

    public String getName() {
        return time;
    }

    public String getRecordName() {
        return time;
    }

    /**
     * Short form of the time for the list.
     */
    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getTimestamp() {
        return displayTime;
    }

    public void setTimestamp(String timestamp) {
        this.displayTime = timestamp;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** Newest first; a record without a date sorts after those with one. */
    public static int compareNewestFirst(VideoRecord a, VideoRecord b) {
        Date d1 = a.getDate(), d2 = b.getDate();
        // Null dates: both null gives 0; only a null gives 1, so a moves after b; only b null
        // gives -1, so a stays ahead of b.
        if (d1 == null || d2 == null) return d1 == d2 ? 0 : (d1 == null ? 1 : -1);
        // Comparing d2 to d1 reverses the natural order. For example, a at 10:00 and b at 11:00
        // give a positive result, so b sorts ahead of a.
        return d2.compareTo(d1);
    }

    // ---- rights: the owner of the device may delete; an expired plan keeps it from playing ----

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setDeletable(boolean deletable) {
        this.owner = deletable;
    }

    public boolean isDeletable() {
        return owner;
    }

    public boolean canDelete() {
        return owner;
    }

    public void setRecordable(boolean recordable) {
        this.owner = recordable;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isDownloadExpired() {
        return expired;
    }

    public boolean isDisabled() {
        return expired;
    }

    // ---- list state ----

    /**
     * Saved to the phone's gallery.
     */
    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * Reads the saved flag, so the download icon shows exactly for records that setSaved(true)
     * marked.
     */
    public boolean hasDownloadIcon() {
        return saved;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Same flag as isSelected, so the checkbox and the selection state cannot disagree.
     */
    public boolean isChecked() {
        return selected;
    }

    public void setChecked(boolean checked) {
        this.selected = checked;
    }

    public boolean isSelectable() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setEditing(boolean editing) {
        this.selectMode = editing;
    }

    public void setEditMode(boolean editMode) {
        this.selectMode = editMode;
    }

    /**
     * The row being played.
     */
    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setHighlighted(boolean highlighted) {
        this.current = highlighted;
    }

    public void setPlaying(boolean playing) {
        this.current = playing;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * Same value as getDownloadProgress, returned as stored with no clamp to a range.
     */
    public int getProgress() {
        return downloadProgress;
    }

    // ---- SD-card download through the cloud ----

    /**
     * The name the device uploads the file under, which also cancels the upload.
     */
    public String getDownloadId() {
        return downloadId;
    }

    public void setLabel(String label) {
        this.downloadId = label;
    }

    public void setToken(String token) {
        this.downloadId = token;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order fixes the indexes s[0] to s[9] that the Parcel constructor reads. A new
        // string field must go in the same position on both sides.
        dest.writeStringArray(new String[]{deviceSn, deviceName, fileName, bucket, endpoint, pk,
                thumbnailPath, time, displayTime, downloadId});
        // Long.MIN_VALUE marks a null date, and the constructor turns it back into null.
        dest.writeLongArray(new long[]{size, duration, date == null ? Long.MIN_VALUE : date.getTime()});
        // Enums travel as ordinals with -1 for null, so the values() order of VideoType and
        // DownloadState decides what each stored number means when read back.
        dest.writeIntArray(new int[]{type == null ? -1 : type.ordinal(),
                downloadState == null ? -1 : downloadState.ordinal(), accept, ossFromId,
                downloadProgress, mode});
        // Flags go in the order owner, expired, saved, selected, selectMode, current, matching
        // b[0] to b[5] in the constructor.
        dest.writeBooleanArray(new boolean[]{owner, expired, saved, selected, selectMode, current});
    }

    /**
     * Reads the four arrays in the same order writeToParcel wrote them; each index below matches a
     * position in those arrays.
     */
    protected VideoRecord(Parcel in) {
        String[] s = in.createStringArray();
        deviceSn = s[0];
        deviceName = s[1];
        fileName = s[2];
        bucket = s[3];
        endpoint = s[4];
        pk = s[5];
        thumbnailPath = s[6];
        time = s[7];
        displayTime = s[8];
        downloadId = s[9];
        long[] l = in.createLongArray();
        size = l[0];
        duration = l[1];
        // Undoes the null marker written for date.
        date = l[2] == Long.MIN_VALUE ? null : new Date(l[2]);
        int[] n = in.createIntArray();
        // A negative number marks a null enum; any other value indexes values() directly.
        type = n[0] < 0 ? null : VideoType.values()[n[0]];
        downloadState = n[1] < 0 ? null : DownloadState.values()[n[1]];
        accept = n[2];
        ossFromId = n[3];
        downloadProgress = n[4];
        mode = n[5];
        boolean[] b = in.createBooleanArray();
        owner = b[0];
        expired = b[1];
        saved = b[2];
        selected = b[3];
        selectMode = b[4];
        current = b[5];
    }

    /**
     * Android uses this to rebuild records from a Parcel, for example when a record is passed
     * between screens as the "msg" extra.
     */
    public static final Creator<VideoRecord> CREATOR = new Creator<VideoRecord>() {
        @Override
        public VideoRecord createFromParcel(Parcel in) {
            return new VideoRecord(in);
        }

        @Override
        public VideoRecord[] newArray(int size) {
            return new VideoRecord[size];
        }
    };
}
