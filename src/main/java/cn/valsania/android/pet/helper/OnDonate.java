/*
 * Callback that receives a donation amount as a nullable Long.
 */
package cn.valsania.android.pet.helper;

/**
 * On Donate
 */
public interface OnDonate {
    void donate(Long price);
}
