// Replacement backend (see PetServer): modules shop, product, order, pay, donate, doctor, partner (+ member/getMyDevices).
package petserver;

import com.alibaba.fastjson.JSONObject;
import petserver.PetServer.Err;
import petserver.PetServer.Req;

import java.math.BigDecimal;
import java.util.*;
import java.util.function.Predicate;

import static petserver.PetServer.eq;
import static petserver.PetServer.mine;
import static petserver.PetServer.pick;

final class Trade {

    static void register(PetServer s) {
        // ------------------------------------------------------------ shop
        s.on("shop/getIntro", r -> s.seed.getJSONObject("pages").getString("shopIntro"));
        s.on("shop/apply", r -> {
            JSONObject me = r.me();
            if (me.getLong("shopId") != null) throw new Err("你已经申请店铺认证，不能再次申请");
            JSONObject shop = new JSONObject();
            shop.put("memberId", r.myId());
            shop.put("shopName", r.need("shopName", "请输入店铺名称"));
            shop.put("phone", Common.phone(r.need("phone", "请输入联系电话")));
            shop.put("address", r.need("address", "请输入店铺地址"));
            for (String k : new String[]{"area", "worktime", "service"}) shop.put(k, r.s(k));
            s.shops.add(shop);
            me.put("shopId", shop.getLong("id"));
            return shop(s, shop);
        });
        s.on("shop/getShopInfo", r -> {
            JSONObject shop = shopOf(s, r);
            return shop == null ? null : shop(s, shop);
        });
        s.on("shop/getShops", r -> {
            String kw = r.s("keyword");
            return s.page(r, s.shops.find(o -> kw == null || (o.getString("shopName") + o.getString("service") + o.getString("address")).contains(kw)),
                    o -> shop(s, o));
        });
        s.on("shop/updateInfo", r -> {
            JSONObject shop = s.shops.need(r.id("shopId"), "店铺不存在");
            mine(shop, "memberId", r);
            for (String k : new String[]{"shopName", "phone", "area", "address", "worktime", "service"}) {
                if (r.s(k) != null) shop.put(k, r.s(k));
            }
            return "已保存";
        });
        s.on("shop/delShopImages", r -> {
            JSONObject shop = s.shops.need(r.id("shopId"), "店铺不存在");
            mine(shop, "memberId", r);
            s.delAffixes("shop", shop.getLong("id"), r.ids("imageIds"));
            return "已删除";
        });
        s.on("shop/getShopProducts", r -> {
            JSONObject shop = shopOf(s, r);
            if (shop == null) throw new Err("店铺不存在");
            boolean owner = r.me != null && eq(shop, "memberId", r.myId());
            return s.page(r, s.products.find(p -> eq(p, "shopId", shop.getLong("id")) && (owner || "online".equals(p.getString("status")))),
                    p -> product(s, p));
        });
        s.on("shop/getShopOrders", r -> {
            JSONObject shop = shopOf(s, r);
            if (shop == null) throw new Err("店铺不存在");
            mine(shop, "memberId", r);
            return s.page(r, s.orders.find(o -> eq(o, "shopId", shop.getLong("id"))), o -> order(s, o));
        });

        // ------------------------------------------------------------ product
        s.on("product/addProduct", r -> {
            Long shopId = r.id("shopId") != null ? r.id("shopId") : r.me().getLong("shopId");
            JSONObject shop = s.shops.need(shopId, "你还没有店铺");
            mine(shop, "memberId", r);
            JSONObject p = new JSONObject();
            p.put("shopId", shop.getLong("id"));
            p.put("status", "online");
            p.put("type", "product");
            fillProduct(p, r, true);
            return product(s, s.products.add(p));
        });
        s.on("product/updateProduct", r -> {
            JSONObject p = s.products.need(r.id("productId"), "商品不存在");
            mine(s.shops.get(p.getLong("shopId")), "memberId", r);
            fillProduct(p, r, false);
            return product(s, p);
        });
        s.on("product/delImages", r -> {
            JSONObject p = s.products.need(r.id("productId"), "商品不存在");
            mine(s.shops.get(p.getLong("shopId")), "memberId", r);
            s.delAffixes("product", p.getLong("id"), r.ids("imageIds"));
            return "已删除";
        });
        s.on("product/getProductInfo", r -> product(s, s.products.need(r.id("productId"), "商品不存在")));
        s.on("product/getProducts", r -> {
            String kw = r.s("keyword");
            return s.page(r, s.products.find(p -> "online".equals(p.getString("status"))
                    && (kw == null || (p.getString("name") + p.getString("intro")).contains(kw))), p -> product(s, p));
        });
        s.on("member/getMyDevices", r -> {
            Set<Long> ids = new LinkedHashSet<>();
            for (JSONObject o : s.orders.find(o -> eq(o, "memberId", r.myId()))) {
                if (!"unpay".equals(o.getString("status")) && !"cancel".equals(o.getString("status"))) ids.add(o.getLong("productId"));
            }
            List<JSONObject> l = new ArrayList<>();
            for (Long id : ids) if (s.products.containsKey(id)) l.add(s.products.get(id));
            return s.page(r, l, p -> product(s, p));
        });

        // ------------------------------------------------------------ order, pay
        s.on("order/orderSubmit", r -> {
            JSONObject me = r.me();
            JSONObject p = s.products.need(r.id("productId"), "商品不存在");
            if (!"online".equals(p.getString("status"))) throw new Err("商品已下架");
            int num = r.i("num", 1);
            if (num < 1) throw new Err("购买数量错误");
            String delivery = r.s("delivery") == null ? "delivery" : r.s("delivery");
            if (!delivery.equals("delivery") && !delivery.equals("self")) throw new Err("配送方式错误");
            JSONObject address = null;
            if (r.id("addressId") != null || delivery.equals("delivery")) {
                address = s.addresses.need(r.id("addressId"), "请选择收货地址");
                mine(address, "memberId", r);
            }
            BigDecimal total = p.getBigDecimal("price").multiply(BigDecimal.valueOf(num));
            String payway = payway(r, me, total);
            JSONObject shop = s.shops.get(p.getLong("shopId"));
            JSONObject o = new JSONObject();
            o.put("memberId", r.myId());
            o.put("shopId", shop.getLong("id"));
            o.put("productId", p.getLong("id"));
            o.put("num", num);
            o.put("type", p.getString("type"));
            o.put("status", "unpay");
            o.put("payway", payway);
            o.put("delivery", delivery);
            o.put("total", total);
            o.put("isdelivery", false);
            o.put("isverify", false);
            if (address != null) o.put("address", Common.address(address));
            s.orders.add(o);
            Object pay = pay(s, r, "order", o, total, shop.getLong("memberId"), () -> {
                o.put("status", "peid");
                s.message("delivery", r.myId(), shop.getLong("memberId"), "新的订单", "你有一个新订单：" + p.getString("name") + " x" + num);
            });
            return pay == null ? order(s, o) : pay;
        });
        s.on("order/getMyOrders", r -> s.page(r, s.orders.find(o -> eq(o, "memberId", r.myId())), o -> order(s, o)));
        s.on("order/setDelivery", r -> {
            JSONObject o = shopOrder(s, r);
            if (o.getBooleanValue("isdelivery")) throw new Err("订单已发货");
            o.put("deliveryCorp", r.need("deliveryCorp", "请填写物流公司"));
            o.put("deliverySn", r.need("deliverySn", "请填写物流单号"));
            o.put("isdelivery", true);
            o.put("status", "delivery");
            s.message("delivery", r.myId(), o.getLong("memberId"), "订单已发货", "你购买的" + s.products.get(o.getLong("productId")).getString("name")
                    + "已发货，" + o.getString("deliveryCorp") + " " + o.getString("deliverySn"));
            return "已发货";
        });
        s.on("order/orderVerify", r -> {
            JSONObject o = shopOrder(s, r);
            if (o.getBooleanValue("isverify")) throw new Err("订单已核销");
            o.put("isverify", true);
            o.put("status", "finish");
            s.message("delivery", r.myId(), o.getLong("memberId"), "订单已完成", "你购买的" + s.products.get(o.getLong("productId")).getString("name") + "已核销");
            return "已核销";
        });
        s.on("pay/checkPayStatus", r -> {
            JSONObject p = s.pays.get(r.need("sn", "支付单号不能为空"));
            if (p == null) throw new Err("支付单不存在");
            return p.getBooleanValue("paid");
        });

        // ------------------------------------------------------------ donate
        s.on("donate/getDonate", r -> {
            JSONObject d = s.donates.need(r.id(r.s("donate") != null ? "donate" : "donateId"), "捐赠不存在");
            JSONObject v = donate(s, d);
            List<Object> items = new ArrayList<>(d.getJSONArray("items"));
            Collections.reverse(items);
            v.put("items", items);
            return v;
        });
        s.on("donate/donate", r -> {
            JSONObject me = r.me();
            JSONObject d = s.donates.need(r.id("donateId"), "捐赠不存在");
            BigDecimal money = r.money("money");
            if (money == null || money.signum() <= 0) throw new Err("请输入捐赠金额");
            payway(r, me, money);
            Object pay = pay(s, r, "donate", d, money, d.getLong("memberId"), () -> {
                d.put("total", d.getBigDecimal("total").add(money));
                JSONObject item = new JSONObject(true);
                item.put("memberId", r.myId());
                item.put("donatorName", me.getString("nikename"));
                item.put("amount", money);
                item.put("createTime", System.currentTimeMillis());
                d.getJSONArray("items").add(item);
            });
            return pay == null ? "感谢您的捐赠" : pay;
        });

        // ------------------------------------------------------------ doctor
        s.on("doctor/getDrRecomment", r -> {
            List<JSONObject> l = s.doctors.find(d -> "pass".equals(d.getString("approveStatus")));
            l.sort(Comparator.comparing(d -> !d.getBooleanValue("online")));
            List<Object> v = new ArrayList<>();
            for (JSONObject d : l) if (v.size() < 5) v.add(doctor(s, d, r));
            return v;
        });
        s.on("doctor/getOnlineNum", r -> s.doctors.find(d -> "pass".equals(d.getString("approveStatus")) && d.getBooleanValue("online")).size());
        s.on("doctor/getDoctors", r -> {
            String area = r.s("city") != null ? r.s("city") : r.s("area"), kw = r.s("keyword");
            // An area id is its 6-digit adcode (seed cities, the app's area list): a district finds its city's doctors.
            String city = area != null && area.matches("\\d{6}") ? area.substring(0, 4) + "00" : area;
            Predicate<JSONObject> f = d -> "pass".equals(d.getString("approveStatus"))
                    && (city == null || city.equals(d.getString("city")) || city.equals(d.getString("codeCity")))
                    && (kw == null || (d.getString("username") + d.getString("goodAt") + d.getString("intro")).contains(kw));
            return s.page(r, s.doctors.find(f), d -> doctor(s, d, r));
        });
        s.on("doctor/getDoctorInfo", r -> doctor(s, s.doctors.need(r.id("doctorId"), "医生不存在"), r));
        s.on("doctor/getMyDoctor", r -> {
            Long id = r.me().getLong("doctorId");
            return id == null || !s.doctors.containsKey(id) ? null : doctor(s, s.doctors.get(id), r);
        });
        s.on("doctor/approve", r -> {
            JSONObject me = r.me();
            String username = r.need("username", "请将资料填写完整"), phone = Common.phone(r.need("phone", "请将资料填写完整"));
            String idcode = r.need("idcode", "请将资料填写完整"), cyjg = r.need("cyjg", "请将资料填写完整");
            Long id = r.id("doctorId") != null ? r.id("doctorId") : me.getLong("doctorId");
            JSONObject d = id == null ? null : s.doctors.need(id, "医生不存在");
            if (d != null) mine(d, "memberId", r);
            if (!phone.equals(me.getString("phone")) && (d == null || !phone.equals(d.getString("phone")))) s.checkSms(phone, r.s("sms"));
            if (d == null) {
                d = new JSONObject();
                d.put("memberId", r.myId());
                d.put("online", false);
                d.put("price", BigDecimal.ZERO.setScale(2));
                s.doctors.add(d);
                me.put("doctorId", d.getLong("id"));
            }
            d.put("username", username);
            d.put("phone", phone);
            d.put("idCode", idcode);
            d.put("cyjg", cyjg);
            d.put("goodAt", r.s("goodAt"));
            d.put("intro", r.s("intro"));
            if (r.money("fee") != null) d.put("price", r.money("fee"));
            d.put("approveStatus", "waiting");
            s.message("system", null, r.myId(), "医生认证", "你的医生认证资料已提交，请等待审核");
            return doctor(s, d, r);
        });
        s.on("doctor/pay", r -> {
            JSONObject me = r.me();
            JSONObject d = s.doctors.need(r.id("doctorId"), "医生不存在");
            BigDecimal money = r.money("money") != null ? r.money("money") : d.getBigDecimal("price");
            if (money.signum() < 0) throw new Err("金额错误");
            payway(r, me, money);
            Object pay = pay(s, r, "doctor", d, money, d.getLong("memberId"),
                    () -> s.message("doctor", r.myId(), d.getLong("memberId"), "付费咨询", "支付咨询费￥" + money));
            return pay == null ? "支付成功" : pay;
        });

        // ------------------------------------------------------------ partner
        s.on("partner/getIntro", r -> s.seed.getJSONObject("pages").getString("partnerIntro"));
        s.on("partner/getMyPartner", r -> {
            for (JSONObject p : s.partners.values()) if (eq(p, "memberId", r.myId())) return partner(p);
            return null;
        });
        s.on("partner/approve", r -> {
            JSONObject me = r.me();
            for (JSONObject p : s.partners.values()) if (eq(p, "memberId", r.myId())) throw new Err("资料已提交，不能重复提交");
            JSONObject p = new JSONObject();
            p.put("memberId", r.myId());
            for (String k : new String[]{"username", "phone", "idcode", "address", "area"}) p.put(k, r.need(k, "请将资料填写完整"));
            Common.phone(p.getString("phone"));
            if (!p.getString("phone").equals(me.getString("phone"))) s.checkSms(p.getString("phone"), r.s("sms"));
            p.put("idCode", p.remove("idcode"));
            p.put("areaCode", r.s("areaCode"));
            p.put("status", "waiting");
            return partner(s.partners.add(p));
        });
    }

