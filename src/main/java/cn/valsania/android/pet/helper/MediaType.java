/*
 * Two media kinds, image and vedio, with no extra data.
 */
package cn.valsania.android.pet.helper;

public enum MediaType {
    image,
    vedio;
}
