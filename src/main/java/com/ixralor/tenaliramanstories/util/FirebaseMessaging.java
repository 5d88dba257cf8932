/*
 * Receives new Firebase messaging registration tokens and only hands each one to the base service.
 */
package com.ixralor.tenaliramanstories.util;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseMessaging extends FirebaseMessagingService {
    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
    }
}
