/*
 * Asks for confirmation before deleting a movie. The name given to newInstance is kept as a
 * fragment argument. The send button passes it to the connection interface's deleteMovie, has the
 * hosting Movies activity reload through execAT, and dismisses. The close button only dismisses.
 */
package eu.cysatix.timote.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import eu.cysatix.timote.R;
import eu.cysatix.timote.activities.Movies;
import eu.cysatix.timote.conn.ConManager;

public class YesNoFragment extends DialogFragment{

	/**
	 * Movie identifier read back from the arguments in onCreate, so it survives fragment
	 * recreation.
	 */
	String movie;
	  /**
     * Create a new instance of YesNoFragment, providing the movie
     * as an argument.
     */
    public static YesNoFragment newInstance(String movie) {
        YesNoFragment f = new YesNoFragment();

        Bundle b = new Bundle();
        b.putString("movie", movie);
        f.setArguments(b);

        return f;
    }

    /**
     * When creating, retrieve this instance's movie from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        movie = getArguments().getString("movie");
        
		// setStyle has to run before the dialog is built, which is why it is called in onCreate.
		int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;
		setStyle(style, theme);
    }
           
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dlg_yesno, container, false);
        
       
        // Watch for button clicks.
        Button msgcl = (Button) v.findViewById(R.id.dlg_msg_close);
        msgcl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getDialog() != null) {
                	getDialog().dismiss();
                }            
            }
        });
        
        Button msgsend = (Button) v.findViewById(R.id.dlg_msg_send);
        msgsend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// deleteMovie's result is not read here; reload and dismissal happen either way.
            	ConManager.getConInterface().deleteMovie(movie);
            	// The hosting activity must be Movies, or this cast throws; a null activity skips
            	// the reload.
            	Movies mov = (Movies)getActivity();
            	if (mov != null) {
            		mov.execAT();
            	}
                if (getDialog() != null) {
                	getDialog().dismiss();
                }            
            }
        });
      
        
        return v;
    }
    
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

}
