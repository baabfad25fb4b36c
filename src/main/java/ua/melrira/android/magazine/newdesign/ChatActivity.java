/*
 * Screen for composing an email. onCreate inflates activity_message_sender, binds its views,
 * pre-fills the recipient from the intent's "email" extra and wires up the send button. Pressing
 * send reads the three fields, trims them and passes them to Email.send when both the recipient
 * and the body are non-empty; the activity then finishes. Otherwise it stays open unchanged.
 */
package ua.melrira.android.magazine.newdesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.Email;

public class ChatActivity extends Activity {
	/**
	 * View references filled in by initializeControls; each stays null until onCreate has set the
	 * content view and called that method.
	 */
	private Button ButtonSend;
	private EditText EditTextMessage,
							EditTextSubject,
							EditTextTo;
	private ImageView ImageViewSeparator1,
										 ImageViewSeparator2,
										 ImageViewSeparator3,
										 ImageViewSeparatorBottom;
	private LinearLayout LinearLayoutBody, 
										   LinearLayoutBottom,
										   LinearLayoutContent,
										   LinearLayoutGap,
										   LinearLayoutLine1,
										   LinearLayoutLine2,
										   LinearLayoutLine3,
										   LinearLayoutLines,
										   LinearLayoutTitle;
	private RelativeLayout RelativeLayoutLine1,
									   RelativeLayoutLine2,
									   RelativeLayoutLine3;
	private TextView TextViewGap,
							   TextViewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_message_sender);
		
		// Order matters: the views must be bound before initializeControlValues writes into
		// EditTextTo and before setUpButtons uses ButtonSend, or those calls meet null references.
		initializeControls();
		initializeControlValues();
		setUpButtons();

	}
	
	private void initializeControlValues(){
		Intent i = getIntent();
		
		String email = i.getStringExtra("email");
		
		// Without the extra, the recipient field is left untouched.
		if(email != null){
			EditTextTo.setText(email);
		}
	}
	
	private void setUpButtons(){
		ButtonSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doEmail();
			}
		});
	}
	
	/**
	 * The subject may be empty; only the body and the recipient are required. For example,
	 * recipient x, an empty subject and body hi sends and closes the screen, while a body of only
	 * spaces trims to empty and nothing happens.
	 */
	protected void doEmail(){
		boolean sent = false;
		
		String emailTo = EditTextTo.getText().toString().trim(),
					   emailSubject = EditTextSubject.getText().toString().trim(),
					   emailBody = EditTextMessage.getText().toString().trim();
		
		if(
				!emailBody.equals("")
				&&
				!emailTo.equals("")
		){
			// A fresh Email helper is built for each send, with this activity as its context.
			Email mail = new Email(this);
			mail.send(emailTo, emailSubject, emailBody);
			// sent is set only after send returns, so if send throws, finish is never reached.
			sent = true;
		}
		
		if(sent){
			finish();
		}
	}

	/**
	 * Every id here belongs to R.layout.activity_message_sender, which must already be set as the
	 * content view.
	 */
	private void initializeControls(){
		LinearLayoutBody = (LinearLayout) findViewById(R.id.activity_message_sender_LinearLayoutBody);
		LinearLayoutGap = (LinearLayout) findViewById(R.id.activity_message_sender_LinearLayoutGap);
		TextViewGap = (TextView) findViewById(R.id.activity_message_sender_TextViewGap);
		LinearLayoutContent = (LinearLayout) findViewById(R.id.activity_message_sender_LinearLayoutContent);
		LinearLayoutTitle = (LinearLayout) findViewById(R.id.activity_message_sender_LinearLayoutTitle);
		TextViewTitle = (TextView) findViewById(R.id.activity_message_sender_TextViewTitle);
		LinearLayoutLines = (LinearLayout) findViewById(R.id.activity_message_sender_LinearLayoutLines);
		LinearLayoutLine1 = (LinearLayout) findViewById(R.id.activity_message_sender_LinearLayoutLine1);
		ImageViewSeparator1 = (ImageView) findViewById(R.id.activity_message_sender_ImageViewSeparator1);
		RelativeLayoutLine1 = (RelativeLayout) findViewById(R.id.activity_message_sender_RelativeLayoutLine1);
		EditTextTo = (EditText) findViewById(R.id.activity_message_sender_EditTextTo);
		LinearLayoutLine2 = (LinearLayout) findViewById(R.id.activity_message_sender_LinearLayoutLine2);
		ImageViewSeparator2 = (ImageView) findViewById(R.id.activity_message_sender_ImageViewSeparator2);
		RelativeLayoutLine2 = (RelativeLayout) findViewById(R.id.activity_message_sender_RelativeLayoutLine2);
		EditTextSubject = (EditText) findViewById(R.id.activity_message_sender_EditTextSubject);
		LinearLayoutLine3 = (LinearLayout) findViewById(R.id.activity_message_sender_LinearLayoutLine3);
		ImageViewSeparator3 = (ImageView) findViewById(R.id.activity_message_sender_ImageViewSeparator3);
		RelativeLayoutLine3 = (RelativeLayout) findViewById(R.id.activity_message_sender_RelativeLayoutLine3);
		EditTextMessage = (EditText) findViewById(R.id.activity_message_sender_EditTextMessage);
		ImageViewSeparatorBottom = (ImageView) findViewById(R.id.activity_message_sender_ImageViewSeparatorBottom);
		LinearLayoutBottom = (LinearLayout) findViewById(R.id.activity_message_sender_LinearLayoutBottom);
		ButtonSend = (Button) findViewById(R.id.activity_message_sender_ButtonSend);
	}
}
