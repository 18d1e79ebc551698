/*
 * Serializable holder for one pet's profile: cover, name, sex, birthday string, breed, status,
 * code and tags. Pet does not override equals, so two Pet objects with the same id are still
 * different in list lookups; that is why the shared noPet placeholder can be found by reference.
 */
package cn.valsania.android.pet.model;

import java.io.Serializable;
import java.util.List;

/**
 * A member's pet.
 */
public class Pet implements Serializable {
    /**
     * Placeholder item in pet lists, recognised by reference.
     */
    public static final Pet noPet = new Pet();

    /**
     * Stays null for a pet that has not been saved yet.
     */
    private Long id;
    private String cover;
    private String nickname;
    /**
     * "1" male, "0" female.
     */
    private String sex;
    /**
     * yyyy-MM-dd
     */
    private String birthday;
    /**
     * One string, not a list, even though the name is plural.
     */
    private String breeds;
    /**
     * A free string; no enum is tied to it here.
     */
    private String status;
    private String idCode;
    /**
     * Null until set; treat null like an empty tag list.
     */
    private List<String> tags;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBreeds() {
        return breeds;
    }

    public void setBreeds(String breeds) {
        this.breeds = breeds;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
