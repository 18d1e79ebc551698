// Stand-in for Tencent TUIKit (not served): one custom sticker, an image in assets.
package com.tencent.qcloud.tim.uikit.component.face;

public class CustomFace {

    private String assetPath;
    private String faceName;

    public String getAssetPath() {
        return assetPath;
    }

    public String getFaceName() {
        return faceName;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    /**
     * The width and height are dropped in this stub, unlike TUIKit, which keeps them on the face.
     */
    public void setFaceWidth(int faceWidth) {
    }

    public void setFaceHeight(int faceHeight) {
    }
}