    /** The shop named by shopId, else the shop of memberId (else of the caller); null if none. */
    private static JSONObject shopOf(PetServer s, Req r) {
        if (r.id("shopId") != null) return s.shops.get(r.id("shopId"));
        Long mid = r.id("memberId");
        JSONObject m = mid == null ? r.me : s.members.get(mid);
        return m == null || m.getLong("shopId") == null ? null : s.shops.get(m.getLong("shopId"));
    }

    /** The order named by orderId, paid, of the caller's shop. */
    private static JSONObject shopOrder(PetServer s, Req r) {
        JSONObject o = s.orders.need(r.id("orderId"), "订单不存在");
        if (r.id("shopId") != null && !r.id("shopId").equals(o.getLong("shopId"))) throw new Err("订单不存在");
        mine(s.shops.get(o.getLong("shopId")), "memberId", r);
        if ("unpay".equals(o.getString("status")) || "cancel".equals(o.getString("status"))) throw new Err("订单未支付");
        return o;
    }

    private static void fillProduct(JSONObject p, Req r, boolean add) {
        if (add || r.s("name") != null) p.put("name", r.need("name", "请输入商品名称"));
        for (String k : new String[]{"price", "tbprice"}) {
            BigDecimal v = r.money(k);
            if (v != null && v.signum() < 0) throw new Err("价格错误");
            if (v != null) p.put(k, v);
        }
        if (p.get("price") == null) throw new Err("请输入商品价格");
        if (p.get("tbprice") == null) p.put("tbprice", p.get("price"));
        for (String k : new String[]{"intro", "cover", "status", "type"}) if (r.s(k) != null) p.put(k, r.s(k));
        if (!Set.of("online", "offline").contains(p.getString("status"))) throw new Err("商品状态错误");
        if (!Set.of("product", "service").contains(p.getString("type"))) throw new Err("商品类型错误");
    }

