// Stand-in for the Easemob helpdesk SDK (com.hyphenate): keeps the messages sent, one conversation
// per IM number. There is no server: nothing is delivered and no agent replies.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatManager {
    private final Map<String, List<Message>> conversations = new HashMap<>();

    ChatManager() {}

    public synchronized void sendMessage(Message message) {
        message.setFrom(ChatClient.getInstance().currentUser());
        List<Message> conversation = conversations.get(message.to());
        if (conversation == null) {
            conversation = new ArrayList<>();
            conversations.put(message.to(), conversation);
        }
        conversation.add(message);
    }

    /** The messages of the conversation with imNumber, oldest first. */
    public synchronized List<Message> getMessages(String imNumber) {
        List<Message> conversation = conversations.get(imNumber);
        return conversation == null ? new ArrayList<>() : new ArrayList<>(conversation);
    }
}
