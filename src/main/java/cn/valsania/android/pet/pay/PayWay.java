/*
 * Each constant's name() is its short lowercase identifier, for example zfb.
 */
package cn.valsania.android.pet.pay;

/**
 * 支付方式：支付宝、微信、余额
 */
public enum PayWay {
    zfb, wx, ye
}
