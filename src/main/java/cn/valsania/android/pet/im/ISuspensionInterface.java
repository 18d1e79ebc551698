/*
 * Contract for items that report whether a suspension is shown and the tag string that goes with
 * it.
 */
package cn.valsania.android.pet.im;

public interface ISuspensionInterface {
    boolean isShowSuspension();

    String getSuspensionTag();
}
