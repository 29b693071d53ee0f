/*
 * Opens each of the app's dialogs under a fixed tag, "dialog0" through "dialog11", with one number
 * per kind of dialog. Each show method first calls createDialogContext with its number, which
 * removes any fragment already holding that tag, and then shows a new instance under the same tag.
 * A repeated call therefore replaces the earlier copy instead of stacking a second one. The number
 * passed and the tag string are written separately in each method and must agree. The time and
 * date pickers are given the fragment tagged "dialog7", the timer dialog, as their target.
 */
package eu.cysatix.timote.dialogs;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import eu.cysatix.timote.data.TSingleEpg;
import eu.cysatix.timote.data.TTimer;

import java.util.ArrayList;

public class DialogFactory {

    /**
     * ctx must be a SherlockFragmentActivity, or the cast throws ClassCastException. The
     * transaction is committed even when nothing was removed. commit() only schedules it, and the
     * show transaction that follows on the same manager runs after it.
     */
    private static FragmentManager createDialogContext(Context ctx, int num) {

        String tag = "dialog" + num;
        FragmentTransaction ft = ((SherlockFragmentActivity) ctx)
                .getSupportFragmentManager().beginTransaction();
        FragmentManager sm = ((SherlockFragmentActivity) ctx)
                .getSupportFragmentManager();

        Fragment prev = sm.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();

        return sm;
    }

    public static void showAboutDialog(Context ctx) {
        FragmentManager sm = createDialogContext(ctx, 0);
        AboutDialog.newInstance().show(sm, "dialog0");
    }

    public static void showActualChannelDialog(Context ctx) {
        FragmentManager sm = createDialogContext(ctx, 1);
        ActChannelDialog.newInstance().show(sm, "dialog1");
    }

    public static void showChannelChooserDialog(Context ctx) {
        FragmentManager sm = createDialogContext(ctx, 2);
        ChannelChooserDialog.newInstance().show(sm, "dialog2");
    }

    public static void showMessageDialog(Context ctx) {
        FragmentManager sm = createDialogContext(ctx, 3);
        MessageDialog.newInstance().show(sm, "dialog3");
    }

    public static void showPowerDialog(Context ctx) {
        FragmentManager sm = createDialogContext(ctx, 4);
        PowerControlDialog.newInstance().show(sm, "dialog4");
    }

    public static void showRepeatChooserDialog(Context ctx, int repeatValue) {
        FragmentManager sm = createDialogContext(ctx, 5);
        RepeatChooserDialog.newInstance(repeatValue).show(sm, "dialog5");
    }

    public static void showLocationChooserDialog(Context ctx, TTimer timer,
            ArrayList<String> paths) {
        FragmentManager sm = createDialogContext(ctx, 6);
        LocationChooserDialog.newInstance(timer, paths).show(sm, "dialog6");
    }

    public static void showTimerDialog(Context ctx, Boolean editmodeTF,
            Boolean timerup, Boolean editmode2, TSingleEpg singleepg,
            TTimer ttimer) {
        FragmentManager sm = createDialogContext(ctx, 7);
        // Note the argument order: ttimer is passed before singleepg, the reverse of this method's
        // own parameters.
        TimerDialog
                .newInstance(editmodeTF, timerup, editmode2, ttimer, singleepg)
                .show(sm, "dialog7");
    }

    public static void showTimePickerDialog(Context ctx, int hour, int minute) {
        FragmentManager sm = createDialogContext(ctx, 8);
        // If no timer dialog is currently showing, findFragmentByTag returns null and the picker
        // gets no target.
        new TimePickerDialogFragment(sm
                .findFragmentByTag("dialog7"), hour, minute).show(sm, "dialog8");
    }

    public static void showDatePickerDialog(Context ctx, int day, int month, int year) {
        FragmentManager sm = createDialogContext(ctx, 9);
        // DatePickerDialog months are zero-based, so a 1-based month is shifted, e.g. March (3)
        // becomes 2.
        new DatePickerDialogFragment(sm
                .findFragmentByTag("dialog7"), day, (month - 1), year).show(sm,
                "dialog9");
    }

    public static void showYesNoDialog(Context ctx, String data) {
        FragmentManager sm = createDialogContext(ctx, 10);
        YesNoFragment.newInstance(data).show(sm, "dialog10");
    }

    public static void showB2BDialog(Context ctx, ArrayList<String> paths) {
        FragmentManager sm = createDialogContext(ctx, 11);
        // paths needs at least two entries, since B2BDialog.newInstance reads indexes 0 and 1.
        B2BDialog.newInstance(paths).show(sm, "dialog11");
    }
}
