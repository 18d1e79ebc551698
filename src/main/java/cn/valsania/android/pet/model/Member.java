/*
 * Serializable holder for one member's account data: profile text, counters, id lists, the linked
 * shop and pets, nested follow and friend members, and the keys set at login. Its only logic is
 * haveCover; everything else is a plain field with a getter and setter, and no setter touches any
 * other field. Because the class implements Serializable, Java serialization of a Member also
 * writes every non-null referenced Pet, Shop and nested Member, and all of those types implement
 * Serializable. Counters, id lists and object lists are filled separately and nothing here keeps
 * them consistent.
 */
package cn.valsania.android.pet.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Member account: profile, counters, social ids and the session keys issued at login.
 */
public class Member implements Serializable {
    /**
     * Boxed, so it stays null until a value is set.
     */
    private Long id;
    /**
     * IM user id, also shown to users as "ID".
     */
    private String code;
    /**
     * Session key sent with every request.
     */
    private String ukey;
    /**
     * IM login signature; empty means it is fetched separately.
     */
    private String txImSign;
    /**
     * The spelling is kept as is; under JavaBeans naming, getNikename and setNikename expose a
     * property called nikename.
     */
    private String nikename;
    private String cover;
    /**
     * "1" male, "0" female.
     */
    private String sex;
    /**
     * Stored on its own and defaults to 0; nothing here derives it from birthday.
     */
    private int age;
    private String birthday;
    private String motto;
    private String phone;
    private String address;
    private Date createTime;
    /**
     * The three counters are plain ints that default to 0; they are not computed from friendIds,
     * followIds or the member lists, so a setter on one list leaves its count unchanged.
     */
    private int friendNum;
    private int fansNum;
    private int followNum;
    /**
     * Stays null until set; callers must handle null as well as an empty list.
     */
    private List<String> tagList;
    /**
     * Ids of the members this member follows.
     */
    private List<Long> followIds;
    /**
     * Set apart from friendList, which holds full Member objects; the two lists are not kept in
     * step.
     */
    private List<Long> friendIds;
    /**
     * Null when the member has no shop.
     */
    private Long shopId;
    /**
     * Null when the member is not a doctor.
     */
    private Long doctorId;
    /**
     * BigDecimal keeps the amount exact; it is null until set, and there is no default of zero.
     */
    private BigDecimal balance;
    /**
     * Each Pet here is serialized along with the member.
     */
    private List<Pet> petList;
    /**
     * Full shop object, set independently of shopId; either can be present without the other.
     */
    private Shop shop;
    /**
     * Nested Members carry their own lists, so one serialized member can hold a whole graph; Java
     * serialization writes each object once even when references repeat.
     */
    private List<Member> followList;
    private List<Member> friendList;

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give false; a cover of only spaces still
     * counts as present.
     */
    public boolean haveCover() {
        return !TextUtils.isEmpty(cover);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUkey() {
        return ukey;
    }

    public void setUkey(String ukey) {
        this.ukey = ukey;
    }

    public String getTxImSign() {
        return txImSign;
    }

    public void setTxImSign(String txImSign) {
        this.txImSign = txImSign;
    }

    public String getNikename() {
        return nikename;
    }

    public void setNikename(String nikename) {
        this.nikename = nikename;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getFriendNum() {
        return friendNum;
    }

    public void setFriendNum(int friendNum) {
        this.friendNum = friendNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public List<Long> getFollowIds() {
        return followIds;
    }

    public void setFollowIds(List<Long> followIds) {
        this.followIds = followIds;
    }

    public List<Long> getFriendIds() {
        return friendIds;
    }

    public void setFriendIds(List<Long> friendIds) {
        this.friendIds = friendIds;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public Long getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(Long doctorId) {
        this.doctorId = doctorId;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public List<Pet> getPetList() {
        return petList;
    }

    public void setPetList(List<Pet> petList) {
        this.petList = petList;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public List<Member> getFollowList() {
        return followList;
    }

    public void setFollowList(List<Member> followList) {
        this.followList = followList;
    }

    public List<Member> getFriendList() {
        return friendList;
    }

    public void setFriendList(List<Member> friendList) {
        this.friendList = friendList;
    }
}
