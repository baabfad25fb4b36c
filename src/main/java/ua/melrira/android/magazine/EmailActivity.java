/*
 * Shows a compose form with recipient, subject and message fields, pre-fills the recipient from
 * the launching intent, and on the send button passes the trimmed texts to Email and closes the
 * screen. onCreate inflates the layout, looks up every view, fills in values and then wires the
 * button. The lookups must come first because the later steps dereference the fields. A send is
 * skipped when the recipient or the message is blank after trimming, while the subject may be
 * empty.
 */
package ua.melrira.android.magazine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.utils.Email;

public class EmailActivity extends Activity {
    /**
     * View references, each filled once by initializeControls from the activity_message_sender
     * layout; they stay null until onCreate has run it.
     */
    private TextView TextViewGap;
    private LinearLayout LinearLayoutGap;
    private TextView TextViewTitle;
    private LinearLayout LinearLayoutTitle;
    private LinearLayout LinearLayoutContent;
    private ImageView ImageViewSeparator1;
    private EditText EditTextTo;
    private EditText EditTextSubject;
    private EditText EditTextMessage;
    private Button ButtonSend;
    private ImageView ImageViewSeparator2;
    private ImageView ImageViewSeparator3;
    private ImageView ImageViewSeparatorBottom;
    private LinearLayout LinearLayoutLine1;
    private RelativeLayout RelativeLayoutLine1;
    private LinearLayout LinearLayoutLine2;
    private RelativeLayout RelativeLayoutLine2;
    private LinearLayout LinearLayoutLine3;
    private RelativeLayout RelativeLayoutLine3;
    private LinearLayout LinearLayoutBottom;
    private LinearLayout LinearLayoutLines;
    private LinearLayout LinearLayoutBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede initializeControls, since findViewById only searches the view tree inflated
        // here.
        setContentView(R.layout.activity_message_sender);

        // Order matters: initializeControlValues writes into EditTextTo and setUpButtons into
        // ButtonSend, so both would hit null fields if the lookups ran later.
        initializeControls();
        initializeControlValues();
        setUpButtons();
    }

    private void initializeControlValues() {
        // An absent "email" extra yields null, and the recipient field then keeps whatever text
        // the layout gives it.
        String email = getIntent().getStringExtra("email");
        if(email != null)
            EditTextTo.setText(email);
    }

    private void setUpButtons() {
        // Every tap runs doEmail, so a tap with blank fields does nothing and the user can correct
        // them and tap again.
        ButtonSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                doEmail();
            }
        });
    }

    protected void doEmail() {
        String to = EditTextTo.getText().toString().trim();
        String subject = EditTextSubject.getText().toString().trim();
        String message = EditTextMessage.getText().toString().trim();

        // Blank recipient or message returns without sending and leaves the screen open; the
        // subject is not checked.
        if (message.equals("") || to.equals("")) {
            return;
        }

        new Email(this).send(to, subject, message);
        // Closes the screen only after send returns normally; an exception from send skips this
        // line.
        finish();
    }

    /**
     * Casts each found view to its declared type; an id missing from the layout leaves null, and a
     * view of another class throws ClassCastException.
     */
    private void initializeControls() {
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
