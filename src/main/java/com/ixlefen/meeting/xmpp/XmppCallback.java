/*
 * Empty interface; XmppEndPoint implements it and passes itself to setCallback.
 */
package com.ixlefen.meeting.xmpp;

public interface XmppCallback {

}
