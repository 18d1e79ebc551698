/*
 * Serves as the process-wide singleton that holds the app's shared state. On creation it installs
 * the crash handler, creates the cache directories, starts location updates, parses the area list
 * on a background thread, opens the database and initialises the IM kit, in that order. onLogin
 * stores the member, then asks for an upload signature, logs into IM and loads the shop, each
 * result arriving through a NetUtil or DataHelper callback that writes back into a field. Location
 * fixes rebuild currentArea by matching against allList, which stays null until the parsing thread
 * finishes. A static stack of activities, fed by addActivity and finishActivity, supplies the top
 * activity for update dialogs and lets exitApp finish them all.
 */
package cn.valsania.android.pet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.helper.DatabaseHelper;
import cn.valsania.android.pet.helper.LocationService;
import cn.valsania.android.pet.im.ConfigHelper;
import cn.valsania.android.pet.im.UserInfo;
import cn.valsania.android.pet.model.Area;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.model.Shop;
import cn.valsania.android.pet.model.Version;
import cn.valsania.android.pet.ui.BaseActivity;
import cn.valsania.android.pet.ui.LoginActivity;
import cn.valsania.android.pet.upload.impl.TXUGCPublishOptCenter;
import cn.valsania.android.pet.util.AssetUtils;
import cn.valsania.android.pet.util.MyCrashHandler;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.UpdateDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * Static helpers such as getVersionCode, update and getMobileInfo reach the instance through
 * getInstance, so they need onCreate to have run first.
 */
public class PetsApp extends Application {

    /**
     * Set in onCreate, and null before it, so getInstance returns null if called earlier.
     */
    private static PetsApp instance = null;
    private IWXAPI api;
    private Version version;

    /**
     * Static, so it is shared by the whole process. Its last element is taken as the top activity,
     * and onGetVersion casts that element to BaseActivity.
     */
    private static Stack<Activity> activityList = new Stack<>();

    public static PetsApp getInstance() {
        return instance;
    }

    /**
     * A value of 0 means not yet measured. Whichever screen getter runs first fills both width and
     * height at once.
     */
    private int screenWidth=0;
    private int screenHeight =0;

    /**
     * Stays empty until the getTxUploadSign callback stores the server's reply.
     */
    private String uploadSign="";
    private String imSign="";
    private List<Area> allList;
    private boolean initUploader =false;
    /**
     * Starts with room for 400 entries and is filled on the initArea thread with one Area per run
     * of equal city codes.
     */
    private List<Area> cityList = new ArrayList<>(400);
    private Member member;
    private Shop shop;

