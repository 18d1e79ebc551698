/*
 * Separates orders for physical products from orders for services.
 */
package cn.valsania.android.pet.helper;

/**
 * Order Type
 */
public enum OrderType {
    product,
    service
}
