package cn.valsania.android.pet.util;

/**
 * 请求失败的类型
 */
public enum ErrType {
    // 服务端返回 code != 1
    fail,
    // 返回数据无法解析
    parse,
    // 网络连接失败
    net
}
