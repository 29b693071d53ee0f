package eu.cysatix.timote.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

public class TimePickerDialogFragment extends DialogFragment {

    int h;
    int m;

    public TimePickerDialogFragment() {
    }

    public TimePickerDialogFragment(Fragment callback, int h, int m) {
        // The target survives a recreation, which restores the picker's own time.
        setTargetFragment(callback, 0);
        this.h = h;
        this.m = m;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The target must implement TimePickerDialog.OnTimeSetListener, or this cast throws
        // ClassCastException. The picker runs in 24-hour mode, like the HH:mm texts it edits.
        return new TimePickerDialog(getActivity(),
                (TimePickerDialog.OnTimeSetListener) getTargetFragment(), h, m, true);
    }

}
