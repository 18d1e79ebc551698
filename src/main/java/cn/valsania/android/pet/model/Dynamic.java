/*
 * Serializable post record, filled from server data. DynamicWrapper changes it in place after like
 * and follow answers, so every row bound to the same object shows the new flags on its next
 * redraw. linkType selects which of product and donate is shown, and a link shows only when
 * linkType matches and that object is non-null. The comment list travels with the post, while
 * commentNum is the separate count shown on the button.
 */
package cn.valsania.android.pet.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A post on a board, with its attachments, comments and an optional product or donation link.
 */
public class Dynamic implements Serializable {
    /**
     * Sent as the object id by like and delete, and passed to the detail and comment pages.
     */
    private Long id;
    private Long memberId;
    private String username;
    /**
     * Avatar path, expanded to a full address by NetUtil.getImg.
     */
    private String usrcover;
    /**
     * A DynamicModuel name.
     */
    private String model;
    private String content;
    /**
     * May be null; the row's time refresh then leaves the text as it is.
     */
    private Date createTime;
    private String address;
    /**
     * Replaced by the count that the like call returns.
     */
    private int zanNum;
    /**
     * Shown as the comment button count, independent of the size of comments.
     */
    private int commentNum;
    /**
     * Liked by the current member.
     */
    private boolean iszan;
    /**
     * The current member follows the author.
     */
    private boolean isfollow;
    /**
     * "product" or "donate"; null without a link.
     */
    private String linkType;
    private Product product;
    private Donate donate;
    /**
     * Parsed from "affixs" by DynamicHandler.
     */
    private List<Affix> affixes;
    /**
     * Only the first three show under a list row, and none on the detail page.
     */
    private List<Comment> comments;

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

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getZanNum() {
        return zanNum;
    }

    public void setZanNum(int zanNum) {
        this.zanNum = zanNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public boolean isIszan() {
        return iszan;
    }

    public void setIszan(boolean iszan) {
        this.iszan = iszan;
    }

    public boolean isIsfollow() {
        return isfollow;
    }

    public void setIsfollow(boolean isfollow) {
        this.isfollow = isfollow;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Donate getDonate() {
        return donate;
    }

    public void setDonate(Donate donate) {
        this.donate = donate;
    }

    public List<Affix> getAffixes() {
        return affixes;
    }

    public void setAffixes(List<Affix> affixes) {
        this.affixes = affixes;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
