// Stand-in for the Parley chat SDK (nu.parley.android), which is not served here, and for its chat
// service. It keeps the configuration that the app hands it and, per customer, the conversation in
// memory, so that ParleyView can show it.
package nu.parley.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Parley {
    private static final Map<String, List<String>> conversations = new HashMap<>();
    private static String secret;
    private static String userAuthorization;
    private static Map<String, String> userInformation = new HashMap<>();
    private static String pushToken;

    private Parley() {
    }

    /** The app's secret at the chat service; the chat opens only once it is set. */
    public static void setSecret(String secret) {
        Parley.secret = secret;
    }

    /** Who the chat is for: the user's authorization at the chat service and what to show of them. */
    public static void setUserInformation(String authorization, Map<String, String> information) {
        userAuthorization = authorization;
        userInformation = new HashMap<>(information);
    }

    /** Where new messages are pushed to. */
    public static void setPushToken(String token) {
        pushToken = token;
    }

    public static boolean isConfigured() {
        return secret != null && !secret.isEmpty() && userAuthorization != null && !userAuthorization.isEmpty();
    }

    public static Map<String, String> getUserInformation() {
        return new HashMap<>(userInformation);
    }

    /** The conversation of the configured user, oldest message first. */
    static synchronized List<String> getMessages() {
        return new ArrayList<>(conversation());
    }

    static synchronized void send(String message) {
        conversation().add(message);
    }

    private static List<String> conversation() {
        String key = userAuthorization + "|" + userInformation.get(ParleyView.CUSTOMER_ID);
        List<String> messages = conversations.get(key);
        if (messages == null) {
            messages = new ArrayList<>();
            conversations.put(key, messages);
        }
        return messages;
    }
}
