/*
 * Stand-in for the passport sign-in library's entry point (com.baidu.sapi2.SapiAccountManager).
 * It holds the account service (accounts kept in memory, see SapiAccountService) and the current
 * sign-in (its bduss).
 *
 * The bduss must be one the platform server accepts. The stand-in gets it from a BdussIssuer that
 * the test or the example host sets (for the stand-in server: its PlatformApi's issueBduss);
 * without one it makes up a random bduss, which no server knows.
 */
package com.baidu.sapi2;

import java.security.SecureRandom;

public final class SapiAccountManager {

    /** Hands out a bduss for a user name; set by the test or the example host. */
    public interface BdussIssuer {
        String issueBduss(String userName);
    }

    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private static volatile BdussIssuer bdussIssuer;

    private final SapiAccountService accountService = new SapiAccountService(this);
    private SapiConfiguration configuration;
    private SapiAccount session;

    private SapiAccountManager() {
    }

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public static void setBdussIssuer(BdussIssuer issuer) {
        bdussIssuer = issuer;
    }

    public synchronized void init(SapiConfiguration configuration) {
        this.configuration = configuration;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    public synchronized SapiAccount getSession() {
        return session;
    }

    /** The named value of the current sign-in; only "bduss" is known. */
    public synchronized String getSession(String key) {
        if (session == null || !"bduss".equals(key)) {
            return null;
        }
        return session.bduss;
    }

    public synchronized void logout() {
        session = null;
    }

    synchronized void setSession(SapiAccount account) {
        session = account;
    }

    String issueBduss(String userName) {
        BdussIssuer issuer = bdussIssuer;
        if (issuer != null) {
            return issuer.issueBduss(userName);
        }
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
