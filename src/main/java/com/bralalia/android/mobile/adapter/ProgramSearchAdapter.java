/*
 * Fills a ListView of program search results, each row showing a thumbnail, an HTML-rendered name,
 * a view count and a conversation count. getView inflates or reuses a row, keeps its views in a
 * ProgramSearchHolder tag and hands it to bindProgram. bindProgram reads the program at that
 * position from the list given to the constructor.
 */
package com.bralalia.android.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.model.Program;
import com.bralalia.android.mobile.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProgramSearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Program> programs;

    public ProgramSearchAdapter(Context c, List<Program> programs) {

        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = c;
        this.programs = programs;
    }

    private void bindProgram(ProgramSearchHolder holder, int pos) {

        // Without a thumbnail, the blur drawable for the position is loaded directly, so a reused
        // row's old image is replaced in either case.
        if(programs.get(pos).getThumbnail() !=null && !programs.get(pos).getThumbnail().isEmpty()) {
            Picasso.with(context)
                    .load(programs.get(pos).getThumbnail())
                    .placeholder(AppUtils.getBlurDrawable(pos))
                    .error(AppUtils.getBlurDrawable(pos))
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.thumbnail);
        }else {
            Picasso.with(context)
                    .load(AppUtils.getBlurDrawable(pos))
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.thumbnail);
        }
        holder.name.setText(Html.fromHtml(programs.get(pos).getName()));
        holder.viewsCount.setText(programs.get(pos).getNbr_views());
        holder.conversationsCount.setText(programs.get(pos).getNbr_conversations());
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return programs == null ? 0 : programs.size();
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
    public View getView(final int position, View v, ViewGroup parent) {


        ProgramSearchHolder holder;

        // Inflate and cache the child views only when there is no row to reuse; otherwise the tag
        // gives back the holder.
        if (v == null) {

            v = inflater.inflate(R.layout.search_result_row_item, null);
            holder = new ProgramSearchHolder();

            holder.thumbnail = (ImageView) v.findViewById(R.id.img_search_result_program_image);
            holder.name = (TextView) v.findViewById(R.id.txt_search_result_program_name);
            holder.viewsCount = (TextView) v.findViewById(R.id.txt_lounge_views_count_half_height_bottom);
            holder.conversationsCount = (TextView) v.findViewById(R.id.txt_lounge_conversation_count_half_height_bottom);

            v.setTag(holder);

        } else {

            holder = (ProgramSearchHolder) v.getTag();
        }
        bindProgram(holder,position);


        return v;
    }

    /**
     * Holds one row's four child views and is attached to the row as its tag.
     */
    private class ProgramSearchHolder {
        ImageView thumbnail;
        TextView name;
        TextView viewsCount;
        TextView conversationsCount;
    }
}
