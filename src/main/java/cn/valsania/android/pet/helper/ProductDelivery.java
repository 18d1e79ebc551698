/*
 * Delivery choices for a product: shipped or self-collected.
 */
package cn.valsania.android.pet.helper;

/**
 * Product Delivery
 */
public enum ProductDelivery {
    delivery,
    self
}
