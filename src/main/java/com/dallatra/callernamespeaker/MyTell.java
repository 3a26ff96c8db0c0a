package com.dallatra.callernamespeaker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import com.dallatra.callernamespeaker.a.AdConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Speaks textToSpeak once the engine initialises. The ring volume is lowered during speech and put
 * back on completion and on destroy.
 */
public class MyTell extends Service implements TextToSpeech.OnInitListener{

    public static String nameKey = "NAME_KEY";
    public static String callOrSmsKey = "CallOrSms";

    public TextToSpeech tts;
    private AudioManager audioManager;
    private Timer timer = new Timer();
    private String textToSpeak;
    private boolean isCall;

    /**
     * Stays -1 until onStart reads the current ring volume.
     */
    private int originalVolume = -1;

    private void scheduleSpeech(int delay){
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap();
                // Completion callbacks are only delivered for utterances that carry an utterance
                // ID.
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
                // The ring drops to 1 only when it was above 1, e.g. 6 becomes 1 while speaking
                // and returns to 6 afterwards.
                if(Settings2.isLowerRingtone(getBaseContext()) && originalVolume > 1) {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, 1, AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
                }
                tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, params);
            }
        };

        // The delay is in seconds, e.g. 5 becomes 5000 ms.
        timer.schedule(timerTask, delay*1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The completion listener goes first and a cancelled Timer takes no new tasks, so no
        // repeat speech is scheduled after this point.
        tts.setOnUtteranceProgressListener(null);
        tts.stop();
        tts.shutdown();
        timer.cancel();
        audioManager.setStreamVolume(AudioManager.STREAM_RING, originalVolume, AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if(status == TextToSpeech.SUCCESS)
        {
            // Negative results mean US English is missing or unsupported. In that case the
            // engine's default language stays in place.
            if(tts.isLanguageAvailable(Locale.US) >= 0) {
                tts.setLanguage(Locale.US);
            }

            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The music stream is raised to its maximum and is not restored by this service.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);

            // The stored voice speed and pitch are used as array indexes, so they must stay within
            // the bounds of these arrays.
            tts.setSpeechRate(AdConfig.speechRates[Settings2.getVoiceSpeed(getBaseContext())]);
            tts.setPitch(AdConfig.pitches[Settings2.getVoicePitch(getBaseContext())]);
            tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                @Override
                public void onUtteranceCompleted(String utteranceId) {
                    Log.d("speak compleate", "speak cmplete");
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, originalVolume, AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
                    // For a call with repeat on, each completion schedules the next reading 5 s
                    // later, until the service is destroyed.
                    if(isCall && Settings2.isRepeatSpeaker(MyTell.this))
                        scheduleSpeech(5);
                }
            });
            // A call waits for the configured initial delay. Other text is spoken after 1 s.
            scheduleSpeech(isCall?Settings2.getInitialDelay(this):1);
        }
        else if (status == TextToSpeech.ERROR)
        {
            Toast.makeText(this, "Unable to initialize Text-To-Speech engine", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A new engine is created on every start, and the one of an earlier start is shut down.
        // onInit arrives later and relies on the audioManager and originalVolume set below.
        if (tts != null)
            tts.shutdown();
        tts = new TextToSpeech(this, this);
        // A null intent leaves the text and call flag from the previous start.
        if(intent != null){
            this.textToSpeak = intent.getStringExtra(nameKey);
            this.isCall = intent.getBooleanExtra(callOrSmsKey, false);
        }
        super.onStart(intent, startId);
        // From API 26 a start from the background is a foreground start, which must show a
        // notification while the service runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            startForeground(3, new Notification.Builder(this, getPackageName()).setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name)).build());
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
    }
}
