package com.jalvenix.cardscannerlibrary.comm;

import com.google.gson.JsonElement;

/**
 * What a call to the card backend gave: errorCode (0 = OK, see RESTBase) and the raw result, then
 * the fields that Gson fills from the backend's JSON answer.
 */
public class CommunicationResult {
    public boolean status;
    public int errorCode;
    public String result;
    public JsonElement data;
    public JsonElement dataList;
}
