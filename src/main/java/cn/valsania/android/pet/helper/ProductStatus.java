/*
 * Product listing states; ProductAdapter matches online by its name.
 */
package cn.valsania.android.pet.helper;

/**
 * ProductStatus
 */
public enum ProductStatus {
    online,
    offline
}
