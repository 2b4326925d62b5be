/*
 * Shows a toast with a custom layout: the app's conversation logo next to the given message, for
 * the given duration.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.just_local_tango.mobile.R;

public class ToastHelper {

    public static void showToast(Context context, String message, int duration) {
        // Inflate the Layout
        LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        // Inflating with a null root means the layout's root parameters are not applied; the Toast
        // supplies its own window.
        View view = inflater.inflate(R.layout.custom_toast, null);

        ImageView statusIcon = (ImageView) view.findViewById(R.id.img);
        statusIcon.setImageResource(R.drawable.conversation_feed_logo);

        // Set the Text to show in TextView
        TextView statusMessage = (TextView) view.findViewById(R.id.textView1);

        statusMessage.setText(message);

        Toast toast = new Toast(context);

        // Duration goes straight to Toast, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }
}
