/*
 * Performs HTTP(S) GET requests against the host described by a profile, and either stores the
 * response body or decodes it into a bitmap. Each new instance installs process-wide TLS defaults
 * that hand certificate and host name checks to the platform, then copies host, port, scheme and
 * credentials from the active profile. Before each fetchPageContent or getImage call the active
 * profile is reapplied, unless ownConfig was set so that a profile given to applyConfig(TProfile)
 * is used instead; the flag lasts for one call. Credentials go both into the URL and into a Basic
 * Authorization header. A 405 or 412 reply is retried once, tracked through a static code shared
 * by all instances. Results are left in fields that callers read through getBytes,
 * getPageContentString, hasError and getErrorText.
 */
package eu.cysatix.timote.conn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import eu.cysatix.timote.data.TProfile;
import eu.cysatix.timote.helper.Base64;
import eu.cysatix.timote.helper.NameValuePair;
import eu.cysatix.timote.tiMote;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpClient{

	/**
	 * Body of the last successful page request. It is replaced by an empty array at the start of
	 * every fetchPageContent and getImage call, so a failed request leaves zero bytes rather than
	 * the previous body.
	 */
	private byte[] myBytes;

	/**
	 * Error flag and text for the last fetchPageContent or getImage call. Both are cleared when
	 * those calls start and are set on a non-200 reply that is not retried, or on a caught
	 * exception; loadBitmap never touches them.
	 */
	private boolean myError;
	private String myErrorText;
	
	private boolean myLogin;
	private String myHostname;
	private String myStreamHostname;
	private int myPort;
	private int myStreamport;
	private String myUser;
	private String myPass;
	private String myPref;
	private boolean mySsl;
	/**
	 * Static, so every instance shares it. It holds 405 or 412 after a first such reply so that
	 * exactly one retry happens, and it is reset to 0 only when a non-200 reply is not retried.
	 */
	private static int myRememberedReturnCode;

	/**
	 * When true, the next fetchPageContent or getImage keeps the current settings instead of
	 * reapplying the active profile. Those calls set it back to false at once, so it covers a
	 * single request.
	 */
	public boolean ownConfig=false;
	TProfile myP;
	
	URI myUri;

	/**
	 * Captured at class load, before init replaces the default verifier, so the replacement can
	 * hand off to the platform verifier and not to itself.
	 */
	private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	/** constructor called from factory method */
	public HttpClient() {
		init();
	}
	
	/**
	 * Factory method for instantiating http client.
	 */
	public static HttpClient getInstance() {
		return new HttpClient();
	}
	

	/**
	 * Sets up the default SSL handling and applies the active profile
	 */
	private void init(){ 
		  // Replaces process-wide defaults (the SSLContext and the HttpsURLConnection socket
		  // factory and host name verifier) each time an instance is built. Every
		  // HttpsURLConnection opened afterwards anywhere in the app therefore uses the
		  // DefaultTrustManager below.
		  SSLContext ctx=null;
		  try { 
			  ctx = SSLContext.getInstance("TLS"); 
			  // No key managers are given, so no client certificate is offered. The
			  // DefaultTrustManager constructor can throw, and the catches below handle that.
			  ctx.init(new KeyManager[0], new TrustManager[] {new DefaultTrustManager()}, new SecureRandom()); 
			  SSLContext.setDefault(ctx); 
		  } catch (NoSuchAlgorithmException e) { 
			  e.printStackTrace(); 
		  } catch (KeyManagementException e) { 
			  e.printStackTrace(); 
		  } catch (KeyStoreException e) { 
			  e.printStackTrace(); 
		  }
		  HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		  // Host names are checked by the platform's verifier
		  HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() { 
			  @Override 
			  public boolean verify(String hostname, SSLSession session) { 
				  return platformVerifier.verify(hostname, session); 
			  } 
		  });
				  
		
		// Runs last so the new instance starts with the active profile's host, port, scheme and
		// credentials.
		applyConfig();
	}
	
	
	/**
	 * Removes all Crendentials for the current HttpURLConnection
	 */
	public void unsetCrendentials() {
		// The default Authenticator is global to the process, so this clears it for every
		// connection, not only for this client's.
		Authenticator.setDefault(null);
    }
	
	/**
	 * Constructs a url from a given uri and the parameters in the form of a string
	 * @param uri 
	 * @param parameters
	 */
	public String buildUrl(String uri,
			List<NameValuePair> parameters){
		// The whole parameter string is URL-encoded as one piece by formatUTF8.
		String parms = NameValuePair.toString(parameters);	
		parms = formatUTF8(parms);
		String r;
		
		if (myLogin){
			r = myPref + formatUTF8(myUser) + ":" + formatUTF8(myPass) + "@" + myHostname + ":" + myPort + uri + parms;
		} else {
			r = myPref + myHostname + ":" + myPort + uri + parms;
		}

		return r;
	}
	
	/**
	 * Removes the credentials from a url so it can be logged
	 * 
	 * @param url url built by buildUrl
	 * @return url without credentials
	 */
	private String hideCredentials(String url){
		if (myLogin){
			// Removes the user:pass@ segment that buildUrl inserted, encoded the same way. The
			// match therefore only works for URLs built with the current settings.
			return url.replace(formatUTF8(myUser) + ":" + formatUTF8(myPass) + "@", "");
		}
		return url;
	}
	
	/**
	 * Formats a string to UTF8
	 * 
	 * @param in String to format
	 * @return utf8 formated string
	 */
	private String formatUTF8(String in){
		// URLEncoder writes spaces as +, and each + is then replaced by %20. A literal + was
		// already encoded as %2B, so it is not affected. Example: a b+c becomes a+b%2Bc and then
		// a%20b%2Bc. On the encoding exception the input is returned unchanged.
		try {
			in = URLEncoder.encode(in,"utf-8");
			in = in.replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			
		}

		return in;
	}
	
	/**
	 * Load a url in the form of a string
	 * 
	 * @param uri
	 * @return true on success
	 */
	public boolean fetchPageContent(String uri){
			return fetchPageContent(uri, new ArrayList<NameValuePair>());
	}
	
	/**
	 * Load a url in the form of a string
	 * 
	 * @param uri
	 * @return true on success
	 */
	public boolean fetchPageContent2(String uri){
		return fetchPageContent2(uri, new ArrayList<NameValuePair>());
	}
	
	
	private void setAuth(HttpURLConnection c){
		if (this.myLogin==true){
			// Sends the raw, unencoded user and password as a Basic Authorization header, in
			// addition to the encoded form that buildUrl puts in the URL. The bytes use the
			// platform default charset.
			String up = this.myUser + ":" + this.myPass;
			byte[] bis = up.getBytes();
			String bes = Base64.encode(bis);	
			c.setRequestProperty("Authorization",	"Basic " + bes);
		}
	}
	

	/**
	 * Loads a content of a url and fill it into myBytes.
	 * 
	 * @param uri
	 * @param parameters
	 * @return true on success
	 */
	public boolean fetchPageContent(String uri, List<NameValuePair> parameters) {
		// Reapplies the active profile unless a caller set ownConfig. It then clears the flag and
		// the result state, so hasError, getErrorText and getBytes describe only this call.
		if (!this.ownConfig){applyConfig();}
		this.ownConfig=false;
		this.myErrorText = null;
		this.myError = false;
		this.myBytes = new byte [0];
		boolean success = false;
		
		// buildUrl joins port and uri with no separator, so a path without a leading slash would
		// run into the port number. For example, api becomes /api.
		if (!uri.startsWith("/")) {
			uri = "/".concat(uri);
		}
		
		String url = "";
		url = this.buildUrl(uri, parameters);
		
		HttpURLConnection c = null;
		
		try {
			if (tiMote.debug){Log.i("Request URL: ", hideCredentials(url));}
			
			URL tu = new URL(url);
			c = (HttpURLConnection) tu.openConnection();
			// Only the connect phase is bounded, at 2000 ms.
			c.setConnectTimeout(2000);
			setAuth(c);
	
			c.getResponseCode();
			if (c.getResponseCode() != 200){
				
				// retry once for 405 and 412
				if (c.getResponseCode() == 405 && myRememberedReturnCode != 405){
					c.disconnect();
					myRememberedReturnCode = 405;
					this.ownConfig = true;
					return this.fetchPageContent(uri, parameters);
				} else if (c.getResponseCode() == 412 && myRememberedReturnCode != 412){
					c.disconnect();
					myRememberedReturnCode = 412;
					this.ownConfig = true;
					return this.fetchPageContent(uri, parameters);
				} else {
					// Not retried: the remembered code is cleared so a later 405 or 412 may be
					// retried again, and the failure is reported through myError and a false
					// return.
					myRememberedReturnCode = 0;
					switch (c.getResponseCode()){
					case 401: 
						myErrorText = "Auth Error";
						break;
					default:
						myErrorText = "-1";
						break;
					}
					
					myErrorText = c.getResponseMessage();
					
					myError = true;
					return false;
				}
			}
			else {
				InputStream is;
				is = new BufferedInputStream(c.getInputStream());
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				
				int x;
				int bufSize = 512;
				byte[] buffer = new byte[bufSize];
				
				// Copies the body in 512-byte chunks until end of stream. An empty body yields a
				// zero-length array and still returns true.
				while ((x = is.read(buffer)) != -1) {
					b.write(buffer, 0, x);
				}
				this.myBytes = b.toByteArray();
					
				return true;	
			}
		} catch (MalformedURLException e) {
			this.myError = true;
			myErrorText = e.getLocalizedMessage();
		} catch (UnknownHostException e) {
			this.myError = true;
			myErrorText = e.getLocalizedMessage();
		} catch (ProtocolException e) {
			this.myError = true;
			myErrorText = e.getLocalizedMessage();
		} catch (ConnectException e) {
			this.myError = true;
			myErrorText = e.getLocalizedMessage();
		} catch (IOException e) {
			if (tiMote.debug){e.printStackTrace();}
			this.myError = true;
			myErrorText = e.getLocalizedMessage();
		} finally {
			// Runs on every exit path, including the returns above and the recursive retries. A
			// missing error text is replaced with a fixed placeholder, so callers and the debug
			// log never see null.
			if (c!=null){c.disconnect();}
			if (this.hasError()==true){
				if (this.getErrorText()==null){myErrorText = "Error text is null";}
				if (tiMote.debug){Log.e(this.getClass().getSimpleName(), this.getErrorText());}
			}
		}
		// Reached only after a caught exception, so this returns false.
		return success;
	}
	/**
	 * Returns content of a loaded url as string
	 * 
	 * @return pageContent
	 */
	public String getPageContentString() {
		String r;
		try {
			// Decodes the stored bytes as UTF-8. After a failed fetch this is the empty string.
			r = new String(this.myBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			r = new String(this.myBytes);
		}
		
		return r;
	}

	/**
	 * Load a picture from given url into a BitmapFactory Object
	 * 
	 * @param uri
	 * @param parameters
	 * @return BitmapFactory.Object
	 */
	
	public Bitmap getImage(String uri, List<NameValuePair> parameters) {
		Bitmap b = null;
		// Follows the same profile, reset, retry and error rules as fetchPageContent, but returns
		// the bitmap (or null) instead of storing the body.
		if (!this.ownConfig){applyConfig();}
		this.ownConfig=false;
		this.myErrorText = null;
		this.myError = false;
		this.myBytes = new byte [0];
		
		if (!uri.startsWith("/")) {
			uri = "/".concat(uri);
		}
		String url = "";
		url = this.buildUrl(uri, parameters);
		
		HttpURLConnection c = null;
		
		try {
			if (tiMote.debug){Log.i("Request URL: ", hideCredentials(url));}

			URL tu = new URL(url);
			c = (HttpURLConnection) tu.openConnection();
			c.setConnectTimeout(2000);
			setAuth(c);
	
			if (c.getResponseCode() != 200){
				// retry once for 405 and 412
				if (c.getResponseCode() == 405 && myRememberedReturnCode != 405){
					c.disconnect();
					myRememberedReturnCode = 405;
					this.ownConfig = true;
					return this.getImage(uri, parameters);
				} else if (c.getResponseCode() == 412 && myRememberedReturnCode != 412){
					c.disconnect();
					myRememberedReturnCode = 412;
					this.ownConfig = true;
					return this.getImage(uri, parameters);
				} else {
					myRememberedReturnCode = 0;
					switch (c.getResponseCode()){
						case 401: 
							myErrorText="Auth Error";
							break;
						default:
							myErrorText="-1";
							break;
					}
					
					myErrorText = c.getResponseMessage();
					myError = true;
					return null;
				}
			}
			else {				
				InputStream is = c.getInputStream();
				BitmapFactory.Options o = new BitmapFactory.Options();
				// The first pass only reads the image bounds into o and allocates no pixels.
				o.inJustDecodeBounds = true;
				BufferedInputStream bi = new BufferedInputStream(is);
				// keep the whole stream so it can be decoded a second time
				bi.mark(Integer.MAX_VALUE);
				BitmapFactory.decodeStream(bi, null, o);
				// Rewinds to the mark, so the second decode starts again at the first byte.
				bi.reset();

				// Decode at half size
				int scale = 2;
				// Example: a 1280x720 image decodes to 640x360.
				o.inSampleSize = scale;
				o.inJustDecodeBounds = false;
				b = BitmapFactory.decodeStream(bi, null, o);
			}
		} catch (MalformedURLException e) {
			this.myError = true;
			myErrorText = e.getLocalizedMessage();
		} catch (UnknownHostException e) {
			this.myError = true;
			myErrorText = e.getLocalizedMessage();
		} catch (ProtocolException e) {
			this.myError = true;
			myErrorText = e.getLocalizedMessage();
		} catch (ConnectException e) {
			this.myError = true;
			myErrorText = e.getLocalizedMessage();
		} catch (IOException e) {
			e.printStackTrace();
			this.myError = true;
			myErrorText = e.getLocalizedMessage();
		} finally {
			if (c!=null){c.disconnect();}
			if (this.hasError()==true) {
				if (this.getErrorText()==null){myErrorText = "Error text is null";}
				if (tiMote.debug){Log.e(this.getClass().getSimpleName(), this.getErrorText());}
			}
		}
		return b;
	}
	
	public Bitmap loadBitmap(String URL, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        
        // Unlike the other request methods, this neither reapplies a profile nor adds a leading
        // slash, and it never sets myError. It uses whatever settings were last applied.
        String full = this.buildUrl(URL, new ArrayList<NameValuePair>());
        
        InputStream in = null;
        try {
        	if (tiMote.debug){Log.i("Request:", hideCredentials(full));}
            in = OpenHttpConnection(full);
            // BitmapFactory returns null for a null stream, so a non-200 reply or a swallowed
            // connection error ends as a null bitmap.
            bitmap = BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
        }
        return bitmap;
    }
 
    /**
     * Returns the response stream only for HTTP 200, and null otherwise. Exceptions after the
     * connection is opened, including a failed cast for a non-HTTP URL, are swallowed. A malformed
     * URL or a failure to open still throws IOException to the caller.
     */
    private InputStream OpenHttpConnection(String strURL) throws IOException{
        InputStream inputStream = null;
        URL url = new URL(strURL);
        URLConnection conn = url.openConnection();
         
        try{
        	HttpURLConnection httpConn = (HttpURLConnection)conn;
            setAuth(httpConn);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpConn.getInputStream();
            }
        }
        catch (Exception ex)
        {
        }
        return inputStream;
    }
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
     
       if (height > reqHeight || width > reqWidth) {
      
            if (width > height){
    	       inSampleSize = Math.round((float)height / (float)reqHeight);
            }else{
    	       inSampleSize = Math.round((float)width / (float)reqWidth);
            }
       }
     
       return inSampleSize;
    }
	/**
	 * Return content as a byte array
	 * 
	 * @return byte array
	 */
    public byte[] getBytes() {
		// Returns the stored array itself, not a copy.
		return myBytes;
	}

	public String getErrorText() {
		return myErrorText;
	}

	public boolean hasError() {
		return myError;
	}
	
	/**
	 * Set Profile details from the active profile
	 */
	public void applyConfig(){

			// Credentials are copied only when login is on. Otherwise the process-wide
			// Authenticator is cleared, and any earlier user and password stay in the fields but
			// go unused because myLogin is false.
			myP = tiMote.getProfileHandlerInstance().getActProfile();
			
			myHostname = myP.sHostname;
			myStreamHostname = "192.168.001.006";
			myPort = myP.iPort;
			myStreamport = myP.iStreamport;
			myLogin = myP.bLogin;
			mySsl = myP.bSSL;
			
			
			if (mySsl==true) {
				myPref="https://";
			} else {
				myPref="http://";
			}
			
			if (myLogin) {
				myUser = myP.sUser;
				myPass = myP.sPassword;
			}  else {
				this.unsetCrendentials();
			}

	}
	/** 
	 * Set Profile details
	 * 
	 * @param  tp  Profile object which can be edited 
	 */
	public void applyConfig(TProfile tp){

			// Same copy as applyConfig() but from the given profile. Set ownConfig to true
			// afterwards, or the next fetchPageContent or getImage reapplies the active profile
			// and discards these settings.
			myP = tp;
			
			myHostname = myP.sHostname;
			myStreamHostname = "192.168.001.006";
			myPort = myP.iPort;
			myStreamport = myP.iStreamport;
			myLogin = myP.bLogin;
			mySsl = myP.bSSL;
			
			if (mySsl==true) {
				myPref="https://";
			} else {
				myPref="http://";
			}
			
			if (myLogin) {
				myUser = myP.sUser;
				myPass = myP.sPassword;
			}  else {
				this.unsetCrendentials();
			}
	}
	
	/**
	 * Load a url in the form of a string
	 * 
	 * @param uri
	 * @param parameters
	 * @return true on success
	 */
	public boolean fetchPageContent2(String uri, List<NameValuePair> parameters){
		// Delegates directly, so results and side effects match fetchPageContent exactly.
		return fetchPageContent(uri, parameters);
	}
	
	/**
     * Trust manager that checks every certificate with the platform's default trust manager.
     */
    private static class DefaultTrustManager implements X509TrustManager {

    	/**
    	 * System trust manager that every check is handed to.
    	 */
    	private final X509TrustManager platform;

    	DefaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
    		TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    		// A null KeyStore makes the factory use the platform's default trust store. The first
    		// manager returned is taken as the X509 one.
    		f.init((KeyStore) null);
    		platform = (X509TrustManager) f.getTrustManagers()[0];
    	}

    	@Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    		platform.checkClientTrusted(chain, authType);
    	}

    	@Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    		// Throws CertificateException, which aborts the TLS handshake, whenever the platform
    		// manager rejects the chain.
    		platform.checkServerTrusted(chain, authType);
    	}

    	@Override
        public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }
    }
	
}
