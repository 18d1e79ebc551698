// Replacement backend (see PetServer): modules dynamic, video, message, pet (+ common/zan, member/getMyPets).
package petserver;

import com.alibaba.fastjson.JSONObject;
import petserver.PetServer.Err;
import petserver.PetServer.Note;
import petserver.PetServer.Req;

import java.math.BigDecimal;
import java.util.*;
import java.util.function.Predicate;

import static petserver.PetServer.eq;
import static petserver.PetServer.mine;
import static petserver.PetServer.pick;
import static petserver.PetServer.set;

final class Posts {
    /** DynamicModuel names: the boards a dynamic is posted to. */
    private static final Set<String> MODELS = Set.of("ycdr", "mczs", "cwsp", "cwyp", "yyyl", "bxty", "lyjz", "mrsy",
            "xljy", "zpzr", "cwly", "xtzs", "mqtd", "ycsz", "fzjp", "zhbs");

    static void register(PetServer s) {
        // ------------------------------------------------------------ dynamic
        s.on("dynamic/addDynamic", r -> {
            JSONObject me = r.me();
            String model = r.need("model", "请选择发布板块");
            if (!MODELS.contains(model)) throw new Err("发布板块错误");
            String content = r.s("content") == null ? "" : r.s("content");
            if (content.length() >= 1000) throw new Err("动态内容不能超过1000个字符");
            JSONObject d = new JSONObject();
            d.put("memberId", r.myId());
            d.put("model", model);
            d.put("content", content);
            for (String k : new String[]{"address", "areaCode", "latlng"}) d.put(k, r.s(k));
            d.put("zans", new LinkedHashSet<Long>());
            String linkType = r.s("linkType");
            JSONObject donate = null;
            if ("product".equals(linkType)) {
                JSONObject p = s.products.need(r.id("linkId"), "商品不存在");
                if (!eq(me, "shopId", p.getLong("shopId"))) throw new Err("只能关联自己店铺的商品");
                d.put("linkType", linkType);
                d.put("linkId", p.getLong("id"));
            } else if ("donate".equals(linkType)) {
                BigDecimal amount = r.money("donate");
                if (amount == null || amount.signum() <= 0) throw new Err("请输入求助金额");
                donate = new JSONObject();
                donate.put("memberId", r.myId());
                donate.put("amount", amount);
                donate.put("total", BigDecimal.ZERO.setScale(2));
                donate.put("intro", content);
                donate.put("items", new ArrayList<JSONObject>());
                s.donates.add(donate);
                d.put("linkType", linkType);
                d.put("linkId", donate.getLong("id"));
            }
            s.dynamics.add(d);
            if (donate != null) donate.put("dynamicId", d.getLong("id"));
            return dynamic(s, d, r, true);
        });
        s.on("dynamic/deleteDynamic", r -> {
            JSONObject d = s.dynamics.need(r.id("dynamicId"), "动态不存在");
            mine(d, "memberId", r);
            Long id = d.getLong("id");
            s.dynamics.remove(id);
            s.comments.values().removeIf(c -> eq(c, "dynamicId", id));
            s.affixes.values().removeIf(a -> "dynamic".equals(a.getString("type")) && eq(a, "linkId", id));
            s.videos.values().removeIf(v -> eq(v, "dynamicId", id));
            return "已删除";
        });
        s.on("dynamic/getDynamics", r -> {
            String type = r.s("type") == null ? "last" : r.s("type");
            String area = r.s("areaCode"), module = r.s("module"), keyword = r.s("keyword");
            Predicate<JSONObject> f = switch (type) {
                case "last" -> d -> true;
                case "city" -> d -> area == null || area.equals(d.getString("areaCode"));
                case "model" -> d -> module == null || module.equals(d.getString("model"));
                case "search" -> d -> keyword == null || d.getString("content").contains(keyword);
                default -> throw new Err("类型错误");
            };
            return s.page(r, s.dynamics.find(f), d -> dynamic(s, d, r, false));
        });
        s.on("dynamic/getMyDynamics", r -> {
            Long id = r.id("memberId");
            Long who = id == null || id < 0 ? r.myId() : s.members.need(id, "会员不存在").getLong("id");
            String type = r.s("type") == null ? "last" : r.s("type");
            Predicate<JSONObject> f = switch (type) {
                case "last" -> d -> eq(d, "memberId", who);
                case "zan" -> d -> set(d, "zans").contains(who);
                case "comment" -> d -> s.comments.values().stream().anyMatch(c -> eq(c, "dynamicId", d.getLong("id")) && eq(c, "memberId", who));
                default -> throw new Err("类型错误");
            };
            return s.page(r, s.dynamics.find(f), d -> dynamic(s, d, r, false));
        });
        s.on("dynamic/getUpdateNum", r -> {
            long since = System.currentTimeMillis() - 24L * 3600 * 1000;
            return s.dynamics.find(d -> d.getLongValue("createTime") >= since).size();
        });
        s.on("dynamic/getDynamicInfo", r -> dynamic(s, s.dynamics.need(r.id("dynamicId"), "动态不存在"), r, true));
        s.on("dynamic/getComments", r -> {
            Long id = s.dynamics.need(r.id("dynamicId"), "动态不存在").getLong("id");
            return s.page(r, s.comments.find(c -> eq(c, "dynamicId", id)), c -> comment(s, c));
        });
        s.on("dynamic/comment", r -> {
            r.me();
            JSONObject d = s.dynamics.need(r.id("dynamicId"), "动态不存在");
            JSONObject c = new JSONObject();
            c.put("dynamicId", d.getLong("id"));
            c.put("memberId", r.myId());
            c.put("content", r.need("content", "请输入评论内容"));
            s.comments.add(c);
            if (!eq(d, "memberId", r.myId())) {
                s.message("interact", r.myId(), d.getLong("memberId"), "新的评论", "评论了你的动态：" + c.getString("content"));
            }
            return comment(s, c);
        });
        s.on("dynamic/deleteComment", r -> {
            r.me();
            JSONObject c = s.comments.need(r.id("commentId"), "评论不存在");
            JSONObject d = s.dynamics.get(c.getLong("dynamicId"));
            if (!eq(c, "memberId", r.myId()) && !eq(d, "memberId", r.myId())) throw new Err("无权操作");
            s.comments.remove(c.getLong("id"));
            return "已删除";
        });
        s.on("common/zan", r -> {
            r.me();
            if (!"dynamic".equals(r.s("type"))) throw new Err("类型错误");
            JSONObject d = s.dynamics.need(r.id("objId"), "动态不存在");
            Set<Long> zans = set(d, "zans");
            if (!r.b("isZan", true)) {
                zans.remove(r.myId());
            } else if (zans.add(r.myId())) {
                if (!eq(d, "memberId", r.myId())) s.message("interact", r.myId(), d.getLong("memberId"), "新的点赞", "赞了你的动态");
            } else {
                return new Note("你已经赞过了");
            }
            return zans.size();
        });

        // ------------------------------------------------------------ video
        s.on("video/create", r -> {
            JSONObject d = s.dynamics.need(r.id("dynamicId"), "动态不存在");
            mine(d, "memberId", r);
            JSONObject v = new JSONObject();
            v.put("dynamicId", d.getLong("id"));
            v.put("memberId", r.myId());
            v.put("url", r.need("url", "视频地址不能为空"));
            for (String k : new String[]{"cover", "videoId", "model"}) v.put(k, r.s(k));
            v.put("content", r.s("content") != null ? r.s("content") : d.getString("content"));
            s.videos.add(v);
            JSONObject a = new JSONObject();
            a.put("type", "dynamic");
            a.put("linkId", d.getLong("id"));
            a.put("memberId", r.myId());
            a.put("url", v.getString("cover"));
            a.put("info", v.getString("url"));
            a.put("video", true);
            s.affixes.add(a);
            return video(s, v);
        });
        s.on("video/getVideos", r -> s.page(r, s.videos.find(v -> true), v -> video(s, v)));
        s.on("video/getRecomment", r -> {
            List<Object> l = new ArrayList<>();
            for (JSONObject v : s.videos.find(v -> true)) if (l.size() < 6) l.add(video(s, v));
            return l;
        });

        // ------------------------------------------------------------ message
        s.on("message/getMessages", r -> {
            Long me = r.myId();
            String type = r.s("type") == null ? "all" : r.s("type");
            return s.page(r, s.messages.find(m -> eq(m, "receiverId", me) && !"doctor".equals(m.getString("type"))
                    && ("all".equals(type) || type.equals(m.getString("type")))), m -> message(s, m, me));
        });
        s.on("message/getMessageInfo", r -> {
            Long me = r.myId();
            List<JSONObject> mine = s.messages.find(m -> eq(m, "receiverId", me) && !"doctor".equals(m.getString("type")));
            JSONObject v = new JSONObject(true);
            int hd = 0, sys = 0, wl = 0;
            List<Object> list = new ArrayList<>();
            for (JSONObject m : mine) {
                if (list.size() < 10) list.add(message(s, m, me));
                if (m.getBooleanValue("read")) continue;
                switch (m.getString("type")) {
                    case "interact" -> hd++;
                    case "system" -> sys++;
                    case "delivery" -> wl++;
                    default -> { }
                }
            }
            v.put("totalNum", hd + sys + wl);
            v.put("hdNum", hd);
            v.put("sysNum", sys);
            v.put("wlNum", wl);
            v.put("messageList", list);
            return v;
        });
        s.on("message/read", r -> {
            for (Long id : r.ids("ids")) {
                JSONObject m = s.messages.get(id);
                if (eq(m, "receiverId", r.myId())) m.put("read", true);
            }
            return "已读";
        });
        s.on("message/clearMessage", r -> {
            String type = r.s("type") == null ? "all" : r.s("type");
            for (JSONObject m : s.messages.values()) {
                if (eq(m, "receiverId", r.myId()) && ("all".equals(type) || type.equals(m.getString("type")))) m.put("read", true);
            }
            return "已清理";
        });
        s.on("message/getDrMsg", r -> {
            Long me = r.myId();
            String side = r.s("receiverId") != null ? "receiverId" : "senderId";
            return s.page(r, s.messages.find(m -> "doctor".equals(m.getString("type")) && eq(m, side, me)), m -> message(s, m, me));
        });
        s.on("message/clearC2C", r -> {
            Long sender = r.id("senderId");
            for (JSONObject m : s.messages.values()) {
                if ("doctor".equals(m.getString("type")) && eq(m, "receiverId", r.myId()) && eq(m, "senderId", sender)) m.put("read", true);
            }
            return "已清理";
        });

        // ------------------------------------------------------------ pet
        s.on("pet/addPet", r -> {
            JSONObject p = new JSONObject();
            p.put("memberId", r.myId());
            p.put("nickname", r.need("nickname", "请输入宠物昵称"));
            for (String k : new String[]{"birthday", "sex", "idCode", "breeds", "status", "cover"}) p.put(k, r.s(k));
            return pet(s, s.pets.add(p));
        });
        s.on("pet/updateInfo", r -> {
            JSONObject p = s.pets.need(r.id("petId"), "宠物不存在");
            mine(p, "memberId", r);
            for (String k : new String[]{"nickname", "birthday", "sex", "idCode", "breeds", "status", "cover"}) {
                if (r.s(k) != null) p.put(k, r.s(k));
            }
            return pet(s, p);
        });
        s.on("pet/getPetInfo", r -> pet(s, s.pets.need(r.id("petId"), "宠物不存在")));
        s.on("pet/getPetPhoto", r -> {
            Long id = s.pets.need(r.id("petId"), "宠物不存在").getLong("id");
            return s.page(r, s.affixesOf("pet", id), a -> a);
        });
        s.on("pet/delPetImage", r -> {
            JSONObject p = s.pets.need(r.id("petId"), "宠物不存在");
            mine(p, "memberId", r);
            s.delAffixes("pet", p.getLong("id"), r.ids("affixIds"));
            return "已删除";
        });
        s.on("member/getMyPets", r -> {
            Long id = r.id("memberId");
            Long who = id == null || id < 0 ? r.myId() : s.members.need(id, "会员不存在").getLong("id");
            List<Object> l = new ArrayList<>();
            for (JSONObject p : s.pets.values()) if (eq(p, "memberId", who)) l.add(pet(s, p));
            return l;
        });
    }

