/*
 * Gathers the app's fixed values in one place and groups them into nested static classes: short
 * identifier strings, server addresses, database settings, broadcast action names, event names,
 * storage paths, string keys, command byte arrays and Bluetooth UUIDs. Apart from building the
 * arrays and UUIDs when the class loads, nothing here runs logic, and other code reads these
 * fields directly. Most values are static final Strings or primitives built from literals, so the
 * compiler copies them into each class that uses them, and changing one means rebuilding those
 * classes as well. A few fields lack final and can be reassigned at runtime.
 */
package com.obbetia.connect.SleepQuiet;

import java.util.UUID;

/**
 * Holds only static members, and the nested classes are static too, so a value is reached as
 * Constants.Action.X without creating any instance.
 */
public class Constants {

    /**
     * Also serves as the prefix of most Action and EventBus strings, so changing it renames all of
     * those at once.
     */
    public static final String SnoreCircle = "SnoreCircle";
    public static final String CYBE = "CYBE";
    public static final String VVFLY = "VVFLY";
    public static final String SL60 = "SL60";
    public static final String SL70 = "SL70";
    public static final String SHARE_FILE_NAME = "share_earwornsnoring_name";
    public static final String ENGLISH = "fonts/english.ttf";
    public static final String CHINESE = "fonts/chinese.ttf";
    /**
     * Package-private and not final, so unlike the fields around it this is read at runtime and
     * can be reassigned by classes in this package.
     */
    static String baseUrl = "http://api.sleepdevice.example:8089/";
    /**
     * Spells out the same host and port as baseUrl instead of building on it, so changing baseUrl
     * leaves this address as it is.
     */
    public static final String UPDATE_VERSION_URL = "http://api.sleepdevice.example:8089/fatbirdCloud/version/snoreCircle_version.xml";//版本更新地址
    public static final String WEBSITE = "http://www.sleepdevice.example/";
    public static final String DATABASE_NAME = "snorecircle.db";
    public static final int DATABASE_VERSION = 1;
    public static final String PHONE = "4001234567";
    public static final String DEVICETYPE_VVE_CYBE = "VVE_CYBE";
    /**
     * Holds the same text as CYBE, and DEVICETYPE_VVFLY below holds the same text as VVFLY, so an
     * equals check cannot tell each pair apart.
     */
    public static final String DEVICETYPE_VVFLY_CYBE = "CYBE";
    public static final String DEVICETYPE_VVFLY = "VVFLY";    //设备类型
    public static final String DEVICETYPE_VVE = "VVe";//设备类型
    // 广播
    public static class Action {
        /**
         * The prefix is joined with no separator, so this value is "SnoreCircleresult.device"; the
         * same holds for every entry here built from SnoreCircle.
         */
        public static final String BROADCAST_RESULT_SEARCH_DEVICE = SnoreCircle + "result.device";
        public static final String BROADCAST_RESULT_SEARCH_STOP = SnoreCircle + "result.device.stop";
        public static final String BROADCAST_ACTION_STOP_SEARCH_DEVICE = SnoreCircle + "broadcase.stop.device";
        public static final String BROADCAST_ACTION_REMOVE_DEVICE = SnoreCircle + "broadcase.remove.device";
        public static final String BROADCAST_ACTION_SET_DISCONNERION = SnoreCircle + "broadcase.set.disconnection";
        public static final String BROADCAST_ACTION_SEARCH_DEVICE = SnoreCircle + "broadcase.action.search.device";
        public static final String BROADCAST_ACTION_DATA_SYNC = SnoreCircle + "broadcase.data";
        public static final String BROADCAST_ACTION_CONNECTION_SUCCESS = SnoreCircle + "connection.success";
        public static final String BROADCAST_ACTION_ALARM = SnoreCircle + "broadcase.alarm";
        public static final String BROADCAST_ACTION_USER_CONNECTION = SnoreCircle + "broadcase.connect.device";
        public static final String BROADCAST_ACTION_SETTING = SnoreCircle + "broadcase.setting";
        public static final String BROADCAST_ACTION_SETTINGOUT = SnoreCircle + "broadcase.settingout";
        public static final String BROADCAST_ACTION_DISCONNECTION_DEVICE = SnoreCircle + "broadcase.disconnection";
        public static final String BROADCAST_ACTION_REQUST_OPENBLUETOOTH = SnoreCircle + "request.open.bluetooth";
        public static final String BROADCAST_ACTION_FWUPDATE_START = SnoreCircle + "broadcase.fwupdata.start";
        public static final String BROADCAST_ACTION_FWUPDATE_END = SnoreCircle + "broadcase.fwupdata.end";
        /**
         * Carries no SnoreCircle prefix, unlike the matching end action below, so a receiver must
         * match this exact text.
         */
        public static final String BROADCAST_ACTION_DATA_SYNC_START = "broadcase.flyjiang.data.start";
        public static final String BROADCAST_ACTION_DATA_SYNC_END = SnoreCircle + "broadcase.data.end";
        /**
         * Written as one literal with the prefix already included, so it does not follow a change
         * to SnoreCircle.
         */
        public static final String BROADCAST_ACTION_REAL_TIMEDATA = "SnoreCirclebroadcase.flyjiang.real.time.data";
        public static final String BROADCAST_ACTION_CONN_TIME_AUTO_DEVICE = SnoreCircle + "broadcase.conn.time.auto.device";
        public static final String BROADCAST_ACTION_CONN_AUTO_DEVICE = SnoreCircle + "broadcase.conn.auto.device";
        public static final String BROADCAST_ACTION_SET_MODEL = SnoreCircle + "broadcase.set.model";
        public static final String BROADCAST_ACTION_CONN_DEVICE = SnoreCircle + "broadcase.conn.device";
        public static final String BROADCAST_ACTION_POWER = SnoreCircle + "broadcase.power";
        public static final String BROADCAST_ACTION_UPDATESNOREDATA = SnoreCircle + "upload.updatesnoredata";
        public static final String BROADCAST_ACTION_RECSNOREDATA = SnoreCircle + "upload.recsnoredata";
        public static final String BROADCAST_ACTION_RECSNOREMINUTEDATA = SnoreCircle + "upload.recsnoreminutedata";
        public static final String BROADCAST_ACTION_DEVICESNOREDATA = SnoreCircle + "upload.devicesnoredata";
        public static final String BROADCAST_ACTION_POSTIMAGE = SnoreCircle + "upload.postimage";
    }

