/*
 * Lists order states, each paired with a Chinese display title that getTitle returns.
 */
package cn.valsania.android.pet.helper;

/**
 * Order Status
 */
public enum OrderStatus {
    cancel("已取消"),
    unpay("待付款"),
    peid("已支付"),
    delivery("已发货"),
    finish("已完成");

    /**
     * Set once by the constructor and never changed afterwards.
     */
    private String title;

    OrderStatus(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
