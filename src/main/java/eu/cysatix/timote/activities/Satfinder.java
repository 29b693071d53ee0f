/*
 * Polls the receiver's signal values and displays them while the screen is in the foreground. Each
 * GetSignal task fetches a TSignal in the background, updates the views and then sends message 1
 * to myH. The handler starts the next task unless pause is set, so one fetch follows another with
 * no delay. onPause stops the chain and onResume starts a new one.
 */
package eu.cysatix.timote.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import eu.cysatix.timote.R;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TSignal;
import eu.cysatix.timote.tiMote;

public class Satfinder extends BaseActivity {
	private TextView ber, sig, progre, unc;
	private TextView sigacHeader, dbuncHeader;
	private View uncDividerView;
	private ProgressBar pb1, pb2;
	private TSignal signal;
	/**
	 * second is set by every failed fetch and not cleared by a success. The first failure is
	 * therefore silent, and every later failure shows a toast.
	 */
	private Boolean pause = false,
					second = false;
	private Handler myH;

	
	

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.lay_satfinder);
		super.ab.setTitle(getResources().getStringArray(R.array.ary_misc)[0]);
		ber = (TextView) findViewById (R.id.lay_satf_ber);
		sig = (TextView) findViewById (R.id.lay_satf_sig);
		progre = (TextView) findViewById (R.id.lay_satf_progress);
		unc = (TextView) findViewById (R.id.lay_satf_unc);
		sigacHeader = (TextView) findViewById (R.id.lay_satf_sigagc);
		dbuncHeader = (TextView) findViewById (R.id.lay_satf_uncdb);
		uncDividerView  = findViewById(R.id.lay_satf_uncdb_view);
		pb1 = (ProgressBar) findViewById (R.id.lay_satf_progressBar1);
		pb2 = (ProgressBar) findViewById (R.id.lay_satf_progressBar2);	
		signal = new TSignal();
		
		GetSignal gs = new GetSignal();
		gs.execute();

		
		myH = new Handler()
		{
		    @Override
			public void handleMessage(Message msg)
		    {
		    	switch (msg.what) {
		    	case 1: 
		    		if(pause == false)
		    		{
		    			GetSignal gs = new GetSignal();
		        		gs.execute();
		    		}
		    		break;
		    	}
		    }
		};
	}

	@Override
	public void onPause()
	{
		super.onPause();
		pause = true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		pause = false;
		GetSignal gs = new GetSignal();
		gs.execute();
	}


	public class GetSignal extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				signal = ConManager.getConInterface().getSignal();				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result && signal != null)
			{

				// Profile gui 2 relabels the headers and swaps the columns, so unc shows getSig
				// and sig shows getUrc. gui 3 hides the unc column and shows only the signal
				// percentage.
				if(tiMote.getProfileHandlerInstance().getActProfile().gui == 2) {
					dbuncHeader.setText(getString(R.string.txt_db));
					sigacHeader.setText(getString(R.string.txt_agc));
					unc.setText(signal.getSig() + " %");
					sig.setText(signal.getUrc() + " %");
				} else if(tiMote.getProfileHandlerInstance().getActProfile().gui == 3) {
					dbuncHeader.setVisibility(View.INVISIBLE);
					unc.setVisibility(View.INVISIBLE);
					uncDividerView.setVisibility(View.INVISIBLE);
					sig.setText(signal.getSig() + " %");					
				} else {
					sig.setText(signal.getSig() + "%");
					unc.setText("" + signal.getUrc());
				}
				// pb1 and progre both show getSnr, and pb2 shows the same getSig value as the
				// text.
				pb1.setProgress(signal.getSnr());
				pb2.setProgress(signal.getSig());
				ber.setText("" + signal.getBer());
				progre.setText(signal.getSnr() + "%");				
				
			myH.sendEmptyMessage(1);
			}
			else
			{
				if(second) {
					showToast(getResources().getString(R.string.txt_checkyourconnection));
					second = false;
				}

				// A failure still schedules the next fetch, so polling keeps retrying until pause
				// is set.
				myH.sendEmptyMessage(1);
				second = true;
			}
		}
	}
	@Override
	public void showToast(String msg){
    	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
