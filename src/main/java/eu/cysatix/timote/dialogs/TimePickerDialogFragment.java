package eu.cysatix.timote.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

public class TimePickerDialogFragment extends DialogFragment {

    private Fragment mFragment;
    int h;
    int m;

    public TimePickerDialogFragment(Fragment callback, int h, int m) {
        mFragment = callback;
        this.h = h;
        this.m = m;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mFragment must implement TimePickerDialog.OnTimeSetListener, or this cast throws
        // ClassCastException. The picker runs in 24-hour mode, like the HH:mm texts it edits.
        return new TimePickerDialog(getActivity(),
                (TimePickerDialog.OnTimeSetListener) mFragment, h, m, true);
    }

}
