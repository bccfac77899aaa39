package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 渠道读取器。
 */
public class ChannelReader {
    private static final String CHANNEL_FILE = "bdp_channel";
    private static final String CHANNEL_XML_PATH = "META-INF/BDPChannelID.xml";
    private static final String DEFAULT_CHANNEL = "13744";
    
    private String channelId;

    public void loadChannel(Context context) {
        channelId = readChannelFile(context);
        String fileChannel = readChannelFromApk(context);
        if (!TextUtils.isEmpty(fileChannel)) {
            if (!fileChannel.equals(channelId)) {
                channelId = fileChannel;
                writeChannelFile(context, channelId);
            }
        } else {
            channelId = DEFAULT_CHANNEL;
            writeChannelFile(context, channelId);
        }
    }
    
    public String getChannel(Context context) {
        return channelId == null ? "" : channelId;
    }
    
    private static String readChannelFile(Context context) {
        String result = "";
        try {
            result = readStream(context.openFileInput(CHANNEL_FILE));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String readStream(InputStream inStream) {
        String result = "";
        try {
            byte[] buffer = new byte[256];
            int len = inStream.read(buffer);
            result = new String(buffer, 0, len, "utf-8");
            result = result.trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    private static String readChannelFromApk(Context context) {
        String channel = null;
        InputStream channelStream = null;
        try {
            PackageInfo pkgInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            String sourceDir = pkgInfo.applicationInfo.sourceDir;
            File sourceFile = new File(sourceDir);
            ZipFile zipFile = new ZipFile(sourceFile);
            ZipEntry zipEntry = zipFile.getEntry(CHANNEL_XML_PATH);

            if (zipEntry != null) {
                channelStream = zipFile.getInputStream(zipEntry);
                channel = parseChannelXml(channelStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (channelStream != null) {
                    channelStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    private static boolean writeChannelFile(Context context, String channel) {
        try {
            FileOutputStream os = context.openFileOutput(CHANNEL_FILE, Context.MODE_PRIVATE);
            os.write(channel.getBytes("utf-8"));
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static String parseChannelXml(InputStream inputStream) {
        String channel = "";
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(new BufferedReader(new InputStreamReader(inputStream)));
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = xmlPullParser.getName();
                    if ("chl".equalsIgnoreCase(tagName)) {
                        channel = xmlPullParser.nextText();
                        channel = channel.trim();
                        return channel;
                    }
                    break;
                default:
                    break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return channel;
    }
}
