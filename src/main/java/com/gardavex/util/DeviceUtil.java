/*
 * Gathers hardware, telephony and storage facts about the device into one map for reporting.
 * getDeviceInfo is the entry point: it reads the telephony, Wi-Fi and display services of the
 * given activity and calls the helpers below. Those helpers parse /proc/meminfo and /proc/cpuinfo
 * or query StatFs, and fall back to zeros or empty strings when a source cannot be read. Sizes are
 * reported in megabytes.
 */
package com.gardavex.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.gardavex.service.Constant;
import com.gardavex.service.DcCoreService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

public class DeviceUtil
{
    public static String getDeviceId()
    {
        // This id comes from the core service singleton, whereas getDeviceInfo computes a fresh
        // one through DeviceUUIDUtil.
        return DcCoreService.getInstance().getDeviceId();
    }

    public static Map<String, Object> getDeviceInfo(Activity activity)
    {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        Map<String, Object> map = new HashMap<String, Object>();
        // Values are stored exactly as returned, so telephony getters that yield null put null
        // entries into the HashMap.
        map.put("deviceId", DeviceUUIDUtil.process(activity));
        map.put("deviceType", Constant.DEVICE_TYPE_ANDROID);
        map.put("deviceModel", Build.MODEL);
        Display display = activity.getWindowManager().getDefaultDisplay();
        map.put("widthPixels", display.getWidth());
        map.put("heightPixels", display.getHeight());
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        map.put("macAddr", wifi.getConnectionInfo().getMacAddress());
        map.put("mobileNo", tm.getLine1Number());
        map.put("OSSDKVersion", Build.VERSION.SDK);
        map.put("OSReleaseVersion", Build.VERSION.RELEASE);
        map.put("netWorkCountryISO", tm.getSimCountryIso());
        map.put("netWorkOperator", tm.getNetworkOperator());
        map.put("netWorkOperatorName", tm.getNetworkOperatorName());
        map.put("netWorkType", tm.getNetworkType());
        map.put("phoneType", tm.getPhoneType());
        map.put("simId", tm.getDeviceId());
        map.put("simCountryISO", tm.getSimCountryIso());
        map.put("simOperator", tm.getSimOperator());
        map.put("simOperatorName", tm.getSimOperatorName());
        map.put("simSerialNumber", tm.getSimSerialNumber());
        map.put("simState", tm.getSimState());
        map.put("subscriberId", tm.getSubscriberId());
        // One read of /proc/cpuinfo supplies both the model and the frequency slot; the serial
        // comes from a separate read.
        String[] cpuInfos = DeviceUtil.getCpuInfo();
        map.put("cpuModel", cpuInfos[0]);
        map.put("cpuSerialNumber", DeviceUtil.getCPUSerial());
        map.put("cpuFrequency", cpuInfos[1]);
        map.put("romSize", DeviceUtil.getTotalInternalMemorySize());
        map.put("ramSize", DeviceUtil.getTotalMemory(activity));
        // Index 0 is the total size, which is 0 when external storage is not mounted.
        map.put("sdCardSize", getSDCardMemory()[0]);
        return map;
    }


    /**
     * 获得SD卡总大小
     *
     * @return
     */
    public static long[] getSDCardMemory()
    {
        // Both slots stay 0 unless storage is mounted, so callers cannot tell unmounted storage
        // from empty storage.
        long[] sdCardInfo = new long[2];
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long bSize = sf.getBlockSize();
            long bCount = sf.getBlockCount();
            long availBlocks = sf.getAvailableBlocks();

            // The sizes are multiplied as longs before dividing, which avoids int overflow:
            // 4096-byte blocks times 2,000,000 blocks is 8,192,000,000 bytes, and dividing by 1024
            // twice gives 7812 MB.
            sdCardInfo[0] = bSize * bCount / 1024 / 1024; // 总大小
            sdCardInfo[1] = bSize * availBlocks / 1024 / 1024; // 可用大小
        }
        return sdCardInfo;
    }


    /**
     * 获取手机运行内存MB
     *
     * @param context
     * @return
     */
    private static long getTotalMemory(Activity context)
    {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件

        String line;
        String[] fields;
        long initial_memory = 0;
        try
        {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            line = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            // The first line has the form "MemTotal:  2048000 kB"; splitting on whitespace puts
            // the number at index 1.
            fields = line.split("\\s+");

            // Example: 2048000 / 1024 = 2000; integer division drops any remainder.
            initial_memory = Integer.valueOf(fields[1]).intValue() / 1024;// 系统总内存单位是KB，除以1024转换为MB

            bufferedReader.close();

        } catch (IOException e)
        {
        }

        // Stays 0 when the file cannot be read.
        return initial_memory;
    }

    /**
     * 获得手机ROM总大小
     *
     * @return
     */
    public static long getTotalInternalMemorySize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Block count times block size gives the bytes of the data partition, and dividing by 1024
        // twice turns that into MB.
        return (totalBlocks * blockSize) / 1024 / 1024;
    }

    /**
     * 从 /proc/cpuinfo 读取CPU型号和频率
     */
    public static String[] getCpuInfo()
    {
        String cpuInfoPath = "/proc/cpuinfo";
        String line = "";
        String[] cpuInfo =
                {"", ""};
        String[] fields;
        try
        {
            FileReader fr = new FileReader(cpuInfoPath);
            BufferedReader bufferedReader = new BufferedReader(fr, 8192);
            line = bufferedReader.readLine();
            // Tokens from index 2 onward are joined with a trailing space, which skips the label
            // and the colon; "Processor : ARMv7 rev 2" gives "ARMv7 rev 2 ".
            fields = line.split("\\s+");
            for (int i = 2; i < fields.length; i++)
            {
                cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
            }
            line = bufferedReader.readLine();
            fields = line.split("\\s+");
            // Appends the third token of the second line to the empty default; an IOException
            // leaves both slots empty.
            cpuInfo[1] += fields[2];
            bufferedReader.close();
        } catch (IOException e)
        {
        }
        return cpuInfo;
    }

    public static String getCPUSerial()
    {
        String str = null;
        String strCPU = "0000000000000000";
        LineNumberReader input = null;
        try
        {
            // Runs cat as a child process instead of opening the file, then scans its output line
            // by line.
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);

            // At most 99 lines are read; the loop also stops at the end of output or at the first
            // line containing "Serial".
            for (int i = 1; i < 100; i++)
            {
                str = input.readLine();
                if (str != null)
                {
                    if (str.indexOf("Serial") > -1)
                    {
                        // Keeps the text after the first colon, trimmed, so "Serial : abc123"
                        // gives "abc123"; without such a line the preset default is returned.
                        strCPU = str.substring(str.indexOf(":") + 1, str.length()).trim();
                        break;
                    }
                } else
                {
                    break;
                }
            }
            pp.destroy();
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return strCPU;
    }
}
