/*
 * Serializable fundraiser record; no setter checks total against amount or against the sum of the
 * items.
 */
package cn.valsania.android.pet.model;

import java.io.Serializable;
import java.util.List;

/**
 * Fundraiser: the goal, the amount raised so far and the donations.
 */
public class Donate implements Serializable {
    private Long id;
    /**
     * Goal.
     */
    private float amount;
    /**
     * Raised so far.
     */
    private float total;
    private String intro;
    /**
     * Each item holds a donor name and an amount.
     */
    private List<DonateItem> items;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public List<DonateItem> getItems() {
        return items;
    }

    public void setItems(List<DonateItem> items) {
        this.items = items;
    }
}