    /** Checks payway (zfb | wx | ye) and, for ye, the balance; returns payway. */
    private static String payway(Req r, JSONObject me, BigDecimal money) {
        String payway = r.need("payway", "请选择支付方式");
        if (!Set.of("zfb", "wx", "ye").contains(payway)) throw new Err("支付方式错误");
        if (payway.equals("ye") && money.compareTo(me.getBigDecimal("balance")) > 0) throw new Err("余额不足");
        return payway;
    }

    /**
     * Records a payment. ye: moves the money from the caller's balance to the payee at once, runs paid, answers null.
     * zfb: answers an Alipay order string; wx: a WeChat prepay JSON. Those stay unpaid (no payment notice reaches
     * this server), so pay/checkPayStatus answers false for them.
     */
    private static Object pay(PetServer s, Req r, String kind, JSONObject target, BigDecimal money, Long payee, Runnable paid) {
        Long refId = target.getLong("id");
        String payway = r.s("payway"), sn = kind + refId + "n" + (s.pays.size() + 1);
        target.put("sn", sn);
        JSONObject p = new JSONObject();
        p.put("sn", sn);
        p.put("kind", kind);
        p.put("refId", refId);
        p.put("money", money);
        p.put("payway", payway);
        p.put("memberId", r.myId());
        p.put("paid", false);
        s.pays.put(sn, p);
        if (payway.equals("ye")) {
            JSONObject me = r.me(), to = s.members.get(payee);
            me.put("balance", me.getBigDecimal("balance").subtract(money));
            to.put("balance", to.getBigDecimal("balance").add(money));
            p.put("paid", true);
            paid.run();
            return null;
        }
        if (payway.equals("zfb")) {
            // Unlike a real Alipay app-pay order string, this one has no sign or sign_type
            // parameter and a fixed app_id, so the Alipay SDK on the client cannot start a real
            // payment with it.
            return "app_id=petserver&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + sn + "&total_amount=" + money + "&subject=" + kind;
        }
        JSONObject wx = new JSONObject(true);
        wx.put("appid", "petserver");
        wx.put("partnerid", "petserver");
        wx.put("prepayid", sn);
        wx.put("package", "Sign=WXPay");
        wx.put("noncestr", s.newKey());
        wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // WeChat app pay expects sign to be computed over the other fields (appid, partnerid,
        // prepayid, package, noncestr, timestamp) with the merchant key. Here it comes from
        // newKey() with no arguments, so it does not depend on those fields, and appid and
        // partnerid are fixed placeholder values.
        wx.put("sign", s.newKey());
        return wx;
    }

