/*
 * Asks Firebase Messaging for the current registration token in the background, passes it to
 * GameApi.sendFirebaseToken once the task succeeds, and otherwise logs a warning and sends
 * nothing.
 */
package app.api;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushRegistrar {
    public void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (!task.isSuccessful()) {
                    Log.w("FirebaseMessaging", "Fetching FCM registration token failed", task.getException());
                    return;
                }
                GameApi.sendFirebaseToken((String) task.getResult());
            }
        });
    }
}
