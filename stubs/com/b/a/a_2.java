// Stand-in for an unidentified analytics library, kept under its obfuscated name com.b.a.a_2:
// a(activity) opens a session (onStart), b(activity) closes it (onStop). There is no analytics
// service here, so both do nothing.
package com.b.a;

import android.content.Context;

public class a_2 {

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