    private File pageDir;
    private File cacheDir;
    /**
     * Starts as an empty list and is replaced by the POI list of each accepted location fix.
     */
    private List<Poi> poiList = Collections.emptyList();
    public LocationService locationService;
    private Area currentArea;
    private DatabaseHelper databaseHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);

        // Published before the init steps below run.
        PetsApp.instance=this;
        MyCrashHandler crashHandler = MyCrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
        // Installed before the init calls, so an uncaught exception thrown while they run reaches
        // the crash handler.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // Must come first: the getCacheDir override returns null until initCacheDir has set the
        // cache directory.
        initCacheDir();
        initLocation();
        initTxLive();
        // Returns at once. allList and cityList are filled later on a separate thread.
        initArea();
        initDb();
        initIM();
    }

    public IWXAPI getApi(){
        return api;
    }

    public Version getVersion() {
        return version;
    }

    /**
     * Stores the server's Version before handing it to onGetVersion, so getVersion returns it
     * afterwards.
     */
    public void checkUpdate(){
        NetUtil.api(WebParams.get("common","checkUpdate"),new NetDataHandler(Version.class) {
            @Override
            public void callback(String url, Resp resp) {
                PetsApp.this.version = (Version) resp.getData();
                PetsApp.this.onGetVersion(PetsApp.this.version);

            }
        });

    }
    public void onGetVersion(Version version){
        // Sits outside the try block, so at least one activity must have been registered, and the
        // top one must be a BaseActivity.
        BaseActivity topActivity = (BaseActivity) activityList.lastElement();
        try {

            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // The server's code is compared with the installed versionCode. For example, server 12
            // against installed 11 shows the update dialog, while 11 against 11 takes the else
            // branch.
            if (version.getCode() > packageInfo.versionCode) {
                UpdateDialog updateDialog = new UpdateDialog();
                updateDialog.setVersion(version);
                updateDialog.show(topActivity.getSupportFragmentManager(), "update");
            }else {
                // 已是最新版本，清理下载过的安装包
                File[] files=getExternalFilesDir("APK").listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The default entry size is 1, so this keeps up to 100 bitmaps keyed by path and evicts the
     * least recently used one beyond that.
     */
    private final LruCache<String,Bitmap> bitmapCache= new LruCache<>(100);
    private final LruCache<String,String> conentCache= new LruCache<>(1000);
    public void cacheBitmap(String path,Bitmap bitmap){
        bitmapCache.put(path,bitmap);
    }

    /**
     * Registered with TUIKit in initIM, and its callbacks run for this app's IM session.
     */
    private IMEventListener mIMEventListener = new IMEventListener() {
        @Override
        public void onForceOffline() {
            ToastUtil.toastLongMessage("您的帐号已在其它终端登录,请重新登陆");
        }

        @Override
        public void onUserSigExpired() {
            // The expired signature is dropped, so imLogin asks the server for a new one.
            member.setTxImSign(null);
            imLogin();
        }
    };

    /**
     * Resets the retry budget on every call. It uses the member's stored IM signature when there
     * is one and otherwise fetches one from the server first. It needs member to be set, as
     * onLogin does.
     */
    public void imLogin(){
         imtry=3;
        imSign = member.getTxImSign();
        if (TextUtils.isEmpty(imSign)) {
            NetUtil.api(WebParams.get("common", "getTxIMSign").addParam("memberId", getMemberId()),
                    new NetDataHandler(String.class) {
                        @Override
                        public void callback(String url, Resp resp) {
                            PetsApp.this.imSign = (String) resp.getData();
                            doLoginIm(PetsApp.this.member.getCode(), PetsApp.this.imSign);
                        }
                    });
        } else {
            doLoginIm(member.getCode(), imSign);
        }
    }

    /**
     * The retry budget, shared by doLoginIm's recursive attempts and reset to 3 by imLogin.
     */
    int imtry=3;
    private void doLoginIm(final String imcode, final String sign){
        TUIKit.login(imcode, sign, new IUIKitCallBack() {
            @Override
            public void onError(String module, final int errCode, final String errInfo) {
                String message = "登录失败, errCode = " + errCode + ", errInfo = " + errInfo;
                System.err.println(message);
                // The post-decrement allows three retries after the first failure. imtry goes 3→2,
                // 2→1, 1→0, then the check of 0 fails, imtry becomes -1 and the toast shows, which
                // makes four attempts in all.
                if(imtry-->0){
                    doLoginIm(imcode,sign);
                }else {
                    Toast.makeText(getInstance(), "IM登陆异常，请联系管理员", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Object data) {
                // Marks the session for auto-login only after a successful IM login.
                UserInfo.getInstance().setAutoLogin(true);

                Toast.makeText(getInstance(), "IM已成功登陆", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initIM(){
        // 腾讯IM SDK的AppID
        TUIKit.init(this, 0, new ConfigHelper().getConfigs());
        // Without this listener, forced offline and signature expiry would not be handled here.
        TUIKit.addIMEventListener(mIMEventListener);
    }


    /**
     * 添加到任务栈
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        if (activity != null) {
            // A null activity is ignored. The same activity can be pushed twice, and Stack.remove
            // in finishActivity drops only its first occurrence.
            activityList.add(activity);
        }
    }

    /**
     * 从任务栈中删除
     *
     * @param activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityList.remove(activity);
            activity.finish();
        }
    }

    /**
     * 清空task
     */
    public void finishAllActivity() {
        // Finishes each activity in push order and then empties the stack. Null entries are
        // skipped.
        int size = activityList.size();
        for (int i = 0; i < size; i++) {
            if (activityList.get(i) != null) {
                activityList.get(i).finish();
            }
        }
        activityList.clear();
    }

    /**
     * 退出应用程序
     */
    public void exitApp() {
        try {
            // IM and server logout run before the activities close. If anything throws, the
            // exception is swallowed and System.exit is not reached.
            logout();
            finishAllActivity();
            System.exit(0);
        } catch (Exception e) {

        }
    }


    /**
     * Ends the IM session, shuts down TUIKit, clears the stored token and auto-login flag, and
     * then tells the server about the logout.
     */
    private void logout(){
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                Toast.makeText(getInstance(), desc, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                //登出成功
                Toast.makeText(getInstance(), "IM已成功退出", Toast.LENGTH_SHORT).show();
            }
        });
        // Runs right after the logout request is made, not inside its callback.
        TUIKit.unInit();

        UserInfo.getInstance().setToken("");
        UserInfo.getInstance().setAutoLogin(false);

        // getMemberId sends -1 when no member is set.
        NetUtil.api(WebParams.get("common","logout").addParam("memberId",getMemberId()),
                NetDataHandler.def);
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    private void initDb(){
          databaseHelper = DatabaseHelper.getInstance(this);
    }

    private void initArea(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AssetManager assets = getResources().getAssets();
                    // The whole asset is read into one string. Lines are joined without
                    // separators, which keeps the JSON text intact.
                    InputStream inputStream = assets.open("area_all.json", AssetManager.ACCESS_UNKNOWN);
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuffer buffer = new StringBuffer();
                    String line;
                    while((line=bufferedReader.readLine())!=null){
                        buffer.append(line);
                    }
                    // Assigned on the background thread, so other threads see null here until
                    // parsing completes.
                    allList = JSON.parseArray(buffer.toString(),Area.class);
                    if (allList != null) {
                        // 每个城市只取第一条记录
                        Area last = null;
                        // Only adjacent records are compared. For example, city codes A, A, B, A
                        // give cityList A, B, A, so the step relies on the file grouping each
                        // city's records together.
                        for (Area area : allList) {
                            if (last == null) {
                                cityList.add(area);
                            } else if (!last.getCodeCity().equals(area.getCodeCity())) {
                                cityList.add(area);
                            }
                            last = area;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public List<Area> getCityList() {
        // cityList is created with the field, so the empty-list branch only matters if the field
        // is later set to null. Before the area thread finishes, the list may still be empty.
        if (cityList == null) {
            cityList = Collections.emptyList();
        }
        return cityList;
    }
    public List<Area> getAllList(){
        return allList;
    }
    /**
     * The shop loaded by getShopInfo takes precedence. Until it arrives, the member's own shopId
     * is used, which needs member to be non-null.
     */
    public Long getShopId(){
        if(shop!=null){
            return shop.getId();
        }
        return member.getShopId();
    }
    public List<Poi> getPoiList() {
        return poiList;
    }
    /**
     * member must be set first because the upload-sign, IM login and shop requests below all read
     * it.
     */
    public void onLogin(Member member){
        this.member = member;
        getVODUploadSign();
        imLogin();
        getShopInfo();

    }
    public Member getMember() {
        return member;
    }
    /**
     * Opens LoginActivity and returns null when nobody is logged in, so callers must check for
     * null.
     */
    public Member getMember(Activity activity) {
        if (member == null) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return null;
        }
        return member;
    }
    /**
     * Measures lazily from the default display on first use. Later calls return the cached value.
     */
    public int getScreenHight() {
        if(screenHeight ==0){
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        }
        return screenHeight;
    }

    public int getScreenWidth() {
        if(screenWidth ==0) {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        }
        return screenWidth;
    }

    /**
     * getCurrentArea never returns null, but before any location fix it is a blank Area, so the
     * city name comes from that blank object.
     */
    public String getCity() {
        return getCurrentArea().getNameCity();
    }

    private void getShopInfo() {
        WebParams param = WebParams.get("shop", "getShopInfo")
                .addParam("memberId",String.valueOf(member.getId()));

        // Data is keyed by member id. For example, member 42 uses the key "shop.detail.42".
        new DataHelper("shop.detail."+member.getId()).setParams(param).getData(new NetDataHandler(Shop.class) {
            @Override
            public void callback(String url, Resp resp) {
                PetsApp.this.shop = (Shop) resp.getData();
            }
        });
    }

    public String getUploadSign() {
        return uploadSign;
    }

    private void getVODUploadSign(){
        NetUtil.api(WebParams.get("common","getTxUploadSign").addParam("memberId",member.getId()),
                new NetDataHandler(String.class) {
                    @Override
                    public void callback(String url, Resp resp) {
                        PetsApp.this.uploadSign=(String) resp.getData();
                        // The new signature goes straight to the upload centre so uploads can
                        // start once it arrives.
                        TXUGCPublishOptCenter.getInstance().prepareUpload(PetsApp.this.uploadSign);
                    }
                });
    }

    private void initTxLive(){
    }
    /**
     * Returns -1 as the not-logged-in value, and that value is also sent to the server by logout.
     */
    public Long getMemberId() {
        if(member!=null) return member.getId();
        return -1L;
    }

    /**
     * Returns "-" when no member is logged in.
     */
    public String getUKey(){
        if(member==null) return "-";
        return member.getUkey();
    }

    /**
     * Lazily creates a blank Area so callers never get null, even before any location fix.
     */
    public Area getCurrentArea() {
        if(currentArea==null) currentArea= new Area();
        return currentArea;
    }

    public String getAreaName(){
        return getCurrentArea().getFullName();
    }

    public void onApkDownload(){

    }

    public File getPageDir() {
        return pageDir;
    }

    /**
     * Overrides Context.getCacheDir to return the external "cache/cache" directory set by
     * initCacheDir, and null before that runs.
     */
    @Override
    public File getCacheDir() {
        return cacheDir;
    }

    public void initCacheDir(){
        File cacheDir = getExternalFilesDir("cache");
        cacheDir.mkdir();

        // Builds the layout <external files>/cache/pages for page templates and <external
        // files>/cache/cache for data. mkdir does nothing on a directory that already exists.
        File pageDir = new File(cacheDir,"pages");
        pageDir.mkdir();
        this.pageDir = pageDir;

        File dataDir = new File(cacheDir,"cache");
        dataDir.mkdir();
        this.cacheDir= dataDir;
        // 从assets复制页面模板
        try {
            // Copies the "tpl" asset folder into the pages directory on every startup.
            AssetUtils.doCopy(this,"tpl",pageDir.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initLocation(){
        locationService = new LocationService(getApplicationContext());
        SDKInitializer.initialize(getApplicationContext());
        // The coordinate type is set before the listener is registered, so reported longitude and
        // latitude use BD09LL.
        SDKInitializer.setCoordType(CoordType.BD09LL);

        LocationClientOption option = locationService.getOption();
        // POIs are requested with each fix so that onReceiveLocation can fill poiList.
        option.setIsNeedLocationPoiList(true);

        // mListener is a field initialiser, so it is already assigned when onCreate calls this
        // method.
        locationService.registerListener(mListener);

        locationService.start();
    }
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        /**
         *接收定位结果消息，更新当前区域
         *@param location 百度定位数据
         *@see BDLocation
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix without a province (a failed fix, or one with no address) cannot name an area
            // and changes nothing.
            if(location==null||location.getLocType()==BDLocation.TypeServerError
                    ||location.getProvince()==null){
                return;
            }

            // Before the first accepted fix, currentArea may be null because only getCurrentArea
            // creates it.
            if (currentArea == null) {
                currentArea = new Area();
            }

            poiList = location.getPoiList();
            // Built by concatenating province, city and district with no separator, for example
            // "A省" + "B市" + "C区" gives "A省B市C区". It must match Area.getFullName exactly to select
            // a record.
            String fullName=
                    new StringBuffer(location.getProvince())
                            .append(location.getCity())
                            .append(location.getDistrict())
                            .toString();

            // When no record matches, a new Area takes the place, so a record that belongs to
            // allList is never overwritten with another place.
            if (currentArea.getId() == null
                    || (!currentArea.getFullName().equals(fullName))) {
                // The fresh Area stays in place when allList is still null, which happens while
                // the area thread is parsing, or when no full name matches.
                currentArea = new Area();
                if(allList!=null) {
                    for (Area a : allList) {
                        // Takes the first record in allList whose full name matches exactly.
                        if (a.getFullName().equals(fullName)) {
                            currentArea = a;
                            break;
                        }
                    }
                }
            }


            // The object being modified may be the matching entry from allList, which then takes
            // this fix's position and address.
            currentArea.setNameProv(location.getProvince());
            currentArea.setNameCity(location.getCity());
            currentArea.setNameCoun(location.getDistrict());
            currentArea.setLng(location.getLongitude());
            currentArea.setLat(location.getLatitude());
            currentArea.setAddress(location.getAddrStr());

            poiList = location.getPoiList();
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

            super.onConnectHotSpotMessage(s,i);

        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {

            super.onLocDiagnosticMessage(locType, diagnosticType,diagnosticMessage);
            StringBuffer sb = new StringBuffer(256);
            sb.append("诊断结果: ");
            if (locType == BDLocation.TypeNetWorkLocation) {
                if (diagnosticType == 1) {
                    sb.append("网络定位成功，没有开启GPS，建议打开GPS会更好");
                    sb.append("\n" + diagnosticMessage);
                } else if (diagnosticType == 2) {
                    sb.append("网络定位成功，没有开启Wi-Fi，建议打开Wi-Fi会更好");
                    sb.append("\n" + diagnosticMessage);
                }
            } else if (locType == 67) {
                if (diagnosticType == 3) {
                    sb.append("定位失败，请您检查您的网络状态");
                    sb.append("\n" + diagnosticMessage);
                }
            } else if (locType == 62) {
                if (diagnosticType == 4) {
                    sb.append("定位失败，无法获取任何有效定位依据");
                    sb.append("\n" + diagnosticMessage);
                } else if (diagnosticType == 5) {
                    sb.append("定位失败，无法获取有效定位依据，请检查运营商网络或者Wi-Fi网络是否正常开启，尝试重新请求定位");
                    sb.append(diagnosticMessage);
                } else if (diagnosticType == 6) {
                    sb.append("定位失败，无法获取有效定位依据，请尝试插入一张sim卡或打开Wi-Fi重试");
                    sb.append("\n" + diagnosticMessage);
                } else if (diagnosticType == 7) {
                    sb.append("定位失败，飞行模式下无法获取有效定位依据，请关闭飞行模式重试");
                    sb.append("\n" + diagnosticMessage);
                } else if (diagnosticType == 9) {
                    sb.append("定位失败，无法获取任何有效定位依据");
                    sb.append("\n" + diagnosticMessage);
                }
            } else if (locType == BDLocation.TypeServerError) {
                if (diagnosticType == 8) {
                    sb.append("定位失败，请确认您定位的开关打开状态，是否赋予APP定位权限");
                    sb.append("\n" + diagnosticMessage);
                }
            }

        }


    };


    /**
     * isUpdating allows only one check at a time, and both callbacks clear it. The installed
     * versionCode is sent, and the reply is either "false" or JSON whose "content" field holds the
     * update notes.
     */
    public static final void update(final Activity activity){
        if(!isUpdating){
            isUpdating =true;
            NetUtil.api(WebParams.get("common","update").addParam("code",String.valueOf(getVersionCode())),
                    new NetDataHandler(String.class) {
                        @Override
                        public void callback(String url, Resp resp) {
                            isUpdating=false;
                            String content =(String) resp.getData();
                            // The comparison ignores case, so "FALSE" also counts as up to date.
                            if("false".equalsIgnoreCase(content)){
                                Toast.makeText(instance,"已经是最新版本",Toast.LENGTH_LONG).show();
                            }else {
                                JSONObject json = JSON.parseObject(content);
                                String upinfo =json.getString("content");
                                updateTips(activity,upinfo);
                            }
                        }

                        @Override
                        public void onErr(String code, String data) {
                            isUpdating=false;
                            Toast.makeText(instance,data,Toast.LENGTH_LONG).show();
                        }
                    });
        }else{
            Toast.makeText(instance,"正在检查更新...",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static final int getVersionCode() {
        PackageManager packageManager = getInstance().getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getInstance().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Falls back to "版本号未知" when the lookup throws.
     */
    public static String getVersionInfo() {
        String ver = "版本号未知";
        try {
            PackageManager packageManager = getInstance().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getInstance().getPackageName(), 0);
            ver = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * Reads each declared field of Build through reflection and writes one name=value line per
     * field. Any exception stops the loop, and the lines gathered so far are returned.
     */
    public static String getMobileInfo() {
        StringBuffer sb = new StringBuffer();

        try {
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {

                field.setAccessible(true);

                String name = field.getName();
                String value = field.get(null).toString();

                sb.append(name + "=" + value);
                sb.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private static boolean isUpdating =false;
    /**
     * Shows nothing when activity is null. The dialog body comes from R.layout.dialog_content with
     * the notes placed in dia_txt.
     */
    private static void updateTips(final Activity activity, String info) {
        if(activity==null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("发现新版本");
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_content,null);
        TextView textView=view.findViewById(R.id.dia_txt);
        textView.setText(info);
        builder.setView(view);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // The confirm button opens NetUtil's update URL with a VIEW intent. The cancel
                // button only closes the dialog.
                Uri url = Uri.parse(NetUtil.getUpdateUrl());
                intent.setData(url);
                activity.startActivity(intent);
            }
        });

        builder.setNegativeButton("取消", null);
        builder.show();
    }

    // 关闭Android P上使用隐藏API时弹出的警告框
    private void closeAndroidPDialog(){
        try {
            Class aClass = Class
                    .forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the field, without the upload-sign, IM login and shop requests that onLogin
     * starts.
     */
    public void setMember(Member member) {
        this.member = member;
    }


    /**
     * The confirmation toast appears only in the success callback, which means the server accepted
     * the request.
     */
    public void sendSms(String phone){
        WebParams param = WebParams.get("common","getSms")
                .addParam("phone",phone);
        NetUtil.api(param,new NetDataHandler(String.class) {
            @Override
            public void callback(String url, Resp resp) {
                Toast.makeText(getInstance(), "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
