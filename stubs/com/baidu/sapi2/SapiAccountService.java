/*
 * Stand-in for the passport sign-in library's account service (com.baidu.sapi2, reached through
 * SapiAccountManager.getAccountService()). It keeps its accounts in memory: register by user name
 * and password (quickUserReg), one-key (fastReg) or by phone and SMS code (getRegCode + phoneReg);
 * log in by name or phone and password (login) or by phone and SMS code (getDynamicPwd +
 * dynamicPwdLogin). Captcha is off. A sign-in gets a bduss from SapiAccountManager and becomes the
 * current session.
 *
 * There is no phone here: an SMS code is written to the log and kept for lastSmsCode(phone).
 * Each call runs off the main thread; the callback gets onStart at once, then on the main thread
 * the result and onFinish.
 *
 * Result codes of the stand-in: 0 ok, 1 no such account, 2 user name or phone taken, 3 bad input,
 * 4 wrong password, 5 wrong SMS code, 6 captcha (never sent), 7 bduss unknown.
 */
package com.baidu.sapi2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.callback.GetRegCodeCallback;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.QuickUserRegCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.dto.PhoneRegDTO;
import com.baidu.sapi2.dto.QuickUserRegDTO;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.FastRegResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;
import com.baidu.sapi2.result.GetRegCodeResult;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.result.PhoneRegResult;
import com.baidu.sapi2.result.QuickUserRegResult;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SapiAccountService {

    private static final String TAG = "SapiStandIn";

    /** One account of the stand-in. */
    private static final class User {
        String userName;
        String password;
        String phone;
        String bduss;
    }

    private final SapiAccountManager manager;
    private final Map<String, User> usersByName = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    SapiAccountService(SapiAccountManager manager) {
        this.manager = manager;
    }

    // ---- sign-in ----

    public void login(final LoginCallback callback, final LoginDTO dto) {
        run(callback, () -> {
            LoginResult result = new LoginResult();
            User byName = dto.loginType == LoginDTO.LoginType.PHONE ? null : findByName(dto.account);
            User byPhone = dto.loginType == LoginDTO.LoginType.USERNAME ? null : findByPhone(dto.account);
            if (byName != null && byPhone != null && byName != byPhone) {
                result.setResult(3, "The account is both a user name and a phone number; choose one");
                return () -> callback.onLoginTypeConflict(result);
            }
            User user = byName != null ? byName : byPhone;
            if (user == null) {
                result.setResult(1, "The account does not exist");
            } else if (user.password == null || !user.password.equals(dto.password)) {
                result.setResult(4, "Wrong password");
            } else {
                signIn(user);
                result.setResult(0, "ok");
                return () -> callback.onSuccess(result);
            }
            return () -> callback.onFailure(result);
        });
    }

    /** One-key registration: a new account with a made-up name and password, signed in. */
    public void fastReg(SapiCallback<FastRegResult> callback, int option) {
        fastReg(callback);
    }

    public void fastReg(final SapiCallback<FastRegResult> callback) {
        run(callback, () -> {
            User user = new User();
            synchronized (this) {
                do {
                    user.userName = "user" + (100000 + random.nextInt(900000));
                } while (usersByName.containsKey(user.userName));
                user.password = Long.toHexString(random.nextLong());
                usersByName.put(user.userName, user);
            }
            signIn(user);
            FastRegResult result = new FastRegResult();
            result.setResult(0, "ok");
            return () -> callback.onSuccess(result);
        });
    }

    /** Captcha is off: there is never a captcha key. */
    public String getCaptchaKey() {
        return null;
    }

    public void getCaptcha(final SapiCallback<GetCaptchaResult> callback) {
        run(callback, () -> {
            GetCaptchaResult result = new GetCaptchaResult();
            result.setResult(3, "No captcha is needed");
            return () -> callback.onFailure(result);
        });
    }

    public void quickUserReg(final QuickUserRegCallback callback, final QuickUserRegDTO dto) {
        run(callback, () -> {
            QuickUserRegResult result = new QuickUserRegResult();
            if (TextUtils.isEmpty(dto.username) || dto.password == null || dto.password.length() < 6) {
                result.setResult(3, "Enter a user name and a password of at least 6 characters");
                return () -> callback.onFailure(result);
            }
            User user = new User();
            synchronized (this) {
                if (usersByName.containsKey(dto.username)) {
                    result.setResult(2, "The user name is taken");
                    result.sugUsernameList = new ArrayList<>();
                    for (int i = 1; result.sugUsernameList.size() < 3; i++) {
                        if (!usersByName.containsKey(dto.username + i)) {
                            result.sugUsernameList.add(dto.username + i);
                        }
                    }
                    return () -> callback.onUsernameExist(result);
                }
                user.userName = dto.username;
                user.password = dto.password;
                usersByName.put(user.userName, user);
            }
            signIn(user);
            result.setResult(0, "ok");
            return () -> callback.onSuccess(result);
        });
    }

    // ---- phone and SMS code ----

    public void getRegCode(final GetRegCodeCallback callback, final String phone) {
        run(callback, () -> {
            GetRegCodeResult result = new GetRegCodeResult();
            if (!isPhone(phone)) {
                result.setResult(3, "Enter an 11-digit phone number");
                return () -> callback.onFailure(result);
            }
            if (findByPhone(phone) != null) {
                result.setResult(2, "The phone number has an account");
                return () -> callback.onPhoneNumberExist(result);
            }
            sendSmsCode(phone);
            result.setResult(0, "ok");
            return () -> callback.onSuccess(result);
        });
    }

    public void phoneReg(final SapiCallback<PhoneRegResult> callback, final PhoneRegDTO dto) {
        run(callback, () -> {
            PhoneRegResult result = new PhoneRegResult();
            User user = new User();
            synchronized (this) {
                if (findByPhone(dto.phoneNumber) != null) {
                    result.setResult(2, "The phone number has an account");
                    return () -> callback.onFailure(result);
                }
                if (!takeSmsCode(dto.phoneNumber, dto.regCode)) {
                    result.setResult(5, "Wrong SMS code");
                    return () -> callback.onFailure(result);
                }
                user.userName = dto.phoneNumber;
                user.phone = dto.phoneNumber;
                user.password = dto.noPwd ? null : dto.regCode;
                usersByName.put(user.userName, user);
            }
            signIn(user);
            result.setResult(0, "ok");
            return () -> callback.onSuccess(result);
        });
    }

    public void getDynamicPwd(final GetDynamicPwdCallback callback, final String phone, String captcha) {
        run(callback, () -> {
            GetDynamicPwdResult result = new GetDynamicPwdResult();
            if (findByPhone(phone) == null) {
                result.setResult(1, "The account does not exist");
                return () -> callback.onFailure(result);
            }
            sendSmsCode(phone);
            result.setResult(0, "ok");
            return () -> callback.onSuccess(result);
        });
    }

    public void dynamicPwdLogin(final DynamicPwdLoginCallback callback, final String phone, final String smsCode) {
        run(callback, () -> {
            DynamicPwdLoginResult result = new DynamicPwdLoginResult();
            User user = findByPhone(phone);
            if (user == null) {
                result.setResult(1, "The account does not exist");
            } else if (!takeSmsCode(phone, smsCode)) {
                result.setResult(5, "Wrong SMS code");
            } else {
                signIn(user);
                result.setResult(0, "ok");
                return () -> callback.onSuccess(result);
            }
            return () -> callback.onFailure(result);
        });
    }

    public void getUserInfo(final GetUserInfoCallback callback, final String bduss) {
        run(callback, () -> {
            GetUserInfoResult result = new GetUserInfoResult();
            User user = findByBduss(bduss);
            if (user == null) {
                result.setResult(7, "The sign-in has expired");
                return () -> callback.onBdussExpired(result);
            }
            result.secureMobile = user.phone == null ? ""
                    : user.phone.substring(0, 3) + "****" + user.phone.substring(user.phone.length() - 4);
            result.setResult(0, "ok");
            return () -> callback.onSuccess(result);
        });
    }

    /** The last SMS code sent to this phone and not used yet, or null (the stand-in's phone). */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---- the web pages of SapiWebView ----

    /** Sets a new password for a user name or phone; an error message, or null when done. */
    synchronized String resetPassword(String account, String newPassword) {
        User user = findByName(account);
        if (user == null) {
            user = findByPhone(account);
        }
        if (user == null) {
            return "The account does not exist";
        }
        if (newPassword == null || newPassword.length() < 6) {
            return "Enter a password of at least 6 characters";
        }
        user.password = newPassword;
        return null;
    }

    synchronized String changePassword(String bduss, String oldPassword, String newPassword) {
        User user = findByBduss(bduss);
        if (user == null) {
            return "The sign-in has expired";
        }
        if (user.password != null && !user.password.equals(oldPassword)) {
            return "Wrong password";
        }
        if (newPassword == null || newPassword.length() < 6) {
            return "Enter a password of at least 6 characters";
        }
        user.password = newPassword;
        return null;
    }

    synchronized String bindPhone(String bduss, String phone, String smsCode) {
        User user = findByBduss(bduss);
        if (user == null) {
            return "The sign-in has expired";
        }
        User other = findByPhone(phone);
        if (other != null && other != user) {
            return "The phone number has an account";
        }
        if (!takeSmsCode(phone, smsCode)) {
            return "Wrong SMS code";
        }
        user.phone = phone;
        return null;
    }

    synchronized String sendBindCode(String phone) {
        if (!isPhone(phone)) {
            return "Enter an 11-digit phone number";
        }
        sendSmsCode(phone);
        return null;
    }

    // ---- helpers ----

    private interface Work {
        Runnable call();
    }

    private <R> void run(final SapiCallback<R> callback, final Work work) {
        callback.onStart();
        worker.execute(() -> {
            Runnable deliver;
            try {
                deliver = work.call();
            } catch (RuntimeException e) {
                Log.w(TAG, "stand-in call failed", e);
                deliver = () -> callback.onFailure(null);
            }
            final Runnable result = deliver;
            mainHandler.post(() -> {
                result.run();
                callback.onFinish();
            });
        });
    }

    private void signIn(User user) {
        String bduss = manager.issueBduss(user.userName);
        synchronized (this) {
            user.bduss = bduss;
        }
        SapiAccount account = new SapiAccount();
        account.bduss = bduss;
        manager.setSession(account);
    }

    private synchronized User findByName(String name) {
        return name == null ? null : usersByName.get(name);
    }

    private synchronized User findByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        for (User user : usersByName.values()) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    private synchronized User findByBduss(String bduss) {
        if (bduss == null) {
            return null;
        }
        for (User user : usersByName.values()) {
            if (bduss.equals(user.bduss)) {
                return user;
            }
        }
        return null;
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("[0-9]{11}");
    }

    private synchronized void sendSmsCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, code);
        Log.i(TAG, "SMS code for " + phone + ": " + code);
    }

    private synchronized boolean takeSmsCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }
}
