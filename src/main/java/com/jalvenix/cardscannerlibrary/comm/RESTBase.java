/*
 * Sends one web-service action per call: a subclass supplies the action name and fills param, and
 * POST sends param plus the token as JSON to the configured base URL followed by that action. Each
 * call method turns the transport outcome into a CommunicationResult whose errorCode is zero only
 * when a 200 body arrived. doCall runs doCallSync on an AsyncTask and passes any nonzero code to
 * handleError and the stored callback. doCallSyncWithoutParsing instead fills the status,
 * messageCode and dataList fields through parseResult. doCallGET fetches urlForGet, which must be
 * set first, and every connection comes from getUrlConnection.
 */
package com.jalvenix.cardscannerlibrary.comm;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvenix.cardscannerlibrary.Configurator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Error codes: 0 = OK, -1 = unknown host (offline), -2 = unparseable server result,
// -3 = other connection error, -4 = certificate error
public abstract class RESTBase {

    /**
     * Request body reused across calls, so keys a subclass adds stay in place and each sync call
     * overwrites the same "token" entry.
     */
    protected JSONObject param = new JSONObject();
    /**
     * status, messageCode and dataList are written only by parseResult, so they are filled only
     * after doCallSyncWithoutParsing.
     */
    public boolean status;
    public int messageCode;
    public JSONArray dataList;

    /**
     * Set only by doCall(callback); a later doCall() keeps whichever callback was stored before,
     * possibly none.
     */
    protected CommunicationCallback callback;
    /**
     * Read by doCallGET and never assigned here, so a subclass must set it before that call.
     */
    protected String urlForGet;

    public abstract String getActionName();

    /**
     * Without a callback argument, errors reach only a callback stored by an earlier
     * doCall(callback); AsyncTask.execute must be called from the main thread.
     */
    public void doCall() {
        new HttpAsyncTask().execute();
    }

    public void doCall(CommunicationCallback callback) {
        this.callback = callback;
        new HttpAsyncTask().execute();
    }

