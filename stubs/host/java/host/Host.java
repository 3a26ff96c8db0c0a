// The host's part, done here the way Android itself does it on a phone (not part of the app): it
// registers the stand-ins for the phone's contacts and SMS providers, which Robolectric lacks, and
// starts WorkManager, as its InitializationProvider does when the app's process starts. Screen frames
// come with the clock, as on a phone, so the exit screen's endless tile animation can't spin.
package host;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.dallatra.callernamespeaker.flashoncallsms.PrefsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

public class Host {

	/** Call once per run (per test), before the app's first screen, service or broadcast. */
	public static void start() {
		ShadowChoreographer.setPaused(true);
		Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
		Robolectric.setupContentProvider(SmsInboxStandIn.class, "sms");
		// Each Robolectric run is a new process on a phone: statics from an earlier run in this JVM go.
		ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
		ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
		PrefsManager.instance = null;
		WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
	}
}
