/*
 * Renders each channel of a list as a row, inflating a layout with or without a picon once per new
 * view and caching its child views in a ViewHolderItem stored as the view's tag. Each getView
 * fills the name, current and next EPG text with their times and a progress value. It then runs a
 * two-step expand/collapse toggle held in the channel's own expanded and close flags. Opening the
 * row plays a show animation and starts a ChannelEpgDownloader for the detail title, extended
 * title and description views. Picons are read from PNG files under external storage when present.
 */
package eu.cysatix.timote.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import eu.cysatix.timote.R;
import eu.cysatix.timote.asynctasks.ChannelEpgDownloader;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TChannel;
import eu.cysatix.timote.data.TChannelEpg;
import eu.cysatix.timote.helper.ScaleAnimToHide;
import eu.cysatix.timote.helper.ScaleAnimToShow;

import java.io.File;
import java.util.ArrayList;

public class ChannelAdapter extends ArrayAdapter<TChannel> {

    /**
     * member
     */
    private final ArrayList<TChannel> items;
    /**
     * Set only in the constructor; it decides both which row layout is inflated and whether a
     * picon is looked up.
     */
    private Boolean usePicons = false;
    LayoutInflater vi;
    TChannel o;
    ProgressBar pb;

    /**
     * picon handling
     */
    String extdir;
    File imageFile;

    public ChannelAdapter(Context context, int textViewResourceId, ArrayList<TChannel> items, Boolean usePicons) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.usePicons = usePicons;

        extdir = Environment.getExternalStorageDirectory().getPath();
    }


    /**
     * Holds one row's child views so a recycled row skips findViewById; iv stays null with the
     * no-picon layout.
     */
    static class ViewHolderItem {
        TextView tt;
        TextView epg;
        TextView epg2;
        TextView time1;
        TextView time2;
        ImageView iv = null;
        ViewSwitcher viewSwitcher;
        TextView title;
        TextView exttitle;
        TextView desc;
        ProgressBar progressBar;
        ProgressBar pb;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolderItem viewHolder;

        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (usePicons)
                v = vi.inflate(R.layout.item_channels_picon, null);
            else
                v = vi.inflate(R.layout.item_channels_nopicon, null);

            viewHolder = new ViewHolderItem();
            viewHolder.tt = (TextView) v.findViewById(R.id.tm_C_Channelname);
            viewHolder.epg = (TextView) v.findViewById(R.id.tm_C_Epg);
            viewHolder.epg2 = (TextView) v.findViewById(R.id.tm_C_Epg2);
            viewHolder.title = (TextView) v.findViewById(R.id.tm_channel_title);
            viewHolder.exttitle = (TextView) v.findViewById(R.id.tm_channel_exttitle);
            viewHolder.desc = (TextView) v.findViewById(R.id.tm_channel_desc);
            viewHolder.progressBar = (ProgressBar) v.findViewById(R.id.channel_progress);
            viewHolder.viewSwitcher = (ViewSwitcher) v.findViewById(R.id.channelSwitcher);
            viewHolder.pb = (ProgressBar) v.findViewById(R.id.tm_C_Progresbar);
            viewHolder.time1 = (TextView) v.findViewById(R.id.tm_C_Epg_time);
            viewHolder.time2 = (TextView) v.findViewById(R.id.tm_C_Epg2_time);

            if (usePicons)
                viewHolder.iv = (ImageView) v.findViewById(R.id.tm_C_Picon);

            // The tag is what the else branch reads back when a convertView is recycled.
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) v.getTag();
        }

        o = items.get(position);
        if (o != null) {
            if (viewHolder.tt != null) {
                viewHolder.tt.setText(o.getName());
            }

            if (viewHolder.epg != null) {
                viewHolder.epg.setText(o.getActEpg());
            }
            if (viewHolder.epg2 != null) {
                viewHolder.epg2.setText(o.getNextEpg());
            }
            if (viewHolder.time1 != null) {
                viewHolder.time1.setText(o.getTime1());
            }
            if (viewHolder.time2 != null) {
                viewHolder.time2.setText(o.getTime2());
            }

            // Set on every call because a recycled row may still show another channel's progress.
            viewHolder.pb.setProgress(o.getProgress());

            /**
             *expand - show hide
             */
            if (o.getExpanded()) {
                // Close set means the details were opened on an earlier render: play the hide
                // animation and clear both flags, so the next render takes the collapsed branch.
                if (o.getClose()) {
                    Animation slide_out = new ScaleAnimToHide(1.0f, 1.0f, 1.0f, 0.0f, 500, viewHolder.viewSwitcher, true);
                    viewHolder.viewSwitcher.setAnimation(slide_out);
                    items.get(position).setExpanded(false);
                    items.get(position).setClose(false);
                } else {
                    Animation slide_in = new ScaleAnimToShow(1.0f, 1.0f, 1.0f, 0.0f, 500, viewHolder.viewSwitcher, true);
                    viewHolder.viewSwitcher.setAnimation(slide_in);

                    // With long channel EPG from the interface, the downloader gets a TChannelEpg
                    // built from the channel's own title, extended title and description, with
                    // null id and link; otherwise it gets the channel id and EPG link and no
                    // prepared data.
                    if (ConManager.getConInterface().isProvidingChannelEPGLong()){
                        new ChannelEpgDownloader(null, null, viewHolder.viewSwitcher, viewHolder.progressBar, new TChannelEpg(o.getTitle(), o.getExttitle(), o.getDesc()), viewHolder.title, viewHolder.exttitle, viewHolder.desc).execute();
                    } else {
                        new ChannelEpgDownloader(o.getId(), o.getEpglink(), viewHolder.viewSwitcher, viewHolder.progressBar, null, viewHolder.title, viewHolder.exttitle, viewHolder.desc).execute();
                    }

                    // Marks the details as shown, so the next render of this expanded row plays
                    // the hide animation.
                    items.get(position).setClose(true);
                }
            } else {
                // Collapsed rows hide the switcher explicitly, since a recycled view may still
                // show a previous row's details.
                viewHolder.viewSwitcher.setVisibility(View.GONE);
            }

            /**
             * picons load
             *
             */
            if (usePicons && viewHolder.iv != null) {
                // The path is <external storage>/timote/picons/<channel id>.png, e.g. id 42 gives
                // .../timote/picons/42.png; a missing file falls back to picon_default, which also
                // replaces any image left on a recycled row.
                imageFile = new File(extdir + "/timote/picons/" + o.getId() +".png");
                if(imageFile.exists()){
                    viewHolder.iv.setImageBitmap(android.graphics.BitmapFactory.decodeFile(extdir + "/timote/picons/" + o.getId() +".png"));
                } else {
                    viewHolder.iv.setImageResource(R.drawable.picon_default);
                }
            }

            if (pb != null) {
                pb.setProgress(o.getProgress());
            }
        }
        return v;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
