/*
 * Callback for a received gift, already parsed into gift id and count.
 */
package com.ixlefen.meeting.xmpp;

import com.ixlefen.meeting.data.UserInfo;

public interface GiftListener {
    void onGift(UserInfo user, int giftId, int count);
}