    /** A dynamic with its author, counts, flags for the caller, affixs, comments (3 in lists) and linked object. */
    static JSONObject dynamic(PetServer s, JSONObject d, Req r, boolean detail) {
        Long id = d.getLong("id"), memberId = d.getLong("memberId");
        JSONObject v = pick(d, "id", "memberId", "model", "content", "address", "areaCode", "latlng", "linkType", "linkId", "createTime");
        JSONObject m = s.members.get(memberId);
        v.put("member", s.lite(memberId));
        v.put("username", m.getString("nikename"));
        v.put("usrcover", m.getString("cover"));
        Set<Long> zans = set(d, "zans");
        v.put("zanNum", zans.size());
        v.put("iszan", r.me != null && zans.contains(r.me.getLong("id")));
        v.put("isfollow", r.me != null && set(r.me, "follows").contains(memberId));
        List<JSONObject> cs = s.comments.find(c -> eq(c, "dynamicId", id));
        v.put("commentNum", cs.size());
        List<Object> cl = new ArrayList<>();
        for (JSONObject c : cs) if (detail || cl.size() < 3) cl.add(comment(s, c));
        v.put("comments", cl);
        v.put("affixs", s.affixesOf("dynamic", id));
        if ("product".equals(d.getString("linkType")) && s.products.containsKey(d.getLong("linkId"))) {
            v.put("product", Trade.product(s, s.products.get(d.getLong("linkId"))));
        } else if ("donate".equals(d.getString("linkType"))) {
            v.put("donate", Trade.donate(s, s.donates.get(d.getLong("linkId"))));
        }
        return v;
    }

