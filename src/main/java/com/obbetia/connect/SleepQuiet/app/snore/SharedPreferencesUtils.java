/*
 * Static getters and setters over four SharedPreferences files: "login_user" for the signed-in
 * user, "binddevicezhq" for the bound device with its settings and sync counters,
 * "binddevicezhqsave" for battery level and last sync time, and "appinfor" for first-run flags and
 * the auto-sync switch. Each setter opens an editor and commits synchronously, ignoring commit's
 * boolean result. Getters supply defaults, so a value never saved reads as that default. Keys are
 * plain strings repeated in each getter and setter, so both sides must use the same key and file.
 */
package com.obbetia.connect.SleepQuiet.app.snore;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.obbetia.connect.SleepQuiet.app.entity.DeviceModle;
import com.obbetia.connect.SleepQuiet.app.entity.Deviceinfor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * sharedPreferences工具
 *
 */
public class SharedPreferencesUtils {

    public static final String KEY = "key";

    public static String getPhone(Context context) {
        SharedPreferences sp = context.getSharedPreferences("login_user",
                Context.MODE_PRIVATE);
        // Returns an empty string when no phone number is stored.
        return sp.getString("phone", "");
    }

    public static int getLoginId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("login_user",
                Context.MODE_PRIVATE);
        // -1 means no stored login id.
        return sp.getInt("id", -1);
    }

    // bluetooth
    public static void saveBluetoothDevice(Context context,
                                           BluetoothDevice device) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "binddevicezhq", Context.MODE_PRIVATE).edit();
        editor.putString("address", device.getAddress());
        // device.getName() can be null; putting a null string removes the "name" key, so
        // getDeviceInfor then reads "".
        editor.putString("name", device.getName());
        editor.commit();
    }

    // bluetooth
    public static void saveBluetoothName(Context context,
                                         String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "binddevicezhq", Context.MODE_PRIVATE).edit();
        editor.putString("name", name);
        editor.commit();
    }

    public static void deletBluetoothDevice(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "binddevicezhq", Context.MODE_PRIVATE).edit();
        // Clears the whole "binddevicezhq" file, so device info, type, model settings, sync count,
        // last sync id, product data and the hint flag go too; battery level and last sync time in
        // "binddevicezhqsave" remain.
        editor.clear();
        editor.commit();
    }

    // 保存设备信息
    public static void saveDeviceInfor(Context context, Deviceinfor deviceinfor) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "binddevicezhq", Context.MODE_PRIVATE).edit();
        editor.putString("device_id", deviceinfor.getDevice_id());
        editor.putString("device_serial", deviceinfor.getDevice_serial());
        // The key includes a leading space and matches the one getDeviceInfor reads; both must
        // change together.
        editor.putString(" fwversion", deviceinfor.getFwversion());
        editor.putString("hwversions", deviceinfor.getHwversions());
        editor.putBoolean("bindingUpdate", deviceinfor.getBindingUpdate());
        editor.commit();
    }

    public static void saveDeviceType(Context context, int type) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "binddevicezhq", Context.MODE_PRIVATE).edit();
        editor.putInt("device_type", type);
        editor.commit();
    }

    // 获取设备类型
    public static int getDeviceType(Context context) {
        SharedPreferences sp = context.getSharedPreferences("binddevicezhq",
                Context.MODE_PRIVATE);
        // Returns 0 when no type has been saved.
        return sp.getInt("device_type", 0);
    }

    // 保存设备日期
    public static void saveDeviceInforofDate(Context context, String date) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "binddevicezhq", Context.MODE_PRIVATE).edit();
        editor.putString("device_date", date);
        editor.commit();
    }

    public static void saveDeviceInforId(Context context, int id) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "binddevicezhq", Context.MODE_PRIVATE).edit();
        editor.putInt("pro_id", id);
        editor.commit();
    }

    public static Deviceinfor getDeviceInfor(Context context)

    {
        SharedPreferences sp = context.getSharedPreferences("binddevicezhq",
                Context.MODE_PRIVATE);
        Deviceinfor deviceinfor = new Deviceinfor();
        deviceinfor.setDevice_id(sp.getString("device_id", ""));
        // Each field falls back to a default when unset: "--" for the date, 0 for the product id,
        // false for bindingUpdate and "" for the rest.
        deviceinfor.setDevice_date(sp.getString("device_date", "--"));
        deviceinfor.setDevice_serial(sp.getString("device_serial", ""));
        deviceinfor.setMac(sp.getString("address", ""));
        deviceinfor.setName(sp.getString("name", ""));
        deviceinfor.setFwversion(sp.getString(" fwversion", ""));
        deviceinfor.setHwversions(sp.getString("hwversions", ""));
        deviceinfor.setBindingUpdate(sp.getBoolean("bindingUpdate", false));
        deviceinfor.setProId(sp.getInt("pro_id", 0));
        return deviceinfor;
    }

    public static String getBindDeviceAddress(Context context) {
        SharedPreferences sp = context.getSharedPreferences("binddevicezhq",
                Context.MODE_PRIVATE);
        // Returns null, not "", when no device is bound, unlike the "" mac default in
        // getDeviceInfor.
        return sp.getString("address", null);
    }

    /**
     * 同步数据的次数大于等于3次
     *
     * @return
     */
    public static boolean getSyncCountMax3(Context context) {
        SharedPreferences sp = context.getSharedPreferences("binddevicezhq",
                Context.MODE_PRIVATE);
        // A missing counter counts as 0, so this stays false until saveSyncCount has added up to
        // 3.
        return sp.getInt("syncCount", 0) >= 3;
    }

    /**
     * 累加同步次数
     *
     * @param context
     * @param value
     */
    public static void saveSyncCount(Context context, int value) {
        SharedPreferences sp = context.getSharedPreferences("binddevicezhq",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Read-modify-write: value is added to the stored count, so with 2 stored, saving 1 gives
        // 3 and getSyncCountMax3 turns true.
        editor.putInt("syncCount", value + sp.getInt("syncCount", 0));
        editor.commit();
    }

    public static int getBindDevicePower(Context context) {
        SharedPreferences sp = context.getSharedPreferences("binddevicezhqsave",
                Context.MODE_PRIVATE);
        int p = sp.getInt("power", 0);
        // Stored levels of 5 or less show as 0; above that, (p - 5) / 0.95 is rounded, so 100
        // gives 100 and 50 gives 45 / 0.95 = 47.4, rounded to 47.
        if (p <= 5) {
            return 0;
        }
        return Math.round((p - 5)/0.95f);
    }

    public static void saveBluetoothPower(Context context, int power) {

        SharedPreferences.Editor editor = context.getSharedPreferences(
                "binddevicezhqsave", Context.MODE_PRIVATE).edit();
        // Stores the raw level; getBindDevicePower applies the scaling on read.
        editor.putInt("power", power);
        editor.commit();
    }



    /**
     * 保存最近一次同步成功的数据实体id
     */
    public static void saveLastSyncDataId(Context context, int id) {
        SharedPreferences sp = context.getSharedPreferences("binddevicezhq",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // This "id" and "time" go to "binddevicezhq"; getLastSyncDataTime reads "time" from
        // "binddevicezhqsave", which saveLastSyncData writes.
        editor.putInt("id", id);
        editor.putLong("time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 获取最近一次同步成功的数据实体id，并将其重置为-1
     *
     * @param context
     * @return
     */
    public synchronized static int getLastSyncId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("binddevicezhq",
                Context.MODE_PRIVATE);
        // Returns 0 if no id was ever saved and -1 after a previous read, because the stored id is
        // reset to -1 at once. The method is synchronized on the class, so two callers in the
        // process cannot both take the same id.
        int id = sp.getInt("id", 0);
        sp.edit().putInt("id", -1).commit();
        return id;
    }

    /**
     * 获取最近一次同步的时间
     *
     * @param context
     */
    public static String getLastSyncDataTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("binddevicezhqsave",
                Context.MODE_PRIVATE);
        long time = sp.getLong("time", 0);
        // A stored 0, the default, shows as "--:--"; other times are formatted in the device's
        // default time zone.
        if (time == 0)
            return "--:--";
        Date date = new Date(time);
        SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy HH:mm",
                Locale.CHINA);
        return format1.format(date);
    }

    /**
     * 保存最近一次的同步的时间
     *
     * @param context
     */
    public static void saveLastSyncData(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "binddevicezhqsave", Context.MODE_PRIVATE).edit();
        // Stamps the current time, which getLastSyncDataTime shows.
        editor.putLong("time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 是否第一次启动App
     *
     * @param context
     * @return
     */
    public static boolean IsFirstUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appinfor",
                Context.MODE_PRIVATE);
        // True until SaveIsFirstUser stores false.
        return sp.getBoolean("isfirst", true);
    }

    /**
     * 保存第一次启动App的信息
     *
     * @param context
     */
    public static void SaveIsFirstUser(Context context) {
        context.getSharedPreferences("appinfor", Context.MODE_PRIVATE).edit()
                .putBoolean("isfirst", false).commit();
    }

    /**
     * 是否第一次登录App
     *
     * @param context
     * @return
     */
    public static boolean IsFirstLoginUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appinfor",
                Context.MODE_PRIVATE);
        // Uses its own key "isfirst1", so it is tracked apart from the first-launch flag.
        return sp.getBoolean("isfirst1", true);
    }

    /**
     * 保存第一次登录App的信息
     *
     * @param context
     */
    public static void SaveIsFirstLogin1(Context context) {
        context.getSharedPreferences("appinfor", Context.MODE_PRIVATE).edit()
                .putBoolean("isfirst1", false).commit();
    }

    /**
     * 保存自动同步开关
     *
     * @param context
     * @param update
     */
    public static void SaveIsAutoSync(Context context, boolean update) {
        context.getSharedPreferences("appinfor", Context.MODE_PRIVATE).edit()
                .putBoolean("isautosync", update).commit();
    }

    /**
     * 获得自动同步开关
     *
     * @param context
     * @return
     */
    public static boolean IsAutoSync(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appinfor",
                Context.MODE_PRIVATE);
        // Auto sync counts as on until SaveIsAutoSync stores false.
        return sp.getBoolean("isautosync", true);
    }

    public static DeviceModle getDeviceModel(Context context) {
        SharedPreferences sp = context.getSharedPreferences("binddevicezhq",
                Context.MODE_PRIVATE);
        DeviceModle model = new DeviceModle();
        // Defaults when nothing is saved: intensity 5, sensitivity 5, delay times 1, delay minutes
        // 1; the keys must match those in saveDeviceModel.
        model.setIntensity(sp.getInt("in", 5));
        model.setSensitivity(sp.getInt("sen", 5));
        model.setDelayTimes(sp.getInt("delaytimes", 1));
        model.setDelayMins(sp.getInt("delaymins", 1));
        return model;
    }

    public static void saveDeviceModel(Context context, DeviceModle model) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "binddevicezhq", Context.MODE_PRIVATE).edit();
        editor.putInt("sen",model.getSensitivity());
        editor.putInt("in", model.getIntensity());
        editor.putInt("delaytimes", model.getDelayTimes());
        editor.putInt("delaymins", model.getDelayMins());
        editor.commit();
    }

    /**
     * 保存产品数据
     *
     * @param context
     */
    public static void saveProductInfor(Context context, String data) {
        // Stored as given under "productdata"; deletBluetoothDevice removes it with the rest of
        // the file.
        context.getSharedPreferences("binddevicezhq", Context.MODE_PRIVATE)
                .edit().putString("productdata", data).commit();
    }

    public static void savePutHint(Context context, boolean isShow) {
        context.getSharedPreferences("binddevicezhq", Context.MODE_PRIVATE)
                .edit().putBoolean("puthint", isShow).commit();
    }

    public static boolean getPutHintIsShow(Context context) {
        SharedPreferences sp = context.getSharedPreferences("binddevicezhq",
                Context.MODE_PRIVATE);
        // False until savePutHint has stored true.
        return sp.getBoolean("puthint", false);
    }


}
