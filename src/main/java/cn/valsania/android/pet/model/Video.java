/*
 * Serializable holder for one short video: its url, cover and text, the author as a Member, a
 * linked Product, and its Dynamic both as an object and as dynamicId. Equality and hashing use the
 * id alone, so items from a reloaded page match the ones already shown.
 */
package cn.valsania.android.pet.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Short video of a dynamic, with its author and linked product.
 */
public class Video implements Serializable {
    private Long id;
    private String url;
    private String cover;
    private String content;
    /**
     * Set separately from dynamic; the two are not kept in step.
     */
    private Long dynamicId;
    private Member member;
    private Product product;
    /**
     * Serialization includes this object, so the Dynamic class must be serializable for a Video
     * carrying one to serialize.
     */
    private Dynamic dynamic;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(Long dynamicId) {
        this.dynamicId = dynamicId;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Dynamic getDynamic() {
        return dynamic;
    }

    public void setDynamic(Dynamic dynamic) {
        this.dynamic = dynamic;
    }

    /**
     * Equal by id, so a reloaded page can be matched against the items already shown.
     */
    @Override
    public boolean equals(Object o) {
        // An object always equals itself.
        if (this == o) return true;
        // Comparing getClass keeps subclasses unequal to a plain Video.
        if (o == null || getClass() != o.getClass()) return false;
        Video that = (Video) o;
        // Null ids on both sides compare equal.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Uses only the id so that equal videos hash alike.
        return Objects.hash(id);
    }
}
