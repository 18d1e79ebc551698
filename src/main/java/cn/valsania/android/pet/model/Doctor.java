/*
 * Serializable doctor profile. It holds the public card (name, cover, fee, online flag, specialty,
 * area), the application data (institution, phone, id code and three certificate image paths) and
 * two status strings. Equality and hashing use only id, so separately loaded copies of one doctor
 * count as the same element in lists and sets. Two doctors whose ids are both null also compare
 * equal.
 */
package cn.valsania.android.pet.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Doctor profile of a member, with the certificate images of the application.
 */
public class Doctor implements Serializable {
    private Long id;
    private Long memberId;
    private Member member;
    private String username;
    private String cover;
    /**
     * Consultation fee; 0 means free.
     */
    private float price;
    private boolean online;
    /**
     * An ApproveStatus name.
     */
    private String approveStatus;
    private String status;
    private String goodAt;
    private String intro;
    private String area;
    /**
     * Institution the doctor works at.
     */
    private String cyjg;
    private String phone;
    private String idCode;
    /**
     * ID card, front.
     */
    private String sfz0;
    /**
     * ID card, back.
     */
    private String sfz1;
    /**
     * Practising certificate.
     */
    private String syzz;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCyjg() {
        return cyjg;
    }

    public void setCyjg(String cyjg) {
        this.cyjg = cyjg;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public String getSfz0() {
        return sfz0;
    }

    public void setSfz0(String sfz0) {
        this.sfz0 = sfz0;
    }

    public String getSfz1() {
        return sfz1;
    }

    public void setSfz1(String sfz1) {
        this.sfz1 = sfz1;
    }

    public String getSyzz() {
        return syzz;
    }

    public void setSyzz(String syzz) {
        this.syzz = syzz;
    }

    /**
     * Equal by id, so a reloaded page can be matched against the items already shown.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof keeps equals symmetric: a subclass
        // instance never equals a plain Doctor.
        if (o == null || getClass() != o.getClass()) return false;
        Doctor that = (Doctor) o;
        // Objects.equals also treats two null ids as equal.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Hashes only the field that equals compares, so equal doctors share a hash; for id 5 this
        // gives 31 + 5 = 36, and for a null id it gives 31.
        return Objects.hash(id);
    }
}
