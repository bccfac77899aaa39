/*
 * Builds the binary body of one API request and decodes the server's reply, while subclasses
 * supply the JSON through the buildRequestBody and handleResponse hook chains. buildRequestData
 * makes a 64-byte header (session key, protocol version, encryption type, action code, checksum
 * slice, platform id) and appends the JSON body as plain text, gzip data or data encrypted with
 * the session secret. onReceive reverses this for a Base64 reply with a 32-byte header: it checks
 * the header status and checksum, decodes and parses the body, and stores code, description and
 * data. dispatch then hands that stored result to the callback and hooks.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.jni.RootUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the type a subclass parses from a successful reply; one instance carries one request
 * through buildRequestData, onReceive and dispatch, because onReceive writes the result fields
 * that dispatch reads afterwards.
 */
public class BaseRequest<T> {

  private static final String CHARSET = "utf-8";

  /**
   * The outgoing header is 64 bytes, while the incoming one (HEADER_LEN) is 32 bytes with a
   * different layout; see buildHeader and onReceive.
   */
  private static final int REQUEST_HEADER_SIZE = 64;
  /**
   * Number of session-key bytes copied to the start of the outgoing header; the protocol version
   * starts at this offset.
   */
  private static final int HASH_SIZE = 32;

  /**
   * These are the only encodings accepted by setEncryptType. The same number travels in request
   * header byte 34 and response header byte 0, and it is compared with == as a whole value, not as
   * bit flags.
   */
  public static final int ENCRYPT_NONE = 0;
  public static final int ENCRYPT_GZIP = 1;
  public static final int ENCRYPT_SESSION = 4;

  private static final int HEADER_LEN = 32;

  private Context appContext;

  private RequestContext sdkManager;

  private String actionName;
  /**
   * -1 means unset for actCode, version and encryptType; buildHeader then leaves their header
   * bytes zero.
   */
  private short actCode = -1;
  /**
   * Platform id taken from RequestContext, written as a 4-byte int at request header offset 42.
   */
  private int version = -1;
  private int encryptType = -1;

  private T resultData;

  /**
   * Keeps the application context, not the one passed in, and reads the platform id at
   * construction, so RequestContext.init should already have run; otherwise 0 is stored.
   */
  protected BaseRequest(Context context, String actionName, RequestContext sdkManager) {
    this.actionName = actionName;
    this.appContext = context.getApplicationContext();
    this.sdkManager = sdkManager;
    this.version = sdkManager.getPlatformId();
  }

  /**
   * Override to pick the action name at call time; a null or empty return keeps the name given to
   * the constructor.
   */
  protected String resolveActionName() {
    return null;
  }

  /**
   * A non-empty hook result replaces the stored name, so a later empty hook result still returns
   * the last one resolved.
   */
  final String getApiName() {
    String actionName = resolveActionName();
    if (!TextUtils.isEmpty(actionName)) {
      this.actionName = actionName;
    }
    return this.actionName;
  }

  protected final Context getContext() {
    return appContext;
  }

  private int resultCode;
  private String resultDesc;

  /* lifecycle related */

  private byte[] getSessionKey() {
    // Null when no handshake session is set; buildHeader then leaves the 32 session bytes zero.
    RequestListener s = sdkManager.getSession();
    if (s == null) {
      return null;
    }
    return s.getSessionKey();
  }

  /**
   * Null without a session; ENCRYPT_SESSION encoding then throws IllegalArgumentException when
   * sending and when receiving.
   */
  protected byte[] getSessionSecret() {
    RequestListener s = sdkManager.getSession();
    if (s == null) {
      return null;
    }
    return s.getSessionSecret();
  }

  protected final RequestContext getSdkManager() {
    return sdkManager;
  }

  /* dispatch */

  protected void onError(int resultCode, String description, T resultData) {
    Logger.debug("BaiduPlatformSDK", "ACT:" + actCode + ",resultCode:" + resultCode
        + ",resultDesc:" + description);
  }

