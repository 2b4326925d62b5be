/*
 * Static helpers shared by screens: picking placeholder blur drawables from a number, showing a
 * progress dialog and a no-internet alert held in static fields, checking connectivity, loose
 * email and file-extension checks, file size in megabytes, and shortening counts with k, m, b or t
 * suffixes. The dialog fields live for the whole process, so show and dismiss calls from different
 * screens act on whichever dialog was created last.
 */
package com.bralalia.android.mobile.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class AppUtils {
    /**
     * Holds the dialog from the latest showProgressDialog call; each call replaces it, and
     * isProgressDialogShowing and dismissProgressDialog only see the newest one.
     */
    public static Dialog progressDialog;
    private static AlertDialog internetAlert;

    public static int getBlurDrawable(final int randomNumber) {
        int blurIconId = R.drawable.blur_0;
        // Picks one of eight drawables by remainder, e.g. 13 gives 5 and so blur_5. A negative
        // number gives a negative remainder that matches no case, so blur_0 stays.
        switch (randomNumber % 8) {
            case 0:
                blurIconId = R.drawable.blur_0;
                break;
            case 1:
                blurIconId = R.drawable.blur_1;
                break;
            case 2:
                blurIconId = R.drawable.blur_2;
                break;
            case 3:
                blurIconId = R.drawable.blur_3;
                break;
            case 4:
                blurIconId = R.drawable.blur_4;
                break;
            case 5:
                blurIconId = R.drawable.blur_5;
                break;
            case 6:
                blurIconId = R.drawable.blur_6;
                break;
            case 7:
                blurIconId = R.drawable.blur_7;
                break;
        }
        return blurIconId;
    }

    public static int getCircularBlurDrawable(final int randomNumber) {
        int blurIconId = R.drawable.circular_blur_0;
        // Every remainder falls to the default, so the result is circular_blur_0 for any input.
        switch (randomNumber % 3) {
            default:
                blurIconId = R.drawable.circular_blur_0;
                break;
        }
        return blurIconId;
    }

    /**
     * Preview icon for a picked file that is neither an image nor a video: a document icon.
     */
    public static int getFileIcon(final int fileType) {
        return R.drawable.ic_file_document;
    }

    /**
     * Needs a context that can host a window, and the layout must contain the progressText view,
     * or the setText call fails.
     */
    public static void showProgressDialog(final Context context, final String progressText) {
        progressDialog = new Dialog(context, R.style.TransparentDialog);
        progressDialog.setContentView(R.layout.dialoglayout);
        progressDialog.setCanceledOnTouchOutside(false);
        final WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.y = 50;

        progressDialog.getWindow().setAttributes(params);

        final TextView progress = (TextView) progressDialog.findViewById(R.id.progressText);
        progress.setText(progressText);
        progressDialog.show();
    }

    public static boolean isProgressDialogShowing() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return true;
        } else {
            return false;
        }

    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public static boolean isNetworkUnavailable(final Context context) {
        final ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // True when there is no active network or it is not yet connected, so a network that is
        // still connecting counts as unavailable.
        return networkInfo == null || !networkInfo.isConnected();

    }

    public static void showInternetAlert(final Context context) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        alertDialogBuilder.setTitle("Check internet");
        alertDialogBuilder.setMessage("Internet connection not available or too slow. Please ensure stable Internet connection. Change connection settings")
                .setCancelable(false).setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // A new alert is built unless one is showing, so it belongs to the caller's window and not
        // to a screen that may have closed since.
        if (internetAlert == null || !internetAlert.isShowing()) {
            internetAlert = alertDialogBuilder.create();
        }
        // The listener is set on each call and colours the Cancel button once the dialog's buttons
        // exist, which is only after show.
        internetAlert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                internetAlert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#333333"));
            }
        });
        // Skips show when the alert is already up, so repeated calls leave a single alert on
        // screen.
        if ((internetAlert != null) && !internetAlert.isShowing()) {
            internetAlert.show();
        }
    }

    public static boolean isValidEmail(final String email) {
        return email != null && !email.trim().isEmpty() && !email.contains(" ") && email.contains("@") && email.contains(".") && email.indexOf("@") <= email.lastIndexOf(".");

    }

    public static float getFileSizeMb(final String filePath) {
        final File file = new File(filePath);
        // File.length gives bytes, and 0 for a missing file; e.g. 1572864 bytes gives 1.5.
        return (float) ((file.length() / 1024.0) / 1024.0);
    }

    public static boolean isImageFile(final String fileName) {
        final String[] mediaFileExtension = {".jpeg", ".jpg", ".png"};
        boolean val = false;
        for (int i = 0; i < mediaFileExtension.length; i++) {
            // Matches the extension anywhere in the name and is case-sensitive, so "a.jpg.txt"
            // counts and "A.JPG" does not.
            if (fileName.contains(mediaFileExtension[i])) {
                val = true;
                break;
            }
        }
        return val;
    }

    public static boolean isVideoFile(final String fileName) {
        final String[] mediaFileExtension = {".mp4", ".3gp"};
        boolean val = false;
        for (int i = 0; i < mediaFileExtension.length; i++) {
            if (fileName.contains(mediaFileExtension[i])) {
                val = true;
                break;
            }
        }
        return val;
    }

    public static boolean isMediaFile(final String fileName) {
        // Covers the image and video extensions plus ".mp3".
        final String[] mediaFileExtension = {".mp4", ".3gp", ".jpeg", ".jpg", ".png", ".mp3"};
        boolean val = false;
        for (int i = 0; i < mediaFileExtension.length; i++) {
            if (fileName.contains(mediaFileExtension[i])) {
                val = true;
                break;
            }
        }
        return val;
    }

    public static String formatCount(final String count) {
        String viewsCount;
        try {
            final double views = Double.parseDouble(count);
            if (views == 0) {
                viewsCount = "0";
            } else {
                // Index 0 is a space, so numbers under 1000 end with a space, e.g. "999" gives
                // "999 ".
                final String suffix = " kmbt";
                final NumberFormat format = new DecimalFormat("#,###.#");
                // k is the digit count minus one, and k / 3 picks both the power of 1000 and the
                // suffix character. For "12345", k is 4 and the value becomes 12.345, formatted as
                // "12.3" plus "k". "12.3k" is over four characters, so the fraction is removed,
                // giving "12k". For "1500" the result "1.5k" keeps its fraction.
                int k = (int) StrictMath.log10(views);
                // scale down to thousands, millions, billions or trillions
                viewsCount = format.format(views / Math.pow(10, (k / 3) * 3)) + suffix.charAt(k / 3);
                if (viewsCount.length() > 4) {
                    viewsCount = viewsCount.replaceAll("\\.[0-9]+", "");
                }
            }
        } catch (final NumberFormatException e) {
            e.printStackTrace();
            // Any text that is not a number yields "0".
            viewsCount = "0";
        }
        return viewsCount;

    }

}
