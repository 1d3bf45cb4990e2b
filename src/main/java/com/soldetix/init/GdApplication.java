/*
 * Copies the game and channel settings from the application's manifest meta-data into static
 * fields of GdInit. It then sets up crash handling, local storage and the SDK address, on Android
 * 10 and later the OAID, and finally starts the channel SDK through GdChannel.appCreate.
 * GdInit.channelName and channelVer must be set before GdChannel is first used, because GdChannel
 * fixes its target class name at that moment. setPermission only stores an extra permission list
 * in GdInit.
 */
package com.soldetix.init;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.soldetix.init.oaid.ImeiOaidProviderHelper;
import com.soldetix.init.utils.CrashCatchHandler;

import java.util.Arrays;

/**
 *  游戏Application 接入类
 */
public class GdApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化全局异常处理
        CrashCatchHandler.getInstance().init(this);
        //获取清单文件中配置,请确保AndroidManifest.xml中正确配置
        Bundle metaData = GdInit.getApplicationMataData(this);
        if(metaData != null){
            // Bundle.getInt returns 0 for an absent key, so 0 counts as missing; gameId and
            // channelId below get the same check, and each only logs while startup goes on with 0.
            GdInit.topGameId = metaData.getInt("topGameId");
            if(GdInit.topGameId == 0){
                Log.e("gdsdk","缺少必要参数, 在application中添加<meta-data android:name=\"topGameId\" android:value=\"xxx\" />！");
            }
            //游戏id
            GdInit.gameId = metaData.getInt("gameId");
            if(GdInit.gameId == 0){
                Log.e("gdsdk","缺少必要参数, 在application中添加<meta-data android:name=\"gameId\" android:value=\"xxx\" />！");
            }
            //渠道id
            GdInit.channelId= metaData.getInt("channelId");
            if(GdInit.channelId == 0){
                Log.e("gdsdk","缺少必要参数, 在application中添加<meta-data android:name=\"channelId\" android:value=\"xxx\" />！");
            }
            //渠道
            GdInit.channelName= metaData.getString("channelName");
            // getString without a default gives null for an absent key; the other string settings
            // below fall back to defaults instead.
            if(GdInit.channelName == null){
                Log.e("gdsdk","缺少必要参数, 在application中添加<meta-data android:name=\"channelName\" android:value=\"xxx\" />！");
            }

            //本地存储
            GdInit.sharedPreferences = this.getSharedPreferences("GD_LOGINFO", MODE_PRIVATE);

            //版本（用于多渠道切换与选择）
            GdInit.channelVer = metaData.getString("channelVer" ,"");

            //cp主activity
            GdInit.mainActivity = metaData.getString("mainActivity","");

            //oaid版本
            GdInit.oaidVer = metaData.getString("msaOaidVer", "");

            //默认cp使用release版本
            GdInit.mainRun = metaData.getString("mainRun","release");
            //隐私声明配置
            GdInit.isPrivacy = metaData.getBoolean("isShowPrivacy", true);
            // Passing the current GdInit value as the default leaves it unchanged when the
            // manifest has no such key.
            GdInit.privacyUseragreement = metaData.getString("userAgreementUrl", GdInit.privacyUseragreement);
            GdInit.privacyPrivacypolicy = metaData.getString("privacyUrl", GdInit.privacyPrivacypolicy);
            GdInit.showPrivacyList = metaData.getString("privacyList", "存储权限：实现账号、图片的缓存和使用，图片的保存和分享；@@@@设备信息：读取设备唯一标识用于保护账号安全和福利发放；");
            //第三方使用的sdk列表
            GdInit.thirdSdkList = metaData.getString("thirdSdkList", "");
            //是否写入日志到文件中
            GdInit.isWriteLogToFile = metaData.getBoolean("isWriteLogToFile", false);

            //设置sdk地址
            GdInit.infoBean.setSdkUrl(this);

            //android10及以上版本获取oaid
            if(Build.VERSION.SDK_INT > 28){
                //读取缓存的oaid
                GdInit.oaid = GdInit.sharedPreferences.getString("my_oaid_data", "");
                // Relies on sharedPreferences assigned above. A cached value skips the lookup, and
                // only an empty or missing one calls ImeiOaidProviderHelper; below API 29
                // GdInit.oaid is not touched here.
                if(TextUtils.isEmpty(GdInit.oaid)){
                    ImeiOaidProviderHelper.getOaid(this);
                }
            }

            // Must stay after channelName and channelVer are read, since this first use of
            // GdChannel fixes the class it forwards to.
            GdChannel.appCreate(this);
        }else{
            Log.e("gdsdk","缺少<meta-data>参数, 请参考对接文档!");
            // Without any meta-data the process ends here, before GdChannel is reached.
            System.exit(0);
        }
    }


    /**
     * 额外需要添加的权限列表
     */
    public static void setPermission(String[] permissions){
        GdInit.addPermissionList = permissions;
        // A null array is still stored, replacing any earlier list, but is not logged.
        if(permissions != null){
            Log.i("gdsdk","【cp call GdApplication.setPermission method, permissions:" + Arrays.toString(permissions) +"】");
        }
    }


}
