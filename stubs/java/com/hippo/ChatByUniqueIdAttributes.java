// Stand-in for the Hippo chat SDK's ChatByUniqueIdAttributes (com.hippo, a vendor SDK not served
// here): a plain holder for the chat request the app builds; chat itself can't be had here.
package com.hippo;

import java.util.ArrayList;
import java.util.List;

/**
 * A builder gathers a chat request's transaction id, user keys, channel name and tags; the list
 * setters copy the lists they are given, and build() passes the builder's current values to the
 * private constructor.
 */
public final class ChatByUniqueIdAttributes {

    private final String transactionId;
    private final String userUniqueKey;
    private final List<String> otherUserUniqueKeys;
    private final String channelName;
    private final List<String> tags;

    private ChatByUniqueIdAttributes(Builder builder) {
        transactionId = builder.transactionId;
        userUniqueKey = builder.userUniqueKey;
        otherUserUniqueKeys = builder.otherUserUniqueKeys;
        channelName = builder.channelName;
        tags = builder.tags;
    }

    public static final class Builder {
        private String transactionId;
        private String userUniqueKey;
        private List<String> otherUserUniqueKeys = new ArrayList<>();
        private String channelName;
        private List<String> tags = new ArrayList<>();

        public Builder() {
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setUserUniqueKey(String userUniqueKey) {
            this.userUniqueKey = userUniqueKey;
            return this;
        }

        public Builder setOtherUserUniqueKeys(List<String> otherUserUniqueKeys) {
            this.otherUserUniqueKeys = new ArrayList<>(otherUserUniqueKeys);
            return this;
        }

        public Builder setChannelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        public Builder setTags(List<String> tags) {
            this.tags = new ArrayList<>(tags);
            return this;
        }

        public ChatByUniqueIdAttributes build() {
            return new ChatByUniqueIdAttributes(this);
        }
    }
}
