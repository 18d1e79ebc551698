/*
 * Wraps a response body unparsed as the String data of a shared Resp, setting code 1 and blank msg
 * and type so it looks like a success; subclasses supply only callback, and the one resp object is
 * reused by every parse call.
 */
package cn.valsania.android.pet.util;

public abstract class HtmlHandler<T> extends AbstractDataHandler {
    protected Resp<String> resp = new Resp<>(String.class);

    public HtmlHandler() {
        this.key = key;
    }

    @Override
    public Resp parse(String datas) {

        try {
            resp.setMsg("");
            resp.setType("");
            resp.setCode(1);

            resp.setData(datas);
        } catch (Exception ex) {
            ex.printStackTrace();
            resp.setErrType(ErrType.parse);
            System.err.println("error datas:" + datas);
            resp.setErr("数据解析错误");
        }
        return resp;
    }

    @Override
    public abstract void callback(String key, Resp resp);

    @Override
    public void onErr(String key, String err) {}
}
