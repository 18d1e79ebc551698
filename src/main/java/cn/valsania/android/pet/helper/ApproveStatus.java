/*
 * Three approval states, waiting, pass and reject, as plain constants.
 */
package cn.valsania.android.pet.helper;

public enum ApproveStatus {
    waiting, pass, reject;
}
