/*
 * Serializable record of one donor's display name and amount, with no reference back to its
 * fundraiser.
 */
package cn.valsania.android.pet.model;

import java.io.Serializable;

/**
 * One donation to a fundraiser.
 */
public class DonateItem implements Serializable {
    private String donatorName;
    private float amount;

    public String getDonatorName() {
        return donatorName;
    }

    public void setDonatorName(String donatorName) {
        this.donatorName = donatorName;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