    // 数值定义
    public static class code {
        /**
         * Not final, so these are plain mutable statics rather than compile-time constants, and an
         * assignment anywhere changes the value every reader sees.
         */
        public static int resultcodeselectcamera = 101;
        public static int resultcodecamera = 102;
    }

    //布局尺寸
    public static class dimension {
        /**
         * Held as double, so an int divided by these gives a fractional result: for example, 1080
         * / UI_width is 1.5 rather than 1.
         */
        public static final double UI_width = 720;
        public static final double UI_height = 1280;
        /**
         * Kept as int, so arithmetic with it stays integer unless it is mixed with the double
         * fields above: 134 / 2 is 67, but 134 / UI_width is a fraction.
         */
        public static final int UItitle_height = 134;
    }

    //存储文件路径
    public static class path {
        /**
         * Only IMAGEPOSTPATH and IMAGECACHEPATH are built from this root; the other paths repeat
         * its text as literals, so renaming the root moves just those two.
         */
        public static final String ROOTPAHN = "/sleepquiet";//根路径
        public static final String DOWNLOAD = "/sleepquiet/download";//下载路径
        public static final String LOGPATH = "/sleepquiet/log";//本地日志
        public static final String SYNCLOGPATH = "/sleepquiet/synclog";//同步数据日志
        public static final String EXPLOG = "/sleepquiet/ExpLog";//异常日志
        public static final String CSVPATH = "/sleepquiet/csv";//保存csv文件路径
        public static final String PDFPATH = "/sleepquiet/pdf";//保存pdf文件路径
        public static final String AUDIOPATH = "/sleepquiet/autio";//录音存放路径
        /**
         * Resolves to "/sleepquiet/postimg".
         */
        public static final String IMAGEPOSTPATH = ROOTPAHN + "/postimg";//上传的图片文件
        public static final String IMAGECACHEPATH = ROOTPAHN + "/image";//图片缓存文件路径

        public static final String APPINFOR = "appinfor";//本地配置信息
        public static final String LONGIN_USER = "login_user";//本地用户信息
        public static final String CIRCLE = "circle";
        public static final String SNORERECORD = "snorerecord";//打鼾信息记录
        public static final String SUOPPING = "suopin";
        public static final String BINDEDEVICEZHQ = "binddevicezhq";//绑定zhq
        public static final String BINDEDEVICEZHQSAVE = "binddevicezhqsave";//绑定zhq


