// Stand-in for a Firebase Cloud Messaging message (see FirebaseMessagingService).
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }
}
