/*
 * Runs an Alipay payment on a new worker thread and reports the outcome through the caller's
 * Handler.
 */
package com.elmera.ewater.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.YLog;

public class PayByAliPay {
    
    private final static int FLAG_PAY = 1;
    private final static int FLAG_ALIPAY_NOT_EXIST = 2;
    
    public static void pay(final String data, final Activity context, final Handler handler) {
        Thread payThread = new Thread() {
            @Override
            public void run() {
                YLog.d(this, "开启线程调起支付宝");
                PayTask task = new PayTask(context);
                // If the Alipay app is missing, the handler gets only an empty message with
                // what=2, and no payment is attempted.
                boolean isInstalled = AndroidUtil.isAppInstalled(context, "com.eg.android.AlipayGphone");
                YLog.d(PayByAliPay.class.getSimpleName(), "isInstalled--" + isInstalled);

                if (isInstalled) {
                    // The thread waits for pay to return before posting; the result string reaches
                    // the handler as msg.obj with what=1.
                    String result = task.pay(data, true);
                    Message msg = new Message();
                    msg.what = FLAG_PAY;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(FLAG_ALIPAY_NOT_EXIST);
                }
            }
        };
        payThread.start();
    }
}