        public static final String URLCATCHIMG = "img";// 存储图片
        public static final String URLCATCHJSON = "json";// 存储json串


    }

    // 提供的字段
    public static class name {
        public static final String NAME = "name";
        /**
         * Its value is "devieid", which differs from DEVICE_ID's "device_id", so the two constants
         * name separate keys.
         */
        public static final String DEVICEID = "devieid";
        public static final String TIME = "time";
        public static final String CLEARTYPE = "cleartype";
        public static final String MODELID = "modelid";
        public static final String MODELNAME = "modelname";
        public static final String SLEEPTYPE = "sleeptype";
        public static final String DELAYTIMES = "delaytimes";
        public static final String DELAYMINS = "delaymins";
        public static final String ALARMTIME = "alarmtime";
        public static final String HOUR = "hour";
        public static final String MINUTE = "minute";
        public static final String POWER = "power";
        public static final String ISFIRST = "isfirst";
        public static final String ISFIRST1 = "isfirst1";
        public static final String ISFIRSTDEV = "isfirstdev";
        public static final String ISFIRSTREC = "isfirstrec";
        public static final String ISFIRSTRECINFOR = "isfirstrecinfor";
        public static final String DEVICE_SERIAL = "device_serial";
        public static final String SYCNLOG = "synclog_android";
        public static final String DBLOG = "DBlog_android";
        public static final String Exceptionlog = "exceptionlog_android.txt";
        public static final String EXPORTCSV = "SleepQuiet.csv";
        public static final String EXPORTPDF = "SleepQuiet.pdf";
        public static final String ID = "id";
        public static final String PHONE = "phone";
        public static final String ADDRESS = "address";
        public static final String KEY = "key";
        public static final String HWVERSIONS = "hwversions";
        /**
         * The value begins with a space, so it matches only text that includes that leading space.
         */
        public static final String FWVERSION = " fwversion";
        public static final String DEVICE_DATE = "device_date";
        public static final String DEVICE_TYPE = "device_type";
        public static final String DEVICE_ID = "device_id";
        public static final String in_auto = "in_auto";
        public static final String IN = "in";
        public static final String POSTIMG = "postimg";
        public static final String ISUPDATE = "isUpdate";
        public static final String BINDINGUPDATE = "bindingUpdate";
        public static final String PRODUCTDATA = "productdata";
        public static final String PROID = "pro_id";
        public static final String SEN = "sen";
        public static final String LOADURL = "loadUrl";
        public static final String PUTHINT = "puthint";
        public static final String ISAUTOSYNC = "isautosync";
        public static final String ALARM = "alarm";
        public static final String SYNCCOUNT = "syncCount";
        public static final String VOLUME = "volume";
        public static final String ISVIBRATION = "isvibration";
        public static final String VERSIONNAME = "versionName";
        public static final String VERSIONCODE = "versionCode";
        public static final String SENSITIVITY_AUTO="sensitivity_auto";
    }

    // 设备指令
    public static class Cmd {

