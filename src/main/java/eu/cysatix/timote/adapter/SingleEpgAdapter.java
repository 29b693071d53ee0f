/*
 * Renders single EPG events with a cached ViewHolderItem per inflated row, showing time and text
 * and, in search mode, the event's channel name. Each row follows a two-step expand/collapse
 * toggle held in the event's expanded and close flags. Opening it starts a ChannelEpgDownloader
 * that fills the title, extended title and description views inside the row's switcher.
 */
package eu.cysatix.timote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import eu.cysatix.timote.R;
import eu.cysatix.timote.asynctasks.ChannelEpgDownloader;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TChannelEpg;
import eu.cysatix.timote.data.TSingleEpg;
import eu.cysatix.timote.helper.ScaleAnimToHide;
import eu.cysatix.timote.helper.ScaleAnimToShow;

import java.util.List;

public class SingleEpgAdapter extends ArrayAdapter<TSingleEpg> {
	
	/**
	 * member
	 */
	private final List<TSingleEpg> items;
	/**
	 * Set only in the constructor; when false, this adapter never writes the third label.
	 */
	private boolean search;
	
	public SingleEpgAdapter(Context context, int layout, List<TSingleEpg> objects, boolean search) {
		super(context, layout, objects);
		this.items=objects;
		this.search=search;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolderItem viewHolder;
		
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_singleepg, null);
			
			viewHolder = new ViewHolderItem();
			viewHolder.tt1 = (TextView) v.findViewById(R.id.tm_sel_label1);
			viewHolder.tt2 = (TextView) v.findViewById(R.id.tm_sel_label2);
			viewHolder.tt3 = (TextView) v.findViewById(R.id.tm_sel_label3);
			viewHolder.title=(TextView) v.findViewById(R.id.tm_sel_title);
			viewHolder.exttitle=(TextView) v.findViewById(R.id.tm_sel_exttitle);
			viewHolder.desc=(TextView) v.findViewById(R.id.tm_sel_desc);
			viewHolder.viewSwitcher = (ViewSwitcher) v.findViewById(R.id.tm_sel_viewswitcher);
			viewHolder.progressBar = (ProgressBar) v.findViewById(R.id.tm_sel_progressbar);
			// The tag lets recycled rows reuse these lookups in the else branch.
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) v.getTag();
		}

		TSingleEpg o = items.get(position);
		if (o != null) {

			if(viewHolder.tt1 != null)
				viewHolder.tt1.setText(o.getTime());
			
			if(viewHolder.tt2 != null)
				viewHolder.tt2.setText(o.getText());

			if(search)
				viewHolder.tt3.setText(o.getChannelName());
			
		}
		
		// Expanded without close is the first render after opening: show animation, set close,
		// start the download. Expanded with close plays the hide animation and clears both flags,
		// so the following render hides the switcher.
		if (o.getExpanded()) {
			if (o.getClose()){
				Animation slide_out = new ScaleAnimToHide(1.0f, 1.0f, 1.0f, 0.0f, 500, viewHolder.viewSwitcher, true);
				viewHolder.viewSwitcher.setAnimation(slide_out);
				items.get(position).setExpanded(false);
				items.get(position).setClose(false);
			} else {
				Animation slide_in = new ScaleAnimToShow(1.0f, 1.0f, 1.0f, 0.0f, 500, viewHolder.viewSwitcher, true);
				viewHolder.viewSwitcher.setAnimation(slide_in);
				items.get(position).setClose(true);

				// With long channel EPG from the interface, the event's own title, extended title
				// and description go in as a TChannelEpg with null ids; otherwise the channel ID
				// and event ID are passed with no prepared data.
				if(ConManager.getConInterface().isProvidingChannelEPGLong())
					new ChannelEpgDownloader(null, null, viewHolder.viewSwitcher, viewHolder.progressBar, new TChannelEpg(o.getTitle(), o.getExtTitle(), o.getDescription()), viewHolder.title, viewHolder.exttitle, viewHolder.desc).execute();
				else
					new ChannelEpgDownloader(o.getChannelID(), o.getEventID(), viewHolder.viewSwitcher, viewHolder.progressBar, null, viewHolder.title, viewHolder.exttitle, viewHolder.desc).execute();
			}
		} else {
			// Collapsed rows hide the switcher explicitly because a recycled view may still show
			// another event's details.
			viewHolder.viewSwitcher.setVisibility(View.GONE);
		}

		return v;
	}	

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * ViewHolder
	 */
	static class ViewHolderItem {
		TextView tt1;
		TextView tt2;
		TextView tt3;
		ViewSwitcher viewSwitcher;
		TextView title;
		TextView exttitle;
		TextView desc;
		ProgressBar progressBar;
	}
}