    /**
     * Blocks on network I/O, so it belongs off the main thread, as HttpAsyncTask runs it.
     */
    public CommunicationResult doCallSync() {
        try {
            param.put("token", Configurator.getWebServiceToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null result means the server answered with a status other than 200, and it is returned
        // as null.
        CommunicationResult communicationResult = POST(Configurator.getWebServiceBaseURL() + getActionName(), param);
        if (communicationResult == null) {
            // Non-200 response
            Log.e(getActionName().toUpperCase(), "Server returns nothing on " + getActionName());
        } else if (communicationResult.errorCode == -2) {
            Log.e(getActionName().toUpperCase(), "Status false on " + getActionName());
        } else if (communicationResult.errorCode == -1) {
            Log.e(getActionName().toUpperCase(), "Status false on " + getActionName());
        } else if (communicationResult.errorCode == -4) {
            Log.e(getActionName().toUpperCase(), "Certificate error on " + getActionName());
        } else if (communicationResult.errorCode == 0) {
            try {
                Gson gson = new Gson();
                // The transport result is replaced by the object Gson builds from the body, so
                // every returned field comes from the server JSON.
                communicationResult = gson.fromJson(communicationResult.result, CommunicationResult.class);
                // A JSON null in data or dataList becomes an empty object or array, so callers can
                // read them without null checks.
                if (communicationResult.data.isJsonNull() || "".equals(communicationResult.dataList)) {
                    communicationResult.data = new JsonObject();
                }
                if (communicationResult.dataList.isJsonNull() || "".equals(communicationResult.dataList)) {
                    communicationResult.dataList = new JsonArray();
                }
            } catch (Exception ex) {
                Log.e(getActionName().toUpperCase(), ex.getMessage());
                // Any parse failure yields a fresh result with code -2 and empty containers, so
                // callers never see half-filled fields.
                communicationResult = new CommunicationResult();
                communicationResult.errorCode = -2;
                communicationResult.data = new JsonObject();
                communicationResult.dataList = new JsonArray();
                communicationResult.result = "";
            }
        }
        return communicationResult;
    }

    public CommunicationResult doCallSyncWithoutParsing() {
        try {
            param.put("token", Configurator.getWebServiceToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same transport as doCallSync, but the raw body stays in result; codes -3 and -4 are
        // returned without a log line.
        CommunicationResult communicationResult = POST(Configurator.getWebServiceBaseURL() + getActionName(), param);
        if (communicationResult == null) {
            // Non-200 response
            Log.e(getActionName().toUpperCase(), "Server returns nothing on " + getActionName());
        } else if (communicationResult.errorCode == -2) {
            Log.e(getActionName().toUpperCase(), "Status false on " + getActionName());
        } else if (communicationResult.errorCode == -1) {
            Log.e(getActionName().toUpperCase(), "Offline on " + getActionName());
        } else if (communicationResult.errorCode == 0) {
            try {
                // parseResult is public and can be overridden; any JSONException or
                // NumberFormatException it throws ends in the -2 branch below.
                parseResult(new JSONObject(communicationResult.result));
                communicationResult.status = this.status;
            } catch (Exception ex) {
                Log.e(getActionName().toUpperCase(), ex.getMessage());
                communicationResult = new CommunicationResult();
                communicationResult.errorCode = -2;
                communicationResult.data = new JsonObject();
                communicationResult.dataList = new JsonArray();
                communicationResult.result = "";
            }
        }
        return communicationResult;
    }

    /**
     * getBoolean throws when "status" is missing. getNullableInteger also throws when
     * "messageCode" is missing. dataList is only replaced when present and not null, otherwise it
     * keeps the previous call's value.
     */
    public void parseResult(JSONObject result) throws JSONException {
        status = result.getBoolean("status");
        messageCode = getNullableInteger(result, "messageCode");
        if (!result.isNull("dataList")) {
            dataList = result.getJSONArray("dataList");
        }
    }

    public CommunicationResultGet doCallGET() {
        CommunicationResultGet communicationResult = GET(urlForGet);
        // GET never returns null, so unlike the POST paths this needs no null branch; its failures
        // all arrive as -3.
        if (communicationResult.errorCode == 0) {
            try {
                Gson gson = new Gson();
                communicationResult = gson.fromJson(communicationResult.result, CommunicationResultGet.class);
                // When results is a JSON null, data and dataList get empty containers.
                if (communicationResult.results.isJsonNull() || "".equals(communicationResult.results)) {
                    communicationResult.data = new JsonObject();
                }
                if (communicationResult.results.isJsonNull() || "".equals(communicationResult.results)) {
                    communicationResult.dataList = new JsonArray();
                }
            } catch (Exception ex) {
                communicationResult = new CommunicationResultGet();
                communicationResult.errorCode = -2;
                communicationResult.data = new JsonObject();
                communicationResult.dataList = new JsonArray();
                communicationResult.result = "";
            }
        }
        return communicationResult;
    }

    /**
     * No request method is set, so the connection uses GET. Any exception, including an unknown
     * host, becomes -3. This also covers an error HTTP status, because getInputStream then throws.
     */
    public CommunicationResultGet GET(String url) {
        CommunicationResultGet result = new CommunicationResultGet();
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = getUrlConnection(url);

            result.result = convertInputStreamToString(urlConnection.getInputStream());
        } catch (Exception e) {
            Log.d("REST GET", e.getLocalizedMessage());
            result.errorCode = -3;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns null for any status other than 200; otherwise the body is kept with a "\n" after
     * each line. UnknownHostException maps to -1, a certificate path failure to -4, anything else
     * to -3.
     */
    public static CommunicationResult POST(String url, JSONObject parPostParam) {
        CommunicationResult result = new CommunicationResult();
        HttpURLConnection conn = null;
        try {
            conn = getUrlConnection(url);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept","application/json");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(parPostParam.toString());
            // The flush must come before getResponseCode, which sends the request and reads the
            // status line.
            wr.flush();

            StringBuilder sb = new StringBuilder();
            int HttpResult = conn.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                result.result = sb.toString();
            } else {
                Log.e("HTTP", conn.getResponseMessage());
                // Returning from inside try still runs the finally block, so the connection is
                // disconnected.
                return null;
            }
        } catch (UnknownHostException ex) {
            Log.d("REST POST", "Unknown Host Exception (either no connection or server down)");
            result.errorCode = -1;
        } catch (Exception e) {
            // Certificate failures are told apart only by the exception message text, not by the
            // exception type or its cause.
            if (e.getMessage() != null && e.getMessage().contains("CertPathValidatorException")) {
                Log.d("REST POST", "CertPathValidatorException");
                result.errorCode = -4;
            } else {
                Log.d("REST POST", "Error: " + e.getMessage());
                result.errorCode = -3;
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Decodes as UTF-8 and joins lines with nothing between them, so "a\nb" becomes "ab".
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream, "UTF-8"));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        inputStream.close();
        return result;
    }

    /**
     * Reached from onPostExecute on the main thread; with no callback stored, the error is only
     * logged.
     */
    public void handleError(int error) {
        Log.i(getActionName().toUpperCase(), "Error code = " + error);
        if (callback != null) {
            callback.error(error);
        }
    }

    /**
     * org.json's isNull is true for a missing key or a JSON null, and the literal text "null" is
     * mapped to null too.
     */
    protected String getNullableString(JSONObject jsonObject, String parameterName) throws JSONException {
        if (jsonObject.isNull(parameterName)) {
            return null;
        } else {
            String result = jsonObject.getString(parameterName);
            if ("null".equals(result)) {
                return null;
            } else {
                return result;
            }
        }
    }

    /**
     * getString throws on a missing key; a JSON null, "null" or "" gives 0, "3.5" gives 3.5, and
     * non-numeric text throws NumberFormatException.
     */
    protected double getNullableDouble(JSONObject jsonObject, String parameterName) throws JSONException {
        String value = jsonObject.getString(parameterName);
        if (value != null && !"".equals(value) && !"null".equals(value)) {
            return Double.parseDouble(value);
        } else {
            return 0;
        }
    }

    /**
     * Same rules as getNullableDouble: "12" gives 12, while "12.0" or "abc" throws
     * NumberFormatException.
     */
    protected int getNullableInteger(JSONObject jsonObject, String parameterName) throws JSONException {
        String value = jsonObject.getString(parameterName);
        if (value != null && !"".equals(value) && !"null".equals(value)) {
            return Integer.parseInt(value);
        } else {
            return 0;
        }
    }

    private class HttpAsyncTask extends AsyncTask<String, Void, CommunicationResult> {

        @Override
        protected CommunicationResult doInBackground(String... urls) {
            // The execute arguments are ignored; the URL and body come from the enclosing
            // instance.
            return doCallSync();
        }
        // onPostExecute logs the result and reports any error; a non-200 response (null) as -3.
        @Override
        protected void onPostExecute(CommunicationResult result) {
            Log.i(this.getClass().getName(), String.valueOf(result));
            if (result == null) {
                handleError(-3);
            } else if (result.errorCode != 0) {
                handleError(result.errorCode);
            }
        }
    }

    /**
     * Every connection is wrapped by the Firebase Performance instrument call. For https on API 21
     * or older, the process-wide default SSL socket factory is rebuilt, and hostnames are checked
     * against the configured base URL's host.
     */
    public static HttpURLConnection getUrlConnection(String url) throws MalformedURLException, IOException {
        URL urlObj = new URL(url);
        boolean renegotiationRequired = Build.VERSION.SDK_INT <= 21 && urlObj.getProtocol().toLowerCase().equals("https");
        if (renegotiationRequired) {
            useDefaultTrustManagers();
            HttpsURLConnection https = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(urlObj.openConnection());
            https.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    // The requested host s is not used, so the certificate must match the
                    // configured service host even when url points elsewhere.
                    return hv.verify(RESTBase.getHostname(), sslSession);
                }
            });
            return https;
        }
        return (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlObj.openConnection());
    }

    /**
     * If the configured base URL cannot be parsed, this returns the fixed fallback host.
     */
    public static String getHostname() {
        try {
            URL urlObj = new URL(Configurator.getWebServiceBaseURL());
            return urlObj.getHost();
        } catch (Exception ex) {
            return "api.example";
        }
    }

    private static void useDefaultTrustManagers() {
        // Use the platform's default trust managers for certificate chain validation
        try {
            // Null key and trust managers make init use the platform defaults. The new factory
            // replaces the default for all later HttpsURLConnections, and a failure only prints a
            // stack trace.
            SSLContext sc = SSLContext.getInstance("TLS");

            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
