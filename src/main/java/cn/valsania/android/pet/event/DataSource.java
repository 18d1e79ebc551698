/*
 * Declares two constants, cache and net, with no behaviour attached.
 */
package cn.valsania.android.pet.event;

public enum DataSource {
    cache, net;
}
