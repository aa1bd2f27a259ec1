/*
 * Serializable bean that holds the text, picture, link and action-label fields of one item, plus
 * an integer flag. Every field is read and written through plain getters and setters that store
 * the value as given, with no checks, so any validation is up to the callers.
 */
package cc.idphoto.ai.app.data;

import java.io.Serializable;

public class CustomerGoodsData implements Serializable{
    private String title;
    private String desc;
    /**
     * Starts at 0 and changes only through setSendByUser, which accepts any int.
     */
    private int sendByUser = 0;
    private String picture;
    /**
     * Starts as a preset string rather than null, so getNote returns it until setNote replaces it;
     * setNote(null) makes it null.
     */
    private String note = "\u67e5\u770b";
    private String url;
    private String actionText;
    /**
     * Defaults to the hex color string "#fd3456"; the setter accepts any string without checking
     * that it is a valid color.
     */
    private String actionTextColor = "#fd3456";

    public String getActionText() {
        return actionText;
    }

    public String getActionTextColor() {
        return actionTextColor;
    }

    public String getDesc() {
        return desc;
    }

    public String getNote() {
        return note;
    }

    public String getPicture() {
        return picture;
    }

    public int getSendByUser() {
        return sendByUser;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActionTextColor(String actionTextColor) {
        this.actionTextColor = actionTextColor;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setSendByUser(int sendByUser) {
        this.sendByUser = sendByUser;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
