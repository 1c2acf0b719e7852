// Stand-in for the Hippo chat SDK's HippoConfig (com.hippo, a vendor SDK not served here). Chat
// can't be had: it keeps what it is given and does nothing else. A registered unread-count
// callback is told 0 at once.
package com.hippo;

public final class HippoConfig {

    /** Receives the number of unread chat messages. */
    public interface UnreadCountCallback {
        void onUnreadCount(int count);
    }

    private static final HippoConfig INSTANCE = new HippoConfig();

    private UnreadCountCallback callbackListener;
    private ChatByUniqueIdAttributes lastChatRequest;

    private HippoConfig() {
    }

    public static HippoConfig getInstance() {
        return INSTANCE;
    }

    /** Replaces any earlier callback and delivers an unread count of 0 to it, on the caller's thread. */
    public void setCallbackListener(UnreadCountCallback listener) {
        callbackListener = listener;
        if (listener != null) {
            listener.onUnreadCount(0);
        }
    }

    /** No chat screen exists here: the request is kept and nothing opens. */
    public void openChatByUniqueId(ChatByUniqueIdAttributes attributes) {
        lastChatRequest = attributes;
    }
}
