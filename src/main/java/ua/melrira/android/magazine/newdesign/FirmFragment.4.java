package ua.melrira.android.magazine.newdesign;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.xml.MelriRaJson2DomConverter;
import ua.melrira.android.magazine.xml.NodeValueRetriever;

public class FirmFragment extends SherlockFragment {

	/**
	 * These static fields are shared by all instances and must be set before downloadFirmInfo
	 * runs. An empty string means the value is unknown.
	 */
	public static String firmPhones = "";
	public static String firmAddress = "";
	public static String firmId = "";
	public static String firmLat = "";
	public static String firmLon = "";

    View v;
	private AsyncTask<Object, Object, Object> loaderTask;
	
	LinearLayout llChat, llStreetViewMenu_3;
	TextView tvOpenHours, tvOpenHours2, tvAboutFirm, tvAboutFirm2, tvOpenHours_More, tvAboutFirm_More, tvStreetViewMenu_3;
	ImageView ivOpenHours_MoreImage, ivAboutFirm_MoreImage, ivStreetViewMenu_3;
	Intent streetViewIntent;
	AlphaAnimation alphaTransp;	
	AlphaAnimation alphaOpaque;	
	Boolean touchSVMenuProcessing = false;
	
	String openHours1,openHours2,firmDescription1,firmDescription2;
	private String openHours;
	private String firmDescription;
	private Boolean onTVAboutFirmDone;
	private String firmEmail;
	private Boolean onTVOpenHoursDone;
 	Drawable drawable_expand;
	Drawable drawable_collapse;
	Boolean animationCStop;
	Boolean animationC2Stop;
	
	
	/**
	 * Starts a background fetch of the firm info for the current static firmId. It then fills the
	 * opening hours and description views, the chat entry and the Street View entry on the UI
	 * thread. The given view supplies the Context for the request URL.
	 */
	private void downloadFirmInfo(View v) {

		// The id is copied when the task is created, so a later change to the static firmId cannot
		// alter which firm this request fetches.
		final String currentFirmId = firmId;
		
        // These are reset before the task starts so that a failed request shows empty text and not
        // the previous firm's data.
        openHours="";
        firmDescription="";		

		loaderTask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				// With an empty id no request is made. onPostExecute still runs and lays out empty
				// texts.
				if (currentFirmId.length() == 0) {
					MyLog.v("FF", "downloadFirmInfo, firmId_.length() = 0");
				} else {
					String request = "";
					Context cn = v.getContext();

					request += cn.getString(R.string.web_url_root); 
					request += "firm.json/info/"; 
					request += currentFirmId + "/"; 
					request += cn.getString(R.string.web_url_partner_key);
					String response = "";
					HttpClient client = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet();
					URI uri;
					try {
						uri = new URI(request);
						MyLog.v("FF", "uri.toASCIIString() -> " + uri.toASCIIString());
						httpGet.setURI(uri);
						try {
							HttpResponse responseV = client.execute(httpGet);
							// Only a 200 response is read. Any other status leaves response empty,
							// so parsing is skipped and the fields stay "".
							if (responseV.getStatusLine().getStatusCode() == 200)
							{
								MyLog.v("FF", "responseV.getLocale(): " + responseV.getLocale().toString());
								org.apache.http.HttpEntity entity = responseV.getEntity();
								InputStream inputStream = entity.getContent();
								InputStreamReader isr = new InputStreamReader(inputStream);
								MyLog.v("FF", "isr.getEncoding(): " + isr.getEncoding().toString());
								BufferedReader bufferedReader = new BufferedReader(isr);
								StringBuffer buff = new StringBuffer();
								StringBuilder sBuilder = new StringBuilder(5000);
									try {
										// Characters are read from the reader one by one, decoded
										// with the InputStreamReader's default charset.
										Reader reader = new BufferedReader(isr);
										int ch;
										while ((ch = reader.read()) > -1) {
										    buff.append((char)ch);
										}
										response = buff.toString();
										reader.close();

										// This releases the connection. It is skipped when reading
										// throws, and the partial response is then not assigned.
										entity.consumeContent();
									} catch (IOException e) {
										
									}
								MyLog.v("FF", "got response: " + response);
							}
							else
							{
								MyLog.v("FF", "bad responseV:");
							}
						} catch (ClientProtocolException e) {
							MyLog.v("FF", "ClientProtocolException");
						} catch (IOException e) {
							MyLog.v("FF", "IOException");
						}
						// This is reached after success and after the caught protocol or I/O
						// errors alike.
						client.getConnectionManager().shutdown();
						
						// An empty body means a failed or non-200 request. Nothing is parsed in
						// that case.
						if (response.length() > 0)
						{
				        	String response_refined = response;

							try {
								MelriRaJson2DomConverter conv = new MelriRaJson2DomConverter();
								org.w3c.dom.Document document = conv.jsonString2Dom(response_refined);
								MyLog.v(getClass().getName(), "refined responce parsed");

								// The "downtime" element is what is shown as opening hours.
								openHours = NodeValueRetriever.getElementValue(document , "response", "downtime");
								firmDescription = NodeValueRetriever.getElementValue(document , "response", "description");
								firmEmail = NodeValueRetriever.getElementValue(document , "response", "email");
								// getElementValue can give null for a missing element. Values are
								// normalised to "" so the replace calls and length checks below
								// never see null.
								if (openHours == null)
									openHours = "";
								if (firmDescription == null)
									firmDescription = "";
								if (firmEmail == null)
									firmEmail = "";
								
								MyLog.v(getClass().getName(), "openHours=" + openHours);
								MyLog.v(getClass().getName(), "firmDescription=" + firmDescription);
								MyLog.v(getClass().getName(), "firmEmail=" + firmEmail);

								// This turns plain text into markup for Html.fromHtml: newline
								// becomes <br>, CR is dropped and a tab becomes four non-breaking
								// spaces. For example, "Mon-Fri\r\n9-18" becomes
								// "Mon-Fri<br>9-18".
								openHours = openHours.replace("\n", "<br>").replace("\r", "").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
								firmDescription = firmDescription.replace("\n", "<br>").replace("\r", "").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
	
    		    		        	MyLog.v(getClass().getName(), "openHours1=" + openHours1);
    		    		        	MyLog.v(getClass().getName(), "openHours2=" + openHours2);
    		    		        	MyLog.v(getClass().getName(), "firmDescription1=" + firmDescription1);
    		    		        	MyLog.v(getClass().getName(), "firmDescription2=" + firmDescription2);

							} catch (JSONException e) {
								e.printStackTrace();
							}
		
						}
					
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					

				}
				return null;
			}

			@Override
			protected void onCancelled() {
				loaderTask = null;

			}

			@Override
			protected void onPostExecute(Object result) {
				
				// These guards run on the UI thread whether or not parsing happened. firmEmail is
				// not reset before the request, so it can still be null here when the id is empty
				// or the response was empty.
				if (openHours == null)
					openHours = "";
				if (firmDescription == null)
					firmDescription = "";
				if (firmEmail == null)
					firmEmail = "";

				animationCStop = true;
				MyLog.v(getClass().getName(), "--- tvOpenHours, setText=" + openHours);
		        animationC2Stop = true;
				MyLog.v(getClass().getName(), "--- tvAboutFirm, setText=" + firmDescription);

				tvOpenHours.clearAnimation();
				openHours = (openHours == null) ? "" : openHours;
				tvOpenHours.setText(Html.fromHtml(openHours));
					        		 // The line count is only known after layout, since
					        		 // getLayout() returns null before it. So the check runs in a
					        		 // global layout listener rather than straight after setText.
					        		 ViewTreeObserver vto = tvOpenHours.getViewTreeObserver();
					        		 
					        		 vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
											
											@Override
											public void onGlobalLayout() {
												// The listener stays registered and fires on every
												// layout pass, so the flag limits the work to the
												// first pass. The flag must already hold false when
												// layout happens, because a null Boolean fails when
												// unboxed here.
												if (onTVOpenHoursDone == false) {
													MyLog.v("onGlobalLayout()", "--- tvOpenHours");

													if (tvOpenHours != null) {
														MyLog.v("onGlobalLayout()", "--- tvOpenHours != null");
														
														int lines = 0;
														Layout l = tvOpenHours.getLayout();
														if (l != null){
															lines = l.getLineCount();
															MyLog.v(getClass().getName(), "lines=" + lines);
	
															// If the last visible line is ellipsized, the text
															// was cut off, so it is counted as 3 lines to force
															// the expand control. For example, a view capped at
															// 2 lines holding 5 lines of text reports 2 lines,
															// line index 1 is ellipsized, and lines becomes 3.
															if ( lines > 0)
																if ( l.getEllipsisCount(lines-1) > 0)
																{
																	MyLog.v(getClass().getName(), "openHours");
																	// legit ellipsize
																	lines = 3;
																}
														}
														// Two lines or fewer fit without cutting, so the
														// full-text copy and its toggle are hidden.
														if (lines <= 2){
															tvOpenHours2.setText("");
															tvOpenHours.setVisibility(View.VISIBLE);
															tvOpenHours2.setVisibility(View.GONE);
															tvOpenHours_More.setVisibility(View.GONE);
															ivOpenHours_MoreImage.setVisibility(View.GONE);
														}
														else
														{
															// The second view holds the full text and is shown
															// only when the user expands.
															tvOpenHours2.setText(Html.fromHtml(openHours));
															tvOpenHours.setVisibility(View.VISIBLE);
															tvOpenHours2.setVisibility(View.GONE);
															tvOpenHours_More.setVisibility(View.VISIBLE);
															ivOpenHours_MoreImage.setVisibility(View.VISIBLE);
															ivOpenHours_MoreImage.setOnClickListener(new View.OnClickListener() {
																
																@Override
																public void onClick(View v) {
																	// The visibility of the "more" label is the
																	// collapsed state. Visible means collapsed, so a
																	// click shows the full copy and swaps in the
																	// collapse icon.
																	if (tvOpenHours_More.getVisibility() == View.VISIBLE)
																	{
																		tvOpenHours.setVisibility(View.GONE);
																		tvOpenHours2.setVisibility(View.VISIBLE);
																		tvOpenHours_More.setVisibility(View.GONE);
																		ivOpenHours_MoreImage.setImageDrawable(drawable_collapse);
																	}
																	else
																	{
																		tvOpenHours2.setVisibility(View.GONE);
																		tvOpenHours.setVisibility(View.VISIBLE);
																		tvOpenHours_More.setVisibility(View.VISIBLE);
																		ivOpenHours_MoreImage.setImageDrawable(drawable_expand);
																	}
																}
															});
														}
													}
													onTVOpenHoursDone = true;
												}
											}
										});
																							
								
								tvAboutFirm.clearAnimation();
								
