/*
 * Lists connection profiles, showing each name with its GUI type label and hostname, and marking
 * the active profile with its own check icon. The active key and the backing list can both be
 * replaced after construction. The new values take effect on the next render.
 */
package eu.cysatix.timote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.data.TProfile;

import java.util.ArrayList;

/**
 * 
 * Profile List adapter
 */
public class ProfileAdapter extends ArrayAdapter<TProfile>  {

	/**
	 * member
	 */
	private ArrayList<TProfile> items;
	private int actProfile;

	public ProfileAdapter(Context context, int textViewResourceId, ArrayList<TProfile> items, int activeProfile) {
		super(context, textViewResourceId, items);
		this.items=items; 
		actProfile = activeProfile;
	}

	/**
	 * View
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_profilelist, null);
		}

		TProfile o = items.get(position);
		if (o != null) {
			TextView tt = (TextView) v.findViewById(R.id.tm_pl_label);
			TextView epg = (TextView) v.findViewById(R.id.tm_pl_label2);
			ImageView act = (ImageView) v.findViewById(R.id.tm_pl_default);

			if(tt != null){ 
				// The GUI label index is gui-1 for positive values and gui otherwise, so gui 2
				// reads entry 1 of ary_gui while gui 0 and 1 both read entry 0.
				tt.setText(o.sProfilName + " (" +  getContext().getResources().getStringArray(R.array.ary_gui)[o.gui>0?o.gui-1:o.gui] +")");
			}

			if(epg != null){ 
				epg.setText(o.sHostname);
			}

			// Only the profile whose key equals the active key gets tm_checked_small; every other
			// row gets the black variant, overwriting a recycled row's icon.
			if (actProfile != o.key ){
				act.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tm_checked_small_black));
			}else{ 
				act.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tm_checked_small)); 
			}
		}
		return v;
	}


	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}


	public void updateAKey(int key){
		// Read only in getView, so the new mark appears once rows are drawn again.
		this.actProfile = key;
	}

	/**
	 * Only this adapter's own reference changes; getCount and getItem read it as getView does.
	 */
	public void updateItems(ArrayList<TProfile> t){
		this.items = t;
	}

	public int getCount() {
		return items.size();
	}

	public TProfile getItem(int position) {
		return items.get(position);
	}

}
