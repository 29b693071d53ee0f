/*
 * Receives compressed screen frames from the active profile's host and shows them in an image
 * view. ReceiveScreenTask's background loop reads a ten-byte text header holding a byte count,
 * reads that many bytes, inflates them into a 440 x 330 bitmap and publishes it. onProgressUpdate
 * then scales and displays the bitmap on the UI thread. The volatile running flag is set once a
 * frame is decoded and cleared after display, and no header is read while it is set. stopit, set
 * when the window detaches, ends the loop, after which the socket is closed.
 */
package eu.cysatix.timote.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.helper.Utils;
import eu.cysatix.timote.tiMote;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class RGui extends BaseActivity{
	private ImageView iv;
	private Pattern pattern;
	private Matcher matcher;
	/**
	 * Holds the request cycle state. A nonzero value outside 1 to 7 makes the loop write "103" and
	 * reset this to 0, and each received frame sets it back to 103. So the starting 11 sends the
	 * first "103", and one more follows each frame.
	 */
	int pressedKey = 11; 
	private volatile Boolean stopit = false;
	private long start = 0;
	private volatile Boolean running = false;

	// Copies the chars into the int array, starting at index
	private static int[] cast(char[] array, int[] tmp, int index) {
		// Recurses once per element, so the call depth is array.length minus index. tmp must be at
		// least array.length long, and tmp itself is returned.
		if (index < array.length) {
			tmp[index] = array[index];

			return cast (array, tmp, index+1);
		} else {

			return tmp;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.lay_rgui);
		super.ab.setTitle("RGui");
		// Matches the first run of decimal digits in a header, e.g. "0000012345" gives 12345.
		String regex = "\\d+";
		pattern = Pattern.compile(regex);
		iv = (ImageView) findViewById(R.id.lay_rgui_iv);
		ReceiveScreenTask at = new ReceiveScreenTask();
		at.execute();

	}


	@Override
	public void onDetachedFromWindow()
	{
		stopit = true;
		super.onDetachedFromWindow();
	}


	public class ReceiveScreenTask extends AsyncTask<String, Bitmap, Long> {

		@Override
		protected void onProgressUpdate(Bitmap... progress) {
			if(progress != null) {

				int dispWidth = getWindowManager().getDefaultDisplay().getWidth();
				float factor = Utils.getBitmapScalingFactor(progress[0], iv, dispWidth);		
				Bitmap scaledBM = Utils.ScaleBitmap(progress[0], factor);
				iv.setImageBitmap(scaledBM);
				iv.invalidate();
				running = false;
			}
			else
			{
				running = false;
			}
			super.onProgressUpdate(progress);
		}

		@Override
		protected Long doInBackground(String... params) {
			byte[] returnv = new byte[10];
			char[] returnvc = new char[10];
			int count = 0;
			byte[] dicty = new byte[145200];
			byte[] result=null;
			int y = 0;
 			Socket conn = null;
			int ret = 0;

			
			try {
				conn = new Socket(tiMote.getProfileHandlerInstance().getActProfile().sHostname, 22233);
				DataOutputStream os = new DataOutputStream(conn.getOutputStream());
				os.writeBytes("0000000000");
				DataInputStream zis = new DataInputStream(conn.getInputStream());

				while(!stopit){
					if(!running)
					{
						// the whole ten-byte header, also when it comes in pieces; end of stream ends the task
						zis.readFully(returnv, 0, 10);
						ret = 10;


						for(int z=0; z < 10; z++){
							// Adding 256 and taking the remainder maps a signed byte to 0..255,
							// e.g. -56 becomes 200, so each char holds the raw byte value.
							returnvc[z]= (char) ((returnv[z]+256)%256);
						}
						String mtp = new String(returnvc);
						matcher = pattern.matcher(mtp);
						if (matcher.find())
							count = Integer.parseInt(matcher.group());
					}
					// A frame is received only when a header has been read since the last frame
					// (ret is 10), the cycle is at 0 and no frame awaits display.
					if(ret != -1 && pressedKey == 0 && running == false){
						
						ByteArrayOutputStream baos = new  ByteArrayOutputStream();
						byte buffer[]= new byte[1024];
						int s = 0;
						y = 0;
						int cancelc = 0;
						Bitmap bb = null;
						if(count > 1000) {
							start = System.currentTimeMillis();
							if(tiMote.debug)
							Log.i("Start", "Count: "+count);
							while (y < count) {
								s = zis.read(buffer);
								// read returns -1 only at end of stream; after 201 such returns, y
								// is reset to 0 so the y > 3000 check drops the frame.
								if(s == -1) cancelc += 1;
								else {
									y += s;
									baos.write(buffer, 0, s);
								}
								if(cancelc > 200) {
									if(tiMote.debug)
									Log.i("SAbgebrochen", "asdasd");
									y = 0;
									break;
								}
							}
							result = baos.toByteArray();
						}
	
						if(y > 3000) {
							if(result.length == y) {
								// Set before publishing, so the loop reads no header until
								// onProgressUpdate has shown this bitmap.
								running = true;
								long stop = System.currentTimeMillis();
								if(tiMote.debug)
								Log.i("Middle", "Zeit: "+(stop-start)/1000+" Antwort: "+y+" Sollte: "+count);
								Inflater decompresser = new Inflater();
								decompresser.setInput(dicty);
								decompresser.setInput(result,0,y);
								// 580800 bytes become 145200 ints in toIntArray, exactly 440 x 330
								// pixels, each made from four bytes taken little-endian.
								byte [] buf = new byte[580800];
								try{
									decompresser.inflate(buf);
									decompresser.end();
									int [] intss = toIntArray(buf);
									bb = Bitmap.createBitmap(intss, 440, 330, Bitmap.Config.ARGB_4444);
									stop = System.currentTimeMillis();
									if(tiMote.debug)
									Log.i("Middle2", ""+(stop-start)/1000);
									this.publishProgress(bb);
								} catch (DataFormatException e) {
									decompresser.end();
									running = false;
									e.printStackTrace();
								}										
							}
						}
						
						pressedKey = 103;
						// the next frame is read only after its own header
						ret = -1;

					} else if(pressedKey != 0){
						// Values 1 to 7 do nothing here. Any other nonzero value writes "103" and
						// sets the cycle to 0, even while a frame awaits display. With running
						// true and the cycle at 0 neither branch runs, so the loop spins until the
						// UI thread clears running.
						switch (pressedKey) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
							break;
						default:
							Log.i("Halloooo", "Hihihi");
							os.writeBytes("103");
							pressedKey = 0;
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1L;
			} finally {
				if(conn!=null)
					try {
						conn.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			// null marks a stop through stopit, so onPostExecute shows no toast.
			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			// -1: the connection failed or was lost while the screen was open
			if(result != null && !stopit)
				showToast(getString(R.string.txt_checkyourconnection));
		}

	}

	/**
	 * Example: 5 bytes give size 2, and the second int holds the fifth byte in its low byte with
	 * three zero bytes of padding above it.
	 */
	public int[] toIntArray(byte[] barr) {  
		//Pad the size to multiple of 4 
		int size = (barr.length / 4) + ((barr.length % 4 == 0) ? 0 : 1); 

		ByteBuffer bb = ByteBuffer.allocate(size * 4); 
		bb.put(barr); 

		//ByteBuffer defaults to Big Endian, but we require Little Endian. 
		bb.order(ByteOrder.LITTLE_ENDIAN); 
		//get back to the begining of the ByteBuffer 
		bb.rewind(); 

		//Wrap the ByteBuffer with an intBuffer 
		IntBuffer ib = bb.asIntBuffer(); 

		//allocate an int arry of appropriate size to hold the values 
		int[] result = new int[size]; 

		//Now read the ints 
		ib.get(result);
		return result; 
	} 




}
