/*
 * Declares a single no-argument callback for signalling a load.
 */
package cn.valsania.android.pet.view;

/**  
 * 加载回调
 */
public interface OnLoadCallback {
	public void onLoad();
}
