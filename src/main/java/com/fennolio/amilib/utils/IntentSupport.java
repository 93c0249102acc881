package com.fennolio.amilib.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * Ready-made intents.
 */
public class IntentSupport {

    /**
     * Opens the dialer on the number; the user places the call.
     */
    public static Intent newDialNumberIntent(String phoneNumber) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
    }
}
