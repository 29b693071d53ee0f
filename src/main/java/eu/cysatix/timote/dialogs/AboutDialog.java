/*
 * Builds the about dialog in code, without a layout file. onCreate picks a titleless style with
 * the app's dialog theme. onCreateView stacks the name with the version, the about text and an OK
 * button in a vertical LinearLayout.
 */
package eu.cysatix.timote.dialogs;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.cysatix.timote.R;

/**
 * Shows the app's name, its version and what it does, with a button that closes the dialog.
 */
public class AboutDialog extends DialogFragment {

	public static AboutDialog newInstance() {
		return new AboutDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must run before the dialog is created, which is why it is called here and not
		// in onCreateView.
		int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		String version = "";
		// If the package lookup fails, version stays empty and the title becomes the app name
		// followed by a space.
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Converts 12 dp to pixels, so at density 1.5 the padding is 18.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout v = new LinearLayout(getActivity());
		v.setOrientation(LinearLayout.VERTICAL);
		v.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(getActivity());
		title.setText(getString(R.string.app_name) + " " + version);
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		v.addView(title);

		TextView text = new TextView(getActivity());
		text.setText(getString(R.string.txt_about_text));
		text.setPadding(0, pad, 0, pad);
		v.addView(text);

		Button close = new Button(getActivity());
		close.setText(getString(R.string.txt_ok));
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getDialog is null when the fragment is shown embedded rather than as a dialog,
				// and the button then does nothing.
				if (getDialog() != null)
					getDialog().dismiss();
			}
		});
		v.addView(close);

		return v;
	}
}
