/*
 * Decides whether the current connection needs an HTTP proxy, and which host and port to use, and
 * keeps the answer in one shared instance. Each getInstance call rereads the state from the
 * preferred APN row in the telephony provider. If that read throws SecurityException, it reads the
 * active NetworkInfo's extra info instead. When the active network is Wi-Fi, the proxy flag is
 * cleared, and both recognised fixed hosts get port 80. Static helpers report connectivity, and
 * getNetworkType turns the result into a code string.
 */
package com.bridetra.platform.network;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.download.utils.DownloadTasks;

public class ApnProxy {
    /**
     * Content URI of the preferred APN row that queryApnProxy reads; the query may throw
     * SecurityException, which getInstance handles.
     */
    public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * These fields hold the last detected result. Paths that find no active network, or a type
     * they do not recognise, leave them unchanged, so values from an earlier refresh carry over.
     */
    private boolean useProxy;
    private String proxyHost;
    private String proxyPort;
    private String apnName;

    private static ApnProxy instance = new ApnProxy();

    private ApnProxy() {
    }

    public static ApnProxy getInstance() {
        if (null == instance) {
            instance = new ApnProxy();
        }
        // A SecurityException from the provider query switches to the NetworkInfo-based check;
        // refreshProxyState handles any other failure itself.
        try {
            instance.refreshProxyState();
        } catch (SecurityException e) {
            instance.applyConnectivityProxy();
        }
        return instance;
    }

    private void refreshProxyState() {
        try {
            ConnectivityManager cm =(ConnectivityManager) DKPlatformInternal.getInstance().getContext()
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo != null) {
                // 如果是wifi网络则不需要使用代理
                if ("wifi".equals(networkInfo.getTypeName().toLowerCase())) {
                    useProxy = false;
                } else {
                    // 查询是否使用代理
                    queryApnProxy();
                }
            }
        } catch (SecurityException e) {
            // Rethrown instead of being swallowed by the catch below, so that getInstance can fall
            // back to applyConnectivityProxy.
            throw e;
        } catch (Exception e) {
            // 出错的情况下默认不使用代理模式
            useProxy = false;
        }
    }

    private void queryApnProxy() {
        Context context = DKPlatformInternal.getInstance().getContext();
        ContentResolver resolver = context.getContentResolver();
        // Only the first row is read; a null cursor or an empty result leaves every field
        // unchanged.
        Cursor cursor = resolver.query(PREFERRED_APN_URI, new String[]{
                        "_id", "apn", "proxy", "port"}, null,
                null, null);
        if (cursor != null) {
            // 判断是否存在代理
            if (cursor.moveToFirst()) {
                int apnIndex = cursor.getColumnIndex("apn");
                int proxyIndex = cursor.getColumnIndex("proxy");
                int portIndex = cursor.getColumnIndex("port");
                apnName = cursor.getString(apnIndex);
                proxyHost = cursor.getString(proxyIndex);
                proxyPort = cursor.getString(portIndex);
                // 可以根据域名区分
                if (proxyHost != null && proxyHost.length() > 0) {
                    // The host is trimmed only for the comparison, so proxyHost keeps any
                    // surrounding spaces, and the row's port is replaced with 80 for both known
                    // hosts. Any other non-empty host turns the proxy off, while host and port
                    // stay set.
                    if ("10.0.0.172".equals(proxyHost.trim())) {
                        // 移动
                        useProxy = true;
                        proxyPort = "80";
                    } else if ("10.0.0.200".equals(proxyHost.trim())) {
                        // 电信
                        useProxy = true;
                        proxyPort = "80";
                    } else {
                        useProxy = false;
                    }
                } else {
                    if (apnName != null) {
                        String upperApnName = apnName.toUpperCase();
                        if (upperApnName.equals("CMWAP") || upperApnName.equals("UNIWAP") || upperApnName.equals("3GWAP")) {
                            // cmwap/uniwap网络通过10.0.0.172使用代理
                            useProxy = true;
                            proxyHost = "10.0.0.172";
                            proxyPort = "80";
                        } else if (upperApnName.equals("CTWAP")) {
                            // 电信的wap通过10.0.0.200使用代理
                            useProxy = true;
                            proxyHost = "10.0.0.200";
                            proxyPort = "80";
                        }
                    } else {
                        useProxy = false;
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Classifies by type name and, for MOBILE, by the exact lowercase extra info. For example,
     * "uniwap" contains "wap" and matches the first group, while "CMWAP" has no lowercase "wap"
     * and turns the proxy off. A null manager, no active network, or a type other than WIFI or
     * MOBILE returns without changing any field.
     */
    public void applyConnectivityProxy() {
        Context context = DKPlatformInternal.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return;

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return;
        }

        String networkType = info.getTypeName();
        if (networkType.equalsIgnoreCase("WIFI")) {
            useProxy = false;
        } else if (networkType.equalsIgnoreCase("MOBILE")) {
            String extra = info.getExtraInfo();
            if (extra != null) {
                if (extra.indexOf("wap") > -1) {
                    if (extra.equals("cmwap") || extra.equals("uniwap") || extra.equals("3gwap")) {
                        // cmwap网络通过10.0.0.172使用代理
                        useProxy = true;
                        proxyHost = "10.0.0.172";
                        proxyPort = "80";
                    } else if (extra.equals("ctwap")) {
                        // 电信的wap通过10.0.0.200使用代理
                        useProxy = true;
                        proxyHost = "10.0.0.200";
                        proxyPort = "80";
                    } else {
                        useProxy = false;
                    }
                } else {
                    useProxy = false;
                }
            } else {
                useProxy = false;
            }
        }
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    /**
     * Counts a network that is still connecting as connected, and returns false only when there is
     * no active network.
     */
    public static boolean isNetworkConnected() {
        Context context = DKPlatformInternal.getInstance().getContext();

        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * Returns false when the platform instance or its context is missing; otherwise returns true
     * only when the active network's type is TYPE_WIFI.
     */
    public static boolean isWifiConnected() {
        DKPlatformInternal instance = DKPlatformInternal.getInstance();
        if (null == instance)
            return false;

        Context context = instance.getContext();
        if (null == context) {
            return false;
        }

        ConnectivityManager cm =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public static boolean isWifiAvailable() {
        // Same Wi-Fi test as isWifiConnected, but it takes its context from
        // DownloadTasks.instance() instead of the platform singleton.
        Context context = DownloadTasks.instance();
        ConnectivityManager cm = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info= cm.getActiveNetworkInfo();
        if(info != null   &&  info.getType() == ConnectivityManager.TYPE_WIFI){
            return true;
        }
        return false;
    }

    /**
     * Returns "3" for Wi-Fi, "2" when the NetworkInfo check decides a proxy is needed, and "1"
     * otherwise. The check reruns here because getInstance may have used the provider path. For
     * example, MOBILE with extra "ctwap" returns "2".
     */
    public String getNetworkType(){
        String reType = "";
        if(isWifiConnected()){
            reType = "3";
        }
        else{
            applyConnectivityProxy();//对wap的判断
            if(isUseProxy()){
                reType = "2";
            }
            else{
                reType = "1";
            }
        }
        return reType;
    }
}
