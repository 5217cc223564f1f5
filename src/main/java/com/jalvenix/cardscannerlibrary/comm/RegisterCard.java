package com.jalvenix.cardscannerlibrary.comm;

import org.json.JSONException;

/**
 * Registers a card for this device at the card backend.
 */
public class RegisterCard extends RESTBase {

    public RegisterCard(String cardId) {
        try {
            param.put("cardId", cardId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getActionName() {
        return "registerCard";
    }
}