    static JSONObject shop(PetServer s, JSONObject shop) {
        Long id = shop.getLong("id");
        JSONObject v = pick(shop, "id", "memberId", "shopName", "cover", "area", "address", "worktime", "service", "phone", "createTime");
        v.put("member", s.lite(shop.getLong("memberId")));
        v.put("productNum", s.products.find(p -> eq(p, "shopId", id) && "online".equals(p.getString("status"))).size());
        List<JSONObject> affixes = s.affixesOf("shop", id);
        v.put("affixes", affixes);
        if (v.get("cover") == null && !affixes.isEmpty()) v.put("cover", affixes.get(0).getString("url"));
        return v;
    }

    static JSONObject product(PetServer s, JSONObject p) {
        JSONObject v = pick(p, "id", "shopId", "name", "cover", "price", "tbprice", "intro", "status", "type", "createTime");
        JSONObject shop = s.shops.get(p.getLong("shopId"));
        v.put("memberId", shop.getLong("memberId"));
        v.put("shopName", shop.getString("shopName"));
        v.put("affixes", s.affixesOf("product", p.getLong("id")));
        return v;
    }

    static JSONObject order(PetServer s, JSONObject o) {
        JSONObject v = pick(o, "id", "sn", "memberId", "shopId", "productId", "type", "status", "payway", "delivery", "total",
                "isdelivery", "isverify", "deliveryCorp", "deliverySn", "address", "createTime");
        v.put("productNum", o.getIntValue("num"));
        JSONObject p = s.products.get(o.getLong("productId"));
        if (p != null) v.put("product", pick(p, "id", "name", "cover", "price", "tbprice", "type"));
        v.put("member", s.lite(o.getLong("memberId")));
        return v;
    }

    static JSONObject donate(PetServer s, JSONObject d) {
        return d == null ? null : pick(d, "id", "memberId", "dynamicId", "amount", "total", "intro", "createTime");
    }

    /** A doctor; the applicant's own record also carries phone, idCode and the ID images. */
    static JSONObject doctor(PetServer s, JSONObject d, Req r) {
        JSONObject m = s.members.get(d.getLong("memberId"));
        JSONObject v = pick(d, "id", "memberId", "username", "cover", "price", "online", "approveStatus", "goodAt", "intro",
                "area", "cyjg", "createTime");
        v.put("status", "pass".equals(d.getString("approveStatus")) ? "common" : "approving");
        v.put("member", s.lite(m.getLong("id")));
        if (v.get("cover") == null) v.put("cover", m.getString("cover"));
        if (v.get("area") == null) v.put("area", m.getString("address"));
        if (r.me != null && r.me == m) v.putAll(pick(d, "phone", "idCode", "sfz0", "sfz1", "syzz"));
        return v;
    }

    static JSONObject partner(JSONObject p) {
        return pick(p, "id", "memberId", "username", "phone", "idCode", "address", "areaCode", "area", "status", "sfz0", "sfz1", "createTime");
    }
}
