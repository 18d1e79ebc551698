/*
 * Serializable holder for a shop's product or service. Its type and status are stored as enum-name
 * strings, and it has a cover and a list of affix images. Identity is the id alone: equals and
 * hashCode ignore every other field, so two objects with the same id but different prices match in
 * lists and hash sets.
 */
package cn.valsania.android.pet.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Product or service sold by a shop.
 */
public class Product implements Serializable {
    private Long id;
    private String name;
    private String cover;
    /**
     * A float, so decimal prices such as 0.1 are stored only approximately.
     */
    private float price;
    /**
     * Original price, shown struck out.
     */
    private float tbprice;
    private String intro;
    /**
     * A ProductStatus name.
     */
    private String status;
    /**
     * A ProductType name.
     */
    private String type;
    /**
     * Null until set; these are the product's extra images, apart from cover.
     */
    private List<Affix> affixes;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public float getTbprice() {
        return tbprice;
    }

    public void setTbprice(float tbprice) {
        this.tbprice = tbprice;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
        // Comparing getClass means a subclass instance never equals a plain Product, which keeps
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        Product that = (Product) o;
        // Objects.equals is null-safe, so two products that both have a null id, such as two
        // unsaved ones, count as equal.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay consistent with equals; changing the id of a product already
        // in a hash set leaves it filed under the old hash.
        return Objects.hash(id);
    }
}
