/*
 * Declares three constants, obj, list and page, with no behaviour attached.
 */
package cn.valsania.android.pet.event;

public enum DataType {
    obj, list, page;
}
