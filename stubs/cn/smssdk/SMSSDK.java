// Stand-in for Mob SMSSDK's cn.smssdk.SMSSDK (SMS verification service). No SMS is sent: getVerificationCode makes
// a random 4-digit code for the phone, keeps it and writes it to the log (tag "SMSSDK"); submitVerificationCode
// checks a code against the kept one. Each call tells the registered EventHandlers its event and
// RESULT_COMPLETE / RESULT_ERROR. lastCode() lets tests read the code a phone was sent.
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 1;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_ERROR = 0;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> CODES = new HashMap<String, String>();
    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<EventHandler>();
    private static String lastCode;

    private SMSSDK() {
    }

    public static void registerEventHandler(EventHandler handler) {
        HANDLERS.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        synchronized (CODES) {
            CODES.put(country + " " + phone, code);
            lastCode = code;
        }
        Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
        notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String sent;
        synchronized (CODES) {
            sent = CODES.get(country + " " + phone);
        }
        if (sent != null && sent.equals(code)) {
            synchronized (CODES) {
                CODES.remove(country + " " + phone);
            }
            notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
        }
    }

    /** For tests: the last code made by getVerificationCode, or null. */
    public static String lastCode() {
        synchronized (CODES) {
            return lastCode;
        }
    }

    private static void notifyHandlers(int event, int result, Object data) {
        for (EventHandler handler : HANDLERS) {
            handler.afterEvent(event, result, data);
        }
    }
}
