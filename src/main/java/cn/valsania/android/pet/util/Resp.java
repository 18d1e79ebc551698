/*
 * Mutable result of one API call. It holds the response's code, message and type, the parsed
 * payload in data, and an error kind and text for failures. Callers fill it through setters and
 * read data through an unchecked generic getter.
 */
package cn.valsania.android.pet.util;

/**
 * 接口返回结果：{code, msg, type, datas}，datas 解析后放在 data 中
 */
@SuppressWarnings("unchecked")
public class Resp<T> {

    private int code;

    private String msg;

    private String type;

    // 不一定是 T：列表或分页数据也放在这里（NetDataHandler 的 isArray、NetPageHandler、DynamicHandler）
    private Object data;

    private ErrType errType;

    private String err;

    public Resp(Class<T> tClass) {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // 类型由调用方决定：可能是 T，也可能是 List<T> 或 Page<T>
    public <X> X getData() {
        // The cast is unchecked, so a wrong target type fails only where the caller assigns or
        // uses the value, with a ClassCastException.
        return (X) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public ErrType getErrType() {
        return errType;
    }

    public void setErrType(ErrType errType) {
        this.errType = errType;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }
}
