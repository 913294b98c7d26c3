// Stand-in for Alipay's PayTask (com.alipay.sdk.app), a billing service that can't be had here.
// pay answers UNPAID (resultStatus 6001, the user left the payment) unless a test sets testAnswerPaid,
// in the result-string form the app parses: resultStatus={...};memo={...};result={...}.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Tests only: true makes pay answer paid (resultStatus 9000). The app never sets it. */
    public static boolean testAnswerPaid = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        if (testAnswerPaid) {
            return "resultStatus={9000};memo={};result={}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
