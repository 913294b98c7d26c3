// Stand-in for Alipay's PayTask (com.alipay.sdk.app), a billing service that can't be had here.
// pay answers UNPAID (resultStatus 6001, the user left the payment) unless a test sets testAnswerPaid,
// in the result-string form the app parses: resultStatus={...};memo={...};result={...}.
// When it answers paid it first does what Alipay's server does after a payment: it posts the trade's
// result to the notify_url that the order string names (if it names one), so the shop's server knows.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    /** Tests only: true makes pay answer paid (resultStatus 9000). The app never sets it. */
    public static boolean testAnswerPaid = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        if (testAnswerPaid) {
            notifyPaid(orderInfo);
            return "resultStatus={9000};memo={};result={}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    /** Posts out_trade_no, total_fee and trade_status=TRADE_SUCCESS to the order string's notify_url. */
    private static void notifyPaid(String orderInfo) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(orderInfo == null ? "" : orderInfo);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        if (fields.get("notify_url") == null) {
            return;
        }
        try {
            String body = "out_trade_no=" + URLEncoder.encode(String.valueOf(fields.get("out_trade_no")), "UTF-8")
                    + "&total_fee=" + URLEncoder.encode(String.valueOf(fields.get("total_fee")), "UTF-8")
                    + "&trade_no=" + System.currentTimeMillis() + "&trade_status=TRADE_SUCCESS";
            HttpURLConnection c = (HttpURLConnection) new URL(fields.get("notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            c.getResponseCode();
            c.disconnect();
        } catch (java.io.IOException e) {
            // the shop's server is not reachable: the payment stays unknown to it, as with a lost notice
        }
    }
}
