/*
 * Lets the user choose the days a timer repeats by converting between an integer repeat value and
 * a 13-entry check array shown through MultiSelect. onCreate decodes the argument value with
 * setRepeatArray. OK encodes the array with setRepeated and writes the label and value into the
 * TimerDialog tagged "dialog7". For gui 0 and 2 each weekday is one bit (DaysE2). For gui 3,
 * entries 0-4 are exclusive mode values 1-5, entry 5 is the weekly flag 256, and entries 6-12 are
 * day bits from 512 up.
 */
package eu.cysatix.timote.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.adapter.MultiSelect;
import eu.cysatix.timote.helper.comStyles;
import eu.cysatix.timote.tiMote;

import java.util.Arrays;

public class RepeatChooserDialog extends DialogFragment {
	
	/**
	 * One bit per weekday, indexed like ary_weekd_short.
	 */
	private static final int[] DaysE2 = {1,2,4,8,16,32,64};
	/**
	 * Entries 0-4 are whole mode values and are compared with ==. The remaining entries are bit
	 * flags tested with &.
	 */
	private static final int[] DaysNeutrino = {1,2,3,4,5,256,512,1024,2048,4096,8192,16384,32768};
	
	private Boolean[] daysToRepeat;
	private MultiSelect msl;
	private int value = 0;
	private int originalValue = 0;
	
	public static RepeatChooserDialog newInstance(int value) {
		RepeatChooserDialog adf = new RepeatChooserDialog();
		Bundle b = new Bundle();
		b.putInt("value", value);
		adf.setArguments(b);
		
        return adf;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		value = getArguments().getInt("value");
		originalValue = value;
		setCancelable(true);
		daysToRepeat = new Boolean[13];
		
		// The array has to be decoded before onCreateView hands it to the MultiSelect adapter.
		setRepeatArray(value);
		
		int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;
        setStyle(style, theme);
		
		super.onCreate(savedInstanceState);
	}
	
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    
	        final View v = inflater.inflate(R.layout.dlg_repeated, container, false);
	    	
	        msl = new MultiSelect(getActivity(), daysToRepeat, value);
	        ListView lv = (ListView) v.findViewById(R.id.dlg_msl_lv);
	       
	        comStyles.styleList(getActivity(), lv);
	        lv.setAdapter(msl);
	        
