// Stand-in for Tencent IM SDK (native, cloud-backed; not runnable here): a user's profile as stored locally.
package com.tencent.imsdk;

import java.util.Map;

public class TIMUserProfile {

    private final Map<String, Object> fields;

    TIMUserProfile(Map<String, Object> fields) {
        this.fields = fields;
    }

    public String getNickName() {
        Object nick = fields.get("Tag_Profile_IM_Nick");
        return nick == null ? "" : nick.toString();
    }
}
