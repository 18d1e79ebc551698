/*
 * Five message kinds, from all through doctor, with no extra data.
 */
package cn.valsania.android.pet.helper;

public enum MessageType {
    all, interact, system, delivery, doctor;
}
