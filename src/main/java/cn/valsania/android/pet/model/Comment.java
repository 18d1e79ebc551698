/*
 * Serializable comment record: who wrote it (id, name, avatar path), the text and when.
 */
package cn.valsania.android.pet.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Comment on a dynamic.
 */
public class Comment implements Serializable {
    /**
     * Boxed ids can be null, unlike a primitive long.
     */
    private Long id;
    private Long memberId;
    private String username;
    /**
     * This is a stored path; Dynamic's field of the same name is expanded with NetUtil.getImg
     * before loading.
     */
    private String usrcover;
    private String content;
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsrcover() {
        return usrcover;
    }

    public void setUsrcover(String usrcover) {
        this.usrcover = usrcover;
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
}
