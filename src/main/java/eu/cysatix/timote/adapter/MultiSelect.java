package eu.cysatix.timote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.tiMote;

/**
 * Repeat chooser rows, one checkable row per entry of the items array. Neutrino (gui 3) has
 * thirteen rows: five repeat modes, "on these days" and the seven weekdays. The other GUIs have
 * the seven weekdays.
 */
public class MultiSelect extends BaseAdapter {
	private Context context;
	private Boolean[] items;
	private String[] labels;

	/**
	 * items already holds the checked state decoded from value.
	 */
	public MultiSelect(Context context, Boolean[] items, int value) {
		this.context = context;
		this.items = items;

		String[] days = context.getResources().getStringArray(R.array.ary_weekd_short);
		if (tiMote.getProfileHandlerInstance().getActProfile().gui == 3) {
			String[] modes = context.getResources().getStringArray(R.array.ary_neutrino_repeatwd);
			labels = new String[13];
			for (int i = 0; i < 5; i++)
				labels[i] = modes[i];
			labels[5] = context.getString(R.string.txt_repeat_ondays);
			for (int i = 0; i < 7; i++)
				labels[i + 6] = days[i];
		} else {
			labels = new String[7];
			for (int i = 0; i < 7; i++)
				labels[i] = days[i];
		}
	}

	public void setItems(Boolean[] items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView v = (CheckedTextView) convertView;
		if (v == null) {
			v = (CheckedTextView) LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		v.setText(labels[position]);
		v.setChecked(items[position]);
		return v;
	}
}
