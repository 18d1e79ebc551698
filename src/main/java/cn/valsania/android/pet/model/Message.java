/*
 * Plain data holder for one message: a title, content, a time, a read flag and up to three linked
 * members. It has no logic and, unlike Member, does not implement Serializable, so it cannot be
 * passed as a serializable extra as it stands.
 */
package cn.valsania.android.pet.model;

import java.util.Date;

/**
 * Message to a member; another is the other party of an interaction message.
 */
public class Message {
    private Long id;
    private String title;
    private String content;
    private Date createTime;
    /**
     * Primitive, so false until set; the isRead and setRead pair exposes it as the bean property
     * read.
     */
    private boolean read;
    /**
     * Independent of sender and receiver; any of the three may be null.
     */
    private Member another;
    private Member sender;
    private Member receiver;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Member getAnother() {
        return another;
    }

    public void setAnother(Member another) {
        this.another = another;
    }

    public Member getSender() {
        return sender;
    }

    public void setSender(Member sender) {
        this.sender = sender;
    }

    public Member getReceiver() {
        return receiver;
    }

    public void setReceiver(Member receiver) {
        this.receiver = receiver;
    }
}
