package com.brabelor.lib;

import com.brabelor.http.api.AdItem;

/** What the list's holders ask of the screen that shows the list. */
public interface HolderInterface {
    /** Opens an ad's (or the customer service) page; adNo is 0 when it is no ad. */
    void startDetailWeb(String url, int adNo);

    /** Registers the install of an install ad before its page opens. */
    void setCpi(AdItem adItem);
}
