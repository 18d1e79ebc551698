// Stand-in for Tencent IM SDK (native, cloud-backed; not runnable here): conversation types.
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid(0),
    C2C(1),
    Group(2),
    System(3);

    private final int type;

    TIMConversationType(int type) {
        this.type = type;
    }

    public int value() {
        return type;
    }
}
