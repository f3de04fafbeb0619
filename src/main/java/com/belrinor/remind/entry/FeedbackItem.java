package com.belrinor.remind.entry;

public class FeedbackItem {
    private int id;
    private String content;
    private String reply;
    private String inTime;
    // true: a reply not yet read
    private boolean state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public boolean state() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
