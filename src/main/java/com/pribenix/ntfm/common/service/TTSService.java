/*
 * Starts a TextToSpeech engine when the service is created and speaks the text extra of each start
 * command in Chinese. Until onInit reports success, only the most recent text is held in
 * mPendingText, then spoken and cleared; after that, texts are spoken as they arrive.
 */
package com.pribenix.ntfm.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Speaks the "text" extra of each start intent. Texts that come before the speech engine is
 * ready are spoken once it is.
 */
public class TTSService extends Service implements TextToSpeech.OnInitListener {

    private TextToSpeech mTextToSpeech;
    private boolean mReady;
    private String mPendingText;

    @Override
    public void onCreate() {
        super.onCreate();
        mTextToSpeech = new TextToSpeech(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String text = intent == null ? null : intent.getStringExtra("text");
        if (!TextUtils.isEmpty(text)) {
            if (mReady) {
                speak(text);
            } else {
                // A later text arriving before init overwrites this one, so only the last is
                // spoken.
                mPendingText = text;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onInit(int status) {
        // On a failed init mReady stays false, so texts keep being held and none is spoken.
        if (status == TextToSpeech.SUCCESS) {
            mTextToSpeech.setLanguage(Locale.CHINA);
            mReady = true;
            if (mPendingText != null) {
                speak(mPendingText);
                mPendingText = null;
            }
        }
    }

    private void speak(String text) {
        // QUEUE_FLUSH drops whatever is still being spoken, so a new text cuts off the previous
        // one.
        mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts");
    }

    @Override
    public void onDestroy() {
        mTextToSpeech.stop();
        mTextToSpeech.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
