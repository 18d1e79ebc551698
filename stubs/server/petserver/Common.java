// Replacement backend (see PetServer): modules common and member.
package petserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import petserver.PetServer.Err;
import petserver.PetServer.Html;
import petserver.PetServer.Req;

import java.math.BigDecimal;
import java.util.*;

import static petserver.PetServer.eq;
import static petserver.PetServer.mine;
import static petserver.PetServer.pick;
import static petserver.PetServer.set;

final class Common {
    private static final Set<String> FIELDS = Set.of("cover", "sfz0", "sfz1", "syzz");

    static void register(PetServer s) {
        // ------------------------------------------------------------ session
        s.on("common/getSms", r -> {
            String phone = phone(r.need("phone", "请输入手机号"));
            // This stub sends no text message: the six-digit code (100000 to 999999) is only
            // printed to standard output and kept in sms and lastSms, where PetServer.getSms reads
            // it back.
            String code = String.valueOf(100000 + s.rnd.nextInt(900000));
            s.sms.put(phone, code);
            s.lastSms.put(phone, code);
            System.out.println("SMS " + phone + " " + code);
            return "验证码已发送";
        });
        s.on("common/regist", r -> {
            String phone = phone(r.need("phone", "请输入手机号"));
            String password = r.need("password", "请输入密码");
            if (s.memberByPhone(phone) != null) throw new Err("该手机号已注册");
            s.checkSms(phone, r.s("code"));
            JSONObject m = s.newMember(phone, password);
            JSONObject welcome = s.seed.getJSONObject("welcome");
            s.message("system", null, m.getLong("id"), welcome.getString("title"), welcome.getString("content"));
            return s.pub(m);
        });
        s.on("common/login", r -> {
            JSONObject m = s.memberByPhone(r.need("phone", "请输入手机号"));
            if (m == null) throw new Err("该手机号未注册");
            if (!m.getString("password").equalsIgnoreCase(r.need("password", "请输入密码"))) throw new Err("密码错误");
            r.ukey = s.newKey();
            s.ukeys.put(r.ukey, m.getLong("id"));
            m.put("ukey", r.ukey);
            return s.full(m, r);
        });
        s.on("common/forget", r -> {
            String phone = r.need("phone", "请输入手机号");
            String password = r.need("password", "请输入新密码");
            JSONObject m = s.memberByPhone(phone);
            if (m == null) throw new Err("该手机号未注册");
            s.checkSms(phone, r.s("vcode"));
            m.put("password", password);
            return "密码已修改";
        });
        s.on("common/logout", r -> {
            if (r.me != null) s.ukeys.values().removeIf(id -> id.equals(r.me.getLong("id")));
            return "已退出";
        });
        // In this stub txImSign is the random hex string that newKey made when the member was
        // created. It is not a UserSig computed from a Tencent IM app secret, so Tencent IM would
        // not accept it.
        s.on("common/getTxIMSign", r -> r.me().getString("txImSign"));
        s.on("common/getTxUploadSign", r -> {
            r.me();
            // This is also just a fresh random key from newKey, not a signature that Tencent cloud
            // upload would verify. Files sent to common/upload are kept in the in-memory files map
            // instead.
            return s.newKey();
        });

        // ------------------------------------------------------------ operator data
        s.on("common/checkUpdate", r -> s.seed.getJSONObject("version"));
        s.on("common/update", r -> {
            JSONObject v = s.seed.getJSONObject("version");
            return r.i("code", 0) >= v.getIntValue("code") ? "false" : v;
        });
        s.on("common/download", r -> {
            if (s.apk == null) throw new Err("暂无安装包");
            return s.apk;
        });
        s.on("common/getBanner", r -> s.seed.getJSONArray("banners"));
        s.on("common/getSearchSuggest", r -> s.seed.getJSONArray("hotWords"));
        s.on("common/getSkillTags", r -> s.seed.getJSONArray("skillTags"));
        s.on("common/getService", r -> s.pub(s.memberByPhone(s.seed.getString("service"))));
        s.on("common/getCities", r -> {
            boolean hot = !"list".equals(r.s("type"));
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : s.list("cities")) if (!hot || c.getBooleanValue("hot")) l.add(c);
            return l;
        });
        s.on("common/getCityByName", r -> {
            String name = r.need("city", "请输入城市名称");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : s.list("cities")) {
                String n = c.getString("nameCity");
                if (n.contains(name) || name.contains(n)) l.add(c);
            }
            return l;
        });
        s.on("common/getYhxy", r -> new Html(s.seed.getJSONObject("pages").getString("yhxy")));
        s.on("common/getYsxy", r -> new Html(s.seed.getJSONObject("pages").getString("ysxy")));

        // ------------------------------------------------------------ relations, reports, files
        s.on("common/follow", r -> {
            JSONObject me = r.me();
            Long id = r.id("followId");
            s.members.need(id, "会员不存在");
            if (!r.b("isFollow", true)) {
                set(me, "follows").remove(id);
            } else if (set(me, "follows").add(id) && !id.equals(r.myId())) {
                s.message("interact", r.myId(), id, "新的关注", "关注了你");
            }
            return new ArrayList<>(set(me, "follows"));
        });
        s.on("common/makeFriend", r -> {
            JSONObject me = r.me();
            Long id = r.id("friendId");
            JSONObject other = s.members.need(id, "会员不存在");
            if (!r.b("isFriend", true)) {
                set(me, "friends").remove(id);
                set(other, "friends").remove(r.myId());
            } else if (set(me, "friends").add(id)) {
                set(other, "friends").add(r.myId());
                if (!id.equals(r.myId())) s.message("interact", r.myId(), id, "新的好友", "加你为好友");
            }
            return new ArrayList<>(set(me, "friends"));
        });
        s.on("common/alert", r -> {
            JSONObject a = new JSONObject();
            a.put("memberId", r.myId());
            a.put("contentId", r.need("contentId", "举报对象不存在"));
            a.put("type", r.need("type", "举报类型不能为空"));
            a.put("items", r.need("items", "请勾选举报分类"));
            a.put("releaserId", r.s("releaserId"));
            a.put("remark", r.s("remark"));
            s.alerts.add(a);
            return "已举报";
        });
        s.on("common/crash", r -> {
            s.crashes.add(pick(new JSONObject(new HashMap<>(r.p)), "version", "mobile", "error"));
            return "错误已提交";
        });
        s.on("common/upload", r -> upload(s, r));

        // ------------------------------------------------------------ member
        s.on("member/getMemberInfo", r -> {
            Long id = r.id("memberId");
            JSONObject m = id == null || id < 0 ? r.me() : s.members.need(id, "会员不存在");
            return r.me != null && m == r.me ? s.full(m, r) : s.pub(m);
        });
        s.on("member/getBaseInfo", r -> s.full(r.me(), r));
        s.on("member/getMyInfo", r -> s.full(r.me(), r));
        s.on("member/getAll", r -> {
            Long id = r.id("memberId2");
            JSONObject m = id == null ? r.me() : s.members.need(id, "会员不存在");
            JSONObject v = s.pub(m);
            List<Object> pets = new ArrayList<>(), fans = new ArrayList<>(), friends = new ArrayList<>();
            for (JSONObject p : s.pets.values()) if (eq(p, "memberId", m.getLong("id"))) pets.add(Posts.pet(s, p));
            // followList: the members who follow m (its fans, as the member page shows them)
            for (JSONObject o : s.members.values()) if (set(o, "follows").contains(m.getLong("id"))) fans.add(s.lite(o.getLong("id")));
            for (Long f : set(m, "friends")) friends.add(s.lite(f));
            v.put("petList", pets);
            v.put("followList", fans);
            v.put("friendList", friends);
            JSONObject shop = m.getLong("shopId") == null ? null : s.shops.get(m.getLong("shopId"));
            if (shop != null) v.put("shop", Trade.shop(s, shop));
            return v;
        });
        s.on("member/setTags", r -> {
            JSONObject me = r.me();
            String tags = r.s("tags");
            me.put("tagList", tags == null ? new ArrayList<String>() : new ArrayList<>(JSON.parseArray(tags, String.class)));
            return "已保存";
        });
        s.on("member/updateMyInfo", r -> {
            JSONObject me = r.me();
            String nickname = r.need("nickname", "请设置昵称");
            String phone = r.s("phone");
            if (phone != null && !phone.equals(me.getString("phone"))) {
                phone(phone);
                if (s.memberByPhone(phone) != null) throw new Err("该手机号已注册");
                s.checkSms(phone, r.s("sms"));
                me.put("phone", phone);
            }
            Long shAddress = r.id("shAddress");
            if (shAddress != null) {
                JSONObject a = s.addresses.need(shAddress, "地址不存在");
                mine(a, "memberId", r);
                setDef(s, a);
            }
            me.put("nikename", nickname);
            String[][] keys = {{"birthday", "birthday"}, {"sex", "sex"}, {"address", "address"}, {"sign", "motto"},
                    {"addrId", "areaCode"}, {"cover", "cover"}};
            for (String[] k : keys) if (r.s(k[0]) != null) me.put(k[1], r.s(k[0]));
            return s.full(me, r);
        });
        s.on("member/extract", r -> {
            JSONObject me = r.me();
            BigDecimal money = r.money("money");
            if (money == null || money.signum() <= 0) throw new Err("请输入提现金额");
            String account = r.need("account", "请输入收款账号");
            String type = r.need("accountType", "请选择提现方式");
            if (money.compareTo(me.getBigDecimal("balance")) > 0) throw new Err("余额不足");
            me.put("balance", me.getBigDecimal("balance").subtract(money));
            JSONObject e = new JSONObject();
            e.put("memberId", r.myId());
            e.put("money", money);
            e.put("account", account);
            e.put("accountType", type);
            s.extracts.add(e);
            return "提现申请已提交";
        });

        // ------------------------------------------------------------ addresses
        s.on("member/getMyAddres", r -> {
            List<JSONObject> l = s.addresses.find(a -> eq(a, "memberId", r.myId()));
            l.sort(Comparator.comparing(a -> !a.getBooleanValue("isdef")));
            List<Object> v = new ArrayList<>();
            for (JSONObject a : l) v.add(address(a));
            return v;
        });
        s.on("member/getMyDefAddres", r -> {
            for (JSONObject a : s.addresses.values()) if (eq(a, "memberId", r.myId()) && a.getBooleanValue("isdef")) return address(a);
            return null;
        });
        s.on("member/addAddress", r -> {
            JSONObject a = new JSONObject();
            a.put("memberId", r.myId());
            fillAddress(a, r, true);
            s.addresses.add(a);
            boolean first = s.addresses.find(o -> eq(o, "memberId", r.myId())).size() == 1;
            if (first || r.b("isdef", false)) setDef(s, a);
            return address(a);
        });
        s.on("member/updateAddress", r -> {
            JSONObject a = s.addresses.need(r.id("addressId"), "地址不存在");
            mine(a, "memberId", r);
            fillAddress(a, r, false);
            if (r.s("isdef") != null) {
                if (r.b("isdef", false)) setDef(s, a);
                else a.put("isdef", false);
            }
            return address(a);
        });
        s.on("member/delAddress", r -> {
            JSONObject a = s.addresses.need(r.id("addressId"), "地址不存在");
            mine(a, "memberId", r);
            s.addresses.remove(a.getLong("id"));
            return "已删除";
        });
    }

    static String phone(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Err("手机号码格式错误");
        return phone;
    }

    static JSONObject address(JSONObject a) {
        JSONObject v = pick(a, "id", "username", "phone", "address", "areaCode");
        v.put("isdef", a.getBooleanValue("isdef"));
        return v;
    }

    private static void fillAddress(JSONObject a, Req r, boolean add) {
        String[][] keys = {{"username", "请输入收货人"}, {"phone", "请输入联系电话"}, {"address", "请输入详细地址"}};
        for (String[] k : keys) {
            if (add) a.put(k[0], r.need(k[0], k[1]));
            else if (r.s(k[0]) != null) a.put(k[0], r.s(k[0]));
        }
        if (r.s("areaCode") != null) a.put("areaCode", r.s("areaCode"));
    }

    private static void setDef(PetServer s, JSONObject a) {
        for (JSONObject o : s.addresses.values()) if (eq(o, "memberId", a.getLong("memberId"))) o.put("isdef", o == a);
    }

    /**
     * common/upload: stores the file and answers its path. With type + linkId it is linked to that object (which
     * must be the caller's): as an Affix row, or, with filed=F and affix not true, as the object's field F.
     * Without them it is a free Affix row, answered as a whole.
     */
    private static Object upload(PetServer s, Req r) {
        r.me();
        if (r.file == null) throw new Err("请选择上传文件");
        String ext = r.fileName == null ? "" : r.fileName.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1").toLowerCase();
        // The file gets a random name under /upload/ and is held only in PetServer.files, which
        // handle serves back. It is not put in any storage service.
        String path = "/upload/" + s.newKey() + ext;
        String type = r.s("type");
        Long linkId = r.id("linkId");
        if (type != null && linkId != null) {
            JSONObject obj = switch (type) {
                case "dynamic" -> s.dynamics.need(linkId, "动态不存在");
                case "pet" -> s.pets.need(linkId, "宠物不存在");
                case "shop" -> s.shops.need(linkId, "店铺不存在");
                case "product" -> s.products.need(linkId, "商品不存在");
                case "member" -> s.members.need(linkId, "会员不存在");
                case "doctor" -> s.doctors.need(linkId, "医生不存在");
                case "partner" -> s.partners.need(linkId, "申请不存在");
                default -> throw new Err("上传类型错误");
            };
            Long owner = switch (type) {
                case "member" -> obj.getLong("id");
                case "product" -> s.shops.get(obj.getLong("shopId")).getLong("memberId");
                default -> obj.getLong("memberId");
            };
            if (!r.myId().equals(owner)) throw new Err("无权操作");
            String filed = r.s("filed") != null ? r.s("filed") : r.s("field");
            boolean affix = r.s("affix") != null ? r.b("affix", true) : r.s("isAffix") != null ? r.b("isAffix", true) : filed == null;
            if (affix) {
                JSONObject a = new JSONObject();
                a.put("url", path);
                a.put("type", type);
                a.put("linkId", linkId);
                a.put("memberId", r.myId());
                a.put("video", false);
                s.affixes.add(a);
            } else if (filed != null) {
                if (!FIELDS.contains(filed)) throw new Err("上传字段错误");
                obj.put(filed, path);
            }
        } else {
            // Linked to nothing (a web page's 上传附件, TestWebActivity): kept as a free affix and answered whole.
            JSONObject a = new JSONObject();
            a.put("url", path);
            a.put("name", r.fileName);
            a.put("memberId", r.myId());
            a.put("video", false);
            s.affixes.add(a);
            s.files.put(path, r.file);
            return a;
        }
        s.files.put(path, r.file);
        return path;
    }
}
