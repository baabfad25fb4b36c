/*
 * Shows up to three phone numbers passed in the "phone1" to "phone3" extras and lets the user
 * either call one or send it the typed SMS text. onCreate binds the views, picks the mode from the
 * boolean "startedAsSms" extra, then initializeLines shows a row for each usable number and wires
 * its button to doContact. In call mode the SMS title and text box are hidden. In SMS mode the
 * buttons get the SMS label and doContact sends the text.
 */
package ua.melrira.android.magazine;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.utils.Phone;

public class CallActivity extends ActivityBaseWithoutExternalMemory {
	private LinearLayout linearLayoutBody;
	private LinearLayout linearLayoutGap;
	private TextView textViewGap;
	private LinearLayout linearLayoutContent;
	private LinearLayout linearLayoutTitleSms;
	private TextView textViewTitleSms;
	private LinearLayout linearLayoutSms;
	private EditText editTextSms;
	private LinearLayout linearLayoutTitle;
	private TextView textViewTitle;
	private LinearLayout linearLayoutLines;
	private LinearLayout linearLayoutLine1;
	private ImageView imageViewSeparator1;
	private RelativeLayout relativeLayoutLine1;
	private TextView textViewPhone1;
	private Button buttonCall1;
	private LinearLayout linearLayoutLine2;
	private ImageView imageViewSeparator2;
	private RelativeLayout relativeLayoutLine2;
	private TextView textViewPhone2;
	private Button buttonCall2;
	private LinearLayout linearLayoutLine3;
	private ImageView imageViewSeparator3;
	private RelativeLayout relativeLayoutLine3;
	private TextView textViewPhone3;
	private Button buttonCall3;
	private ImageView imageViewSeparatorBottom;
	private LinearLayout linearLayoutBottom;
	private TextView textViewBottom;
	/**
	 * Starts as PHONE and only onCreate switches it to SMS, which must happen before
	 * initializeLines reads it to choose labels and visibility.
	 */
	protected StartedAs startedAs = StartedAs.PHONE;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_call);
		Intent intent = getIntent();
		// Must come after setContentView and before initializeLines, since the lines code uses the
		// view fields this fills in.
		initializeControls();
		// A missing extra reads as false, so the activity runs in call mode unless the caller asks
		// for SMS.
		if (intent.getBooleanExtra("startedAsSms", false))
			startedAs = StartedAs.SMS;
		initializeLines(intent);		
	}

	private void initializeLines(Intent intent) {
		final String phone1 = intent.getStringExtra("phone1");
		final String phone2 = intent.getStringExtra("phone2");
		final String phone3 = intent.getStringExtra("phone3");
		// A row is shown only when its number is non-null, not blank after trimming, and not
		// exactly "-". So "0441234567" is shown, while null, "  " or "-" hide the row.
		relativeLayoutLine1.setVisibility(phone1 != null && phone1.trim().length() > 0 && !phone1.equals("-") ? View.VISIBLE : View.GONE);
		relativeLayoutLine2.setVisibility(phone2 != null && phone2.trim().length() > 0 && !phone2.equals("-") ? View.VISIBLE : View.GONE);
		relativeLayoutLine3.setVisibility(phone3 != null && phone3.trim().length() > 0 && !phone3.equals("-") ? View.VISIBLE : View.GONE);
		// Text and listener are set whenever the extra is non-null, including blank or "-" values
		// whose rows were hidden above. Visibility alone keeps such rows out of reach.
		if (phone1 != null) {
			textViewPhone1.setText(phone1);
			buttonCall1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number is captured as a final local, so each button always contacts the
					// number it was built with.
					doContact(phone1);
				}
			});
		}
		if (phone2 != null) {
			textViewPhone2.setText(phone2);
			buttonCall2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doContact(phone2);
				}
			});
		}
		if (phone3 != null) {
			textViewPhone3.setText(phone3);
			buttonCall3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doContact(phone3);
				}
			});
		}
		// Visibility of the SMS title and text box depends on this mode check. In SMS mode they
		// stay as the layout defines them and only the button labels change.
		if (startedAs == StartedAs.PHONE) {
			linearLayoutTitleSms.setVisibility(View.GONE);
			linearLayoutSms.setVisibility(View.GONE);
		} else {
			buttonCall1.setText(R.string.activity_call_button_text_sms);
			buttonCall2.setText(R.string.activity_call_button_text_sms);
			buttonCall3.setText(R.string.activity_call_button_text_sms);
		}
	}

	/**
	 * Looks up each view by its id in activity_call. It must run after setContentView, otherwise
	 * the lookups find no views.
	 */
	private void initializeControls() {
		linearLayoutBody = (LinearLayout) findViewById(R.id.activity_call_LinearLayoutBody);
		linearLayoutGap = (LinearLayout) findViewById(R.id.activity_call_LinearLayoutGap);
		textViewGap = (TextView) findViewById(R.id.activity_call_TextViewGap);
		linearLayoutContent = (LinearLayout) findViewById(R.id.activity_call_LinearLayoutContent);
		linearLayoutTitleSms = (LinearLayout) findViewById(R.id.activity_call_LinearLayoutTitleSms);
		textViewTitleSms = (TextView) findViewById(R.id.activity_call_TextViewTitleSms);
		linearLayoutSms = (LinearLayout) findViewById(R.id.activity_call_LinearLayoutSms);
		editTextSms = (EditText) findViewById(R.id.activity_call_EditTextSms);
		linearLayoutTitle = (LinearLayout) findViewById(R.id.activity_call_LinearLayoutTitle);
		textViewTitle = (TextView) findViewById(R.id.activity_call_TextViewTitle);
		linearLayoutLines = (LinearLayout) findViewById(R.id.activity_call_LinearLayoutLines);
		linearLayoutLine1 = (LinearLayout) findViewById(R.id.activity_call_LinearLayoutLine1);
		imageViewSeparator1 = (ImageView) findViewById(R.id.activity_call_ImageViewSeparator1);
		relativeLayoutLine1 = (RelativeLayout) findViewById(R.id.activity_call_RelativeLayoutLine1);
		textViewPhone1 = (TextView) findViewById(R.id.activity_call_TextViewPhone1);
		buttonCall1 = (Button) findViewById(R.id.activity_call_ButtonCall1);
		linearLayoutLine2 = (LinearLayout) findViewById(R.id.activity_call_LinearLayoutLine2);
		imageViewSeparator2 = (ImageView) findViewById(R.id.activity_call_ImageViewSeparator2);
		relativeLayoutLine2 = (RelativeLayout) findViewById(R.id.activity_call_RelativeLayoutLine2);
		textViewPhone2 = (TextView) findViewById(R.id.activity_call_TextViewPhone2);
		buttonCall2 = (Button) findViewById(R.id.activity_call_ButtonCall2);
		linearLayoutLine3 = (LinearLayout) findViewById(R.id.activity_call_LinearLayoutLine3);
		imageViewSeparator3 = (ImageView) findViewById(R.id.activity_call_ImageViewSeparator3);
		relativeLayoutLine3 = (RelativeLayout) findViewById(R.id.activity_call_RelativeLayoutLine3);
		textViewPhone3 = (TextView) findViewById(R.id.activity_call_TextViewPhone3);
		buttonCall3 = (Button) findViewById(R.id.activity_call_ButtonCall3);
		imageViewSeparatorBottom = (ImageView) findViewById(R.id.activity_call_ImageViewSeparatorBottom);
		linearLayoutBottom = (LinearLayout) findViewById(R.id.activity_call_LinearLayoutBottom);
		textViewBottom = (TextView) findViewById(R.id.activity_call_TextViewBottom);
	}

	/**
	 * Acts on the chosen number according to startedAs. Call mode always closes the screen after
	 * calling. SMS mode closes it only after something was actually sent.
	 */
	protected void doContact(String phone) {
		switch (startedAs) {
		case PHONE:
			// The call is handed to Phone and the activity finishes right away, without waiting
			// for the call's outcome.
			new Phone(this).call(phone);
			finish();
			break;
		case SMS:
			String message = editTextSms.getText().toString();
			// An empty or whitespace-only message sends nothing and leaves the screen open, so the
			// user can type text and press again.
			if (!message.trim().equals("")) {
				// No pending intent is supplied for either the sent or the delivered event.
				PendingIntent sentIntent = null;
				PendingIntent deliveryIntent = null;
				new Phone(this).sendSms(phone, message, sentIntent, deliveryIntent);
				finish();
			}
			break;
		// With only PHONE and SMS defined, this branch does nothing.
		default:
			break;
		}
	}

	/**
	 * The two modes the screen can run in. The mode is fixed once onCreate has read the launching
	 * intent.
	 */
	protected enum StartedAs {
		PHONE, SMS;
	}
}
