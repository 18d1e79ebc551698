/*
 * Serializable holder for a member's shop: contact and location text, a product count, photos as
 * affixes, and the owner both as memberId and as a Member object. Equality and hashing use the id
 * alone, so a shop object from a reloaded page matches the one already shown even if its other
 * fields changed.
 */
package cn.valsania.android.pet.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Shop of a member, with up to three photos.
 */
public class Shop implements Serializable {
    private Long id;
    /**
     * Set separately from member; either may be null without the other.
     */
    private Long memberId;
    /**
     * Serializing the shop also serializes this Member and everything it references.
     */
    private Member member;
    private String shopName;
    private String cover;
    private String area;
    private String address;
    /**
     * Free text shown as given; nothing parses it as hours.
     */
    private String worktime;
    private String service;
    /**
     * Stored as given; no phone format check happens in this class.
     */
    private String phone;
    /**
     * Products on sale.
     */
    private int productNum;
    /**
     * Null until set; this class does not enforce the three-photo limit.
     */
    private List<Affix> affixes;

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

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWorktime() {
        return worktime;
    }

    public void setWorktime(String worktime) {
        this.worktime = worktime;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getProductNum() {
        return productNum;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    public List<Affix> getAffixes() {
        return affixes;
    }

    public void setAffixes(List<Affix> affixes) {
        this.affixes = affixes;
    }

    /**
     * Equal by id, so a reloaded page can be matched against the items already shown.
     */
    @Override
    public boolean equals(Object o) {
        // An object always equals itself.
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a plain Shop.
        if (o == null || getClass() != o.getClass()) return false;
        Shop that = (Shop) o;
        // Two shops with a null id compare equal because Objects.equals is null-safe.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Built from the id only, matching equals; do not change the id while the shop sits in a
        // hash set.
        return Objects.hash(id);
    }
}
