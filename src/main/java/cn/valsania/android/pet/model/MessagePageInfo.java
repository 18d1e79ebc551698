/*
 * Data holder for a message page: a list of Message entries plus a total count and three category
 * counters. The fields are public and also exposed through getters and setters, so both routes
 * read and write the same values. The counters default to 0 and the list to null until set.
 */
package cn.valsania.android.pet.model;

import java.util.List;

public class MessagePageInfo {
    public int totalNum;
    public int hdNum;
    public int sysNum;
    public int wlNum;
    public List<Message> messageList;

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getHdNum() {
        return hdNum;
    }

    public void setHdNum(int hdNum) {
        this.hdNum = hdNum;
    }

    public int getSysNum() {
        return sysNum;
    }

    public void setSysNum(int sysNum) {
        this.sysNum = sysNum;
    }

    public int getWlNum() {
        return wlNum;
    }

    public void setWlNum(int wlNum) {
        this.wlNum = wlNum;
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }
}
