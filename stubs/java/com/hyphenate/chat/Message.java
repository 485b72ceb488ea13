// Stand-in for the Easemob helpdesk SDK (com.hyphenate): a text chat message.
package com.hyphenate.chat;

public class Message {
    public enum Direct { SEND, RECEIVE }

    private final String content;
    private final String to;
    private final Direct direct;
    private String from = "";
    private final OfficialAccount officialAccount;

    private Message(String content, String to, Direct direct, OfficialAccount officialAccount) {
        this.content = content;
        this.to = to;
        this.direct = direct;
        this.officialAccount = officialAccount;
    }

    /** A text message from this user to the IM number to. */
    public static Message createTxtSendMessage(String content, String to) {
        return new Message(content, to, Direct.SEND, null);
    }

    public Direct direct() {
        return direct;
    }

    public String from() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    String to() {
        return to;
    }

    public String getContent() {
        return content;
    }

    /** The service account of an agent's message; null for this user's own messages. */
    public OfficialAccount getOfficialAccount() {
        return officialAccount;
    }
}
