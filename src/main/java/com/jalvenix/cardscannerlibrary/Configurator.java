/*
 * Holds per-customer web service URLs and tokens in static fields shared across the whole process.
 * initialize reads the asset named after the customer ID with a .json suffix and joins its lines.
 * It then parses the text with Gson and fills three URL fields and three token fields from the
 * urls and tokens objects. The two getters pick one URL or token according to webserviceMode, so
 * initialize has to run before either getter is used.
 */
package com.jalvenix.cardscannerlibrary;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This object holds webservice configurations.
 * Static fields within a class are shared by all instances within that same class
 */
public class Configurator {

    public enum ENVIRONMENT {
        TEST,
        ACCP,
        PROD
    }

    public static String WEBSERVICE_URL_TEST;
    public static String WEBSERVICE_URL_ACCP;
    public static String WEBSERVICE_URL_LIVE;
    public static String REST_TOKEN_TEST;
    public static String REST_TOKEN_ACCP;
    public static String REST_TOKEN_LIVE;
    public static String customerID;

    /**
     * Starts as TEST and is replaced only after initialize has read the customer file.
     */
    public static ENVIRONMENT webserviceMode = ENVIRONMENT.TEST;

    /**
     * Returns the URL for the current mode with a slash appended, so callers can add relative
     * paths; for example, in PROD mode a stored URL X comes back as "X/".
     */
    public static String getWebServiceBaseURL() {
        switch (webserviceMode) {
            case TEST:
                return WEBSERVICE_URL_TEST + "/";
            case ACCP:
                return WEBSERVICE_URL_ACCP + "/";
            case PROD:
                return WEBSERVICE_URL_LIVE + "/";
        }
        return null;
    }

    public static String getWebServiceToken() {
         switch (webserviceMode){
            case TEST:
                return REST_TOKEN_TEST;
            case ACCP:
                return REST_TOKEN_ACCP;
            case PROD:
                return REST_TOKEN_LIVE;
        }
        return null;
    }

    public static void initialize(Context context, String id, ENVIRONMENT mode) {
        // customerID is stored before the asset is read, so it stays set even when loading then
        // throws.
        customerID = id;

        //Read text from file
        String text = "";
        BufferedReader br = null;

        try {
            // Line breaks are dropped while the lines are concatenated, which JSON parsing
            // tolerates between tokens.
            br = new BufferedReader(new InputStreamReader(context.getAssets().open(customerID + ".json"), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                text += line;
            }
        } catch (IOException ex) {
            // A missing or unreadable asset for the given ID is rethrown as an unchecked exception
            // with a hint to check the ID.
            throw new RuntimeException("An error occurred while company configs loading. Are you using a valid ID?");
        } finally {
            // The reader is closed on both the success and failure paths; a failure while closing
            // is only printed.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // The mode is set only after the file has loaded, so a failed read leaves the earlier mode
        // in effect.
        webserviceMode = mode;

        // Each lookup requires the urls and tokens objects and their keys; a missing key makes
        // Gson's get return null, and the chained getAsString call then throws.
        JsonObject json = new Gson().fromJson(text, JsonObject.class);
        WEBSERVICE_URL_TEST = json.getAsJsonObject("urls").get("dev_url").getAsString();
        WEBSERVICE_URL_ACCP = json.getAsJsonObject("urls").get("").getAsString();
        WEBSERVICE_URL_LIVE = json.getAsJsonObject("urls").get("prod_url").getAsString();

        REST_TOKEN_TEST = json.getAsJsonObject("tokens").get("dev_token").getAsString();
        REST_TOKEN_ACCP = json.getAsJsonObject("tokens").get("").getAsString();
        REST_TOKEN_LIVE = json.getAsJsonObject("tokens").get("prod_token").getAsString();
    }
}
