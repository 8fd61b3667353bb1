/*
 * Entity for one stored chat line, persisted through TalkDao and DbController, carrying the owning
 * user key, question ID, chat ID, type, text, creation time, read flag and three reserve columns.
 * The 13-argument constructor fills every persisted field, while the cloud storage card, rich text
 * and selection flag are view-side state that starts fresh for each instance. Equality uses
 * questionId and chatID rather than the database id, so a row loaded from the database equals an
 * unsaved copy of the same message.
 */
package com.dravivia.onlinehelp.bean;

import com.dravivia.onlinehelp.widget.CloudStorageCard;
import com.dravivia.onlinehelp.widget.RichText;

import java.util.Objects;

public class Talk {
    /**
     * Boxed, so it can stay null, as it does on a Talk built with the no-argument constructor.
     */
    private Long id;
    private String user;
    private int role;
    private int questionId;
    private String from;
    private String content;
    private int msgType;
    private String ctime;
    private boolean isRead;
    private int chatID;
    private int reserveA;
    private String reserveB;
    private String reserveC;

    /**
     * Neither constructor sets these, so each instance gets its own empty card and rich text from
     * these initializers.
     */
    private CloudStorageCard cloudStorageCard = new CloudStorageCard();
    private RichText richText = new RichText();

    private boolean isSelected = false;

    /**
     * Sets chatID and reserveA to 0, the values Java would give anyway, leaving id and all strings
     * null.
     */
    public Talk() {
        chatID = 0;
        reserveA = 0;
    }

    public Talk(Long id, String user, int role, int questionId, String from, String content, int msgType, String ctime, boolean isRead, int chatID, int reserveA, String reserveB, String reserveC) {
        this.id = id;
        this.user = user;
        this.role = role;
        this.questionId = questionId;
        this.from = from;
        this.content = content;
        this.msgType = msgType;
        this.ctime = ctime;
        this.isRead = isRead;
        this.chatID = chatID;
        this.reserveA = reserveA;
        this.reserveB = reserveB;
        this.reserveC = reserveC;
    }

    /**
     * Two talks match when both questionId and chatID match; id, content and read state are
     * ignored. Example: questionId 5 with chatID 12 equals any other Talk holding 5 and 12.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Talk talk = (Talk) o;
        return questionId == talk.questionId &&
                chatID == talk.chatID;
    }

    public int getChatID() {
        return this.chatID;
    }

    public CloudStorageCard getCloudStorageCard() {
        return cloudStorageCard;
    }

    public String getContent() {
        return this.content;
    }

    public String getCtime() {
        return this.ctime;
    }

    public String getFrom() {
        return this.from;
    }

    public Long getId() {
        return this.id;
    }

    public boolean getIsRead() {
        return this.isRead;
    }

    public int getMsgType() {
        return this.msgType;
    }

    public int getQuestionId() {
        return this.questionId;
    }

    public int getReserveA() {
        return this.reserveA;
    }

    public String getReserveB() {
        return this.reserveB;
    }

    public String getReserveC() {
        return this.reserveC;
    }

    public RichText getRichText() {
        return richText;
    }

    public int getRole() {
        return this.role;
    }

    public String getUser() {
        return this.user;
    }

    /**
     * Built from the same two fields as equals, so calling setChatID or setQuestionId on a Talk
     * held in a hash set moves it to a different bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(questionId, chatID);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setChatID(int chatID) {
        this.chatID = chatID;
    }

    public void setCloudStorageCard(CloudStorageCard cloudStorageCard) {
        this.cloudStorageCard = cloudStorageCard;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setReserveA(int reserveA) {
        this.reserveA = reserveA;
    }

    public void setReserveB(String reserveB) {
        this.reserveB = reserveB;
    }

    public void setReserveC(String reserveC) {
        this.reserveC = reserveC;
    }

    public void setRichText(RichText richText) {
        this.richText = richText;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