        /**
         * Each command is a byte array created once when the class loads. final fixes only the
         * reference, so every user shares one array, and a write to any element changes that
         * command for all of them.
         */
        public static final byte[] CMD_DISCONNERION = new byte[]{0x0A, 0x26, 0x00};
        /**
         * Holds the same bytes as the line above, as CMD_DEVICEBLUETOOTH_QUERY does with
         * CMD_BLUEINFOR_QUERY, so either name yields identical content.
         */
        public static final byte[] CMD_DISCONECTION = new byte[]{0x0A, 0x26, 0x00};
        public static final byte[] CMD_POWER = new byte[]{0x0A, 0x17, 0x00, 0x00};
        public static final byte[] CMD_CONN_CHECK = new byte[]{0x0A, 0x12, 0x00, 0x02, 0x5A, 0x5A};
        public static final byte[] CMD_BLUEINFOR_QUERY = new byte[]{0x0A, 0x15, 0x00, 0x0A};
        public static final byte[] CMD_SYNC = new byte[]{0x0A, 0x22, 0x01, 0x01};
        public static final byte[] CMD_FW_UP = new byte[]{0x0A, 0x11, 0x00, 0x00, 0x25};
        public static final byte[] CMD_CLEAR = new byte[]{0x0A, 0x25, 0x00};
        public static final byte[] CMD_DEVICEINFO_QUERY = new byte[]{0x0A, 0x13, 0x00, 0x00};
        public static final byte[] CMD_PRODUCT_QUERY = new byte[]{0x0A, 0x14, 0x00, 0x04};
        public static final byte[] CMD_DEVICEBLUETOOTH_QUERY = new byte[]{0x0A, 0x15, 0x00, 0x0A};
        public static final byte[] CMD_SNORSENSITIVITY = new byte[]{0x0A, 0x16, 0x00, 0x04, 0x00, 0x00, 0x00, 0x00};
        public static final byte[] CMD_SNORSENSITIVITY_QUERY = new byte[]{0x0A, 0x16, 0x00, 0x02, 0x01, 0x01, 0x01};
        public static final byte[] CMD_TIME = new byte[]{0x0A, 0x18, 0x00, 0x06, 0x14, 0x0A, 0x0A, 0x0D, 0x0E, 0x0F};
        public static final byte[] CMD_PILOT_LAMP = new byte[]{0x0A, 0x19, 0x01};
        public static final byte[] CMD_DELICACY = new byte[]{0x0A, 0x16, 0x00, 0x02, 0x01, 0x01};
        public static final byte[] CMD_REAL_TIMESTART = new byte[]{0x0A, 0x21, 0x01, 0x01};
        public static final byte[] CMD_REAL_TIMEEND = new byte[]{0x0A, 0x21, 0x00, 0x00};
        public static final byte[] CMD_NEW_SYNC = new byte[]{0x0A, 0x24, 0x01, 0x02, 0x00, 0x00};
    }

    //UUID
    public static class Uuid {

        /**
         * UUID.fromString parses each string when Uuid is first initialised, and a malformed
         * string would throw IllegalArgumentException at that point.
         */
        public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");//服务

        public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");//写数据

        public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");//接收数据

        /**
         * The standard Bluetooth Client Characteristic Configuration descriptor UUID, the
         * descriptor a client writes to in order to turn on notifications for a characteristic.
         */
        public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");//注册通知

        public static final UUID DFU_RX_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");//固件升级的uuid
    }

    //EventBus
    public static class EventBus {
        /**
         * Constants.SnoreCircle is the same outer field that the unqualified name reaches, so this
         * value is "SnoreCirclegetfmviewsion".
         */
        public static final String GETFMVIEWSION = Constants.SnoreCircle + "getfmviewsion";
        public static final String REFHEAD = Constants.SnoreCircle + "refhead";
        public static final String DATA_COMPLETE = Constants.SnoreCircle + "data_complete";
        public static final String CONNECTCOMPLETE = Constants.SnoreCircle + "connectcomplete";
        public static final String CONNECTIONDEVICE = Constants.SnoreCircle + "connectiondevice";
        public static final String DISCONNECTIONDEVICE = Constants.SnoreCircle + "disconnectiondevice"; //断开连接
        public static final String DATA_DELETE = Constants.SnoreCircle + "data_delete";
        /**
         * This entry and several below carry no prefix, so each one equals its literal text
         * exactly.
         */
        public static final String SYNCDATAERROR = "syncdataerror";//同步数据异常
        public static final String STOPSOUNDRECORDING = "stopsoundrecording";//完成录音
        public static final String STOPSOUNDRECORDINGERROR = "stopsoundrecordingerror";//完成录音 有异常
        public static final String PRODECTREFRESH = Constants.SnoreCircle + "prodectrefresh";//产品刷新
        public static final String ZHQEFRESH = Constants.SnoreCircle + "zhqtrefresh";//ZHQ绑定刷新
        public static final String DEVICEUPDATE = Constants.SnoreCircle + "deviceupdate";//设备更新
        public static final String AUTOSYNCDATASTART = "autosyncdatastart";//开始同步数据
        /**
         * Not final, unlike its neighbours, so it is read at runtime, and a reassignment changes
         * this event name for every later reader.
         */
        public static String BLUETOOTHERROR = "bluetootherror";
        /**
         * The unqualified SnoreCircle resolves to the same outer field as Constants.SnoreCircle
         * above, giving "SnoreCirclebind.device".
         */
        public static final String BINDNEWDEVICE = SnoreCircle + "bind.device";
    }
}
