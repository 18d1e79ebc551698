/*
 * Runs real requests through NetUtil.api against the test server and checks what the app's own
 * handler classes make of the answers. Each helper first clears the shared got field, starts the
 * call, and then polls with waitFor. data() returns what the anonymous handler's callback stored
 * in got. shown() instead expects the handler's onErr toast and no callback. Because every
 * callback writes the same field, only one request may be in flight at a time.
 */
package cn.valsania.android.pet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.valsania.android.pet.AppTest;
import cn.valsania.android.pet.helper.DynamicHandler;
import cn.valsania.android.pet.model.Area;
import cn.valsania.android.pet.model.Comment;
import cn.valsania.android.pet.model.Dynamic;
import cn.valsania.android.pet.model.Member;

/** The network layer's rules: NetUtil against stubs/server, answers through the app's own handlers. */
public class NetLayerTest extends AppTest {

    /** the Resp the last handler's callback got (handlers have a field named resp) */
    private Resp<?> got;

    @Test
    public void answersBecomeABeanAListAndPages() throws Exception {
        String phone = "13900010031";
        register(phone);
        // The password is sent as the 32-character MD5 of the plain text. Passing false to the
        // handler asks for one bean rather than a list.
        Member member = data(WebParams.get("common", "login").addParam("phone", phone)
                .addParam("password", Mc.md5To32("123456")), handler(Member.class, false));
        assertEquals(phone, member.getPhone());
        // The ukey returned by the login is the session key that the later posts send.
        assertFalse(member.getUkey().isEmpty());

        // Passing true parses the answer's data as a JSON array into a List of the given class.
        List<Area> cities = data(WebParams.get("common", "getCities").addParam("type", "list"), handler(Area.class, true));
        assertEquals("北京市", cities.get(0).getNameCity());

        String ukey = "ukey=" + member.getUkey();
        // The new dynamic's id, read from the add answer, ties both comments and the later reads
        // to it.
        long id = idOf(post("dynamic/addDynamic", ukey + "&model=ycdr&content=" + enc("第一条")));
        post("dynamic/comment", ukey + "&dynamicId=" + id + "&content=" + enc("好可爱"));
        post("dynamic/comment", ukey + "&dynamicId=" + id + "&content=" + enc("想摸"));

        // With pageSize 1 and two comments, the page reports totalRow 2 and totalPage 2. Its
        // single entry is the comment posted last, so the newest comes first.
        Page<Comment> comments = data(WebParams.get("dynamic", "getComments").addParam("dynamicId", id)
                .addParam("pageSize", 1), new NetPageHandler<Comment>(Comment.class) {
            @Override
            public void callback(String key, Resp<Page<Comment>> r) {
                got = r;
            }
        });
        assertEquals(2, comments.getTotalRow());
        assertEquals(2, comments.getTotalPage());
        assertEquals("想摸", comments.getList().get(0).getContent());

        // The same DynamicHandler returns a Page here and a single Dynamic for getDynamicInfo.
        // Each dynamic carries its comments inside it.
        Page<Dynamic> mine = data(WebParams.get("dynamic", "getMyDynamics").addParam("memberId", member.getId()), dynamics());
        assertEquals(1, mine.getTotalRow());
        assertEquals("第一条", mine.getList().get(0).getContent());
        assertEquals(2, mine.getList().get(0).getComments().size());

        Dynamic one = data(WebParams.get("dynamic", "getDynamicInfo").addParam("dynamicId", id), dynamics());
        assertEquals("好可爱", one.getComments().get(1).getContent());
    }

    @Test
    public void refusalsAndUnparsableAnswersReachOnErrWithTheirMessage() {
        // A server refusal (dynamicId 0) reaches onErr with the server's own message.
        assertEquals("动态不存在", shown(WebParams.get("dynamic", "getDynamicInfo").addParam("dynamicId", 0), dynamics()));
        // an HTML page where the envelope is expected
        assertEquals("数据解析错误", shown(WebParams.get("common", "getYhxy"), handler(String.class, false)));
        // a list where a page is expected
        assertEquals("分页数据解析错误", shown(WebParams.get("common", "getCities"), new NetPageHandler<Area>(Area.class) {
            @Override
            public void callback(String key, Resp<Page<Area>> r) {
                got = r;
            }
        }));
    }

    /** What the handler's callback got. */
    @SuppressWarnings("unchecked")
    private <T> T data(WebParams params, AbstractDataHandler<?> handler) {
        // Clearing got first keeps an earlier call's answer from satisfying the wait.
        got = null;
        NetUtil.api(params, handler);
        waitFor(params.getFullUrl(), () -> got != null);
        // The cast is unchecked, so the caller's T must match what the handler produces.
        return (T) got.getData();
    }

    /** What the handler's own onErr shows (a toast); its callback is not called. */
    private String shown(WebParams params, AbstractDataHandler<?> handler) {
        got = null;
        // Resetting the shadow toasts makes toast() non-null only once this call's error is shown.
        ShadowToast.reset();
        NetUtil.api(params, handler);
        waitFor(params.getFullUrl(), () -> toast() != null);
        // A null got proves the callback was skipped on the error path.
        assertNull(got);
        return toast();
    }

    private <T> NetDataHandler<T> handler(Class<T> c, boolean isArray) {
        return new NetDataHandler<T>(c, isArray) {
            @Override
            public void callback(String key, Resp<T> r) {
                got = r;
            }
        };
    }

    private DynamicHandler dynamics() {
        return new DynamicHandler() {
            @Override
            public void callback(String key, Resp<Dynamic> r) {
                got = r;
            }
        };
    }
}
