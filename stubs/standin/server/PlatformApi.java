/*
 * Part of the stand-in server (StandInServer): the platform game API that the SDK's request classes
 * (com.baidu.bdgame.sdk.pay) post to on /game/call, /useraction/call and /cash/call, and the three
 * web pages its replies point at (web-jump pay, real-name form, third-party sign-in). A request is
 * a 64-byte header and a JSON body (plain, gzip, or AES under the session key); the reply is Base64
 * of a 32-byte header and a JSON body {"ResultCode", "Result", ...}, laid out as the client's
 * BaseRequest writes and reads them (answer() and envelope() below give each field's offset).
 * The command in the header picks the handler, which answers from the state below. A request it
 * cannot accept gets ResultCode REFUSED and the reason in Result; a body under an unknown session
 * gets header status 2, an unknown AccessToken header status 18 (a missing one is a refusal).
 * All state is in memory; a test seeds and reads it through the public methods.
 *
 * Sign-in library: issueBduss(userName) stands for the passport signing that user in. The bduss it
 * returns is what the sign-in library stand-in hands to the code; commands 2 and 31 log in with it
 * (creating the platform user of that name on first use), 45 and 50 bind it to the user of the
 * AccessToken sent (a guest, or a 91 / DK account being upgraded, becomes that passport user).
 * issueBridetraToken does the same for the DK token of command 51.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class PlatformApi {

    public static final String GAME_PATH = "/game/call";
    public static final String USER_ACTION_PATH = "/useraction/call";
    public static final String CASH_PATH = "/cash/call";
    public static final String JUMP_PAY_PATH = "/cash/jump";
    public static final String REAL_NAME_PATH = "/realname";
    public static final String OAUTH_PATH = "/oauth/";

    /** ResultCode of a refused request; Result says why. */
    public static final int REFUSED = 1;
    /** ResultCode of a handshake whose Sign the server cannot read; PubKey holds its own key. */
    public static final int NEW_PUBLIC_KEY = 1002;
    public static final int STATUS_SESSION_INVALID = 2;
    public static final int STATUS_TOKEN_INVALID = 18;
    /** ResultCode of a login of a forbidden account; Result holds "phone#title#description". */
    public static final int FORBIDDEN = 95;
    /** Command 46: the AccountID is not registered / the AutoLoginSign is not the one issued. */
    public static final int UNREGISTERED = 36005;
    public static final int SIGN_INVALID = 36100;
    /** Commands 360 and 381: the SMS code of a card payment is not the one sent. */
    public static final int PAY_CODE_WRONG = 360101;
    /** OrderStatus of commands 304/305. */
    public static final int ORDER_SUBMITTED = 0;
    public static final int ORDER_PAID = 1;
    public static final int ORDER_FAILED = 2;

    /** The sign-in library's settings handed out in the handshake (SdkConfig.sdk_baidu). */
    public static final String PASSPORT_APP_ID = "1";
    public static final String PASSPORT_APP_KEY = "standin-passport-key";
    public static final String PASSPORT_TPL = "bdgame";
    /** Key of the real-name page's "enter" parameter (the client's AesCipher). */
    private static final byte[] ENTER_KEY = "bdp-h5-enter-key".getBytes(StandardCharsets.US_ASCII);
    private static final String[][] CHANNELS = {
        // outer ID, name, item ID, PayID, PayType, extra item field, its value[, a second field, its value]
        {"BaiduBeanPay", "Balance", "BaiduBean", "1", "1", null, null},
        {"TencentPay", "Web pay", "TencentWap", "2", "2", null, null},
        {"Mo9Pay", "Mo9 credit", "Mo9Credit", "13", "13", null, null},
        {"RechargeCardPay", "Recharge card", "RechargeCard", "3", "3", "BankID", "SZX"},
        // channels paid through an outside SDK; rows with the same outer ID form one channel
        {"AliPay", "Alipay", "AliKuai", "4", "4", null, null},
        {"AliPay", "Alipay", "AliFast", "5", "5", null, null, "QueryTime", "60"},
        {"BaiduPay", "Wallet", "BaiduPay", "6", "6", null, null},
        {"BankCardPay", "Bank card", "BankCard", "7", "7", null, null},
        {"QQWalletPay", "QQ wallet", "QQWallet", "8", "8", null, null},
        {"WeixinWallet", "WeChat", "WeixinWallet", "9", "9", null, null},
        // the coins of a DK account (Kubi) and of a 91 account (91 beans)
        {"KubiPay", "Kubi", "Kubi", "20", "20", null, null},
        {"Bean91Pay", "91 bean", "Bean91", "21", "21", null, null},
        // card channels: bank cards with an SMS code, and prepaid cards with number and password
        {"QuickPay", "Credit card", "CreditCard", "10", "10", "CardNoLengthLimit", "16,19"},
        {"YiBaoCashCardPay", "Cash card", "YiBaoCashCard", "11", "11", "CardNoLengthLimit", "16,19"},
        {"GameCardPay", "Game card", "GameCard", "12", "12", "BankID", "JUNNET", "Ratio", "1"},
    };

    /** The PayID of the channel item each outside-SDK command belongs to (388 asks with AliKuai's). */
    private static final Map<Integer, String> SDK_PAY_IDS = Map.of(352, "4", 387, "5", 388, "4",
            351, "6", 367, "7", 377, "8", 386, "9");

    private static final class Session {
        final int appId;
        final byte[] key;
        final String device;

        Session(int appId, byte[] key, String device) {
            this.appId = appId;
            this.key = key;
            this.device = device;
        }
    }

    private static final class User {
        final int uid;
        final String sign;
        String name;
        String boundName;
        String password;
        /** A 91 (2) or DK (1) account of commands 44 / 49; 0 for others. */
        int legacyType;
        /** Its answer to 44 / 49 before a login: 0, 100 (tip) or 101 (upgrade by input). */
        int upgrade;
        String phone;
        boolean guest;
        String bduss;
        String realName;
        String idCard;
        String payPassword;
        /** The server asks this user to set a pay password (balance answer PayPasswordSet 1). */
        boolean askPayPassword;
        /** A login of this user is answered FORBIDDEN (forbid). */
        boolean forbidden;
        long balance;
        /** Kubi or 91 beans of a DK / 91 account: balance types 1 and 2, paid by 376 and 366. */
        long coins;
        /** The last verify code sent by SMS or mail. */
        String sentCode;
        /** Bound cards: BindId, card number, PayID. */
        final List<String[]> cards = new ArrayList<>();
        /** Vouchers held (addVoucher): ActionInfo -> cents. */
        final Map<String, Long> vouchers = new LinkedHashMap<>();
        /** Kudian held (addKudian): ActionInfo -> cents. */
        final Map<String, Long> kudians = new LinkedHashMap<>();

        User(int uid, String name, String sign) {
            this.uid = uid;
            this.name = name;
            this.sign = sign;
        }
    }

    private static final class Order {
        String serial;
        String cpSerial;
        String item;
        String payId;
        String payName;
        String cardNo;
        String bankSerial;
        String tradeNo; // the trade number an outside pay SDK is given
        /** When it was made, in the form the history's readers (302, 303) parse. */
        String time = new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date());
        User user;
        int appId;
        /** The command that made it; 0 for a top-up. */
        int cmd;
        long total;
        long paid;
        int status;
    }

    private static final class Refused extends Exception {
        final int code;
        final int status;

        Refused(int code, String message) {
            super(message);
            this.code = code;
            this.status = 0;
        }

        Refused(int status) {
            super("status " + status);
            this.code = 0;
            this.status = status;
        }
    }

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsa;
    private final Map<Integer, String> apps = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private int nextUid = 10001;
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> baiduTokens = new HashMap<>();
    private final Map<String, User> guests = new HashMap<>();
    private final Map<String, String> passports = new HashMap<>();
    private final Map<String, String> bridetraTokens = new HashMap<>();
    /** One-time codes of the third-party sign-in page -> "type:user". */
    private final Map<String, String> oauthCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** Cards the bank or card issuer knows (addCard): card number -> {password or null, funds}. */
    private final Map<String, Object[]> issuedCards = new HashMap<>();
    private final JSONObject sdkConfig = new JSONObject();
    /** The handshake's GuideUserToBaidu: a 91 / DK login is asked to bind a platform account. */
    private String guideUserToBaidu = "0";
    private final Map<String, String> config = new LinkedHashMap<>();
    private int configVersion = 1;
    private final JSONObject errorDescs = new JSONObject();
    private int errorDescVersion = 1;
    private final JSONArray announcements = new JSONArray();
    private final List<JSONObject> tags = new ArrayList<>();
    /** The channel list (command 300) is refused while set. */
    private boolean channelsDown;

    public PlatformApi(StandInServer server) {
        this.server = server;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            rsa = generator.generateKeyPair();
            sdkConfig.put("sdk_baidu", new JSONObject().put("appid", PASSPORT_APP_ID)
                    .put("appkey", PASSPORT_APP_KEY).put("tpl", PASSPORT_TPL));
        } catch (GeneralSecurityException | JSONException e) {
            throw new IllegalStateException(e);
        }
        String base = server.baseUrl();
        config.put("GetPassword_UserBaidu", base + "/getpassword/user_baidu");
        config.put("GetPassword_UserBridetra", base + "/getpassword/user_bridetra");
        config.put("GetPassword_User91", base + "/getpassword/user_91");
        config.put("GetPassword_Pay91", base + "/getpassword/pay_91");
        config.put("AnnounceTimeInterval", "30");
        config.put("BaiduPassportReigster_Url", base + "/register");
        server.route(GAME_PATH, this::call);
        server.route(USER_ACTION_PATH, this::call);
        server.route(CASH_PATH, this::call);
        server.route(JUMP_PAY_PATH, this::jumpPage);
        server.route(REAL_NAME_PATH, this::realNamePage);
        server.route(OAUTH_PATH, this::oauthPage);
    }

    // ---- state a test seeds or reads ----

    public synchronized void addApp(int appId, String appKey) {
        apps.put(appId, appKey);
    }

    /** A 91 (type 2, command 44) or DK (type 1, command 49) account; returns its uid. */
    public synchronized int addUser(int type, String name, String password) {
        User user = newUser(name, false);
        user.password = password;
        user.legacyType = type;
        return user.uid;
    }

    /**
     * The 91 / DK account must become a platform account: its login is answered with x101 (to
     * upgrade it on the input screen), or x100 (only a tip to log in with a platform account).
     */
    public synchronized void requireUpgrade(String name, boolean byInput) {
        byName(name).upgrade = byInput ? 101 : 100;
    }

    /** The uid of the user of that name, or -1. */
    public synchronized int uid(String userName) {
        User user = byName(userName);
        return user == null ? -1 : user.uid;
    }

    /** The auto-login sign issued to the user of that name (what a 91 client of old kept). */
    public synchronized String sign(String userName) {
        return byName(userName).sign;
    }

    /** The platform account of that name (made now if it is new) may no longer log in. */
    public synchronized void forbid(String userName) {
        named(userName).forbidden = true;
    }

    /** The account is gone from the server: command 46 answers it 36005. */
    public synchronized void forget(String userName) {
        users.remove(byName(userName).uid);
    }

    /** The passport signs userName in: the bduss that commands 2, 31, 45 and 50 accept. */
    public synchronized String issueBduss(String userName) {
        String bduss = newId();
        passports.put(bduss, userName);
        return bduss;
    }

    /** The DK server signs userName in: the token that command 51 accepts. */
    public synchronized String issueBridetraToken(String userName) {
        String token = newId();
        bridetraTokens.put(token, userName);
        return token;
    }

    /** Adds cents to a user's balance, recorded as a recharge (302); returns the new balance. */
    public synchronized long topUp(int uid, long cents) {
        User user = users.get(uid);
        Order order = new Order();
        order.serial = newId();
        order.cpSerial = order.serial;
        order.item = "Top-up";
        order.payName = "TopUp";
        order.user = user;
        order.total = cents;
        order.paid = cents;
        order.status = ORDER_PAID;
        orders.put(order.serial, order);
        user.balance += cents;
        return user.balance;
    }

    public synchronized long balance(int uid) {
        return users.get(uid).balance;
    }

    /** Adds cents to the user's Kubi or 91 bean coins. */
    public synchronized void topUpCoins(int uid, long cents) {
        users.get(uid).coins += cents;
    }

    /** Gives the user a voucher worth cents; the balance answer (301) lists it. */
    public synchronized void addVoucher(int uid, long cents) {
        users.get(uid).vouchers.put(newId(), cents);
    }

    /** Gives the user kudian worth cents; the balance answer (301) lists it. */
    public synchronized void addKudian(int uid, long cents) {
        users.get(uid).kudians.put(newId(), cents);
    }

    /** Makes the cashier ask the user to set a pay password until one is set. */
    public synchronized void askPayPassword(int uid) {
        users.get(uid).askPayPassword = true;
    }

    /** The user has set this pay password (the balance answer then says PayPasswordSet 2). */
    public synchronized void setPayPassword(int uid, String password) {
        users.get(uid).payPassword = password;
    }

    /**
     * A card its bank or issuer knows, holding cents: a bank card (password null) pays at the SMS
     * confirmation (360, 381), a prepaid card with its password at once (361, 362).
     */
    public synchronized void addCard(String cardNo, String password, long cents) {
        issuedCards.put(cardNo, new Object[] {password, cents});
    }

    /** The numbers of the cards bound to the user (by a card payment; 364 and 383 unbind). */
    public synchronized List<String> boundCards(int uid) {
        List<String> numbers = new ArrayList<>();
        for (String[] card : users.get(uid).cards) {
            numbers.add(card[1]);
        }
        return numbers;
    }

    /**
     * Settles a submitted order as the outside payer would: paid, or failed. A mixed order's part
     * from the balance (its total less what the payer pays) is taken when it is paid; it fails if
     * the balance no longer covers that part.
     */
    public synchronized boolean payOrder(String cashOrderSerial, boolean paid) {
        Order order = orders.get(cashOrderSerial);
        if (order == null || order.status != ORDER_SUBMITTED) {
            return false;
        }
        long fromBalance = Math.max(0, order.total - order.paid);
        paid &= order.user.balance >= fromBalance;
        order.user.balance -= paid ? fromBalance : 0;
        order.status = paid ? ORDER_PAID : ORDER_FAILED;
        return true;
    }

    /** ORDER_SUBMITTED, ORDER_PAID, ORDER_FAILED, or -1 for an unknown serial. */
    public synchronized int orderStatus(String cashOrderSerial) {
        Order order = orders.get(cashOrderSerial);
        return order == null ? -1 : order.status;
    }

    /** The verify code last sent to the user by SMS or mail (commands 12, 16, 18, card pay). */
    public synchronized String sentCode(int uid) {
        return users.get(uid).sentCode;
    }

    /** Times "yyyy-MM-dd HH:mm:ss". */
    public synchronized void addAnnouncement(String content, String linkUrl, String beginTime,
            String endTime) {
        announcements.put(json("AnnounceId", String.valueOf(announcements.length() + 1),
                "Content", content, "LinkUrl", linkUrl, "BeginTime", beginTime, "EndTime", endTime));
    }

    /** An error text (command 14) for a code or "Default"; the handshake then names a new version. */
    public synchronized void setErrorDesc(String code, String text) {
        put(errorDescs, code, text);
        errorDescVersion++;
    }

    /** A basic config value (command 23); the handshake then names a new version. */
    public synchronized void setConfig(String key, String value) {
        config.put(key, value);
        configVersion++;
    }

    /** The handshake's GuideUserToBaidu switch (off at the start). */
    public synchronized void setGuideUserToBaidu(boolean on) {
        guideUserToBaidu = on ? "1" : "0";
    }

    /** A feature switch of the handshake's SdkConfig, e.g. ("sdk_RealNameAuth", "Open", "1"). */
    public synchronized void setSdkSwitch(String block, String key, String value) {
        JSONObject switches = sdkConfig.optJSONObject(block);
        if (switches == null) {
            switches = new JSONObject();
            put(sdkConfig, block, switches);
        }
        put(switches, key, value);
    }

    /** While down, the channel list (command 300) is refused. */
    public synchronized void setChannelsDown(boolean down) {
        channelsDown = down;
    }

    /** The statistics tags received by command 40 (ID, TIME, AccessToken, ExtendJson), in order. */
    public synchronized List<JSONObject> tags() {
        return new ArrayList<>(tags);
    }

    // ---- envelope ----

    private void call(HttpExchange exchange) throws IOException {
        byte[] reply = answer(StandInServer.readBody(exchange));
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        StandInServer.reply(exchange, 200, Base64.getEncoder().encode(reply));
    }

    private byte[] answer(byte[] data) {
        Session session = null;
        int type = 0;
        try {
            if (data.length < 64) {
                throw new Refused(REFUSED, "no header");
            }
            type = data[34];
            int cmd = ((data[35] & 0xff) << 8) | (data[36] & 0xff);
            int appId = ByteBuffer.wrap(data, 42, 4).getInt();
            if (data[0] != 0) {
                synchronized (this) {
                    session = sessions.get(new String(data, 0, 32, StandardCharsets.US_ASCII));
                }
            }
            if (type == 4 && session == null) {
                return envelope(0, STATUS_SESSION_INVALID, new byte[0]);
            }
            JSONObject request = new JSONObject();
            if (data.length > 64) {
                byte[] body = Arrays.copyOfRange(data, 64, data.length);
                int offset = data[37];
                if (!md5(body).substring(offset, offset + 4).equalsIgnoreCase(
                        new String(data, 38, 4, StandardCharsets.US_ASCII))) {
                    throw new Refused(REFUSED, "checksum error");
                }
                if (type == 1) {
                    body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
                } else if (type == 4) {
                    body = aes(Cipher.DECRYPT_MODE, session.key, body);
                }
                request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            }
            JSONObject reply;
            synchronized (this) {
                reply = dispatch(cmd, appId, session, request);
            }
            return envelope(type == 4 ? session : null, reply);
        } catch (Refused e) {
            if (e.status != 0) {
                return envelope(0, e.status, new byte[0]);
            }
            return envelope(type == 4 ? session : null, result(e.code, e.getMessage()));
        } catch (Exception e) {
            return envelope(type == 4 ? session : null, result(REFUSED, String.valueOf(e)));
        }
    }

    private byte[] envelope(Session session, JSONObject reply) {
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        if (session == null) {
            return envelope(0, 0, body);
        }
        try {
            return envelope(4, 0, aes(Cipher.ENCRYPT_MODE, session.key, body));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] envelope(int type, int status, byte[] body) {
        byte[] out = new byte[32 + body.length];
        out[0] = (byte) type;
        ByteBuffer.wrap(out, 3, 4).putInt(status);
        if (body.length > 0) {
            int offset = random.nextInt(29);
            out[7] = (byte) offset;
            byte[] check = md5(body).substring(offset, offset + 4).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(check, 0, out, 8, 4);
            System.arraycopy(body, 0, out, 32, body.length);
        }
        return out;
    }

    private JSONObject dispatch(int cmd, int appId, Session session, JSONObject req)
            throws Exception {
        switch (cmd) {
            case 1:
                return handshake(appId, req);
            // ---- logins ----
            case 2:
                return login(passportUser(req.optString("BDUSS")), null);
            case 3:
                return login(known(baiduTokens.get(req.optString("Baidu_AccessToken"))), null);
            case 7: {
                String base = server.baseUrl() + OAUTH_PATH;
                return ok().put("LoginUrl", base + "login?ThirdPlatformType="
                        + encode(req.optString("ThirdPlatformType"))).put("CallbackUrl", base + "callback");
            }
            case 20: {
                if (session == null) {
                    throw new Refused(STATUS_SESSION_INVALID);
                }
                User guest = guests.get(session.device);
                if (guest == null) {
                    guest = newUser(null, true);
                    guest.name = "guest" + guest.uid;
                    guests.put(session.device, guest);
                }
                return login(guest, null);
            }
            case 31: {
                String bduss = req.optString("BDUSS", req.optString("bduss"));
                return login(passportUser(bduss), null);
            }
            case 44:
            case 49: {
                User user = byName(req.optString("UserName"));
                if (user == null || user.password == null || user.legacyType != (cmd == 44 ? 2 : 1)
                        || !user.password.equals(req.optString("Password"))) {
                    return result(REFUSED, "wrong user name or password");
                }
                if (user.upgrade != 0) {
                    // the token of the upgrade request (45 / 50) that moves it to a platform account
                    String token = newId();
                    tokens.put(token, user);
                    return result((cmd == 44 ? 32000 : 34000) + user.upgrade, "upgrade required")
                            .put("AccessToken", token).put("AlertMessageTitle", "Upgrade your account")
                            .put("AlertMessageBody", "Log in with a platform account");
                }
                return login(user, null);
            }
            case 45:
            case 50: {
                User user = user(req);
                String bduss = req.optString("BDUSS");
                String name = passports.get(bduss);
                if (name == null) {
                    return result(REFUSED, "BDUSS not valid");
                }
                User owner = byName(name);
                if (owner != null && owner != user) {
                    return result(REFUSED, "passport account already in use");
                }
                user.name = name;
                user.guest = false;
                user.bduss = bduss;
                user.legacyType = user.upgrade = 0;
                return login(user, 0).put("AlertMessageTitle", "Account upgraded")
                        .put("AlertMessageBody", "From now on, log in with " + name);
            }
            case 46: {
                User user = users.get(toInt(req.optString("AccountIDValue")));
                if (user == null) {
                    return result(UNREGISTERED, "account not registered");
                }
                if (!user.sign.equals(req.optString("AutoLoginSign"))) {
                    return result(SIGN_INVALID, "saved sign-in no longer valid")
                            .put("AlertMessageTitle", "Sign in again")
                            .put("AlertMessageBody", "Please sign in with your password.");
                }
                return login(user, null);
            }
            case 47: {
                String code = URI.create(req.optString("OAuthParams")).getRawQuery();
                String account = code == null ? null : oauthCodes.remove(query(code).get("code"));
                String type = req.optString("ThirdPlatformType");
                if (account == null || !account.startsWith(type + ":")) {
                    return result(REFUSED, "third-party sign-in not valid");
                }
                return login(named(account), null);
            }
            case 48: {
                User user = byName(req.optString("UserName"));
                if (user == null || !user.sign.equals(req.optString("UapAutoLoginSign"))) {
                    return result(REFUSED, "sign not valid");
                }
                return login(user, null);
            }
            case 51: {
                String name = bridetraTokens.get(req.optString("Bridetra_AccessToken"));
                if (name == null) {
                    return result(REFUSED, "token not valid");
                }
                return login(named(name), null);
            }
            // ---- account operations with an AccessToken ----
            case 9:
            case 15:
                user(req);
                return ok();
            case 10:
            case 11: {
                User user = user(req);
                String phone = req.optString("PhoneNo");
                if (phone.isEmpty()) {
                    return result(REFUSED, "no phone number");
                }
                if (!"0".equals(req.optString("SecurityType", "0"))
                        && !codeSent(user, req.optString("SecurityCode"))) {
                    return result(REFUSED, "wrong security code");
                }
                if (cmd == 10) {
                    // sends the verify code to the phone; 11 binds with it
                    user.sentCode = newCode();
                    return ok();
                }
                if (!codeSent(user, req.optString("PhoneCode"))) {
                    return result(REFUSED, "wrong verify code");
                }
                user.phone = phone;
                user.sentCode = null;
                return ok();
            }
            case 12: {
                User user = user(req);
                user.sentCode = newCode();
                return ok().put("SMSNumber", "10690000").put("SMSContent", user.sentCode);
            }
            case 13: {
                User user = user(req);
                String password = req.optString("NewPassword");
                if (user.password == null || !user.password.equals(req.optString("OldPassword"))
                        || password.isEmpty()) {
                    return result(REFUSED, "wrong password");
                }
                user.password = password;
                return ok();
            }
            case 16:
            case 18: {
                // sends a code to the bound mail (16) or phone (18); only the phone is known here
                User user = user(req);
                user.sentCode = newCode();
                JSONObject reply = ok();
                if (cmd == 18 && user.phone != null) {
                    reply.put("SecurityInfo", user.phone);
                }
                return reply;
            }
            case 17:
            case 19: {
                User user = user(req);
                if (!codeSent(user, req.optString("SecurityCode"))) {
                    return result(REFUSED, "wrong security code");
                }
                user.sentCode = null;
                return ok();
            }
            case 21:
            case 38: {
                User user = user(req);
                String name = req.optString("BindUserName");
                // 21 for a guest, 38 for a 91 / DK account: the name is kept for it and a code sent
                User owner = byName(name);
                if (name.isEmpty() || (owner != null && owner != user)) {
                    return result(REFUSED, "user name not available");
                }
                user.boundName = name;
                user.sentCode = newCode();
                return ok();
            }
            case 22:
            case 39: {
                // a guest (22) or a 91 / DK account (39, with the code 38 sent) takes a user name
                // and password
                User user = user(req);
                if (cmd == 39 && !codeSent(user, req.optString("BindCode"))) {
                    return result(REFUSED, "wrong verify code");
                }
                String name = req.optString("BindUserName");
                User owner = byName(name);
                if (name.isEmpty() || (owner != null && owner != user)
                        || req.optString("PassWord").isEmpty()) {
                    return result(REFUSED, "user name not available");
                }
                user.name = name;
                user.password = req.optString("PassWord");
                user.guest = false;
                JSONObject reply = login(user, null);
                return cmd == 22 ? reply : reply.put("AlertMessageTitle", "Account bound")
                        .put("AlertMessageBody", "From now on, log in with " + name);
            }
            case 53: {
                User user = user(req);
                String realName = req.optString("RealName");
                String idCard = req.optString("IdCard");
                if (realName.isEmpty() || idCard.isEmpty()) {
                    return result(REFUSED, "name and ID card required");
                }
                user.realName = realName;
                user.idCard = idCard;
                return ok().put("IsRealNameAuth", "1").put("BaiduOauthID", String.valueOf(user.uid))
                        .put("RealName", realName).put("IdCard", idCard);
            }
            case 55: {
                User user = user(req);
                boolean done = user.realName != null;
                return ok().put("IsRealNameAuth", done ? "1" : "0")
                        .put("BaiduOauthID", String.valueOf(user.uid))
                        .put("AuthInfo", done ? "verified" : "real-name verification required")
                        .put("RealNameAuthUrl", server.baseUrl() + REAL_NAME_PATH + "?From="
                                + encode(req.optString("From")))
                        .put("IsEnterCashier", done ? "0" : "1");
            }
            // ---- configuration and statistics ----
            case 14:
                return ok().put("ErrorDescList", new JSONObject(errorDescs.toString()));
            case 23: {
                JSONObject reply = ok();
                for (Map.Entry<String, String> e : config.entrySet()) {
                    reply.put(e.getKey(), e.getValue());
                }
                return reply;
            }
            case 40: {
                JSONArray list = req.optJSONArray("TAGLIST");
                for (int i = 0; list != null && i < list.length(); i++) {
                    tags.add(list.getJSONObject(i));
                }
                return ok();
            }
            case 300: {
                if (channelsDown) {
                    return result(REFUSED, "payment channels not available");
                }
                Map<String, JSONObject> channels = new LinkedHashMap<>();
                for (String[] c : CHANNELS) {
                    JSONObject item = json("ID", c[2], "Name", c[1], "PayID", c[3], "PayType", c[4],
                            "AmountLimit", "1,5000", "AmountList", "10,30,50,100");
                    if (c[5] != null) {
                        item.put(c[5], c[6]).put("AmountList", "10,30,50,100");
                    }
                    if (c.length > 7) {
                        item.put(c[7], c[8]);
                    }
                    if (!channels.containsKey(c[0])) {
                        channels.put(c[0], json("ID", c[0], "Name", c[1], "Channel", new JSONArray()));
                    }
                    channels.get(c[0]).getJSONArray("Channel").put(item);
                }
                return ok().put("PaymentChannel", new JSONArray(channels.values()));
            }
            case 371:
                return ok().put("AnnounceList", new JSONArray(announcements.toString()));
            case 375:
                user(req);
                return ok().put("ActivityList", new JSONArray());
            // ---- payments ----
            case 301: {
                User user = user(req);
                String type = req.optString("BalanceType");
                long money = "1".equals(type) || "2".equals(type) ? user.coins : user.balance;
                return ok().put("AccountMoney", yuan(money)).put("PayPasswordSet",
                        user.payPassword != null ? "2" : user.askPayPassword && !"2".equals(type) ? "1" : "0")
                        .put("VouchersList", voucherList(user.vouchers, "VouchersMoney", "VoucherType"))
                        .put("KudianList", voucherList(user.kudians, "KudianMoney", "KudianType"));
            }
            case 302:
            case 303:
                return history(user(req), cmd == 302, req.optInt("PageSize", 20),
                        req.optInt("PageIndex", 1));
            case 304:
            case 305: {
                User user = user(req);
                Order order = null;
                for (Order o : orders.values()) {
                    if (o.user == user && (cmd == 304 ? o.serial.equals(req.optString("CashOrderSerial"))
                            : o.cpSerial.equals(req.optString("CooperatorOrderSerial")))) {
                        order = o; // the latest one of a cooperator serial
                    }
                }
                if (order == null) {
                    return result(REFUSED, "no such order");
                }
                return ok().put("CashOrderSerial", order.serial)
                        .put("CooperatorOrderSerial", order.cpSerial)
                        .put("OrderMoney", yuan(order.total)).put("OrderStatus", String.valueOf(order.status))
                        .put("StatusMsg", statusText(order.status));
            }
            case 306:
            case 307: {
                User user = user(req);
                String password = req.optString("PayPassword");
                if (cmd == 307 ? !password.equals(user.payPassword) : password.isEmpty()) {
                    return result(REFUSED, "wrong pay password");
                }
                user.payPassword = password;
                return ok();
            }
            case 368:
                if (!req.has("CooperatorOrderSerial")) {
                    // the pay-password reset; with an order body it is the pay by password below
                    User user = user(req);
                    if (req.optString("PayPassword").isEmpty()) {
                        return result(REFUSED, "no pay password");
                    }
                    user.payPassword = req.optString("PayPassword");
                    return ok();
                }
                // fall through
            case 350:
            case 365:
            case 366:
            case 376: {
                User user = user(req);
                if (cmd == 368 && !req.optString("PayPassword").equals(user.payPassword)) {
                    return result(REFUSED, "wrong pay password");
                }
                Order order = order(cmd, session, req);
                boolean coins = cmd == 366 || cmd == 376;
                if ((coins ? user.coins : user.balance) < order.paid) {
                    order.status = ORDER_FAILED;
                    return result(REFUSED, "balance not enough");
                }
                if (coins) {
                    user.coins -= order.paid;
                } else {
                    user.balance -= order.paid;
                }
                order.status = ORDER_PAID;
                return ok().put("CashOrderSerial", order.serial)
                        .put("AccountMoney", yuan(coins ? user.coins : user.balance));
            }
            case 354:
            case 355: {
                Order order = order(cmd, session, req);
                return ok().put("CashOrderSerial", order.serial).put("JumpURL",
                        server.baseUrl() + JUMP_PAY_PATH + "?CashOrderSerial=" + order.serial);
            }
            case 357:
            case 378: {
                User user = user(req);
                JSONArray list = new JSONArray();
                for (String[] card : user.cards) {
                    if (card[2].equals(req.optString("PayID"))) {
                        list.put(json("BindId", card[0], "CardLast",
                                card[1].substring(Math.max(0, card[1].length() - 4)), "CardName", "Bank card"));
                    }
                }
                return ok().put("CardList", list);
            }
            case 358:
            case 379:
            case 359:
            case 380: {
                User user = user(req);
                String cardNo = req.optString("CardNo");
                if (cmd == 359 || cmd == 380) {
                    String[] card = card(user, req.optString("BindId"));
                    cardNo = card == null ? "" : card[1];
                } else if (req.optString("MobilePhone").isEmpty() || (cmd == 358
                        ? req.optString("ValidThru").isEmpty() || req.optString("Cvv2").isEmpty()
                        : req.optString("IdCard").isEmpty() || req.optString("RealName").isEmpty())) {
                    // a new card comes with the holder's phone and its expiry and CVV (358) or
                    // the holder's ID card and name (379)
                    cardNo = "";
                }
                if (cardNo.isEmpty()) {
                    return result(REFUSED, "card not valid");
                }
                Order order = order(cmd, session, req);
                order.cardNo = cardNo;
                order.bankSerial = newId();
                user.sentCode = newCode();
                return ok().put("SmsConfirm", "1").put("CashOrderSerial", order.serial)
                        .put("BankOrderSerial", order.bankSerial);
            }
            case 360:
            case 381: {
                // the bank takes the payment from the card, which is bound once it has paid
                User user = user(req);
                Order order = orders.get(req.optString("CashOrderSerial"));
                if (order == null || order.user != user || order.bankSerial == null
                        || !order.bankSerial.equals(req.optString("BankOrderSerial"))) {
                    return result(REFUSED, "no such order");
                }
                if (!codeSent(user, req.optString("ValidateCode"))) {
                    return result(PAY_CODE_WRONG, "wrong verify code");
                }
                user.sentCode = null;
                if (!charge(order, order.cardNo, null)) {
                    return result(REFUSED, "card refused by the bank");
                }
                boolean bound = false;
                for (String[] card : user.cards) {
                    bound |= card[1].equals(order.cardNo) && card[2].equals(order.payId);
                }
                if (!bound) {
                    user.cards.add(new String[] {newId(), order.cardNo, order.payId});
                }
                return ok();
            }
            case 363:
            case 382: {
                // sends the verify code of a card payment again
                User user = user(req);
                for (Order o : orders.values()) {
                    if (o.user == user && req.optString("BankOrderSerial").equals(o.bankSerial)) {
                        user.sentCode = newCode();
                        return ok();
                    }
                }
                return result(REFUSED, "no such order");
            }
            case 364:
            case 383: {
                User user = user(req);
                String[] card = card(user, req.optString("BindId"));
                if (card == null) {
                    return result(REFUSED, "no such card");
                }
                user.cards.remove(card);
                return ok();
            }
            case 361:
            case 362: {
                // a prepaid card: its issuer pays the order when it knows the card and password
                user(req);
                if (req.optString("CardNo").isEmpty() || req.optString("CardPwd").isEmpty()) {
                    return result(REFUSED, "card number and password required");
                }
                Order order = order(cmd, session, req);
                order.cardNo = req.optString("CardNo");
                if (!charge(order, order.cardNo, req.optString("CardPwd"))) {
                    return result(REFUSED, "card not valid or not enough value");
                }
                return ok().put("CashOrderSerial", order.serial);
            }
            case 369: {
                Order order = order(cmd, session, req);
                payByVoucher(order, req.optString("ActionInfo"));
                return ok().put("CashOrderSerial", order.serial);
            }
            // ---- orders handed to an outside pay SDK: they stay submitted until it settles (payOrder) ----
            case 351:
            case 352:
            case 367:
            case 386: {
                Order order = sdkOrder(cmd, session, req);
                return ok().put("CashOrderSerial", order.serial).put("Parameter", sdkParameter(order));
            }
            case 377: {
                Order order = sdkOrder(cmd, session, req);
                String nonce = newId();
                return ok().put("CashOrderSerial", order.serial).put("TokenId", order.tradeNo)
                        .put("AppId", String.valueOf(order.appId)).put("Nonce", nonce).put("PubAcc", "")
                        .put("BargainorId", String.valueOf(order.appId))
                        .put("Sig", md5((order.tradeNo + "&" + order.appId + "&" + nonce)
                                .getBytes(StandardCharsets.UTF_8)))
                        .put("SigType", "HMAC-SHA1");
            }
            case 387:
            case 388: {
                // no quick-pay agreement is signed: 388 asks the user to sign one (Status 2),
                // 387 hands the order to the Alipay app's page for it (Status 1)
                Order order = sdkOrder(cmd, session, req);
                JSONObject reply = ok().put("CashOrderSerial", order.serial);
                if (cmd == 388) {
                    return reply.put("Status", 2);
                }
                return reply.put("Status", 1).put("JumpInfo",
                        server.baseUrl() + JUMP_PAY_PATH + "?CashOrderSerial=" + order.serial);
            }
            default:
                return result(REFUSED, "unsupported command " + cmd);
        }
    }

    // ---- commands ----

    private JSONObject handshake(int appId, JSONObject req) throws Exception {
        byte[] key;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            key = cipher.doFinal(HexFormat.of().parseHex(req.optString("Sign")));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return result(NEW_PUBLIC_KEY, "public key changed").put("PubKey",
                    ((RSAPublicKey) rsa.getPublic()).getModulus().toString(16));
        }
        String appKey = decryptField(key, req, "AppKey");
        if (!apps.containsKey(appId)) {
            return result(REFUSED, "unknown app " + appId);
        }
        if (!apps.get(appId).equals(appKey)) {
            return result(REFUSED, "wrong app key");
        }
        String device = decryptField(key, req, "CUID_ENCRYPT");
        if (device.isEmpty()) {
            device = decryptField(key, req, "AdId");
        }
        String sessionId = newId();
        sessions.put(sessionId, new Session(appId, key, device));
        return ok().put("SessionId", sessionId)
                .put("SdkConfig", new JSONObject(sdkConfig.toString()))
                .put("ServerTime", now())
                .put("PayUrlState", "0")
                .put("GuideUserToBaidu", guideUserToBaidu)
                .put("ConfigureVersion", json("BasicConfigVer", String.valueOf(configVersion),
                        "ErrorDescVer", String.valueOf(errorDescVersion), "PayConfigVer", "1",
                        "RealNameAuthVer", "1"));
    }

    private JSONObject login(User user, Integer accountIdType) throws JSONException {
        if (user.forbidden) {
            return result(FORBIDDEN, "4000000000#Account locked#This account may not log in.");
        }
        String token = newId();
        tokens.put(token, user);
        String baiduToken = newId();
        baiduTokens.put(baiduToken, user);
        JSONObject reply = ok().put("Uid", String.valueOf(user.uid)).put("UserName", user.name)
                .put("DisplayName", user.name).put("HasPhoneNum", user.phone == null ? "0" : "1")
                .put("AccessToken", token).put("Baidu_AccessToken", baiduToken)
                .put("BaiduOauthID", String.valueOf(user.uid)).put("IsGuest", user.guest ? "1" : "0")
                .put("AccountID", String.valueOf(user.uid)).put("AutoLoginSign", user.sign)
                .put("HasEmail_91", "0");
        if (accountIdType != null) {
            reply.put("AccountIDType", accountIdType);
        }
        return reply;
    }

    /** 302 recharges (top-ups) or 303 purchases of the user, newest first; pages count from 1. */
    private JSONObject history(User user, boolean recharges, int pageSize, int pageIndex)
            throws JSONException {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.user == user && (o.cmd == 0) == recharges) {
                list.add(0, o);
            }
        }
        pageSize = Math.max(1, pageSize);
        JSONArray page = new JSONArray();
        for (int i = (pageIndex - 1) * pageSize; i >= 0 && i < Math.min(list.size(), pageIndex * pageSize); i++) {
            Order o = list.get(i);
            if (recharges) {
                page.put(json("OrderType", 1, "OrderSerial", o.serial, "Amount", yuan(o.total),
                        "StartDateTime", o.time, "Channel", o.payName, "OrderMoney", yuan(o.total),
                        "ItemName", o.item));
            } else {
                page.put(json("AppName", "App " + o.appId, "OrderType", String.valueOf(o.cmd),
                        "CashOrderSerial", o.serial, "ItemName", o.item, "Amount", yuan(o.total),
                        "StartDateTime", o.time, "OrderStatus", String.valueOf(o.status),
                        "StateMsg", statusText(o.status), "PayName", o.payName));
            }
        }
        return ok().put("TotalPage", (list.size() + pageSize - 1) / pageSize).put("OrderList", page);
    }

    /** A new submitted order from a payment body. */
    private Order order(int cmd, Session session, JSONObject req) throws Refused {
        User user = user(req);
        Order order = new Order();
        order.cpSerial = req.optString("CooperatorOrderSerial");
        order.total = cents(req.optString("TotalAmount"));
        order.paid = cents(req.optString("BankAmount"));
        if (order.cpSerial.isEmpty() || order.total < 0 || order.paid < 0) {
            throw new Refused(REFUSED, "order not valid");
        }
        order.serial = newId();
        order.item = req.optString("MerchandiseName", order.cpSerial);
        if (order.item.isEmpty()) {
            order.item = order.cpSerial;
        }
        order.payId = req.optString("PayID");
        // the name the channel list (300) gives the PayType; voucher and kudian orders (369) send none
        order.payName = "Voucher";
        for (String[] c : CHANNELS) {
            if (c[4].equals(req.optString("PayType"))) {
                order.payName = c[1];
            }
        }
        order.user = user;
        order.appId = session.appId;
        order.cmd = cmd;
        order.status = ORDER_SUBMITTED;
        orders.put(order.serial, order);
        return order;
    }

    private static JSONArray voucherList(Map<String, Long> held, String moneyKey, String typeKey) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Long> voucher : held.entrySet()) {
            list.put(json(moneyKey, yuan(voucher.getValue()), "ExpireTime", "2099-12-31",
                    "ActionInfo", voucher.getKey(), typeKey, "1"));
        }
        return list;
    }

    /** Pays the order with a voucher or kudian of its user named in the ActionInfo list, if one covers it. */
    private static void payByVoucher(Order order, String actionInfo) throws JSONException {
        JSONArray actions = actionInfo.startsWith("[") ? new JSONArray(actionInfo) : new JSONArray();
        for (int i = 0; i < actions.length(); i++) {
            String id = actions.getJSONObject(i).optString("ActionInfo");
            Map<String, Long> held = order.user.vouchers.containsKey(id) ? order.user.vouchers : order.user.kudians;
            Long cents = held.get(id);
            if (cents != null && cents >= order.paid) {
                held.remove(id);
                order.payName = held == order.user.vouchers ? "Voucher" : "Kudian";
                order.status = ORDER_PAID;
                return;
            }
        }
    }

    /** An order for an outside pay SDK: the PayID must be the one of the command's channel. */
    private Order sdkOrder(int cmd, Session session, JSONObject req) throws Refused {
        user(req);
        if (!SDK_PAY_IDS.get(cmd).equals(req.optString("PayID"))) {
            throw new Refused(REFUSED, "pay channel not valid");
        }
        Order order = order(cmd, session, req);
        order.tradeNo = newId();
        return order;
    }

    /** The order as the outside SDK is given it: its trade number, subject and amount, signed. */
    private String sdkParameter(Order order) {
        String fields = "out_trade_no=\"" + order.tradeNo + "\"&subject=\"" + order.item
                + "\"&total_fee=\"" + yuan(order.paid) + "\"";
        return fields + "&sign=\"" + md5(fields.getBytes(StandardCharsets.UTF_8)) + "\"";
    }

    // ---- web pages ----

    /** The web-jump pay page (354/355): shows the order; its link reports the order's state. */
    private void jumpPage(HttpExchange exchange) throws IOException {
        String serial = query(exchange.getRequestURI().getRawQuery()).get("CashOrderSerial");
        String html;
        synchronized (this) {
            Order order = serial == null ? null : orders.get(serial);
            if (order == null) {
                html = "<p>No such order</p>";
            } else {
                // as the web flows read Result: 1 paid, 0 failed, 1000 not settled
                int result = order.status == ORDER_PAID ? 1 : order.status == ORDER_FAILED ? 0 : 1000;
                html = "<p>" + escape(order.item) + ": " + yuan(order.total) + " (" + statusText(order.status)
                        + ")</p><a href=\"" + JUMP_PAY_PATH + "?CashOrderSerial=" + serial
                        + "&BDP_91_SDK_ACTION=BDPPayResult&Result=" + result + "&Message="
                        + encode(statusText(order.status)) + "\">Back</a>";
            }
        }
        page(exchange, html);
    }

    /**
     * The real-name page of 55's RealNameAuthUrl: GET shows the form for the user in "enter" (the
     * client's AesCipher text), POST records the name and reports to the page's JS bridge.
     */
    private void realNamePage(HttpExchange exchange) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> form = query(post
                ? new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery());
        String enter = form.getOrDefault("enter", "");
        String html;
        synchronized (this) {
            User user = null;
            try {
                JSONObject info = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, ENTER_KEY,
                        Base64.getDecoder().decode(enter)), StandardCharsets.UTF_8));
                user = tokens.get(info.optString("AccessToken"));
            } catch (GeneralSecurityException | IllegalArgumentException | JSONException e) {
                // no user
            }
            String realName = form.getOrDefault("RealName", "");
            String idCard = form.getOrDefault("IdCard", "");
            if (user == null) {
                html = "<p>Not signed in</p>";
            } else if (!post || realName.isEmpty() || idCard.isEmpty()) {
                html = "<form method=\"post\" action=\"" + REAL_NAME_PATH + "\">"
                        + "<input type=\"hidden\" name=\"enter\" value=\"" + escape(enter) + "\">"
                        + "Name <input name=\"RealName\"> ID card <input name=\"IdCard\">"
                        + "<button type=\"submit\">Submit</button></form>";
            } else {
                user.realName = realName;
                user.idCard = idCard;
                String result = json("ResultCode", "0", "BaiduOauthID", String.valueOf(user.uid),
                        "IsRealNameAuth", "1", "IsEnterCashier", "0", "AuthInfo", "verified").toString();
                html = "<p>Verified</p><script>BaiDuMobileGameJsBridge.onRealNameAuthResult("
                        + JSONObject.quote(result) + ");</script>";
            }
        }
        page(exchange, html);
    }

    /**
     * Third-party sign-in (7/47): login asks for the account name, authorize issues a one-time
     * code and redirects to the callback URL, whose full text the client sends as OAuthParams.
     */
    private void oauthPage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String type = query.getOrDefault("ThirdPlatformType", "");
        if (path.endsWith("/authorize") && !query.getOrDefault("user", "").isEmpty()) {
            String code = newId();
            synchronized (this) {
                oauthCodes.put(code, type + ":" + query.get("user"));
            }
            exchange.getResponseHeaders().set("Location", OAUTH_PATH + "callback?code=" + code);
            StandInServer.reply(exchange, 302, new byte[0]);
        } else if (path.endsWith("/login")) {
            page(exchange, "<form action=\"" + OAUTH_PATH + "authorize\"><input type=\"hidden\" "
                    + "name=\"ThirdPlatformType\" value=\"" + escape(type) + "\">Account <input name=\"user\">"
                    + "<button type=\"submit\">Sign in</button></form>");
        } else {
            page(exchange, "<p>Signed in</p>");
        }
    }

    private static void page(HttpExchange exchange, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        StandInServer.reply(exchange, 200, ("<html><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    /**
     * The user of the body's AccessToken; a missing one is refused as a missing field, an unknown
     * one is answered with header status 18.
     */
    private User user(JSONObject req) throws Refused {
        if (req.optString("AccessToken").isEmpty()) {
            throw new Refused(REFUSED, "AccessToken missing");
        }
        User user = tokens.get(req.optString("AccessToken"));
        if (user == null) {
            throw new Refused(STATUS_TOKEN_INVALID);
        }
        return user;
    }

    private static User known(User user) throws Refused {
        if (user == null) {
            throw new Refused(REFUSED, "token not valid");
        }
        return user;
    }

    /** The user signed in to the passport with this bduss; created on its first login. */
    private User passportUser(String bduss) throws Refused {
        String name = passports.get(bduss);
        if (name == null) {
            throw new Refused(REFUSED, "BDUSS not valid");
        }
        User user = named(name);
        user.bduss = bduss;
        return user;
    }

    private User named(String name) {
        User user = byName(name);
        return user != null ? user : newUser(name, false);
    }

    private User byName(String name) {
        for (User user : users.values()) {
            if (name.equals(user.name) || name.equals(user.boundName)) {
                return user;
            }
        }
        return null;
    }

    private User newUser(String name, boolean guest) {
        User user = new User(nextUid++, name, newId());
        user.guest = guest;
        users.put(user.uid, user);
        return user;
    }

    private static String[] card(User user, String bindId) {
        for (String[] card : user.cards) {
            if (card[0].equals(bindId)) {
                return card;
            }
        }
        return null;
    }

    /**
     * Takes the order's amount from a known card: the order is then paid, else failed. The balance
     * changes by the card's amount less the order's total: it pays a mixed order's part, which it
     * must cover, and keeps what a prepaid card holds beyond the order.
     */
    private boolean charge(Order order, String cardNo, String password) {
        Object[] card = issuedCards.get(cardNo);
        if (card == null || !Objects.equals(card[0], password) || (Long) card[1] < order.paid
                || order.user.balance + order.paid - order.total < 0) {
            order.status = ORDER_FAILED;
            return false;
        }
        card[1] = (Long) card[1] - order.paid;
        order.user.balance += order.paid - order.total;
        order.status = ORDER_PAID;
        return true;
    }

    private static boolean codeSent(User user, String code) {
        return user.sentCode != null && user.sentCode.equals(code);
    }

    private String decryptField(byte[] key, JSONObject req, String name)
            throws GeneralSecurityException {
        return new String(aes(Cipher.DECRYPT_MODE, key, HexFormat.of().parseHex(req.optString(name))),
                StandardCharsets.UTF_8);
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private static String md5(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newId() {
        byte[] id = new byte[16];
        random.nextBytes(id);
        return HexFormat.of().formatHex(id);
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String statusText(int status) {
        return status == ORDER_PAID ? "paid" : status == ORDER_FAILED ? "failed" : "submitted";
    }

    private static long cents(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String yuan(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject ok() {
        return result(0, "ok");
    }

    private static JSONObject result(int code, String message) {
        return json("ResultCode", String.valueOf(code), "Result", message);
    }

    /** An object of key, value pairs. */
    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            put(json, (String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** name=value pairs of a query string or form body, decoded. */
    private static Map<String, String> query(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
