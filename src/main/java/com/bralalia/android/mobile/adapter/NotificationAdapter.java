/*
 * Fills a ListView of notifications, each row showing a round thumbnail, an HTML title, a plain
 * body and a relative "time ago" string. getView inflates or reuses a row and keeps its views in a
 * NotificationHolder tag. It then paints the background by comparing the position with
 * readBoundary and calls bindNotification. formatDate turns the server's UTC timestamp into a
 * TimeAgo phrase, and setNotifications swaps the whole list and redraws.
 */
package com.bralalia.android.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.model.TeleTangoNotification;
import com.bralalia.android.mobile.util.RoundedTransformation;
import com.github.kevinsawicki.timeago.TimeAgo;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class NotificationAdapter extends BaseAdapter {

    // rows before this position get the white background, the rest the grey one
    int readBoundary = 0;
    Context context;
    ArrayList<TeleTangoNotification> notifications;
    LayoutInflater inflater;
    Picasso imageLoader;
    SimpleDateFormat parseFormat;
    SimpleDateFormat displayFormat;
    TimeAgo dateFormatter;

    public NotificationAdapter(Context c, ArrayList<TeleTangoNotification> notifications, int boundary) {

        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = c;
        this.notifications = notifications;
        readBoundary = boundary;

        imageLoader = Picasso.with(c);
        // Expects timestamps with a literal T and milliseconds, read as UTC through the timezone
        // set two lines below.
        parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        displayFormat = new SimpleDateFormat("dd MMM, HH:mm");
        parseFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        dateFormatter = new TimeAgo();
    }

    /**
     * A null or malformed string throws inside parse, is logged, and gives an empty string.
     */
    public String formatDate(String serverDate) {
        String result = "";
        try {
            Date date = parseFormat.parse(serverDate);
            result = dateFormatter.timeAgo(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    void bindNotification(NotificationHolder holder, int position) {


        // Without a thumbnail the app icon goes through the same Picasso chain, so both cases get
        // the same round crop.
        if (notifications.get(position).getThumnail() != null && !notifications.get(position).getThumnail().isEmpty()) {
            imageLoader.load(notifications.get(position).getThumnail())
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .transform(new RoundedTransformation(70, 0))
                    .placeholder(R.drawable.app_icon)
                    .into(holder.image);
        } else {
            imageLoader.load(R.drawable.app_icon)
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .transform(new RoundedTransformation(70, 0))
                    .placeholder(R.drawable.app_icon)
                    .into(holder.image);
        }

        // The title is rendered as HTML while the body is set as plain text.
        holder.title.setText(Html.fromHtml(notifications.get(position).getTitle_text()));
        holder.body.setText(notifications.get(position).getBody_text());
        holder.time.setText(formatDate(notifications.get(position).getCreated()));
    }

    public void setNotifications(ArrayList<TeleTangoNotification> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        NotificationHolder holder;

        // A null view means there is no row to reuse: inflate one and cache its child views in a
        // tag, so later reuse skips findViewById.
        if (v == null) {

            holder = new NotificationHolder();
            v = inflater.inflate(R.layout.notification_list_row_item, null);

            holder.image = (ImageView) v.findViewById(R.id.img_notification_image);
            holder.title = (TextView) v.findViewById(R.id.txt_notification_title);
            holder.time = (TextView) v.findViewById(R.id.txt_notification_time);
            holder.body = (TextView) v.findViewById(R.id.txt_notification_body);

            v.setTag(holder);

        } else {

            holder = (NotificationHolder) v.getTag();
        }

        // The background is set on every call because a recycled row keeps its old colour; with a
        // boundary of 3, positions 0 to 2 are white and 3 onward grey.
        if (position < readBoundary) {
            v.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            v.setBackgroundColor(Color.parseColor("#ededed"));
        }

        bindNotification(holder, position);

        return v;
    }

    /**
     * Holds the four child views of one row and is stored as that row's tag.
     */
    class NotificationHolder {

        ImageView image;
        TextView title;
        TextView time;
        TextView body;

    }
}
