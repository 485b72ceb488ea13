// Stand-in for the Easemob helpdesk SDK (com.hyphenate): the service account an agent's message
// comes from. This stand-in has no server, so no message carries one.
package com.hyphenate.chat;

public class OfficialAccount {
    private final String img;

    public OfficialAccount(String img) {
        this.img = img;
    }

    /** The account's avatar URL. */
    public String getImg() {
        return img;
    }
}
