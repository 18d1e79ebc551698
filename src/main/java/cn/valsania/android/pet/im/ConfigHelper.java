/*
 * Builds the TUIKit configuration. getConfigs fills a general config with read status shown,
 * debug-level logging printed and the cache under the app's cache directory, and builds a custom
 * emoji config. It installs both on the shared object returned by TUIKit.getConfigs() and returns
 * that same object. Each call replaces the general and face configs installed before rather than
 * merging with them.
 */
package cn.valsania.android.pet.im;

import android.os.Environment;
import android.util.Log;

import cn.valsania.android.pet.PetsApp;

import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.component.face.CustomFace;
import com.tencent.qcloud.tim.uikit.component.face.CustomFaceGroup;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import java.io.File;

public class ConfigHelper {

    public TUIKitConfigs getConfigs() {
        GeneralConfig generalConfig = new GeneralConfig();
        generalConfig.setShowRead(true);
        generalConfig.setLogLevel(Log.DEBUG);
        generalConfig.enableLogPrint(true);
        generalConfig.setAppCacheDir(PetsApp.getInstance().getCacheDir().getAbsolutePath());
        // The test environment is switched on only when something exists at this fixed path on
        // external storage; otherwise the default is left untouched.
        File file = new File(Environment.getExternalStorageDirectory() + "/111222333");
        if (file.exists()) {
            generalConfig.setTestEnv(true);
        }
        TUIKit.getConfigs().setGeneralConfig(generalConfig);
        TUIKit.getConfigs().setCustomFaceConfig(initCustomFaceConfig());
        return TUIKit.getConfigs();
    }

    private CustomFaceConfig initCustomFaceConfig() {
        CustomFaceConfig customFaceConfig = new CustomFaceConfig();
        CustomFaceGroup faceGroup1 = new CustomFaceGroup();
        faceGroup1.setPageColumnCount(5);
        faceGroup1.setPageRowCount(2);
        faceGroup1.setFaceGroupId(1);
        faceGroup1.setFaceIconPath("4350/tt01@2x.png");
        faceGroup1.setFaceIconName("4350");
        for (int i = 0; i <= 16; i++) {
            CustomFace customFace = new CustomFace();
            String suffix = i + "";
            if (i < 10) {
                suffix = "0" + i;
            }
            customFace.setAssetPath("4350/tt" + suffix + "@2x.png");
            customFace.setFaceName("tt" + suffix + "@2x");
            customFace.setFaceWidth(170);
            customFace.setFaceHeight(170);
            faceGroup1.addCustomFace(customFace);
        }

        customFaceConfig.addFaceGroup(faceGroup1);
        return customFaceConfig;
    }
}
