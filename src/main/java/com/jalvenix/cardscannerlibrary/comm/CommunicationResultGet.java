package com.jalvenix.cardscannerlibrary.comm;

import com.google.gson.JsonElement;

/**
 * What a GET call gave; the backend lists its answers under "results".
 */
public class CommunicationResultGet extends CommunicationResult {
    public JsonElement results;
}
