/*
 * Small event classes, each either a marker with no fields or a holder of a single value. For the
 * markers, the class alone tells one event from another. FlagEvent and CountEvent set their value
 * in the constructor.
 */
package com.ixlefen.meeting.data;

public class Events
{
    public static class FlagEvent
    {
        public boolean enabled;

        public FlagEvent(boolean flag) {
            enabled = flag;
        }
    }

    public static class ReloadEvent
    {
    }

    public static class CountEvent
    {
        public int count;

        public CountEvent(int cnt) {
            count = cnt;
        }
    }

    public static class SyncEvent
    {
    }

    public static class ConnectEvent
    {
    }

    public static class ClearEvent
    {
    }

    public static class MessageEvent
    {
        public MessageInfo message = null;

        /**
         * The no-argument form leaves message null, so a receiver has to check it before use.
         */
        public MessageEvent() {
            message = null;
        }

        public MessageEvent(MessageInfo msg) {
            message = msg;
        }
    }

    public static class RefreshEvent
    {
    }
}
