/*
 * Fetches the channel now on air in the background and fills the channel dialog's header with its
 * name, current programme text, progress bar and time. It also passes the channel to the
 * ActChannelDialog found under tag "dialog1". Each of the two view switchers shows a spinner while
 * loading: onPreExecute turns vs1 back to its spinner, and onPostExecute moves it on. On success a
 * ChannelEpgDownloader is started for the description panel. On failure a toast appears and both
 * switchers leave their spinners.
 */
package eu.cysatix.timote.asynctasks;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import eu.cysatix.timote.R;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TActChannel;
import eu.cysatix.timote.data.TChannelEpg;
import eu.cysatix.timote.dialogs.ActChannelDialog;
import eu.cysatix.timote.tiMote;

import java.io.File;

		public class ActChannelDownloader extends AsyncTask<Void, Void, TActChannel>{
			/**
			 * vs1 holds the channel header with spinner pb1, while viewSwitcher holds the
			 * description panel with spinner progressBar.
			 */
			ViewSwitcher vs1;
			ViewSwitcher viewSwitcher;
			ProgressBar pb1;
			ProgressBar pb2;
			ProgressBar progressBar;
			TextView title;
			TextView epg;
			TextView time;
			String nullTitle;
			String nullDescription;
			Boolean usePicons;
			ImageView picon;
			Context ctx;
			
			public ActChannelDownloader(ViewSwitcher vs1,
					ViewSwitcher viewSwitcher, String nullTitle,
					String nullDescription, Context ctx) {
				super();
				this.vs1 = vs1;
				this.viewSwitcher = viewSwitcher;
				this.pb1 = (ProgressBar)vs1.findViewById(R.id.dlg_actCh_epg_progress);
				this.pb2 = (ProgressBar)vs1.findViewById(R.id.dlg_actCh_ChProgresbar);
				this.progressBar = (ProgressBar)viewSwitcher.findViewById(R.id.dlg_actCh_epg_progress_desc);
				this.title = (TextView)vs1.findViewById(R.id.dlg_actCh_Channelname);
				this.epg = (TextView)vs1.findViewById(R.id.dlg_actCh_Epg);
				this.time = (TextView)vs1.findViewById(R.id.dlg_actCh_Channeltime);
				this.nullTitle = nullTitle;
				this.nullDescription = nullDescription;
				// This is a snapshot of tiMote.usePicons taken at construction, so changing the
				// global later does not affect a task that already exists.
				this.usePicons = tiMote.usePicons;
				// When picons are off, picon stays null and its view is hidden up front, which is
				// why onPostExecute tests picon for null as well.
				if (this.usePicons)
					this.picon  = (ImageView)vs1.findViewById(R.id.dlg_actCh_picon);
				else
					vs1.findViewById(R.id.dlg_actCh_picon).setVisibility(View.GONE);
				this.ctx = ctx;
			}

			@Override
			protected void onPreExecute() {
				// View ids tell whether spinner pb1 is the displayed child; if it is not, stepping
				// back once shows it, which relies on pb1 being the child just before the content.
				if (vs1.getCurrentView().getId() != pb1.getId())
					vs1.showPrevious();
				super.onPreExecute();
			}
			
			@Override
			protected TActChannel doInBackground(Void... params) {
				TActChannel actChannel = null;
				try{
					// Any exception leaves actChannel null, and onPostExecute then shows the connection error.
					actChannel =  ConManager.getConInterface().getActChannel(nullTitle, nullDescription);
				}catch(Exception e){}
				return actChannel;
			}
			
			@Override
		    protected void onPostExecute(TActChannel actChannel) {
				if (actChannel != null){
					title.setText(actChannel.getCName());
					epg.setText(actChannel.getOnAir());
					pb2.setProgress(actChannel.getProgress());
					time.setText(actChannel.getTime());
					// Dialog
					ActChannelDialog acd = (ActChannelDialog) ((FragmentActivity)ctx).getSupportFragmentManager().findFragmentByTag("dialog1");
					if (acd != null)
						acd.setTac(actChannel);
					if (this.usePicons && picon != null){
						String extdir = Environment.getExternalStorageDirectory().getPath();
						// The path is the external storage root plus timote/picons/ and the
						// channel id with .png. For example, with root /sdcard and id X it is
						// /sdcard/timote/picons/X.png; if that file is missing, the image view is
						// hidden.
						File imageFile = new File(extdir + "/timote/picons/" + actChannel.getChid() + ".png");
						if (imageFile.exists())
							picon.setImageBitmap(BitmapFactory.decodeFile(extdir + "/timote/picons/" + actChannel.getChid() + ".png"));
						else
							picon.setVisibility(View.GONE);
					}
					
					// isShown is true only while the spinner is the visible child, so showNext
					// runs once and never skips past the content.
					if (pb1.isShown())
						vs1.showNext();
					
					// These locals shadow the title field and belong to the description switcher,
					// not to vs1.
					TextView title = (TextView) viewSwitcher
							.findViewById(R.id.tm_channel_title);
					TextView exttitle = (TextView) viewSwitcher
							.findViewById(R.id.tm_channel_exttitle);
					TextView desc = (TextView) viewSwitcher
							.findViewById(R.id.tm_channel_desc);
					// When the active profile's gui is neither 2 nor 3, the EPG entry is fetched
					// by channel id and description link. Otherwise a ready TChannelEpg is built
					// from the channel's own titles and descriptions, and that task makes no
					// network call.
					if (tiMote.getProfileHandlerInstance().getActProfile().gui != 2 && tiMote.getProfileHandlerInstance().getActProfile().gui != 3){
						new ChannelEpgDownloader(actChannel.getChid(), actChannel.getDesLink(), viewSwitcher, progressBar, null, title, exttitle, desc).execute();
					}else{
						new ChannelEpgDownloader(null, null, viewSwitcher, progressBar, new TChannelEpg(actChannel.getExtTitle(),actChannel.getDescription(),actChannel.getExtDescription()), title, exttitle, desc).execute();						
					}
				}else{
					// The spinners end, so the dialog does not look as if it were still loading.
					Toast.makeText(ctx, ctx.getString(R.string.txt_checkyourconnection), Toast.LENGTH_SHORT).show();
					if (pb1.isShown())
						vs1.showNext();
					if (progressBar.isShown())
						viewSwitcher.showNext();
				}
			}
			
		};
