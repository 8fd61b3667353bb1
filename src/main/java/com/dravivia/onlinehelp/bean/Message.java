/*
 * Holds one chat message for the online help view: sender, device, type, text, timestamps, read
 * and selection flags, and optional rich text and cloud storage data for rendering. Identity rests
 * only on msgID, so equals and hashCode treat two messages with the same ID as one even when their
 * content differs. That matters wherever messages sit in sets or are matched inside lists.
 */
package com.dravivia.onlinehelp.bean;

import com.dravivia.onlinehelp.widget.CloudStorageCard;
import com.dravivia.onlinehelp.widget.RichText;

import java.util.Objects;

public class Message {
    private long msgID;           //消息id
    private String deviceSN;     //设备码
    private String fromName;     //昵称
    private int role;            //角色
    private int msgType;          //消息类型
    private long questionID;      //问题id
    private String contentTXT;   //消息内容
    /**
     * Kept as a raw long; nothing here compares it with the current time.
     */
    private long expiryTime;      //过期时间戳
    /**
     * Separate from expiryTime and stored as text; no conversion between the two happens here.
     */
    private String time;
    private boolean isRead;       //是否已被阅读
    private boolean isSelected;   //是否被选中
    private int screen;
    private boolean isAsync;
    private RichText talkRichText;
    private boolean isBuy = false;//是否已购买


    /**
     * Each Message starts with its own empty card, so getCloudStorageCard returns non-null until
     * setCloudStorageCard is given null; cloudStorage, by contrast, starts null.
     */
    private CloudStorageCard cloudStorageCard = new CloudStorageCard();
    private CloudStorage cloudStorage = null;


    /**
     * Compares msgID alone; the classes must match exactly, so a subclass instance never equals a
     * Message.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Message message = (Message) o;
        return msgID == message.msgID;
    }

    public CloudStorage getCloudStorage() {
        return cloudStorage;
    }

    public CloudStorageCard getCloudStorageCard() {
        return cloudStorageCard;
    }

    public String getContentTXT() {
        return contentTXT;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getFromName() {
        return fromName;
    }

    public long getMsgID() {
        return msgID;
    }

    public int getMsgType() {
        return msgType;
    }

    public long getQuestionID() {
        return questionID;
    }

    public int getRole() {
        return role;
    }

    public int getScreen() {
        return screen;
    }

    public RichText getTalkRichText() {
        return talkRichText;
    }

    public String getTime() {
        return time;
    }

    /**
     * Hashes the same single field equals compares, keeping the two consistent; changing msgID
     * after a message is put in a hash set or used as a map key leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(msgID);
    }

    public boolean isAsync() {
        return isAsync;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAsync(boolean async) {
        isAsync = async;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public void setCloudStorage(CloudStorage cloudStorage) {
        this.cloudStorage = cloudStorage;
    }

    public void setCloudStorageCard(CloudStorageCard cloudStorageCard) {
        this.cloudStorageCard = cloudStorageCard;
    }

    public void setContentTXT(String contentTXT) {
        this.contentTXT = contentTXT;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setMsgID(long msgID) {
        this.msgID = msgID;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setQuestionID(long questionID) {
        this.questionID = questionID;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTalkRichText(RichText talkRichText) {
        this.talkRichText = talkRichText;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
