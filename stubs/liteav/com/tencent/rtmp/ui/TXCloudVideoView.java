// Stand-in for Tencent LiteAV (native renderer, not runnable here): the surface a TXVodPlayer draws into;
// a plain black frame here, since nothing is decoded.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Releases the rendering surface; the view stays usable as a plain view.
     */
    public void onDestroy() {
        removeAllViews();
    }
}
