/*
 * Mirrors the receiver's display by downloading a JPEG from the active profile's host and port
 * every two seconds and showing it in an ImageView. A Handler runs mUpdateTimeTask on the UI
 * thread; each run starts a BitmapDownloaderTask and reschedules itself until the stop flag is set
 * when the window detaches. The flag is checked again before drawing, so a download that finishes
 * after detach leaves the view alone.
 */
package eu.cysatix.timote.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.tiMote;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LCDMode extends BaseActivity {
	
    private static final String LOG_TAG = "LCDMode";

	private Handler mHandler = new Handler();
	private String Url;
	private ImageView iv;
	/**
	 * Set only in onDetachedFromWindow; read on the UI thread by both the runnable and
	 * onPostExecute.
	 */
	private Boolean stop = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.lay_lcdmode);
        
        
        Url = "http://" + tiMote.getProfileHandlerInstance().getActProfile().sHostname + ":" 
				+ tiMote.getProfileHandlerInstance().getActProfile().iPort 
				+ "/tmp/titanlcd.jpg";
		
		iv =(ImageView) findViewById(R.id.lay_lcdmode_iv);
		
        mHandler.removeCallbacks(mUpdateTimeTask);
        // First refresh after 10 ms; the runnable repeats every 2000 ms after that.
        mHandler.postDelayed(mUpdateTimeTask, 10L);
       
        
	}
	
	@Override
	public void onDetachedFromWindow() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		stop = true;
	    super.onDetachedFromWindow();
	}

	 // reloads the LCD image every two seconds until stopped
	 private Runnable mUpdateTimeTask = new Runnable() {
	   	   public void run() {
	   	
	   		
	   		BitmapDownloaderTask bdt = new BitmapDownloaderTask();  
	   	 	  	
	   		// The second argument is null, so no cookie header is sent; downloads are not awaited,
	   		// so a slow response can overlap the next one.
	   		bdt.execute(Url ,null); 
		   
	    	  if(!stop)
	       		mHandler.postDelayed(this, 2000);
	   	   }
	   	};
	   	
	   	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
			private static final int IO_BUFFER_SIZE = 4096;
			private String urlString;
	
			@Override
			protected Bitmap doInBackground(String... params) {
		
				Bitmap bitmap = null;
				HttpURLConnection conn = null;
				
				try { 
				 
					urlString = params[0];
					URL url = new URL(urlString);
					conn = (HttpURLConnection) url.openConnection();
					// 500 ms connect timeout; a receiver that doesn't answer makes the task return
					// null, and the old image stays.
					conn.setConnectTimeout(500);
					
					String cookie = params[1];
					if (cookie != null) {
						conn.addRequestProperty("cookie", cookie);
					}
					// Any status other than 200 is logged and gives a null bitmap, so the view
					// keeps its previous image.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						Log.w("ImageDownloader", "Error " + conn.getResponseCode() + " while retrieving bitmap from " + url);
					} else {
			
					    InputStream inputStream = conn.getInputStream();
						
					    ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
					    OutputStream outputStream = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
					    copy(inputStream, outputStream);
					    outputStream.flush();
					    
					    byte[] data = dataStream.toByteArray();
				        	
				        // decodeByteArray returns null for data it cannot decode, which is handled
				        // like a failed download.
				        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				    }
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// also closes the input stream
					if (conn != null)
						conn.disconnect();
				}
				return bitmap ;
			}
	
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				
				if (isCancelled()) {
					bitmap = null;
				} 
				
				if (bitmap != null && !stop) {
					iv.setImageBitmap(bitmap);
				}
			}
	
			/**
			 * Copies in 4096-byte chunks until read returns -1 at end of stream.
			 */
			public void copy(InputStream in, OutputStream out) throws IOException {
	
			    byte[] b = new byte[IO_BUFFER_SIZE];
			    int read;
			    while ((read = in.read(b)) != -1) {
			        out.write(b, 0, read);
			    }
			}
	
		}

}
