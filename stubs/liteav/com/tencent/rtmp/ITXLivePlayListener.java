// Stand-in for Tencent LiteAV (native player, not runnable here): the older player event listener (the app only
// clears it: setPlayListener(null)).
package com.tencent.rtmp;

/**
 * Empty here, unlike LiteAV, where this interface declares onPlayEvent and onNetStatus.
 */
public interface ITXLivePlayListener {
}
