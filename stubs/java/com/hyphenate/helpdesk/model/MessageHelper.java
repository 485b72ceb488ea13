// Stand-in for the Easemob helpdesk SDK (com.hyphenate): reads helpdesk data out of a message.
package com.hyphenate.helpdesk.model;

import com.hyphenate.chat.Message;

public final class MessageHelper {
    private MessageHelper() {}

    /**
     * The agent who wrote the message. Only agents' messages carry one, and with no helpdesk server
     * no agent writes, so every message here is the user's own and has none.
     */
    public static AgentInfo getAgentInfo(Message message) {
        return null;
    }
}
