/*
 * Holds the client-side helpers for the caller lookup. It reads the stored country and the SIM
 * country, parses the bundled country list, and posts a number to the lookup server through one
 * lazily built OkHttp client that GetServerTime shares. The singleton itself only carries the
 * public currentCode field, and everything else is static. Network calls block, so SearchNumber
 * and the other users of the client run on worker threads.
 */
package com.prilavio.acr.utis;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.prilavio.acr.javabean.EZCountryCode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Country data and the online number lookup used by the caller overlay.
 */
public class EZSingletonHelper {

    /**
     * Number lookup: POST, form fields tel_number, device, uid, version, default_cc, cc, stamp.
     * The body of a 200 answer is Base64 of the result JSON (see HappyBase64).
     */
    public static String SEARCH_URL = "https://lookup.example/api/search_number";

    /**
     * Server time: GET, the body of a 200 answer is the server's Unix time in whole seconds as
     * plain text, e.g. "1700000000" (see GetServerTime).
     */
    public static String TIME_URL = "https://lookup.example/api/server_time";

    /**
     * Bundled country list, one country a line: "name;dial code;ISO2/ISO3".
     */
    private static final String COUNTRY_FILE = "country_codes.txt";

    private static EZSingletonHelper instance = null;

    private static OkHttpClient client = null;

    public EZCountryCode currentCode;

    private EZSingletonHelper() {
    }

    /**
     * Shared by the lookup and GetServerTime, built on first use: 5 s to connect, 10 s to read.
     */
    static synchronized OkHttpClient getClient() {
        // The method is synchronized so two threads asking at once cannot each build a client.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    public static EZSingletonHelper getInstance() {
        if (instance == null) {
            instance = new EZSingletonHelper();
        }
        return instance;
    }

    /**
     * The country stored by the start screen (prefs "sharekey"). Never null; the fields are ""
     * until a country has been stored.
     */
    public static EZCountryCode getCurrentCode(Context context) {
        // Private preferences are read fresh on every call, so a newly stored country shows at
        // once.
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharekey", Context.MODE_PRIVATE);
        EZCountryCode code = new EZCountryCode();
        code.setCountry_code(sharedPreferences.getString("country_code", ""));
        code.setIso_code(sharedPreferences.getString("country_iso", ""));
        code.setCountry_name(sharedPreferences.getString("country_name", ""));
        return code;
    }

    /**
     * The SIM's country in upper case, e.g. "US"; "" when there is no SIM or it is unknown.
     */
    public static String getCountryISO(Context context) {
        // getSystemService can answer null, and the result is then "".
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String iso = telephonyManager.getSimCountryIso();
            if (iso != null) {
                return iso.toUpperCase(Locale.ENGLISH);
            }
        }
        return "";
    }

    /**
     * Every country of the bundled list, in file order. Lines that do not have three fields are
     * skipped. Throws when the asset cannot be read.
     */
    public static List<EZCountryCode> getCountryCode(Context context) throws Exception {
        List<EZCountryCode> list = new ArrayList<EZCountryCode>();
        // Naming UTF-8 keeps accented country names the same whatever the device's default
        // charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(COUNTRY_FILE), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line with a missing or extra field, or a blank line, splits into other than
                // three parts and is dropped. Trailing empty fields vanish too, so "Chad;235;"
                // gives two parts.
                String[] fields = line.split(";");
                if (fields.length == 3) {
                    EZCountryCode code = new EZCountryCode();
                    code.setCountry_name(fields[0].trim());
                    code.setCountry_code(fields[1].trim());
                    code.setIso_code(fields[2].trim());
                    list.add(code);
                }
            }
        } finally {
            // Closing in finally releases the asset stream even when a read fails partway.
            reader.close();
        }
        return list;
    }

    /**
     * Synchronous, so it must run off the main thread. Returns the raw (still encoded) body of a
     * 200 answer, or "" on any other answer or failure. The last argument is not sent.
     */
    public static String SearchNumber(String tel_number, String device, String uid, String version,
                                      String default_cc, String cc, String stamp, Object extra) {
        try {
            // The form encoding escapes each value, so a number with "+" reaches the server
            // intact.
            FormBody body = new FormBody.Builder()
                    .add("tel_number", tel_number)
                    .add("device", device)
                    .add("uid", uid)
                    .add("version", version)
                    .add("default_cc", default_cc)
                    .add("cc", cc)
                    .add("stamp", stamp)
                    .build();
            Request request = new Request.Builder()
                    .url(SEARCH_URL)
                    .post(body)
                    .build();
            // execute blocks until the answer arrives or one of getClient's timeouts passes.
            Response response = getClient().newCall(request).execute();
            try {
                if (response.code() == 200 && response.body() != null) {
                    // The whole body is read as text while the response is still open.
                    return response.body().string();
                }
            } finally {
                // Closing in finally returns the connection to the client's pool whichever way the
                // check goes.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
