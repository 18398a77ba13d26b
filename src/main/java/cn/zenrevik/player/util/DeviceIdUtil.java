/*
 * Builds an identifier for this device from the first non-empty of the IMEI, SIM serial number,
 * Wi-Fi MAC address and a random UUID, each prefixed with a tag such as imei or wifi.
 * getOrCreateUuid() reads the UUID from the global config under uuid and creates and stores one
 * when none is there. getDeviceId() is synchronized and keeps its result in cachedDeviceId only
 * when it runs to its end.
 */
package cn.zenrevik.player.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.blankj.utilcode.util.ObjectUtils;

import java.util.UUID;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.config.ConfigFacade;

public final class DeviceIdUtil {
    private static String cachedDeviceId;

    /**
     * 给设备加一个唯一标识
     *
     * @return 设备的唯一标识
     */
    public synchronized static String getDeviceId() {

        // A non-empty cached value is returned at once.
        if (ObjectUtils.isNotEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }
        Context context = PlayerApp.getApplication();
        StringBuilder deviceId = new StringBuilder();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (ObjectUtils.isNotEmpty(imei)) {
                deviceId.append("imei");
                deviceId.append(imei);
                // Each early return hands back the id without storing it in cachedDeviceId.
                return deviceId.toString();
            }

            String szi = tm.getSimSerialNumber();
            if (ObjectUtils.isNotEmpty(szi)) {
                deviceId.append("sn");
                deviceId.append(szi);
                return deviceId.toString();
            }

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String wifiMac = wifiInfo.getMacAddress();
            if (ObjectUtils.isNotEmpty(wifiMac)) {
                deviceId.append("wifi");
                deviceId.append(wifiMac);
                return deviceId.toString();
            }
            String uuid = getOrCreateUuid();
            if (ObjectUtils.isNotEmpty(uuid)) {
                deviceId.append("id");
                deviceId.append(uuid);
                return deviceId.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception falls back to the UUID with the id prefix.
            deviceId.append("id").append(getOrCreateUuid());
        }
        Log.e("getDeviceId : ", deviceId.toString());
        // Reached after an exception, or when no source gave a value; only then is the result
        // cached.
        cachedDeviceId = deviceId.toString();
        return cachedDeviceId;
    }

    public static String getOrCreateUuid() {
        String id = ConfigFacade.getGlobalString("uuid", "");
        // An empty stored value leads to a new random UUID, which is saved.
        if (ObjectUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            ConfigFacade.setGlobalString("uuid", id, false);
        }
        return id;
    }

}
