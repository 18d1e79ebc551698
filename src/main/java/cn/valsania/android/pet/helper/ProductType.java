/*
 * Separates service items from physical product items.
 */
package cn.valsania.android.pet.helper;

/**
 * ProductType
 */
public enum ProductType {
    service,
    product
}
