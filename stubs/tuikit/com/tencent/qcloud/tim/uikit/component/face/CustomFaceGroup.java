// Stand-in for Tencent TUIKit (not served): a page of custom stickers.
package com.tencent.qcloud.tim.uikit.component.face;

import java.util.ArrayList;
import java.util.List;

public class CustomFaceGroup {

    private int faceGroupId;
    private String faceIconPath;
    private String faceIconName;
    private int pageRowCount;
    private int pageColumnCount;
    private final List<CustomFace> customFaces = new ArrayList<>();

    public void setFaceGroupId(int faceGroupId) {
        this.faceGroupId = faceGroupId;
    }

    public void setFaceIconPath(String faceIconPath) {
        this.faceIconPath = faceIconPath;
    }

    public void setFaceIconName(String faceIconName) {
        this.faceIconName = faceIconName;
    }

    public void setPageRowCount(int pageRowCount) {
        this.pageRowCount = pageRowCount;
    }

    public void setPageColumnCount(int pageColumnCount) {
        this.pageColumnCount = pageColumnCount;
    }

    public void addCustomFace(CustomFace face) {
        customFaces.add(face);
    }

    public List<CustomFace> getCustomFaceList() {
        return customFaces;
    }
}
