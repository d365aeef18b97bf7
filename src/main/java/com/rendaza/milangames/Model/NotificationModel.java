/*
 * Holds one notification's fields as plain strings, with getters and setters and no checks; every
 * field is null until set. NotificationAdapter reads only the title, content and insert date. The
 * id, image and seen flag are carried here but that adapter does not show them.
 */
package com.rendaza.milangames.Model;

public class NotificationModel {
    /**
     * isSeen is a string, not a boolean.
     */
    private String notificationId, noticeTitle, notificationContent, notificationImage, insertDate, isSeen;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public void setNotificationContent(String notificationContent) {
        this.notificationContent = notificationContent;
    }

    public String getNotificationImage() {
        return notificationImage;
    }

    public void setNotificationImage(String notificationImage) {
        this.notificationImage = notificationImage;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }

    public String getIsSeen() {
        return isSeen;
    }

    public void setIsSeen(String isSeen) {
        this.isSeen = isSeen;
    }
}
