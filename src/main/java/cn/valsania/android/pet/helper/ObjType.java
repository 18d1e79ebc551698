/*
 * Nine object kinds, from dynamic through share, with no extra data.
 */
package cn.valsania.android.pet.helper;

public enum ObjType {
    dynamic, shop, product, pet, member, doctor, partner, donate, share
}
