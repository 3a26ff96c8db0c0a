/*
 * Keeps call-state listening alive in a started, unbound service. Each start registers its one
 * CallStateListener with the telephony service for call-state changes, and destroy removes it with
 * LISTEN_NONE.
 */
package com.dallatra.callernamespeaker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dallatra.callernamespeaker.b.CallStateListener;

public class RegisterListenerService extends Service {

    /**
     * Created along with the service. The same instance is passed to register and to unregister,
     * which is how listen with LISTEN_NONE finds the registration to drop.
     */
    private CallStateListener callStateListener = new CallStateListener(this);


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
