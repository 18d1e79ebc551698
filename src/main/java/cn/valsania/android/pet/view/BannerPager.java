/*
 * Declares an empty public class with no fields or methods.
 */
package cn.valsania.android.pet.view;

public class BannerPager{
}
