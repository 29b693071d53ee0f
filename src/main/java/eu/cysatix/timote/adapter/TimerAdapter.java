/*
 * Renders timer entries with event name, time, type plus repeat info and status, formatting each
 * row by the active profile's gui value. The state, after-event and record-type string arrays are
 * loaded once in the constructor. They are indexed by the timer's numeric fields.
 */
package eu.cysatix.timote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.data.TTimer;
import eu.cysatix.timote.helper.Utils;
import eu.cysatix.timote.tiMote;

import java.util.Arrays;
import java.util.List;

public class TimerAdapter extends ArrayAdapter<TTimer>  {

	/**
	 * member
	 */
	private final List<TTimer> items;
	private final List<String> statuss;
	private final List<String> afterevent;
	private final List<String> type;
	private Context ctx;

	public TimerAdapter(Context context, int textViewResourceId, List<TTimer> objects) {
		super(context, textViewResourceId, objects);
		this.items=objects;
		ctx = context;
		statuss = Arrays.asList(ctx.getResources().getStringArray(R.array.ary_timerstate));
		afterevent = Arrays.asList(ctx.getResources().getStringArray(R.array.ary_e2afterevent));
		type = Arrays.asList(ctx.getResources().getStringArray(R.array.ary_recordtype));
	}

	/**
	 * set View
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_timerlist, null);
		}

		TTimer o = items.get(position);
		if (o != null) {
			TextView tt = (TextView) v.findViewById(R.id.li_timer_time);
			TextView epg = (TextView) v.findViewById(R.id.li_timer_info);
			TextView ttype = (TextView) v.findViewById(R.id.li_timer_type);
			TextView status = (TextView) v.findViewById(R.id.li_timer_status);

			if(epg != null){ 
				epg.setText(o.getEventName());
			}

			if(status != null && type != null && tt != null){
				// Made visible first because a recycled row may have been hidden by the legacy
				// branch below.
				status.setVisibility(View.VISIBLE);

				switch (tiMote.getProfileHandlerInstance().getActProfile().gui) {
				case 2:
					// The status string is parsed as an index, e.g. "1" selects the second
					// ary_timerstate entry; type and after-event values index their lists the same
					// way.
					status.setText(statuss.get(Integer.parseInt(o.getStatusString())));
					ttype.setText(type.get(o.getType()) +" - "+ Utils.getRepeated(ctx, o.getRepeat()));
					tt.setText(o.getTimerTimeString() +" "+ ctx.getString(R.string.txt_afterevent) +" "+  
							afterevent.get(o.getAfterevent()));
					break;
				// gui 0 and 1 use ary_timerstate_titan and ary_titanAfterevent, both read from
				// resources on each call, with the same record-type labels.
				case 0:
				case 1:
					status.setText(Arrays.asList(ctx.getResources().getStringArray(R.array.ary_timerstate_titan)).get(Integer.parseInt(o.getStatusString())));
					ttype.setText(type.get(o.getType()) +" - "+ Utils.getRepeated(ctx, o.getRepeat()));
					tt.setText(o.getTimerTimeString() +" "+ ctx.getString(R.string.txt_afterevent) +" "+  
							ctx.getResources().getStringArray(R.array.ary_titanAfterevent)[o.getAfterevent()]);
					status.setVisibility(View.VISIBLE);
					break;
				// Any other gui uses the timer's own text: legacy mode hides the status, otherwise
				// the status string is shown as is; the time line has no after-event part.
				default:
					if(tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode){
						status.setVisibility(View.GONE);
						ttype.setText(o.getTimerTypeInfoString() +" - "+ Utils.getRepeated(ctx, o.getRepeat()));
					}else{
						status.setText(o.getStatusString());
						ttype.setText(o.getTimerTypeInfoString() +" - "+ Utils.getRepeated(ctx, o.getRepeat()));
					}
					tt.setText(o.getTimerTimeString());
					break;
				}
			}
		}
		return v;
	}


	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