	        final Button ok = (Button) v.findViewById(R.id.dlg_msl_send);
	        Button cancel = (Button) v.findViewById(R.id.dlg_msl_close);
	
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	
	            	if (tiMote.getProfileHandlerInstance().getActProfile().gui != 3){
	            		((CheckedTextView) view).setChecked(!((CheckedTextView) view).isChecked());
	            		daysToRepeat[position] = ((CheckedTextView) view).isChecked();
	            	}
	            	else {
	            		// For gui 3, picking a mode clears everything so that at most one mode is
	            		// on. Picking a day clears the modes and forces the weekly entry 5 on.
	            		// Unchecking entry 5 clears all days, and checking it clears the modes.
	            		// Example: with entry 2 checked, tapping entry 8 clears 0-4, sets 5 and
	            		// then checks 8.
	            		if( position < 5 ){
	          	          for( int i = 0; i < 13; i++ ) 
	          	            daysToRepeat[i] = false;
	          	        }
	          	        else if( position > 5 ){
	          	          for( int i = 0; i < 5; i++)
	          	            daysToRepeat[i] = false;
	          	          daysToRepeat[5] = true;
	          	        }
	          	        else if( position == 5 ){
	          	          if( ((CheckedTextView) view).isChecked() == true ){
	          	            for( int i = 6; i < 13; i++ ){
	          	              daysToRepeat[i] = false;
	          	            }
	          	          }
	          	          else {
	          	            for( int i = 0; i < 6; i++ ){
	          	              daysToRepeat[i] = false;
	          	            }
	          	          }
	          	        }
	
	          	        ((CheckedTextView) view).setChecked( ((CheckedTextView) view).isChecked() ? false : true );
		           		daysToRepeat[position] = ((CheckedTextView) view).isChecked();
		           		
		           		// Other rows may have changed under the rules above, so the adapter gets
		           		// the array and redraws.
		           		msl.setItems(daysToRepeat);
		           		msl.notifyDataSetChanged();
	            	}
	            }
	        });
	        ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TimerDialog df = (TimerDialog) getActivity().getSupportFragmentManager().findFragmentByTag("dialog7");
					if (df != null){
						// setRepeated also recomputes value, so it must run before repeatint reads
						// value. If no TimerDialog is found, nothing is written back, but the
						// dialog still closes.
						df.repeat.setText(setRepeated(daysToRepeat));
						df.repeatint = value;
					}
					if (getDialog() != null) 
						getDialog().dismiss();
				}
			});
	        
	        cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (getDialog() != null) 
						getDialog().dismiss();
				}
			});
	
	       msl.notifyDataSetChanged();
	       
	       return v;
	    }

	    
    private String setRepeated(Boolean[] checkedDays) {
		String text = "";
		CharSequence[] daysShort = getResources().getTextArray(R.array.ary_weekd_short);
		
		if (tiMote.getProfileHandlerInstance().getActProfile().gui == 2 || 
				tiMote.getProfileHandlerInstance().getActProfile().gui == 0){
			// Sums the bits of the checked days. For example, Monday to Friday (entries 0-4) gives
			// 1+2+4+8+16 = 31 and is shown as workdays, all seven give 127 and are shown as daily,
			// and none is shown as once.
			value = 0;
			for (int i = 0; i < checkedDays.length; i++){
				if (checkedDays[i]){
					if (!text.equals(""))
						text = text.concat(", ");
					text = text.concat((String) daysShort[i]);
					value += DaysE2[i];
				}
			}
			if (value == 31 || value == (31 << 8))
				text = getString(R.string.txt_workdays);
			else if (value == 127 || value == (127 << 8))
				text = getString(R.string.txt_daily);
			if (text.equals(""))
				text = getString(R.string.txt_once);
		}
		else {
			value = 0;
			for (int i = 0; i < Arrays.asList(checkedDays).size(); i++){
				if (checkedDays[i]){
					if (i < 5){
						text = getResources().getStringArray(R.array.ary_neutrino_repeatwd)[i];
						// A mode replaces the label and value outright instead of adding to them,
						// and entry 5 adds nothing here.
						value = i + 1;
					}
					else if (i > 5){
						if (!text.equals(""))
							text = text.concat(", ");
						text = text.concat((String) daysShort[i-6]);
						value += DaysNeutrino[i];
					}
				}
			}
			// Any checked day makes value exceed 256, and the weekly flag is then added. For
			// example, entries 6 and 8 give 512+2048 = 2560, which becomes 2816; setRepeatArray
			// decodes that back to entries 5, 6 and 8.
			if (value > 256)
				value += 256;
			else if (value == 0)
				text = getString(R.string.txt_once);
		}
		return text;
	}
	
    private void setRepeatArray(int value){
		int dayFlag = 0;
		
		for (int i = 0; i < daysToRepeat.length; i++){
			// Every entry starts unchecked. With gui 0 or 2 only the first seven can be set, so
			// for example 65 = 1+64 checks entries 0 and 6.
			daysToRepeat[i] = false;
			if (i < DaysE2.length && (tiMote.getProfileHandlerInstance().getActProfile().gui == 2 || 
					tiMote.getProfileHandlerInstance().getActProfile().gui == 0)){
				dayFlag = DaysE2[i];
				if ((value & dayFlag) == dayFlag)
					daysToRepeat[i] = true;
			}
			if (i < DaysNeutrino.length && tiMote.getProfileHandlerInstance().getActProfile().gui == 3){
				dayFlag = DaysNeutrino[i];
				// Modes (entries 0-4) are whole values, not bits: value 3 checks entry 2 only.
				if (i < 5 ? value == dayFlag : (value & dayFlag) == dayFlag)
					daysToRepeat[i] = true;
			}
		}
	}
}
