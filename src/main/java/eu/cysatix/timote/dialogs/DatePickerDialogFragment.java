package eu.cysatix.timote.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

public class DatePickerDialogFragment extends DialogFragment {
    
    int y;
    int m;
    int d;
    
    public DatePickerDialogFragment() {
    }

    /**
     * Arguments arrive as day, month, year, but DatePickerDialog takes year, month, day. The month
     * must already be zero-based.
     */
    public DatePickerDialogFragment(Fragment callback, int d, int m, int y) {
        // The target survives a recreation, which restores the picker's own date.
        setTargetFragment(callback, 0);
        this.y=y;
        this.m=m;
        this.d=d;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The target must implement DatePickerDialog.OnDateSetListener, or this cast throws
        // ClassCastException.
        return new DatePickerDialog(getActivity(),
                (DatePickerDialog.OnDateSetListener) getTargetFragment(), y, m, d);
    }
    
}
