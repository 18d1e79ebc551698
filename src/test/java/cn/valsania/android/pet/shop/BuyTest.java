package cn.valsania.android.pet.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.ui.MyAddressActivity;
import cn.valsania.android.pet.ui.MyOrderActivity;
import cn.valsania.android.pet.ui.OrderSubmitActivity;

/** Buying a product, paying, and the buyer's orders. */
public class BuyTest extends ShopBase {

    OrderSubmitActivity buy(String buyer, String shop, String name) throws Exception {
        // The shop owner's number is derived from the buyer's, so each buyer gets its own shop.
        // For example, "13900060041" gives "004" and the owner "13900060049".
        shopWithProduct("1390006" + buyer.substring(7, 10) + "9", shop, name, "product");
        click(product(loginAs(buyer), shop, name), R.id.product_detail_buy);
        OrderSubmitActivity order = next(OrderSubmitActivity.class);
        // The order screen is settled before the caller reads it.
        settle();
        return order;
    }

    /**
     * payway is the radio button id of the payment method, chosen before 提交订单 is tapped.
     */
    static void submit(OrderSubmitActivity order, int payway) {
        click(order, payway);
        tapText(content(order), "提交订单");
    }

    /** Two of a product sent to the default address, paid from the balance: my orders show it paid. */
    @Test
    public void buyWithBalanceShowsInMyOrders() throws Exception {
        address(BUYER);
        OrderSubmitActivity order = buy(BUYER, "六号宠粮店", "六号狗粮");
        // The default address must show before the quantity is changed.
        waitText(content(order), "深圳市南山区1号");
        // One "+" makes two pieces: the total is $10, and my orders list $5 with 共2件.
        tapText(content(order), "+");
        assertEquals("$10", text(order, R.id.order_detail_ordertotal));
        submit(order, R.id.order_pay_ye);
        waitFor("submitted", order::isFinishing);
        assertEquals("订单已提交", toast());
        MyOrderActivity orders = next(MyOrderActivity.class);
        waitText(content(orders), "$5(共2件)");
        assertTrue(texts(content(orders)).contains("当前状态:已支付"));
    }

    /** An address chosen from my addresses, paid through Alipay (the test pays): my orders show it, still unpaid on the server. */
    @Test
    public void chosenAddressAndAlipay() throws Exception {
        address("13900060021");
        // A second address is added, so the chosen one differs from the default set just above.
        post("member/addAddress", "memberId=" + memberId("13900060021") + "&username=" + enc("小王") + "&phone=13900060021&address=" + enc("杭州市文一路2号"));
        OrderSubmitActivity order = buy("13900060021", "六号宠衣店", "六号狗衣");
        click(order, R.id.order_submit_haveaddress);
        MyAddressActivity addresses = next(MyAddressActivity.class);
        waitText(content(addresses), "杭州市文一路2号");
        tapText(content(addresses), "杭州市文一路2号");
        // The address chosen is handed back to the order screen as its result.
        returnResult(addresses, order);
        assertEquals("杭州市文一路2号", text(order, R.id.order_submit_address));

        // The next Alipay call reports success. Without this, as in paymentNotMade, the payment is
        // cancelled. The server still lists the order as 待付款.
        PayTask.setNextResult("9000");
        submit(order, R.id.order_pay_zfb);
        waitFor("paid", order::isFinishing);
        MyOrderActivity orders = next(MyOrderActivity.class);
        waitText(content(orders), "六号狗衣");
        assertTrue(texts(content(orders)).contains("当前状态:待付款"));
    }

    /** Mine 我的订单 (no shop): the orders placed show with their status. */
    @Test
    public void myOrdersFromMine() throws Exception {
        long product = shopWithProduct("13900060031", "六号猫舍", "六号猫窝", "product");
        order("13900060032", product, "zfb");
        View mine = openMine(loginAs("13900060032"));
        mine.findViewById(R.id.mine_orders).performClick();
        MyOrderActivity orders = next(MyOrderActivity.class);
        waitText(content(orders), "六号猫窝");
        assertTrue(texts(content(orders)).contains("当前状态:待付款"));
    }

    /** With no address the order is refused as the code says. */
    @Test
    public void emptyAddressRefused() throws Exception {
        OrderSubmitActivity order = buy("13900060041", "六号鸟店", "六号鸟笼");
        assertTrue(order.findViewById(R.id.order_noaddress).isShown());
        // The balance is chosen, so only the address check can refuse it.
        submit(order, R.id.order_pay_ye);
        assertEquals("请设置收货地址", toast());
        assertFalse(order.isFinishing());
    }

    /** Alipay left unpaid, WeChat without its app, and the balance short: the order screen stays. */
    @Test
    public void paymentNotMade() throws Exception {
        address("13900060051");
        OrderSubmitActivity order = buy("13900060051", "六号兔店", "六号兔粮");
        // The three payments go through one order screen in turn. Each failure leaves it open for
        // the next.
        submit(order, R.id.order_pay_zfb);
        waitFor("alipay", () -> "支付已取消".equals(toast()));
        submit(order, R.id.order_pay_wx);
        waitFor("wechat", () -> "未安装微信，无法使用微信支付".equals(toast()));
        submit(order, R.id.order_pay_ye);
        waitFor("balance", () -> "余额不足".equals(toast()));
        assertFalse(order.isFinishing());
    }
}