    static JSONObject comment(PetServer s, JSONObject c) {
        JSONObject v = pick(c, "id", "dynamicId", "memberId", "content", "createTime");
        JSONObject m = s.members.get(c.getLong("memberId"));
        v.put("username", m.getString("nikename"));
        v.put("usrcover", m.getString("cover"));
        return v;
    }

    static JSONObject video(PetServer s, JSONObject v) {
        JSONObject o = pick(v, "id", "dynamicId", "url", "cover", "content", "videoId", "model", "createTime");
        o.put("member", s.lite(v.getLong("memberId")));
        JSONObject d = s.dynamics.get(v.getLong("dynamicId"));
        if (d != null && "product".equals(d.getString("linkType")) && s.products.containsKey(d.getLong("linkId"))) {
            o.put("product", Trade.product(s, s.products.get(d.getLong("linkId"))));
        }
        return o;
    }

    /** A message; another = the member on the other side from the caller. */
    static JSONObject message(PetServer s, JSONObject m, Long me) {
        JSONObject v = pick(m, "id", "type", "title", "content", "createTime", "read");
        Long sender = m.getLong("senderId"), receiver = m.getLong("receiverId");
        if (sender != null) v.put("sender", s.lite(sender));
        if (receiver != null) v.put("receiver", s.lite(receiver));
        Long other = me.equals(sender) ? receiver : sender;
        if (other != null) v.put("another", s.lite(other));
        return v;
    }

    static JSONObject pet(PetServer s, JSONObject p) {
        JSONObject v = pick(p, "id", "memberId", "nickname", "cover", "sex", "birthday", "idCode", "breeds", "status", "createTime");
        List<String> tags = new ArrayList<>();
        for (String k : new String[]{"breeds", "status"}) if (p.getString(k) != null) tags.add(p.getString(k));
        v.put("tags", tags);
        return v;
    }
}
