/*
 * Shows a screen that offers SMS and email actions, driven by contact details passed in as intent
 * extras. onCreate inflates the layout, binds the views into fields, then enables each button only
 * if its extra is present. Each action passes the relevant extras to a follow-up screen,
 * CallActivity for SMS and EmailActivity for email, and then finishes this one. So the user passes
 * through this screen once and Back does not return to it.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MessageActivity extends ActivityBaseWithoutExternalMemory {

    /**
     * View references filled by initializeControls; they remain null until onCreate has set the
     * content view and bound them.
     */
    private LinearLayout linearLayoutBody;
    private LinearLayout linearLayoutGap;
    private TextView textViewGap;
    private LinearLayout linearLayoutContent;
    private LinearLayout linearLayoutTitle;
    private TextView textViewTitle;
    private LinearLayout linearLayoutLines;
    private LinearLayout linearLayoutLine1;
    private ImageView imageViewSeparator1;
    private RelativeLayout relativeLayoutLine1;
    private TextView textViewSmsNumber;
    private Button buttonSms;
    private LinearLayout linearLayoutLine2;
    private ImageView imageViewSeparator2;
    private RelativeLayout relativeLayoutLine2;
    private TextView textViewEmailAddress;
    private Button buttonEmail;
    private ImageView imageViewSeparatorBottom;
    private LinearLayout linearLayoutBottom;
    private TextView textViewBottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Binding must follow setContentView, because findViewById searches the inflated layout;
        // setUpButtons then relies on buttonSms and buttonEmail already being bound.
        initializeControls();
        setUpButtons();
    }

    private void setUpButtons() {

        // Only phone1 decides whether SMS is offered, so an intent carrying phone2 or phone3
        // without phone1 leaves the button disabled.
        String phone1 = getIntent().getStringExtra("phone1");
        if (phone1 != null) {
            buttonSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSms();
                }
            });
        } else {
            // The button stays in the layout but ignores taps when no phone1 extra was passed.
            buttonSms.setEnabled(false);
        }

        // The email button follows the same rule: a missing email extra disables it instead of
        // attaching a listener.
        String email = getIntent().getStringExtra("email");
        if (email != null) {
            buttonEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doEmail();
                }
            });
        } else {
            buttonEmail.setEnabled(false);
        }

    }

    /**
     * Forwards the email extra to EmailActivity; finish() removes this screen from the back stack,
     * so Back from the email screen skips it.
     */
    protected void doEmail() {
        Intent email = new Intent(this, EmailActivity.class);
        email.putExtra("email", getIntent().getStringExtra("email"));
        startActivity(email);
        finish();
    }

    /**
     * Builds the extras for CallActivity by copying each phone extra only when it is present, so
     * absent numbers stay unset on the new intent instead of being stored as null.
     */
    protected void doSms() {
        Intent in = getIntent();

        String phone1 = in.getStringExtra("phone1");
        String phone2 = in.getStringExtra("phone2");
        String phone3 = in.getStringExtra("phone3");

        Intent call = new Intent(this, CallActivity.class);
        if (phone1 != null) {
            call.putExtra("phone1", phone1);
        }
        if (phone2 != null) {
            call.putExtra("phone2", phone2);
        }
        if (phone3 != null) {
            call.putExtra("phone3", phone3);
        }
        // Tells the call screen it was reached through the SMS path; what it does with the flag is
        // decided there.
        call.putExtra("startedAsSms", true);
        startActivity(call);
        finish();
    }

    /**
     * Each cast must match the view type the layout declares for that id, otherwise start-up fails
     * with ClassCastException.
     */
    private void initializeControls() {
        linearLayoutBody = (LinearLayout) findViewById(R.id.activity_message_LinearLayoutBody);
        linearLayoutGap = (LinearLayout) findViewById(R.id.activity_message_LinearLayoutGap);
        textViewGap = (TextView) findViewById(R.id.activity_message_TextViewGap);
        linearLayoutContent = (LinearLayout) findViewById(R.id.activity_message_LinearLayoutContent);
        linearLayoutTitle = (LinearLayout) findViewById(R.id.activity_message_LinearLayoutTitle);
        textViewTitle = (TextView) findViewById(R.id.activity_message_TextViewTitle);
        linearLayoutLines = (LinearLayout) findViewById(R.id.activity_message_LinearLayoutLines);
        linearLayoutLine1 = (LinearLayout) findViewById(R.id.activity_message_LinearLayoutLine1);
        imageViewSeparator1 = (ImageView) findViewById(R.id.activity_message_ImageViewSeparator1);
        relativeLayoutLine1 = (RelativeLayout) findViewById(R.id.activity_message_RelativeLayoutLine1);
        textViewSmsNumber = (TextView) findViewById(R.id.activity_message_TextViewSmsNumber);
        buttonSms = (Button) findViewById(R.id.activity_message_ButtonSms);
        linearLayoutLine2 = (LinearLayout) findViewById(R.id.activity_message_LinearLayoutLine2);
        imageViewSeparator2 = (ImageView) findViewById(R.id.activity_message_ImageViewSeparator2);
        relativeLayoutLine2 = (RelativeLayout) findViewById(R.id.activity_message_RelativeLayoutLine2);
        textViewEmailAddress = (TextView) findViewById(R.id.activity_message_TextViewEmailAddress);
        buttonEmail = (Button) findViewById(R.id.activity_message_ButtonEmail);
        imageViewSeparatorBottom = (ImageView) findViewById(R.id.activity_message_ImageViewSeparatorBottom);
        linearLayoutBottom = (LinearLayout) findViewById(R.id.activity_message_LinearLayoutBottom);
        textViewBottom = (TextView) findViewById(R.id.activity_message_TextViewBottom);

    }
}
