/*
 * Holds one recording's metadata together with its on-phone and list-row state: where its
 * thumbnail is, whether it is downloaded or saved, and whether its row is in edit mode, checked,
 * selected or playing. Several methods are aliases over one field: setName/setFileName with
 * getName/getFileName, setImportant/setFlagged with isAnswered, setEditMode/setSelectMode with
 * isEditing, getLocalPath/getCoverPath, and getDownloadState/getCoverState. equals and hashCode
 * look only at name and udid, so the UI flags and download state never affect equality.
 */
package com.dravivia.doorbell.model;

/**
 * A recording on a doorbell's SD card, from the device's list-files reply: its file name
 * (yyyyMMdd_HHmmss_x_level_type.mp4), size, duration in seconds and time (yyyy-MM-dd HH:mm:ss).
 * Two files are the same when device and name match.
 */
public class HistoryFile {

    private String udid;
    private String name;
    private long size;
    private int duration;
    private String time;
    private VideoType type;
    private boolean important;
    private String localPath;
    /**
     * Null until set; DownloadState has only Downloaded, so null versus Downloaded is the whole
     * range of this field.
     */
    private DownloadState downloadState;
    private String thumbName;
    private boolean saved;
    private boolean editMode;
    private boolean checked;
    private boolean selected;
    private boolean playing;
    private String bucket;
    private String endpoint;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return name;
    }

    public void setFileName(String fileName) {
        this.name = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public VideoType getType() {
        return type;
    }

    public void setType(VideoType type) {
        this.type = type;
    }

    /**
     * Level 1 in the file name: the call was answered.
     */
    public boolean isAnswered() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public void setFlagged(boolean flagged) {
        this.important = flagged;
    }

    /**
     * Where the thumbnail ("LiveHome" header + JPEG) is kept.
     */
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getCoverPath() {
        return localPath;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public DownloadState getCoverState() {
        return downloadState;
    }

    public String getThumbName() {
        return thumbName;
    }

    public void setThumbName(String thumbName) {
        this.thumbName = thumbName;
    }

    /**
     * The video itself was saved to the phone.
     */
    public boolean isVideoDownloaded() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isEditing() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.editMode = selectMode;
    }

    /**
     * Marked for deletion in edit mode.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The highlighted (last tapped) row.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getBucket() {
        return bucket;
    }

    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HistoryFile)) {
            return false;
        }
        HistoryFile other = (HistoryFile) o;
        // Null-safe on both fields, so two files whose names are both null can still match; e.g.
        // two entries with the same udid and name but different size or checked state are equal,
        // so a list or set holding both treats them as one file.
        return (name == null ? other.name == null : name.equals(other.name))
                && (udid == null ? other.udid == null : udid.equals(other.udid));
    }

    @Override
    public int hashCode() {
        // Combines the same two fields equals compares, with 0 for null, so equal files always
        // hash alike; e.g. both fields null gives 0. Changing name or udid while the object is in
        // a HashSet or is a HashMap key leaves it under its old hash, where lookups no longer find
        // it.
        return (name == null ? 0 : name.hashCode()) * 31 + (udid == null ? 0 : udid.hashCode());
    }
}
