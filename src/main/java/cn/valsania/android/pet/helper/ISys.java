/*
 * Constants shared across the app: ids and keys, intent key names, request codes, time spans and
 * dotted data tags. Interface fields are implicitly public static final, so callers read them as
 * ISys.NAME.
 */
package cn.valsania.android.pet.helper;

public interface ISys {

    int IMSDKAPPID = 1400425311;
    String WX_APP_ID = "YOUR_WX_APP_ID";

    String TX_UPLOAD_KEY = "";

    String SP_IM_USER_INFO = "im_user_info";
    String INTENT_FROM = "_intent_from_";
    String INTENT_KEY = "_intent_data_";
    String INTENT_MODEL = "_intent_model_";
    String INTENT_MODEL_SELECT = "_intent_model_select_";
    String INTENT_MODEL_EDIT = "_intent_model_edit_";
    String address_select_key = "_address_select_";
    String city_select_key = "_city_select_";
    int INTENT_RESULT = 1;
    int cover_width = 200;

    int intent_req_skilltag = 10001;

    int intent_req_address_select = 10001;
    int intent_req_myinfo = 10002;
    int intent_req_city_select = 10003;

    /**
     * Spans are in seconds, since one minute is 60: time_1h = 3600, time_1day = 86400, time_7day =
     * 604800 and time_30day = 2592000. Each is a long, so products built from them stay in long
     * arithmetic.
     */
    long time_10m = 10 * 60;
    long time_1m = 1 * 60;
    long time_1h = time_1m * 60;
    long time_1day = time_1h * 24;
    long time_7day = time_1day * 7;
    long time_30day = time_1day * 30;

    /**
     * Tags are grouped by dotted prefix: member, home, dynamic, message and mine.
     */
    String data_member_info = "member.getInfo";
    String data_home_banner = "home.banner";
    String data_home_doctor = "home.doctor";
    String data_doctor_onlinenum = "home.doctor.onlinenum";
    String data_home_vedio = "home.vedio";

    String data_dynamic_num = "home.dynamic.num";
    String data_dynamic_last = "home.dynamic.last";
    String data_dynamic_city = "home.dynamic.city";
    String data_dynamic_my = "dynamic.my";
    String data_dynamic_mycom = "dynamic.my.comment";
    String data_dynamic_myzan = "dynamic.my.zan";

    String data_message_count = "message.count";
    String data_message_hdlist = "message.hdlist";
    String data_message_syslist = "message.syslist";
    String data_message_wllist = "message.wllist";
    String data_message_list = "message.list";

    String data_pet_getmy = "mine.mypets";
}
