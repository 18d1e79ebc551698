/*
 * Five statuses, each with a Chinese display title that getTitle returns.
 */
package cn.valsania.android.pet.helper;

public enum McStatus {
    approving("审批中"), common("正常"), freeze("已冻结"),
    online("在线"), offline("离线"),;

    String title;

    McStatus(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
