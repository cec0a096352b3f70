// Part of the API stand-in server: the static documents of the admin host (terms pages and guide).
package com.ixlefen.stub;

final class StaticPages {
    private static final String[][] TERMS = {
            {"usage_agreement", "Terms of use"},
            {"privacy_policy", "Privacy policy"},
            {"locationservice_agreement", "Location service terms"},
            {"operator_access_right_100", "Operator access rights"},
    };

    /** The page for a file name such as "privacy_policy_english.html", or null when there is none. */
    static String document(String file) {
        if (file.equals("guide.html")) return page("Guide", "How to use the app: find people, chat, call and share moments.");
        for (String[] t : TERMS) {
            for (String lang : new String[]{"english", "korean"}) {
                if (file.equals(t[0] + "_" + lang + ".html")) {
                    return page(t[1], t[1] + " of the service (" + lang + ").");
                }
            }
        }
        return null;
    }

    private static String page(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }
}
