package app.compat;

import android.app.NotificationChannel;

public class NotificationChannelFactory {
    /**
     * Notification channels exist from API 26; callers check the version first.
     */
    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
