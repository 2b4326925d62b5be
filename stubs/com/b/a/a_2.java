// Stand-in for an unidentified analytics library, kept under its obfuscated name com.b.a.a_2:
// a(activity) opens a session (onStart), b(activity) closes it (onStop). Only records the state.
package com.b.a;

import android.content.Context;

public class a_2 {

    private static boolean sessionOpen;

    public static synchronized void a(Context context) {
        sessionOpen = true;
    }

    public static synchronized void b(Context context) {
        sessionOpen = false;
    }

    public static synchronized boolean isSessionOpen() {
        return sessionOpen;
    }
}
