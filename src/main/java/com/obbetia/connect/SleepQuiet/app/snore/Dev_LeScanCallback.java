/*
 * Filters BLE scan results by searching each advertisement for the RX or DFU service UUID, and
 * hands matches to a subclass. With no bound address, it passes each matching SL60, SL70 or CYBE
 * device to onLeScanAll once. After resetOfBind, it reports only the bound device, once, through
 * onLeScanABind.
 */
package com.obbetia.connect.SleepQuiet.app.snore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.connect.SleepQuiet.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class Dev_LeScanCallback implements BluetoothAdapter.LeScanCallback {

    private String TAG = "Dev_LeScanCallback";

    /**
     * Addresses already passed to onLeScanAll; resetOfNoBind empties it.
     */
    private List<String> list = new ArrayList<String>();

    /**
     * Set when the bound device is found, so later advertisements are ignored until resetOfBind.
     */
    private boolean isScanBindDevice;

    private String mAddress;

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // 广播数据按字节倒序拼成十六进制字符串
        String hexRecord = "";
        int length = scanRecord.length;
        for (int i = 0; i < length; i++) {
            // Prepending reverses the whole record, so a 128-bit UUID sent least significant byte
            // first, as BLE advertising data carries it, reads in the order of the dash-free UUID
            // string; bytes 0x01, 0xAB give "AB01".
            hexRecord = String.format("%02X", scanRecord[i]) + hexRecord;
        }
        hexRecord = hexRecord.toUpperCase(Locale.CHINA);
        String srxuuid = Constants.Uuid.RX_SERVICE_UUID.toString()
                .replaceAll("-", "").toUpperCase(Locale.CHINA);
        String dfuuuid = Constants.Uuid.DFU_RX_SERVICE_UUID.toString()
                .replaceAll("-", "").toUpperCase(Locale.CHINA);
        if (TextUtils.isEmpty(mAddress)) {
            // 未绑定设备，所有设备都扫描，匹配RX服务或DFU服务
            if (hexRecord.indexOf(srxuuid) >= 0
                    || hexRecord.indexOf(dfuuuid) >= 0) {
                // 新扫描到的设备加入到list中，onLeScanAll
                if (list.indexOf(device.getAddress().toString()) > -1) {
                    return;
                }
		        // A device with a null or other name is not recorded, so it is tested again on
		        // each advertisement.
		        if (device.getName() != null
		        && (device.getName().equalsIgnoreCase("SL60")
		        ||device.getName().equalsIgnoreCase("SL70")
		        ||device.getName().equalsIgnoreCase("CYBE")))
		        {
                list.add(device.getAddress());
                Log.i(TAG, "扫描到新设备:" + device.getAddress());
                onLeScanAll(device);
	        }
            }
        } else {
            // 有绑定设备，只匹配绑定的地址
            if (isScanBindDevice) {
                // 已经扫描到绑定设备
                return;
            }
            // If a record holds both UUIDs, this branch wins and the device is reported as not in
            // DFU mode.
            if (hexRecord.indexOf(srxuuid) >= 0) {
                if (mAddress.equalsIgnoreCase(device.getAddress())) {
                    isScanBindDevice = true;
                    onLeScanABind(device, false);
                    Log.i(TAG, "搜索到绑定设备:" + mAddress);
                }
            } else if (hexRecord.indexOf(dfuuuid) >= 0) {
                if (mAddress.equalsIgnoreCase(device.getAddress())) {
                    isScanBindDevice = true;
                    onLeScanABind(device, true);
                    Log.i(TAG, "搜索到绑定设备处于升级模式:" + mAddress);
                }
            }
        }
    }

    /**
     * 扫描所有可见设备，即没有绑定设备时用
     *
     * @param device
     */
    protected abstract void onLeScanAll(BluetoothDevice device);

    /**
     * 扫描绑定的设备
     *
     * @param device
     */
    protected abstract void onLeScanABind(BluetoothDevice device, boolean isDfuMode);

    /**
     * 清除绑定地址和已扫描的设备列表
     */
    public void resetOfNoBind() {
        // isScanBindDevice is kept; only the bound branch reads it, and resetOfBind clears it.
        mAddress = null;
        list.clear();
    }

    /**
     * 设置绑定设备的地址
     *
     * @param mAddress
     */
    public void resetOfBind(String mAddress) {
        this.mAddress = mAddress;
        this.isScanBindDevice = false;
    }

}