								firmDescription = (firmDescription == null) ? "" : firmDescription;
								 tvAboutFirm.setText(Html.fromHtml(firmDescription));
								        
								
								
									        		MyLog.v("onGlobalLayout()", "--- after tvAboutFirm.setText, firmDescription=" + firmDescription);
									        		 ViewTreeObserver firmvto = tvAboutFirm.getViewTreeObserver();
									        		 
									        		 firmvto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
															
															@Override
															public void onGlobalLayout() {
																// The same once-only guard applies to the
																// description view. onTVAboutFirmDone must be
																// non-null before layout.
																if (onTVAboutFirmDone == false) {
																	MyLog.v("onGlobalLayout()", "--- tvAboutFirm");
	
																	if (tvAboutFirm != null) {
																		MyLog.v("onGlobalLayout()", "--- tvAboutFirm != null");
																		
	
																		int lines = 0;
																		Layout l = tvAboutFirm.getLayout();
																		if (l != null){
																			lines = l.getLineCount();
																			MyLog.v(getClass().getName(), "lines=" + lines);
																			
																			if ( lines > 0)
																				if ( l.getEllipsisCount(lines-1) > 0)
																				{
																				// legit ellipsize
																					MyLog.v(getClass().getName(), "firmDescription is ellipsized");
																					lines = 3;
																				}
																		}
																		
																		if (lines <= 2) {
																			tvAboutFirm2.setText("");
																			tvAboutFirm.setVisibility(View.VISIBLE);
																			tvAboutFirm2.setVisibility(View.GONE);
																			tvAboutFirm_More.setVisibility(View.GONE);
																			ivAboutFirm_MoreImage.setVisibility(View.GONE);
																		}
																		else
																		{
																			tvAboutFirm2.setText(Html.fromHtml(firmDescription));
																			tvAboutFirm.setVisibility(View.VISIBLE);
																			tvAboutFirm2.setVisibility(View.GONE);
																			tvAboutFirm_More.setVisibility(View.VISIBLE);
																			ivAboutFirm_MoreImage.setVisibility(View.VISIBLE);
																			ivAboutFirm_MoreImage.setOnClickListener(new View.OnClickListener() {
																				
																				@Override
																				public void onClick(View v) {
																					if (tvAboutFirm_More.getVisibility() == View.VISIBLE)
																					{
																						tvAboutFirm.setVisibility(View.GONE);
																						tvAboutFirm2.setVisibility(View.VISIBLE);
																						tvAboutFirm_More.setVisibility(View.GONE);
																						ivAboutFirm_MoreImage.setImageDrawable(drawable_collapse);
																					}
																					else
																					{
																						tvAboutFirm2.setVisibility(View.GONE);
																						tvAboutFirm.setVisibility(View.VISIBLE);
																						tvAboutFirm_More.setVisibility(View.VISIBLE);
																						ivAboutFirm_MoreImage.setImageDrawable(drawable_expand);
																					}
																				}
																			});
																		}
																	}
																	onTVAboutFirmDone = true;
																}
															}
														});
									        		 
									        		 
									        		 
									        		 
									        		 // CHAT MESSAGING
									        			if ((firmEmail.length() > 0) || (firmPhones.length() > 0) ){
									        				
									        				llChat.startAnimation(alphaOpaque);
									        				
									        				llChat.setOnTouchListener(new android.view.View.OnTouchListener() {
																
																@Override
																public boolean onTouch(View v, MotionEvent event) {
																	switch(event.getAction()){    
																    case android.view.MotionEvent.ACTION_DOWN:  
																    	v.setBackgroundColor(Color.rgb(51, 181, 229));
																    break;
																    case android.view.MotionEvent.ACTION_UP:
																    	// no backrgound adjustment here
																    break;
																    default:                   
																	    	v.setBackgroundColor(Color.TRANSPARENT);
																	break;
																}	
																
																// Returning false leaves the event unconsumed so the
																// click listener still runs. ACTION_UP keeps the
																// highlight, and onClick clears it after opening
																// messaging.
																return false;
															}
														});
									        			
									        				llChat.setOnClickListener(new View.OnClickListener() {
																
																@Override
																public void onClick(View v) {
																	// The counter is incremented before it is sent as
																	// the event value.
																	GlobalParameters.mActionsCounter++;
																	
																	String vendorName = "";
																	// The version is loaded lazily from the "apprater"
																	// preferences and defaults to 0 when nothing was
																	// saved.
																	if (GlobalParameters.mVersionNumber == null)
																		GlobalParameters.mVersionNumber = String.valueOf(getActivity()
					                                    .getApplicationContext().getSharedPreferences("apprater",0).getInt("version_saved", 0));
																	MyApp.getGaTracker().send(MapBuilder
																		      .createEvent("Firm_Message_send",     // Event category (required)
																		                   GlobalParameters.mVersionNumber + "",  // Event action (required)
																		                   vendorName,   // Event label
																		                   (long)GlobalParameters.mActionsCounter)         // Event value
																		      .build()
																		  );
																	
																	showMessaging();
																	v.setBackgroundColor(Color.TRANSPARENT);
																}
															});
									        			}
									        			else
									        			{
									        				llChat.startAnimation(alphaTransp);
									        			}
						        		
									        			String latitude = firmLat;
									        			String longitude = firmLon;
								        		 
									        			// Coordinates win over the address only when both
									        			// latitude and longitude are non-empty, for example
									        			// "50.45,30.52". Otherwise the address is passed as
									        			// the cbll value.
									        			String StreetViewAddressOrCoords = firmAddress;
									        			if (latitude.length() > 0)
									        				if (longitude.length() > 0)
									        					StreetViewAddressOrCoords = latitude + "," + longitude;
									        					
									        			streetViewIntent = new Intent(android.content.Intent.ACTION_VIEW, 
					                                                  Uri.parse("google.streetview:cbll=" + StreetViewAddressOrCoords));
									        			if (streetViewIntent != null )
									        			{
									        				tvStreetViewMenu_3.setVisibility(View.VISIBLE);
									        				llStreetViewMenu_3.setVisibility(View.VISIBLE);
									                        PackageManager currentPM = getActivity().getPackageManager();
									                        streetViewIntent.resolveActivityInfo(currentPM, PackageManager.MATCH_DEFAULT_ONLY);
									                        
									                        // The Street View entry stays visible only if some
									                        // activity resolves the google.streetview URI. Its
									                        // icon is taken from the first match.
									                        List<ResolveInfo> rilist = currentPM.queryIntentActivities(streetViewIntent, PackageManager.MATCH_DEFAULT_ONLY);
									                        if (rilist != null && rilist.size() > 0)
									                        {
									                        	ResolveInfo explicitActivityInfo = rilist.get(0);
									                        	Drawable icon = explicitActivityInfo.loadIcon(currentPM);
									                        	ivStreetViewMenu_3.setImageDrawable(icon);
									                        	
									                        	Drawable bkgrSel = getResources().getDrawable(R.drawable.btn_bkgr_semitransp12_sel);
								                        		
									            				tvStreetViewMenu_3.setOnTouchListener(new android.view.View.OnTouchListener() {
																	
																	@Override
																	public boolean onTouch(View v, MotionEvent event) {
																		// The flag is shared by the text and the icon. It
																		// blocks further DOWN events until an UP clears it,
																		// so one press starts the Street View activity once.
																		if (!touchSVMenuProcessing )
																		{
																			switch(event.getAction()){    
																		    case android.view.MotionEvent.ACTION_DOWN:
																		    	touchSVMenuProcessing = true;
																		    	((View)((View)v.getParent()).getParent()).setBackgroundColor(Color.rgb(51, 181, 229));
																		    	startActivity(streetViewIntent);
                                                                                resetSVButtonSelection((View)((View)v.getParent()).getParent());
																		    break;
																		    case android.view.MotionEvent.ACTION_UP:
																		    	touchSVMenuProcessing = false;
																    			((View)((View)v.getParent()).getParent()).setBackgroundColor(Color.TRANSPARENT);
																		    break;
																		    default:                   
																		    break;
																			}	
																		}
																		return false;
																	}
																});

									            				ivStreetViewMenu_3.setOnTouchListener(new android.view.View.OnTouchListener() {
																	
																	@Override
																	public boolean onTouch(View v, MotionEvent event) {
																		if (!touchSVMenuProcessing )
																		{
																			switch(event.getAction()){    
																		    case android.view.MotionEvent.ACTION_DOWN:
																		    	touchSVMenuProcessing = true;
																		    	((View)((View)v.getParent()).getParent()).setBackgroundColor(Color.rgb(51, 181, 229));
																		    	startActivity(streetViewIntent);
                                                                                resetSVButtonSelection((View)((View)v.getParent()).getParent());
																		    break;
																		    case android.view.MotionEvent.ACTION_UP:
																		    	touchSVMenuProcessing = false;
																    			((View)((View)v.getParent()).getParent()).setBackgroundColor(Color.TRANSPARENT);
																		    break;
																		    default:                   
																		    break;
																			}	
																		}
																		return false;
																	}
																});
									                        }
									                        else
									                        {
											        				tvStreetViewMenu_3.setVisibility(View.GONE);
											        				llStreetViewMenu_3.setVisibility(View.GONE);
									                        }
									        			}
									        			else
									        			{
									        				tvStreetViewMenu_3.setVisibility(View.GONE);
									        				llStreetViewMenu_3.setVisibility(View.GONE);
									        			}
		          // The reference is cleared once results are applied, as onCancelled also does.
		          loaderTask = null;
			}
		};

		loaderTask.execute();


	}

}
