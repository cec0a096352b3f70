// Part of the API stand-in server: creates or refreshes the XMPP account of a user (name = uid,
// password = device id) on this machine's prosody, the way the real server provisions it. Does
// nothing when no XMPP server is set up (system property xmpp.host unset).
package com.ixlefen.stub;

import java.util.concurrent.TimeUnit;

final class XmppAccounts {
    static final String DOMAIN = "xmpp.server.example";

    static void ensure(int uid, String password) {
        if (System.getProperty("xmpp.host") == null) return;
        Process p;
        try {
            p = new ProcessBuilder("prosodyctl", "register", String.valueOf(uid), DOMAIN, password)
                    .redirectErrorStream(true).start();
        } catch (java.io.IOException e) {
            System.err.println("No XMPP server here (prosodyctl missing): the account of " + uid + " is not made");
            return;
        }
        try {
            p.getInputStream().readAllBytes();
            if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) {
                throw new IllegalStateException("prosodyctl register " + uid + " failed");
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot provision the XMPP account of " + uid, e);
        }
    }
}
