package ua.melrira.android.magazine.newdesign;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.ByteArrayBuffer;
import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;

public class FirmFragment extends SherlockFragment {
	public static String firmObjectId = "";
	public static String firmLogoUrl = "";
	private TextView textView_1_full;
	ImageView ivFirmLogo;
	View v;
	Handler mHandler;
	Bitmap logoBitmap;
	Boolean downloadInProgress;
	
	private void downloadLogoImage(final ImageView iv) {
		Runnable updateThread = new Runnable() {
			public void run() {
				// The flag makes a run that starts during another download skip without doing
				// anything.
				if (!downloadInProgress) {
					downloadInProgress = true;
					MyLog.v("FirmFragment", " --- downloading logo, url="+firmLogoUrl);
					MyLog.v("FirmFragment", " --- got downloader");
					
					HttpClient httpclient;
					try {
						httpclient = new DefaultHttpClient();
						// can change the user agent name, make it look like mobile device
						String user_agent = "Mozilla/5.0 (Linux; U; Android 2.2; ua-ua; U0101HA Build/FRF85B) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
						httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, user_agent);
						MyLog.v("FirmFragment", " --- got downloader 1");
						HttpGet request_get = new HttpGet();
						MyLog.v("FirmFragment", " --- got downloader 2");
						// firmLogoUrl is static and read when the runnable runs, not when it is
						// posted. A malformed URL throws here and ends in the catch below.
						URI uri = new URI(firmLogoUrl);
						MyLog.v("FirmFragment", " --- got downloader 3");
						
						//set the uri to downloader
						request_get.setURI(uri);
						MyLog.v("FirmFragment", " --- got downloader 4");
						//get the reponse
						HttpResponse httpresponse = httpclient.execute(request_get);
						MyLog.v("FirmFragment", " --- got downloader 5");
						StatusLine statusline = httpresponse.getStatusLine();
						MyLog.v("FirmFragment", " --- got downloader 6");
						// A non-200 status is only logged; the body is still passed to the
						// decoder.
						if (statusline.getStatusCode() == HttpStatus.SC_OK) {
							MyLog.v("FirmFragment", " --- got StatusCode OK");
						}
						HttpEntity entity = httpresponse.getEntity();
						MyLog.v("FirmFragment", " --- got downloader 7");
						
				        InputStream is = entity.getContent();
						MyLog.v("FirmFragment", " --- got input stream ");
						// convert input stream to byte array buffer
						if (is != null) {
							// The buffer starts empty and grows as each byte is appended, so the
							// whole body is held in memory before decoding.
							ByteArrayBuffer bab = new ByteArrayBuffer(0);
						    int ic;
						    while ((ic = is.read()) != -1) {
							    bab.append(ic);
								Thread.yield();
						    }  
						    is.close();
						    InputStream is2 = new ByteArrayInputStream(bab.toByteArray());
							logoBitmap = BitmapFactory.decodeStream(is2);
							MyLog.v("FirmFragment", " --- BitmapFactory.decodeStream(is) done");
							if (logoBitmap != null) {
								ivFirmLogo.clearAnimation();
								ivFirmLogo.setImageBitmap(logoBitmap);
							}
							else {
								logoBitmap = BitmapFactory.decodeStream(is2);
								MyLog.v("FirmFragment", " --- BitmapFactory.decodeStream(is) done 2");
								if (logoBitmap != null) {
									ivFirmLogo.clearAnimation();
									ivFirmLogo.setImageBitmap(logoBitmap);
								}
							}
							// postInvalidate may be called from any thread to request a redraw.
							ivFirmLogo.postInvalidate();
						}
						else {
							// no content stream: request the logo once more
							httpresponse = httpclient.execute(request_get);
							httpresponse.getStatusLine();
							entity = httpresponse.getEntity();            
							is = entity.getContent();
							MyLog.v("FirmFragment", " --- got input stream 2");
							// decoding stream to Bitmap
							if (is != null) {
								logoBitmap = BitmapFactory.decodeStream(is);
								MyLog.v("FirmFragment", " --- BitmapFactory.decodeStream(is) done _");
								if (logoBitmap != null) {
									ivFirmLogo.clearAnimation();
									ivFirmLogo.setImageBitmap(logoBitmap);
								}
								else {
									logoBitmap = BitmapFactory.decodeStream(is);
									MyLog.v("FirmFragment", " --- BitmapFactory.decodeStream(is) done 2_");
									if (logoBitmap != null) {
										ivFirmLogo.clearAnimation();
										ivFirmLogo.setImageBitmap(logoBitmap);
									}
								}
								ivFirmLogo.postInvalidate();
							}
						}
					
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This is reset after the catch, so a failed download does not block later
					// runs.
					downloadInProgress = false;
				} //if downloadInProgress
			}
		};
		// The Handler binds to the calling thread's looper, so the download runs on that thread
		// about 1 ms after this call.
		mHandler = new Handler();
		mHandler.postDelayed(updateThread, 1);
	}	
	
	
	protected void shareAdvert(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// The subject is the firm name plus the site name. The body is a link built from
		// firmObjectId, e.g. "123" gives .../firmy/123/.
		String x = textView_1_full.getText()+" на сайте carmarket.example";
		String z = "Я нашел эту фирму здесь: ";
		z += "http://carmarket.example/firmy/"+firmObjectId+"/";
		MyLog.v( "FirmFragment", "shareAdvert, y = "+x+" ,z = "+z);
		sendIntent.putExtra(Intent.EXTRA_TEXT, z);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, x);
		sendIntent.setType("text/plain");
		// createChooser shows the app picker every time instead of reusing a default app.
		startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.activity_vehicleShareTo)));
	};	
	/**
	 * Must be called while attached, since getActivity() returns null otherwise.
	 */
	protected Display getDisplay(){
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display;
	}	
	

	
	/**
	 * Returns 1 if a package with this exact name is installed and 0 otherwise.
	 */
	private int hasInstalledPackage(String package_name){
		int result=0;
		List<PackageInfo> packs = getActivity().getPackageManager().getInstalledPackages(0);  
		for(int i=0;i<packs.size();i++) {  
		    PackageInfo p = packs.get(i);  
		    // A null or empty name never matches, so it yields 0 after scanning every package.
		    if ((package_name!=null)&&(!"".equals(package_name))) {
				if (package_name.equals(p.packageName)) {
					result=1;
					break;
				}
		    }
		}
		return result;
	}
	
}
