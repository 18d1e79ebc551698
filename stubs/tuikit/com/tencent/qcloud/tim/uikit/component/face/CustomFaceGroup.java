// Stand-in for Tencent TUIKit (not served): a page of custom stickers.
package com.tencent.qcloud.tim.uikit.component.face;

import java.util.ArrayList;
import java.util.List;

public class CustomFaceGroup {

    private final List<CustomFace> customFaces = new ArrayList<>();

    /**
     * These setters store nothing here, unlike TUIKit's, which keep the values.
     */
    public void setFaceGroupId(int faceGroupId) {
    }

    public void setFaceIconPath(String faceIconPath) {
    }

    public void setFaceIconName(String faceIconName) {
    }

    public void setPageRowCount(int pageRowCount) {
    }

    public void setPageColumnCount(int pageColumnCount) {
    }

    public void addCustomFace(CustomFace face) {
        customFaces.add(face);
    }

    public List<CustomFace> getCustomFaceList() {
        return customFaces;
    }
}
