package com.jalvenix.cardscannerlibrary.comm;

import org.json.JSONException;

/**
 * Removes the registration of a card at the card backend.
 */
public class UnregisterCard extends RESTBase {

    public UnregisterCard(String cardId) {
        try {
            param.put("cardId", cardId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getActionName() {
        return "unregisterCard";
    }
}