  /**
   * The default forwards to deliverResult, which does nothing unless a subclass overrides it.
   */
  protected void onResult(int resultCode, String description, T resultData) { deliverResult(resultCode, description, resultData); }

  /**
   * Runs onError, which only logs, for every stored result, then the caller's callback, then
   * onResult. An exception from any of them is printed and the later steps are skipped.
   */
  final void dispatch(ResultCallback4<T> callback) {
    try {
      onError(resultCode, resultDesc, resultData);
      if (callback != null) {
        callback.onResult(resultCode, resultDesc, resultData);
      }
      onResult(resultCode, resultDesc, resultData);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only logs; the callback is not called on cancel.
   */
  final void onCancel(ResultCallback4<T> callback) {
    Logger.debug("BaiduPlatformSDK", "request cancel");
  }

  /**
   * Leaves resultData unchanged, so only setResultWithData replaces the data.
   */
  final void setResult(int resultCode, String description) {
    this.resultCode = resultCode;
    this.resultDesc = description;
  }

  final void setResultWithData(int resultCode, String description, T resultData) {
    this.resultCode = resultCode;
    this.resultDesc = description;
    this.resultData = resultData;
  }

  public final int getResultCode() {
    return resultCode;
  }

  public final String getResultDesc() {
    return resultDesc;
  }

  public final T getResultData() {
    return resultData;
  }

  /* data related */

  protected final void setEncryptType(int et) {
    // Must be called before buildRequestData, because encryptString returns no body for the unset
    // value -1; any value other than 0, 1 or 4 throws RuntimeException.
    this.encryptType = et;

    switch (et) {
      case ENCRYPT_NONE:
      case ENCRYPT_GZIP:
      case ENCRYPT_SESSION:
        break;
      default:
        throw new RuntimeException("unknown et.");
    }
  }

  protected final void setActCode(short actCode) {
    this.actCode = actCode;
  }

  short getActCode() {
    return actCode;
  }

  /**
   * First link of the response chain handleResponseBody → parseResponse → handleResponse.
   * Whichever link a subclass overrides writes an error text into result.first, writes the parsed
   * value into result.second on success, and returns whether parsing succeeded.
   */
  protected boolean handleResponseBody(RequestContext sdkManager, int resultCode,
                                             Pair<String, T> result, JSONObject json) {
    return parseResponse(sdkManager, resultCode, result, json);
  }

  /**
   * Last link of the request chain buildParams → buildBody → buildRequestJson → buildRequestBody;
   * returning null sends the header alone.
   */
  protected JSONObject buildRequestBody(RequestContext sdkManager) throws JSONException {
    return null;
  }

  /*
   * receive
   */
  private byte[] decryptBody(byte[] data) {
    // The first header byte names the encoding, and the encoded body is everything after the
    // 32-byte header.
    int headType = getHeaderType(data);
    byte[] body = null;
    try {
      body = decodeBody(headType, data, HEADER_LEN, data.length - HEADER_LEN);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return body;
  }

  /**
   * Recomputes the hex digest of the body and compares four of its characters, starting at the
   * index in header byte 7, with the four ASCII characters in bytes 8 to 11, ignoring case. For
   * example, byte 7 = 5 compares digest characters 5 to 8. A start past the digest's end, or any
   * exception, counts as a mismatch.
   */
  private boolean verifyChecksum(byte[] allData) {
    try {
      byte[] body = new byte[allData.length - HEADER_LEN];
      System.arraycopy(allData, HEADER_LEN, body, 0, body.length);
      String digest = DigestHelper.digestHex(body);
      if (digest == null) {
        return false;
      }
      byte offset = allData[7];
      if (offset + 4 > digest.length()) {
        return false;
      }
      String compareStr = digest.substring(offset, offset + 4);
      String server = new String(allData, 8, 4, CHARSET);
      if (!server.equalsIgnoreCase(compareStr)) {
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  private byte[] base64Decode(byte[] data) {
    byte[] decoded = null;
    try {
      // Malformed Base64 throws here; that becomes null and then "decrypt error" in onReceive.
      decoded = Base64.decode(data, Base64.DEFAULT);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return decoded;
  }

  private JSONObject parseJson(byte[] data) {
    try {
      // The cast assumes a JSON object; any other shape throws ClassCastException, which is caught
      // and returned as null.
      JSONObject json = (JSONObject) JsonUtils.parseJsonOrText(data, CHARSET);
      return json;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @SuppressWarnings("rawtypes")
  final void onReceive(byte[] data) {

    int length = data.length;
    if (length == 0) {
      setResult(-2, formatValue("receive size error"));
      return;
    }
    // The whole reply is Base64 text; the binary header and body exist only after this decode.
    data = base64Decode(data);
    if (data == null) {
      setResult(-2, formatValue("decrypt error"));
      return;
    }
    /* 小于头的长度 */
    length = data.length;
    // Header reads below touch bytes 0 to 11, so anything shorter than 32 bytes is rejected before
    // them.
    if (length < HEADER_LEN) {
      setResult(-2, formatValue("receive size error"));
      return;
    }
    /* header上的错误码 */
    int readStatus = readHeaderCode(data);

    // handleSessionError is true for any non-zero status, after it has cleared the session or the
    // account for 2 and 18; resolveErrorCode then maps the status to the stored code and text.
    if (handleSessionError(readStatus)) {
      Pair<Integer, String> result = sdkManager.resolveErrorCode(getContext(), readStatus);
      setResult(result.first, result.second);
      return;
    }
    /* 没有包体 */
    if (length == HEADER_LEN) {
      return;
    }

    // The checksum is computed over the body as received, before it is decoded.
    if (!verifyChecksum(data)) {
      setResult(-2, formatValue("checksum error"));
      return;
    }
    byte[] body = decryptBody(data);
    if (body == null) {
      setResult(-2, formatValue("decrypt error"));
      return;
    }
    JSONObject json = parseJson(body);
    Logger.verboseFor(BaseRequest.class, "Post: 下行 : ACT = " + actCode + (json==null?"":json));
    if (json == null) {
      setResult(-2, formatValue("json error"));
      return;
    }
    // ResultCode arrives as a string: missing or empty gives the "absent" message, and non-numeric
    // text gives the "format" message.
    String strResultCode = json.optString("ResultCode", null);
    if (TextUtils.isEmpty(strResultCode)) {
      setResult(-2, formatAbsent("ResultCode"));
      return;
    }
    int resultCode = -2;
    try {
      resultCode = Integer.parseInt(strResultCode);
    } catch (NumberFormatException nfe) {
      setResult(-2, formatInvalid("ResultCode"));
      return;
    }
    String resultMsg = json.optString("Result", null);
    // The handler below still runs and sees this code, and the result it leads to replaces the one
    // stored here.
    if (resultCode != 0) {
      setResult(resultCode, resultMsg);
    }
    T result = null;
    String errorMessage = null;
    // The handler fills this pair in place: first holds an error text, second holds the parsed
    // data.
    Pair<String, T> parseResult = new Pair(errorMessage, result);
    if (!handleResponseBody(sdkManager, resultCode, parseResult, json)) {
      errorMessage = parseResult.first;
      setResult(-2, errorMessage);
    } else {
      errorMessage = parseResult.first;
      result = parseResult.second;
      // The server's Result text takes precedence over the handler's message when it is non-empty.
      errorMessage = TextUtils.isEmpty(resultMsg) ? errorMessage : resultMsg;
      setResultWithData(resultCode, errorMessage, result);
    }
  }

  /**
   * 解压缩body
   * 
   * @param type 包头标记的msgType
   * @param src 原数据
   * @param offset 加密数据起始点
   * @param length 加密数据长度
   * @return 解密后数据
   * @throws Exception
   */
  private byte[] decodeBody(int type, byte[] src, int offset, int length) throws Exception {
    byte[] result = null;
    switch (type) {
    case ENCRYPT_NONE:
      result = new byte[length];
      System.arraycopy(src, offset, result, 0, result.length);
      break;
    case ENCRYPT_GZIP:
      result = gunzip(src, offset, length);
      break;
    case ENCRYPT_SESSION:
      byte[] secret = getSessionSecret();
      result = aesDecrypt(secret, src, offset, length);
      break;
    // An unknown type returns null, which onReceive reports as "decrypt error".
    default:
      break;
    }
    return result;
  }

  /**
   * Inflates src from offset for length bytes, reading 1 KB at a time; any failure, such as a
   * corrupt stream, returns null.
   */
  private static byte[] gunzip(byte[] src, int offset, int length) {
    /* gzip */
    byte[] uncompressed = null;
    GZIPInputStream gunzip = null;
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream(length);
      gunzip = new GZIPInputStream(new ByteArrayInputStream(src, offset, length));
      byte[] buffer = new byte[1024];
      int n = -1;
      while ((n = gunzip.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
      uncompressed = out.toByteArray();
      out.close();
    } catch (Exception e) {
      uncompressed = null;
    } finally {
      if (gunzip != null) {
        try {
          gunzip.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return uncompressed;
  }

  /**
   * A missing secret throws instead of returning null, and decryptBody's catch turns that into
   * null; Crypto failures return null directly.
   */
  private static byte[] aesDecrypt(byte[] secret, byte[] src, int offset, int length) {
    if (secret == null) {
      throw new IllegalArgumentException("Invalid Session");
    }
    byte[] decrypted = null;
    byte[] dataBody = new byte[length];
    System.arraycopy(src, offset, dataBody, 0, length);
    try {
      decrypted = Crypto.decrypt(secret, dataBody);
    } catch (Exception e) {
      decrypted = null;
    }
    return decrypted;
  }

  /**
   * 获取服务器响应头的信息：加密类型
   * 
   * @param header 接收的数据包。
   * @return 服务器返回的加解密类型
   */
  private static int getHeaderType(byte[] header) {
    // The byte is sign-extended, so a header byte above 127 gives a negative type, which
    // decodeBody treats as unknown.
    int msgType = header[0];
    return msgType;
  }

  /**
   * 获取服务器响应头的信息：服务器的错误码
   * 
   * @param header 接收的数据包。
   * @return 服务器返回的errorCode
   */
  private static int readHeaderCode(byte[] header) {
    int size = 4;
    byte[] status = new byte[size];
    // The status is the 4 bytes at offsets 3 to 6, converted by ByteConverter.bytesToInt.
    System.arraycopy(header, 3, status, 0, size);
    return (ByteConverter.bytesToInt(status));
  }

  /* header */

  void addHeaders(HttpURLConnection conn) {
    addDefaultHeaders(conn);
  }

  /**
   * <strong>Headers</strong>
   * <ul>
   * <li>Platform 平台类型</li>
   * <li>SDKVersion</li>
   * <li>FWVersion 操作系统版本</li>
   * <li>PhoneType 手机型号</li>
   * <li>Resolution 分辨率</li>
   * <li>Network 0 - 移动数据; 1 - WiFi.</li>
   * <li>Jailbreak 0 - 未越狱; 1 - 已越狱.</li>
   * <li>ChannelID 渠道号</li>
   * <li>Debug eg: Debug=1</li>
   * <li>SDKType</li>
   * </ul>
   */
  protected static void addHeader(String key, String value, HttpURLConnection conn) {
    // Values are percent-encoded with Uri.encode before being added, so a space in a phone model
    // arrives as %20.
    conn.addRequestProperty(key, Uri.encode(value));
  }

  private void addDefaultHeaders(HttpURLConnection conn) {

    addHeader("Platform", "2", conn);
    addHeader("SDKVersion", "3.7.4", conn);
    addHeader("FWVersion", android.os.Build.VERSION.RELEASE, conn);
    addHeader("PhoneType", android.os.Build.MODEL, conn);

    DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    // Sent as width x height in pixels, for example 1080x1920.
    addHeader("Resolution", width + "x" + height, conn);

    addHeader("Network", isWifiConnected(appContext) ? "1" : "0", conn);

    addHeader("Jailbreak", isRooted() ? "1" : "0", conn);

    // ChannelID is filled from RequestContext.getDeviceId, which reads the channel through
    // ChannelReader.
    addHeader("ChannelID", getChannelId(appContext), conn);

    // Added only when SdkConstants points at the debug domain.
    if (SdkConstants.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG)
      addHeader("Debug", String.valueOf(1), conn);

    int sdkType = MetaDataUtils.getSdkType(appContext);
    // A value of -1 leaves the SDKType header out.
    if (sdkType != -1) {
      addHeader("SDKType", String.valueOf(sdkType), conn);
    }

  }

  private String getChannelId(Context context) {
    return sdkManager.getDeviceId(context);
  }

  /**
   * An exception from the native check is reported as not rooted.
   */
  public static boolean isRooted() {
    try {
      return RootUtil.nativeIsRoot();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * True only when a Wi-Fi network exists and is both available and connected; a device on mobile
   * data alone gives false.
   */
  public static boolean isWifiConnected(Context context) {
    ConnectivityManager m = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = m.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (info == null) {
      return false;
    }
    if (!info.isAvailable() || !info.isConnected()) {
      return false;
    }
    return true;
  }

  /* encryption */

  private byte[] buildHeader() {
    // Request header layout: bytes 0-31 session key, 32-33 protocol version, 34 encryption type,
    // 35-36 action code, 37 checksum offset and 38-41 checksum characters (both set in
    // encryptPayload), 42-45 platform id. All other bytes stay zero.
    byte[] header = new byte[REQUEST_HEADER_SIZE];
    Arrays.fill(header, (byte) 0);
    {
      // sessionid
      byte[] sessionKey = getSessionKey();
      if (sessionKey != null) {
        // Copies exactly 32 bytes: a shorter key throws, and buildRequestData then returns null,
        // while a longer key is cut to 32 bytes.
        System.arraycopy(sessionKey, 0, header, 0, HASH_SIZE);
      }
    }
    {
      // version
      byte[] version = ByteConverter.shortToBytes(RequestContext.PROTOCOL_VERSION);
      System.arraycopy(version, 0, header, HASH_SIZE, 2);
    }
    {
      // et
      if (encryptType != -1) {
        header[34] = (byte) encryptType;
      }
    }
    {
      // command
      if (actCode != -1) {
        byte[] command = ByteConverter.shortToBytes(actCode);
        System.arraycopy(command, 0, header, 35, 2);
      }
    }
    {
      // bea
      if (version != -1) {
        byte[] bea = ByteConverter.intToBytes(version);
        System.arraycopy(bea, 0, header, 42, 4);
      }
    }
    return header;
  }

  private byte[] encryptPayload(byte[] header, String payload)
      throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, Exception {
    // Null or empty JSON text sends the 64-byte header alone, with offset and checksum bytes left
    // zero.
    if (TextUtils.isEmpty(payload)) {
      return header;
    }
    byte[] body = encryptString(payload);
    // A random start index from 0 to 28 into the body's hex digest; the receiver finds it in byte
    // 37 and the four characters in bytes 38 to 41. With offset 28 the digest needs at least 32
    // characters, otherwise null is returned.
    int offset = new Random().nextInt(29);
    header[37] = (byte) offset;
    {
      // The digest covers the body after encoding (gzip or encryption), not the JSON text.
      String hash = DigestHelper.digestHex(body);
      if (hash == null || hash.length() < offset + 4) {
        return null;
      }
      byte[] hashBytes = hash.substring(offset, offset + 4).getBytes(CHARSET);
      System.arraycopy(hashBytes, 0, header, 38, 4);
    }
    byte[] contents = new byte[header.length + body.length];
    System.arraycopy(header, 0, contents, 0, header.length);
    System.arraycopy(body, 0, contents, header.length, body.length);
    return contents;
  }

  /**
   * 对请求体进行加密或gzip压缩（明文发送）
   * 
   * @param payload 要加密的数据
   * @throws InvalidKeyException
   * @throws NoSuchPaddingException
   * @throws NoSuchAlgorithmException
   * @throws BadPaddingException
   * @throws IllegalBlockSizeException
   * @throws Exception
   */
  private byte[] encryptString(String payload) throws InvalidKeyException, NoSuchPaddingException,
      NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception {
    byte[] body = payload.getBytes(CHARSET);
    if (encryptType == ENCRYPT_NONE) {
      return body;
    } else if (encryptType == ENCRYPT_GZIP) {
      return gzipCompress(payload);
    } else if (encryptType == ENCRYPT_SESSION) {
      byte[] secrete = getSessionSecret();
      return encryptWithSession(secrete, payload.getBytes(CHARSET));
    }
    // Reached when the encryption type is still the unset value -1.
    return null;
  }

  /**
   * session加密
   * 
   * @throws InvalidKeyException
   * @throws NoSuchPaddingException
   * @throws NoSuchAlgorithmException
   * @throws BadPaddingException
   * @throws IllegalBlockSizeException
   * @throws Exception
   */
  private static byte[] encryptWithSession(byte[] secrete, byte[] payload)
      throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, Exception {
    if (secrete == null) {
      throw new IllegalArgumentException("Invalid Session");
    }
    return Crypto.encrypt(secrete, payload);
  }

  private static byte[] gzipCompress(String payload) {
    byte[] data = null;
    try {
      byte[] input = payload.getBytes(CHARSET);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      GZIPOutputStream gzip = new GZIPOutputStream(out);
      gzip.write(input);
      gzip.flush();
      // close() writes the gzip trailer, so toByteArray must run after it to get a complete
      // stream.
      gzip.close();
      data = out.toByteArray();
    } catch (IOException e) {
      data = null;
      e.printStackTrace();
    }
    return data;
  }

  /**
   * 将要附于请求体的参数拼接成一个byte[]。
   * 
   * @return 请求发送的参数
   */
  final byte[] buildRequestData() {
    // Any exception while building the header, the JSON or the encoded body is printed, and the
    // method returns null.
    try {
      byte[] header = buildHeader();
      JSONObject json = buildParams(getSdkManager());
      String data = null;
      if (json != null) {
        data = json.toString();
      }
      byte[] body = encryptPayload(header, data);
      return body;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /* utility */

  final String formatValue(String reason) {
    return getDataErrorMessage("%s", reason);
  }

  protected final String formatAbsent(String key) {
    return getDataErrorMessage("%s %s", "absent", key);
  }

  protected final String formatInvalid(String key) {
    return getDataErrorMessage("%s %s", "format", key);
  }

  protected final String formatIllegal(String key) {
    return getDataErrorMessage("%s %s", "illegal", key);
  }

  protected final String getDataErrorMessage(String reason, Object... values) {
    Context c = getContext();
    // The message is the text of the bdp_request_data_error string resource, looked up through
    // ResourceHelper.
    String pattern = c.getString(ResourceHelper.getStringId(c, "bdp_request_data_error"));
    return pattern;
  }

  protected final String getNetErrorMessage(String reason, Object... values) {
    String pattern = getContext().getString(
        ResourceHelper.getStringId(getContext(), "bdp_request_net_error"));
    return pattern;
  }

  /**
   * session或AccessToken失效
   */
  protected final boolean handleSessionError(int errorCode) {
    // Status 2 clears the whole session (keep-alive tick, session, account), while 18 only logs
    // the account out; both notify the account listener first.
    switch (errorCode) {
      case 2:
        sdkManager.notifyAccountListener(appContext, "session invalid 2");
        sdkManager.onSessionInvalid(getContext(), errorCode);
        break;
      case 18:
        sdkManager.notifyAccountListener(appContext, "accesstoken invalid 18");
        sdkManager.onAccessTokenInvalid(getContext(), errorCode);
        break;
    }
    // Any non-zero code counts as an error here, not only 2 and 18, so onReceive stops and reports
    // the resolved error.
    return (errorCode != 0);
  }

  /* the same hooks and setters under the names the subclasses use */

  protected void deliverResult(int resultCode, String description, T resultData) {}

  protected boolean parseResponse(RequestContext sdkManager, int resultCode,
                                  Pair<String, T> result, JSONObject json) {
    return handleResponse(sdkManager, resultCode, result, json);
  }

  protected boolean handleResponse(RequestContext sdkManager, int resultCode,
                                   Pair<String, T> result, JSONObject json) {
    return false;
  }

  protected JSONObject buildParams(RequestContext sdkManager) throws JSONException {
    return buildBody(sdkManager);
  }

  protected JSONObject buildBody(RequestContext sdkManager) throws JSONException {
    return buildRequestJson(sdkManager);
  }

  protected JSONObject buildRequestJson(RequestContext sdkManager) throws JSONException {
    return buildRequestBody(sdkManager);
  }

  /**
   * The URL chain getUrl → getServiceUrl → getRequestUrl ends in getApiName, so without overrides
   * the URL is the action name.
   */
  protected String getUrl() {
    return getServiceUrl();
  }

  protected String getServiceUrl() {
    return getRequestUrl();
  }

  protected String getRequestUrl() {
    return getApiName();
  }

  /**
   * Aliases of setActCode here and of setEncryptType below; all of them go through the same
   * validation.
   */
  protected final void setCommandId(short actCode) { setActCode(actCode); }
  protected final void setCommand(short actCode) { setActCode(actCode); }
  protected final void setRequestCode(short actCode) { setActCode(actCode); }
  protected final void setRequestId(short actCode) { setActCode(actCode); }

  protected final void setRequestType(int et) { setEncryptType(et); }
  protected final void setRequestMode(int et) { setEncryptType(et); }
  protected final void setRequestFlags(int et) { setEncryptType(et); }
  protected final void setHeaderType(int et) { setEncryptType(et); }
  protected final void setMethod(int et) { setEncryptType(et); }
  protected final void setPayMode(int et) { setEncryptType(et); }

  protected final String missingField(String key) { return formatAbsent(key); }
  protected final String missingFieldError(String key) { return formatAbsent(key); }
  protected final String missingFieldMessage(String key) { return formatAbsent(key); }
  protected final String getMissingFieldMessage(String key) { return formatAbsent(key); }
  protected final String missingParamError(String key) { return formatAbsent(key); }
  protected final String invalidField(String key) { return formatInvalid(key); }
  protected final String invalidFieldError(String key) { return formatInvalid(key); }
  protected final String unsupportedField(String key) { return formatIllegal(key); }

  public final String getErrorMessage() {
    return getResultDesc();
  }

  private int retryCount;

  /** How many more times HttpClient sends the request when the server cannot be reached. */
  protected final void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  final int getRetryCount() {
    return retryCount;
  }

  protected final RequestContext getAccountStore() {
    return sdkManager;
  }

  public static boolean isNetworkAvailable(Context context) {
    // Reports only the Wi-Fi state from isWifiConnected.
    return isWifiConnected(context);
  }
}
