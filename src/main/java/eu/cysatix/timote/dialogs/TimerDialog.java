/*
 * Builds the dialog for creating or editing a recording timer. onCreateView picks which rows show
 * and which spinner lists load from the active profile's gui value and bLegacyMode. When an edit
 * flag is set, it pre-fills the fields from the EPG entry or the timer; otherwise it uses the
 * current time. The date and time buttons open pickers and set fromtod or fromtot, which tell
 * onDateSet and onTimeSet which button to write back to. The send button parses the four button
 * texts, checks them with validateTimerSendRequest, copies the form into the TTimer and passes it
 * to the connection interface's sendTimer or editTimer. On success it optionally refreshes the
 * timer list and dismisses.
 */
package eu.cysatix.timote.dialogs;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.internal.widget.IcsSpinner;

import eu.cysatix.timote.R;
import eu.cysatix.timote.adapter.TVAdapter;
import eu.cysatix.timote.asynctasks.GetLocationsTask;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TSingleEpg;
import eu.cysatix.timote.data.TTimer;
import eu.cysatix.timote.fragments.TimerF;
import eu.cysatix.timote.helper.Utils;
import eu.cysatix.timote.tiMote;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    /**
     * When true, a successful send calls execAT on the TimerF found under the tag for pager
     * position 0 of timer_pager.
     */
    private Boolean timerup;
    /**
     * Either edit flag switches pre-filling on and makes send call editTimer instead of sendTimer;
     * only editmode also preselects the timer type spinner.
     */
    private Boolean editmode;
    private Boolean editmode2;
    /**
     * These four buttons hold text in dd-MM-yyyy or HH:mm; the click handlers and send parse that
     * text back, so anything written to them must keep those formats.
     */
    private Button fromd;
    private Button fromt;
    private Button tod;
    private Button tot;
    /**
     * Event name field; send stores "NONE" when its text is one character or shorter.
     */
    private EditText Show;
    public Button repeat;
    private IcsSpinner timertype;
    private IcsSpinner afterevent;
    private IcsSpinner location;
    /**
     * Repeat value sent with the timer and handed to the repeat chooser; it is 0 unless an edited
     * timer supplies one.
     */
    public int repeatint;
    /**
     * EPG entry whose start and stop are epoch-second strings; when present in gui 0 or 1 edits it
     * takes precedence over the timer for pre-filling.
     */
    private TSingleEpg tse;
    public Button channelBt;
    private TTimer timer;
    /**
     * True while the start date picker was opened last, false for the end date, null before any
     * click; saved across recreation so the result lands on the right button.
     */
    public Boolean fromtod;
    public Boolean fromtot;
    private boolean weekdays[];
    public long node;
    /**
     * Channel service reference chosen for this timer; any value longer than one character
     * overrides the timer's channel id at send time.
     */
    public String newserviceref;

    /**
     * Create a new instance of TimerDialog, passing the edit flags, the timer
     * and the EPG entry as arguments.
     */
    public static TimerDialog newInstance(Boolean editmodeTF, Boolean timerup, Boolean editmode2, TTimer ttimer,
            TSingleEpg singleepg) {
        TimerDialog f = new TimerDialog();

        Bundle args = new Bundle();
        args.putBoolean("editmode", editmodeTF);
        args.putBoolean("timerup", timerup);
        args.putBoolean("editmode2", editmode2);
        // The timer and EPG entry may be null: create mode needs neither, and the gui 0 or 1
        // editmode2 path needs only the EPG entry.
        args.putSerializable("ttimer", ttimer);
        args.putSerializable("tse", singleepg);

        f.setArguments(args);
        return f;
    }

    /**
     * When creating, retrieve this instance's flags, timer and EPG entry from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editmode = getArguments().getBoolean("editmode");
        timerup = getArguments().getBoolean("timerup");
        editmode2 = getArguments().getBoolean("editmode2");
        timer = (TTimer) getArguments().getSerializable("ttimer");
        tse = (TSingleEpg) getArguments().getSerializable("tse");
        // A picker still open after a recreation writes to the field it was opened for.
        if (savedInstanceState != null) {
            fromtod = (Boolean) savedInstanceState.get("fromtod");
            fromtot = (Boolean) savedInstanceState.get("fromtot");
        }

        weekdays = new boolean[16];

        // setStyle has to run before the dialog is built, so it belongs in onCreate rather than
        // onCreateView.
        int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;
        setStyle(style, theme);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null flags are skipped, because putBoolean takes a primitive and unboxing null would
        // throw.
        if (fromtod != null)
            outState.putBoolean("fromtod", fromtod);
        if (fromtot != null)
            outState.putBoolean("fromtot", fromtot);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dlg_timeredit, container, false);

        // Watch for button clicks.
        fromd = (Button) v.findViewById(R.id.dlg_ted_date_from);
        fromt = (Button) v.findViewById(R.id.dlg_ted_time_from);
        tod = (Button) v.findViewById(R.id.dlg_ted_date_to);
        tot = (Button) v.findViewById(R.id.dlg_ted_time_to);
        Show = (EditText) v.findViewById(R.id.dlg_ted_program);
        repeat = (Button) v.findViewById(R.id.dlg_ted_repeat);

        // Channel Chooser
        channelBt = (Button) v.findViewById(R.id.dlg_ted_channel_button);
        channelBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogFactory.showChannelChooserDialog(getActivity());
            }
        });

        // Create mode puts this same instant on both start and end, so without changing one of
        // them a non-zapto timer fails the end-after-start check.
        final Date date = new Date();
        // dformat output split on "-" gives day, month and year in that order, which is the order
        // the date click handlers pass to the picker.
        final SimpleDateFormat dformat = new SimpleDateFormat("dd-MM-yyyy");
        final SimpleDateFormat tformat = new SimpleDateFormat("HH:mm");

        LinearLayout locationl = (LinearLayout) v.findViewById(R.id.dlg_ted_location);
        LinearLayout repeatl = (LinearLayout) v.findViewById(R.id.dlg_ted_sprepeat);
        LinearLayout aftereventl = (LinearLayout) v.findViewById(R.id.dlg_ted_lafterevent);

        timertype = (IcsSpinner) v.findViewById(R.id.dlg_ted_spinner);

        // Default timer type list for every gui value; gui 3 replaces it below with one of two
        // other lists.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.ary_recordtype, R.layout.sherlock_spinner_item);

        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        timertype.setAdapter(adapter);
        Button send = (Button) v.findViewById(R.id.dlg_ted_send);

        // All optional rows are shown first, and the switch below hides the ones a gui value does
        // not use.
        repeatl.setVisibility(View.VISIBLE);
        aftereventl.setVisibility(View.VISIBLE);

        afterevent = (IcsSpinner) v.findViewById(R.id.dlg_ted_spafterevent);

        locationl.setVisibility(View.VISIBLE);
        location = (IcsSpinner) v.findViewById(R.id.dlg_ted_spinner2);
        // The location spinner is filled by this task; send accepts a spinner with no selected
        // item and then sends an empty location.
        new GetLocationsTask(location, timer, getActivity()).execute();

        repeat = (Button) v.findViewById(R.id.dlg_ted_repeat);
        // Label for repeat value 0, matching repeatint's initial 0 in create mode.
        repeat.setText(Utils.getRepeated(getActivity(), 0));

        ArrayAdapter<CharSequence> adapter2;

        switch (tiMote.getProfileHandlerInstance().getActProfile().gui) {
            case 0:
                // Titan
                adapter2 = new ArrayAdapter<CharSequence>(getActivity(), R.layout.sherlock_spinner_item,
                        getResources().getStringArray(R.array.ary_titanAfterevent));
                adapter2.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
                afterevent.setAdapter(adapter2);

                // With gui 0, a supplied timer's repeat label is shown even outside edit mode, but
                // repeatint itself stays 0 unless an edit branch sets it.
                if (timer != null) {
                    repeat = (Button) v.findViewById(R.id.dlg_ted_repeat);
                    repeat.setText(Utils.getRepeated(getActivity(), timer.getRepeat()));
                }
                break;
            case 1:
                locationl.setVisibility(View.GONE);
                repeatl.setVisibility(View.GONE);
                aftereventl.setVisibility(View.GONE);
                break;
            case 2:
                // E2
                adapter2 = new ArrayAdapter<CharSequence>(getActivity(), R.layout.sherlock_spinner_item,
                        getResources().getStringArray(R.array.ary_e2afterevent));
                adapter2.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
                afterevent.setAdapter(adapter2);

                break;
            // For gui 3, legacy mode selects another type list and also hides the location row;
            // the after-event row is always hidden.
            case 3:
                // Neutrino
                if (tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode) {
                    adapter = ArrayAdapter.createFromResource(getActivity(),
                            R.array.ary_neutrino_timerevents, R.layout.sherlock_spinner_item);
                    locationl.setVisibility(View.GONE);
                } else {
                    adapter = ArrayAdapter.createFromResource(getActivity(),
                            R.array.ary_neutrino_timerevents_new, R.layout.sherlock_spinner_item);
                }

                timertype.setAdapter(adapter);

                aftereventl.setVisibility(View.GONE);
                break;
                
            default:
                locationl.setVisibility(View.GONE);
                repeatl.setVisibility(View.GONE);
                aftereventl.setVisibility(View.GONE);
                break;
        }

        // Cleared on every view creation so that, until a channel is chosen, send keeps the
        // timer's existing channel id.
        newserviceref = "";
        if (editmode || editmode2) {

            if (!editmode2) {
                
                // Non-legacy gui 3 maps stored type to spinner position by subtracting 2 above 1,
                // else 1: type 1 gives position 0, type 3 gives 1, type 5 gives 3. Send applies
                // the inverse.
                if ((tiMote.getProfileHandlerInstance().getActProfile().gui == 3) && !tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode) {
                    
                    int tmpType = timer.getType();
                    
                    if (tmpType > 1) {
                        tmpType -= 2;
                    } else {
                        tmpType -= 1;
                    }
                    timertype.setSelection(tmpType);
                } else if ((tiMote.getProfileHandlerInstance().getActProfile().gui == 3) && tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode) {
                    // Legacy gui 3 stores type as position plus 1, so type 1 selects position 0.
                    timertype.setSelection(timer.getType() - 1);
                } else {
                    timertype.setSelection(timer.getType());
                }
            }

            // gui 0 has no break and runs the gui 1 code; gui 1 fills fields even though its
            // optional rows are hidden.
            switch (tiMote.getProfileHandlerInstance().getActProfile().gui) {
                case 0:
                    // Titan
                case 1:
                    if (tse != null) {
                        // Epoch seconds are multiplied by 1000 for Date, which expects
                        // milliseconds: "3600" becomes 3600000 ms.
                        fromd.setText(dformat.format(new Date(Long.parseLong(tse.getStarttime()) * 1000)));
                        fromt.setText(tformat.format(new Date(Long.parseLong(tse.getStarttime()) * 1000)));
                        tod.setText(dformat.format(new Date(Long.parseLong(tse.getStopttime()) * 1000)));
                        tot.setText(tformat.format(new Date(Long.parseLong(tse.getStopttime()) * 1000)));
                        Show.setText(tse.getText());
                        if (!editmode) {
                            channelBt.setText(tse.getChannelName());
                        } else {
                            channelBt.setText(timer.getChannelName());
                        }

                        channelBt.setEnabled(false);
                        // Pre-filling from an EPG entry resets repeat to 0 and after-event to its
                        // first item, ignoring any values on the timer.
                        repeat.setText(Utils.getRepeated(getActivity(), 0));
                        afterevent.setSelection(0);
                        repeatint = 0;
                    } else {
                        // Without an EPG entry this branch needs a non-null timer and reads its
                        // numeric start and end seconds.
                        fromd.setText(dformat.format(new Date(timer.getStarttime() * 1000)));
                        fromt.setText(tformat.format(new Date(timer.getStarttime() * 1000)));
                        tod.setText(dformat.format(new Date(timer.getEndtime() * 1000)));
                        tot.setText(tformat.format(new Date(timer.getEndtime() * 1000)));
                        Show.setText(timer.getEventName());
                        if (!editmode) {
                            channelBt.setText(timer.getChannelName());
                        } else {
                            channelBt.setText(timer.getChannelName());
                        }

                        channelBt.setEnabled(false);
                        repeatint = timer.getRepeat();
                        repeat.setText(Utils.getRepeated(getActivity(), timer.getRepeat()));
                        afterevent.setSelection(timer.getAfterevent());
                    }
                    break;
                // gui 2 always reads from the timer and, unlike gui 0, 1 and 3, leaves the channel
                // button enabled.
                case 2:
                    // E2
                    fromd.setText(dformat.format(new Date(timer.getStarttime() * 1000)));
                    fromt.setText(tformat.format(new Date(timer.getStarttime() * 1000)));
                    tod.setText(dformat.format(new Date(timer.getEndtime() * 1000)));
                    tot.setText(tformat.format(new Date(timer.getEndtime() * 1000)));
                    Show.setText(timer.getEventName());
                    channelBt.setText(timer.getChannelName());
                    repeat.setText(Utils.getRepeated(getActivity(), timer.getRepeat()));
                    afterevent.setSelection(timer.getAfterevent());
                    repeatint = timer.getRepeat();
                    break;

                case 3:
                    // Neutrino
                    
                    fromd.setText(dformat.format(new Date(timer.getStarttime() * 1000)));
                    fromt.setText(tformat.format(new Date(timer.getStarttime() * 1000)));
                    tod.setText(dformat.format(new Date(timer.getEndtime() * 1000)));
                    tot.setText(tformat.format(new Date(timer.getEndtime() * 1000)));
                    
                    // In legacy mode the event name is not loaded and the field is disabled, so
                    // send stores "NONE" unless the field already had longer text.
                    if (!tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode) {
                        Show.setText(timer.getEventName());
                    } else {
                        Show.setEnabled(false);
                    }
                    
                    channelBt.setText(timer.getChannelName());
                    repeat.setText(Utils.getRepeated(getActivity(), timer.getRepeat()));

                    repeatint = timer.getRepeat();
                    
                    // Channel and type are locked for gui 3 edits, so send reuses the timer's
                    // existing values for both.
                    channelBt.setEnabled(false);
                    timertype.setEnabled(false);

                    break;
            }
        } else {
            fromd.setText(dformat.format(date));
            fromt.setText(tformat.format(date));
            tod.setText(dformat.format(date));
            tot.setText(tformat.format(date));
        }

        repeat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The chooser gets the current repeatint so it can start from the value already
                // selected.
                DialogFactory.showRepeatChooserDialog(getActivity(), repeatint);
            }
        });
        fromd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Day, month and year come from the button's dd-MM-yyyy text; the flag is set
                // after showing the picker, which is still in time because the result arrives only
                // when the user confirms.
                DialogFactory.showDatePickerDialog(getActivity(), Integer.parseInt(fromd.getText().toString().split("-")[0]),
                        Integer.parseInt(fromd.getText().toString().split("-")[1]),
                        Integer.parseInt(fromd.getText().toString().split("-")[2]));
                fromtod = true;
            }
        });
        fromt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogFactory.showTimePickerDialog(getActivity(), Integer.parseInt(fromt.getText().toString().split(":")[0]),
                        Integer.parseInt(fromt.getText().toString().split(":")[1]));
                fromtot = true;
            }
        });
        tod.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogFactory.showDatePickerDialog(getActivity(), Integer.parseInt(tod.getText().toString().split("-")[0]),
                        Integer.parseInt(tod.getText().toString().split("-")[1]),
                        Integer.parseInt(tod.getText().toString().split("-")[2]));
                // False routes the picked date to the end date button.
                fromtod = false;
            }
        });
        tot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogFactory.showTimePickerDialog(getActivity(), Integer.parseInt(tot.getText().toString().split(":")[0]),
                        Integer.parseInt(tot.getText().toString().split(":")[1]));
                fromtot = false;
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //is from_date before to_time?
                SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                Date date2 = null;
                Date date = null;
                try {
                    date = formatter2.parse(fromd.getText() + " " + fromt.getText());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    date2 = formatter2.parse(tod.getText() + " " + tot.getText());
                } catch (ParseException e) {
                    if (tiMote.debug) {
                        e.printStackTrace();
                    }
                }
                // Milliseconds since the epoch; the timer fields get these divided by 1000 to give
                // seconds.
                long dateInLong1 = date.getTime();
                long dateInLong2 = date2.getTime();
                // A failed check has already shown its toast, and the dialog stays open for
                // correction.
                if (!validateTimerSendRequest(dateInLong1, dateInLong2)) {
                    // nothing else to do, validation failed
                    return;
                } else {
                    //end is after start, great! go on
                    Boolean suc = false;                 
                    
                    // Create mode starts from an empty timer, so all of its fields come from the
                    // form.
                    if (timer == null) {
                        timer = new TTimer();
                    }
                    
                    // New times are always set, but the original start and end are filled only
                    // when zero, so an edited timer carries both its old and new times.
                    timer.setNewstarttime(dateInLong1 / 1000);
                    timer.setNewendtime(dateInLong2 / 1000);
                    
                    if (timer.getStarttime() == 0) {
                        timer.setStarttime(dateInLong1 / 1000);
                    }
                    
                    if (timer.getEndtime() == 0) {
                        timer.setEndtime(dateInLong2 / 1000);
                    }

                    timer.setNewChannelID(newserviceref.length() > 1 ? newserviceref : timer.getChannelID());
                    
                    
                    // If the timer has no channel id, the fallback order is the chosen service
                    // reference, then the EPG entry's channel, then the existing empty value.
                    if ((timer.getChannelID() == null) || (timer.getChannelID().equals(""))) {
                        timer.setChannelID(newserviceref.length() > 1 ? newserviceref
                            : tse != null ? tse.getChannelID() : timer.getChannelID());
                    }
                    timer.setAfterevent(afterevent != null ? afterevent.getSelectedItemPosition() : 0);
                    timer.setLocation(location != null && location.getSelectedItem() != null ?
                    		location.getSelectedItem().toString() : "");
                    timer.setRepeat(repeatint);
                    
                    // Spinner position maps to stored type by gui: legacy gui 3 adds 1, non-legacy
                    // gui 3 turns 0 into 1 and n into n+2 (position 2 gives 4), and other gui
                    // values store the position unchanged.
                    if (tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode &&
                    		(
                            tiMote.getProfileHandlerInstance().getActProfile().gui == 3)) {
                        timer.setType(timertype != null ? timertype.getSelectedItemPosition()+1 : 0);                
                    }  else if (
                    		!tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode &&
                    		(
                            tiMote.getProfileHandlerInstance().getActProfile().gui == 3)) {
                        
                        int tmpTimerType = 0;
                        
                        if (timertype != null) {
                            tmpTimerType = timertype.getSelectedItemPosition();
                        }
                        
                        if (tmpTimerType > 0) {
                            tmpTimerType += 2;
                        } else {
                            tmpTimerType += 1;
                        }
                                                
                        timer.setType(tmpTimerType);                
                    } else {
                        timer.setType(timertype != null ? timertype.getSelectedItemPosition() : 0);
                    }
                    
                    timer.setEventName(Show.getText().toString().length() > 1 ? Show.getText().toString() : "NONE");
                    // In create mode nothing is sent unless the channel label is longer than one
                    // character; suc then stays false and the error toast shows.
                    if (!editmode && !editmode2) {
                        if (channelBt.getText().toString().trim().length() > 1) {
                            // Create mode always uses the chosen service reference as the channel
                            // id, replacing any fallback set above.
                            timer.setChannelID(newserviceref);
                            suc = ConManager.getConInterface().sendTimer(timer);
                        }
                    } else {
                        suc = ConManager.getConInterface().editTimer(timer);
                    }
                    if (suc) {
                        
                        // Success handling needs an attached activity; if there is none, no toast
                        // or refresh happens and the dialog is not dismissed here.
                        if (getActivity() != null) {
                            showToast(getString(R.string.txt_success));
                            if (timerup) {
                                TimerF tf = (TimerF) getActivity().getSupportFragmentManager().findFragmentByTag(
                                        TVAdapter.makeFragmentName(R.id.timer_pager, 0));
                                if (tf != null) {
                                    tf.execAT();
                                }
                            }
                            if (getDialog() != null) {
                                getDialog().dismiss();
                            }
                        }
                    } else {
                        // On failure the dialog stays open with the entered values.
                        showToast(getString(R.string.txt_error));
                    }
                }
            }
        });

        Button close = (Button) v.findViewById(R.id.dlg_ted_close);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        return v;
    }

    /**
     * Returns false after showing a toast for each failed check; both checks always run, so two
     * toasts can appear. Zapto timers may end at or before their start.
     */
    private Boolean validateTimerSendRequest(long dateInLong1, long dateInLong2) {
        Boolean isValid = true;
        Boolean zapto = false;
        switch (tiMote.getProfileHandlerInstance().getActProfile().gui) {
            case 0:
                // Titan
            case 1:
            // For gui 0, 1 and 2, only spinner position 1 counts as zapto; for any other gui
            // value, zapto stays false and the time check always applies.
            case 2:
                // E2
                zapto = timertype.getSelectedItemPosition() == 1 ? true : false;
                break;
            case 3:
                // Neutrino
            	if (tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode) {
            		zapto = timertype.getSelectedItemPosition() == 4 ? false : true;
            	} else {
            		zapto = timertype.getSelectedItemPosition() == 3 ? false : true;
            	}
                break;
        }
        if (dateInLong2 <= dateInLong1 && zapto == false) {
            showToast(getString(R.string.txt_checkdate));
            isValid = false;
        }
        // A channel label still containing the txt_choose text means no service was picked.
        if (channelBt.getText().toString().contains(getString(R.string.txt_choose))) {
            showToast(getString(R.string.txt_select_service));
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // The picker's 0-based month gets 1 added and both parts are zero-padded: monthOfYear 2,
        // day 5 gives "05-03-" plus the year, which keeps the text parseable as dd-MM-yyyy.
        String month = ("" + (monthOfYear + 1)).length() == 1 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1);
        String day = ("" + dayOfMonth).length() == 1 ? "0" + dayOfMonth : "" + dayOfMonth;

        // A true flag writes to the start date button and false writes to the end date button, as
        // set by the click that opened the picker.
        if (fromtod) {
            fromd.setText(day + "-" + month + "-" + (year));
        } else {
            tod.setText(day + "-" + month + "-" + (year));
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Zero-padding keeps the HH:mm shape: 9 and 5 become "09:05".
        String h = ("" + hourOfDay).length() == 1 ? "0" + hourOfDay : "" + hourOfDay;
        String m = ("" + minute).length() == 1 ? "0" + minute : "" + minute;

        if (fromtot) {
            fromt.setText(h + ":" + m);
        } else {
            tot.setText(h + ":" + m);
        }
    }
    
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
