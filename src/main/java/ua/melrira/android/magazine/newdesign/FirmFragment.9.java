package ua.melrira.android.magazine.newdesign;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;

// Prepares the two messaging dialogs, one for sending an e-mail and one for
// sending an SMS, including their text fields, touch handling and send buttons.
public class FirmFragment extends SherlockFragment {
    View v;
    Dialog messagingDialog2;
    /**
     * Values from the latest beforeTextChanged, read by the afterTextChanged of the same edit.
     * Both fields' watchers write them, which works because each before call is followed by its
     * own after call. They stay -1 until the first edit.
     */
    Integer etStart = -1, etCount = -1, etAfter = -1; 
    String etOldText = "";
    /**
     * 1 while a field still shows its grey placeholder, 0 once the user has typed. Both prepare
     * methods reset them to 1, and the send handlers read them.
     */
    Integer intSubjectStart=0, intTextStart=0;
    EditText etSubject, etText;
    String msgDialog2_address;
    
    /**
     * Fills the e-mail dialog, with a subject and a body field, for id 4 only; any other id leaves
     * the dialog untouched. The placeholder flags are reset to 1 here each time.
     */
    public void onPrepareMessagingDialog2(int id, Dialog dialog) {
        if (id == 4) {
            TextView tvTitle = (TextView) dialog.findViewById(R.id.table_dialog_title);
            tvTitle.setText("Отправить письмо");
            
            LinearLayout llAll = (LinearLayout) dialog.findViewById(R.id.table_dialog_all);
            // Theme 1 uses a white background; any other value uses dark grey.
            if (MyApp.mTheme==1)
                llAll.setBackgroundColor(Color.rgb(255, 255, 255)); // #FFFFFF -> 255,255,255
            else
                llAll.setBackgroundColor(Color.rgb(40, 40, 40));

            EditText etSubject = (EditText) dialog.findViewById(R.id.editText_Subject);
            EditText etText = (EditText) dialog.findViewById(R.id.editText_Text);
            etSubject.setText("Тема");
            // Placeholders are drawn grey. Once the user types, they switch to black on theme 1 or
            // white otherwise.
            if (MyApp.mTheme==1)
                etSubject.setTextColor(Color.rgb(204,204,204)); // #CCCCCC -> 204,204,204
            else
                etSubject.setTextColor(Color.rgb(153,153,153));  // #999999 -> 153,153,153
            etSubject.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);

            etText.setText("Текст сообщения");
            if (MyApp.mTheme==1)
                etText.setTextColor(Color.rgb(204,204,204));
            else
                etText.setTextColor(Color.rgb(153,153,153));
            etSubject.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);

            intSubjectStart = 1;
            intTextStart = 1;

            etSubject.setVisibility(View.VISIBLE);
            
            etSubject.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    MyLog.v("FirmFragment", "--- beforeTextChanged, s="+s+", start="+start+", count="+count+", after="+after);
                    etStart=start;
                    etCount=count;
                    etAfter=after;
                    etOldText = s.toString();
                }
                @Override
                public void afterTextChanged(Editable s) {
                    MyLog.v("FirmFragment", "--- afterTextChanged, s="+s+", intSubjectStart="+intSubjectStart);
                    String y = s.toString();
                    String x;
                    MyLog.v("FirmFragment", "--- afterTextChanged, etOldText="+etOldText);

                    // On the first edit the placeholder is dropped and only the typed characters are kept
                    if (intSubjectStart==1) {
                        // When the text still equals the placeholder there is nothing typed to
                        // keep, so the field is left unchanged.
                        if (!y.equals("Тема")) {
                            // The placeholder is removed by taking the old text before the caret
                            // off the front, then keeping only the etAfter inserted characters.
                            // Typing "a" with the caret at 2 in "Тема" gives "Теaма", then "aма",
                            // then "a". A backspace at the end gives "Тем", then "", so deleting
                            // from the placeholder empties the field.
                            x=etOldText.substring(0,etStart);
                            if (x.length()>0)
                                y = y.replaceFirst(x, "");
                            MyLog.v("FirmFragment", "--- afterTextChanged (2), s="+y);
                            if (etAfter<s.length())
                                y = y.substring(0, etAfter);
                            MyLog.v("FirmFragment", "--- afterTextChanged (3), s="+y);
                            // Typed text gets full contrast for the theme, unlike the grey
                            // placeholder.
                            if (MyApp.mTheme==1)
                                etSubject.setTextColor(Color.rgb(0,0,0)); // #000000 -> 0,0,0
                            else
                                etSubject.setTextColor(Color.rgb(255,255,255));  // #FFFFFF -> 255,255,255
    
                            // The flag is cleared before setText because setText fires this
                            // watcher again. With the flag at 0 the nested call takes the else
                            // branch and leaves the text alone.
                            intSubjectStart=0;
                            etSubject.setText(y);
                            etSubject.setSelection(y.length());
                        }
                    }
                    else {
                        if (s.length()==0) {
                            
                        }                        
                    }
                }
            });

            etSubject.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    String query;

                    // Both on press and on release, the caret goes to position 0 while the
                    // placeholder shows, so typing starts in front of it. Returning false lets the
                    // EditText still take focus and handle the touch.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only the touched field keeps a caret.
                        Selection.removeSelection(etText.getText());
                        query = etSubject.getText().toString();
                        MyLog.v("FirmFragment", "--- onTouch, query="+query);
                        if (query.length()>0) {
                            if (query.equals("Тема")) {
                                Selection.removeSelection(etSubject.getText());
                                Selection.setSelection(etSubject.getText(), 0);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        query = etSubject.getText().toString();
                        MyLog.v("FirmFragment", "--- onTouch, query="+query);
                        if (query.length()>0) {
                            if (query.equals("Тема")) {
                                Selection.removeSelection(etSubject.getText());
                                Selection.setSelection(etSubject.getText(), 0);
                            }
                        }
                        break;
                    }
                    return false;
                }
            });

            etText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    MyLog.v("FirmFragment", "--- etText, beforeTextChanged, s="+s+", start="+start+", count="+count+", after="+after);
                    etStart=start;
                    etCount=count;
                    etAfter=after;
                    etOldText = s.toString();
                }
                @Override
                public void afterTextChanged(Editable s) {
                    MyLog.v("FirmFragment", "--- etText, afterTextChanged, s="+s+", intTextStart="+intTextStart);
                    String y = s.toString();
                    String x;
                    MyLog.v("FirmFragment", "--- etText, afterTextChanged, etOldText="+etOldText);

                    if (intTextStart==1) {
                        if (!s.toString().equals("Текст сообщения")) {
                            // Same placeholder stripping as the subject field: the old prefix
                            // before the caret is removed and only the etAfter inserted characters
                            // are kept. Inserting "ok" at 0 in "Текст сообщения" leaves "ok".
                            x=etOldText.substring(0,etStart);
                            if (x.length()>0)
                                y = y.replaceFirst(x, "");
                            MyLog.v("FirmFragment", "--- etText, afterTextChanged (2), s="+y);
                            if (etAfter<s.length())
                                y = y.substring(0,etAfter);
                            MyLog.v("FirmFragment", "--- etText, afterTextChanged (3), s="+y);
                            if (MyApp.mTheme==1)
                                etText.setTextColor(Color.rgb(0,0,0)); // #000000 -> 0,0,0
                            else
                                etText.setTextColor(Color.rgb(255,255,255));  // #FFFFFF -> 255,255,255
    
                            // Cleared before setText so the nested watcher call made by setText
                            // does not strip the text a second time.
                            intTextStart=0;
                            etText.setText(y);
                            etText.setSelection(y.length());
                        }
                    }                        
                    else {
                        if (s.length()==0) {
                            
                        }                        
                    }
                }
            });
            
            etText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    String query;
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The subject field's selection is cleared so only the body field shows a
                        // caret.
                        Selection.removeSelection(etSubject.getText());
                        query = etText.getText().toString();
                        MyLog.v("FirmFragment", "--- etText,onTouch, query="+query);
                        if (query.length()>0) {
                            if (query.equals("Текст сообщения")) {
                                MyLog.v("FirmFragment", "--- etText,onTouch, query.equals(...");
                                Selection.removeSelection(etText.getText());
                                Selection.setSelection(etText.getText(), 0);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        query = etText.getText().toString();
                        MyLog.v("FirmFragment", "--- etText,onTouch, query="+query);
                        if (query.length()>0) {
                            if (query.equals("Текст сообщения")) {
                                MyLog.v("FirmFragment", "--- etText,onTouch, query.equals(...");
                                Selection.removeSelection(etText.getText());
                                Selection.setSelection(etText.getText(), 0);
                            }
                        }
                        break;
                    }
                    return false;
                }
            });
            
            LinearLayout llClose = (LinearLayout) dialog.findViewById(R.id.fragment_firm_CancelLayout);
            TextView tvClose = (TextView) dialog.findViewById(R.id.fragment_firm_Cancel);
            tvClose.setText("Отмена");
            llClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both prepare methods close the dialog through messagingDialog2. If it is
                    // null the tap does nothing.
                    if (messagingDialog2 != null)
                        messagingDialog2.dismiss();
                }
            });
            llClose.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Pressing highlights the button. Release leaves the colour as it is, and move
                    // or cancel clears it. Returning false lets the click listener still fire.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.rgb(51, 181, 229));
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });

            LinearLayout llSend = (LinearLayout) dialog.findViewById(R.id.fragment_firm_OkLayout);
            TextView tvSend = (TextView) dialog.findViewById(R.id.fragment_firm_Ok);
            tvSend.setText("Отправить");
            llSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String msgToSend = "";
                    String subj = "";
                    // A flag still at 1 means the field only holds its placeholder, so an empty
                    // string is sent instead of the placeholder text.
                    if (intSubjectStart != 1) {
                        subj = etSubject.getText().toString();
                    }
                    if (intTextStart != 1) {
                        msgToSend = etText.getText().toString();
                    }

                    // The dialog is dismissed before the chooser or the error alert opens.
                    if (messagingDialog2 != null)
                        messagingDialog2.dismiss();

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    // EXTRA_EMAIL takes an array of addresses, even for a single recipient.
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{msgDialog2_address});
                    intent.putExtra(Intent.EXTRA_SUBJECT, subj);
                    intent.putExtra(Intent.EXTRA_TEXT, msgToSend);
                    // Without any app that handles the send intent, startActivity throws
                    // ActivityNotFoundException, and a notice is shown instead.
                    try {
                        getActivity().startActivity(Intent.createChooser(intent, "Email"));
                    } catch (ActivityNotFoundException e) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("На устройстве не найдено приложение для отправки email.")
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                    // Clears the press highlight left by the touch listener, which keeps it on
                    // release.
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            });
            
            llSend.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Same press highlight as the cancel button. After a click, the click handler
                    // resets the colour.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.rgb(51, 181, 229));
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Fills the SMS dialog for id 5 only. The subject field is hidden, so only the body is typed
     * and sent to msgDialog2_address.
     */
    public void onPrepareMessagingDialog3(int id, Dialog dialog) {
        if (id == 5) {
            TextView tvTitle = (TextView) dialog.findViewById(R.id.table_dialog_title);
            tvTitle.setText("Отправить сообщение");
            
            LinearLayout llAll = (LinearLayout) dialog.findViewById(R.id.table_dialog_all);
            if (MyApp.mTheme==1)
                llAll.setBackgroundColor(Color.rgb(255, 255, 255)); // #FFFFFF -> 255,255,255
            else
                llAll.setBackgroundColor(Color.rgb(40, 40, 40));

            EditText etSubject = (EditText) dialog.findViewById(R.id.editText_Subject);
            EditText etText = (EditText) dialog.findViewById(R.id.editText_Text);
            
            etSubject.setText("Тема");
            if (MyApp.mTheme==1)
                etSubject.setTextColor(Color.rgb(204,204,204)); // #CCCCCC -> 204,204,204
            else
                etSubject.setTextColor(Color.rgb(153,153,153));  // #999999 -> 153,153,153
            etSubject.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);

            etText.setText("Текст сообщения");
            if (MyApp.mTheme==1)
                etText.setTextColor(Color.rgb(204,204,204));
            else
                etText.setTextColor(Color.rgb(153,153,153));
            etSubject.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);

            intSubjectStart = 1;
            intTextStart = 1;

            // GONE also removes the subject's space from the layout, not just its drawing.
            etSubject.setVisibility(View.GONE);

            etText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    MyLog.v("FirmFragment", "--- etText, beforeTextChanged, s="+s+", start="+start+", count="+count+", after="+after);
                    etStart=start;
                    etCount=count;
                    etAfter=after;
                    etOldText = s.toString();
                }
                @Override
                public void afterTextChanged(Editable s) {
                    MyLog.v("FirmFragment", "--- etText, afterTextChanged, s="+s+", intTextStart="+intTextStart);
                    String y = s.toString();
                    String x;
                    MyLog.v("FirmFragment", "--- etText, afterTextChanged, etOldText="+etOldText);

                    if (intTextStart==1) {
                        if (!s.toString().equals("Текст сообщения")) {
                            // Old prefix up to the caret is removed and the result is cut to the
                            // etAfter inserted characters, leaving only what was typed over the
                            // placeholder.
                            x=etOldText.substring(0,etStart);
                            if (x.length()>0)
                                y = y.replaceFirst(x, "");
                            MyLog.v("FirmFragment", "--- etText, afterTextChanged (2), s="+y);
                            if (etAfter<s.length())
                                y = y.substring(0,etAfter);
                            MyLog.v("FirmFragment", "--- etText, afterTextChanged (3), s="+y);
                            if (MyApp.mTheme==1)
                                etText.setTextColor(Color.rgb(0,0,0)); // #000000 -> 0,0,0
                            else
                                etText.setTextColor(Color.rgb(255,255,255));  // #FFFFFF -> 255,255,255
    
                            // Must precede setText, since setText re-enters this watcher and would
                            // otherwise cut the new text again.
                            intTextStart=0;
                            etText.setText(y);
                            etText.setSelection(y.length());
                        }
                    }                        
                    else {
                        if (s.length()==0) {
                            
                        }                        
                    }
                }
            });
            
            // Keeps the caret at 0 while the placeholder shows, on press and on release. Returning
            // false leaves focus and normal touch handling to the EditText.
            etText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    String query;
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        query = etText.getText().toString();
                        MyLog.v("FirmFragment", "--- etText,onTouch, query="+query);
                        if (query.length()>0) {
                            if (query.equals("Текст сообщения")) {
                                MyLog.v("FirmFragment", "--- etText,onTouch, query.equals(...");
                                Selection.removeSelection(etText.getText());
                                Selection.setSelection(etText.getText(), 0);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        query = etText.getText().toString();
                        MyLog.v("FirmFragment", "--- etText,onTouch, query="+query);
                        if (query.length()>0) {
                            if (query.equals("Текст сообщения")) {
                                MyLog.v("FirmFragment", "--- etText,onTouch, query.equals(...");
                                Selection.removeSelection(etText.getText());
                                Selection.setSelection(etText.getText(), 0);
                            }
                        }
                        break;
                    }
                    return false;
                }
            });
                     
            LinearLayout llClose = (LinearLayout) dialog.findViewById(R.id.fragment_firm_CancelLayout);
            TextView tvClose = (TextView) dialog.findViewById(R.id.fragment_firm_Cancel);
            tvClose.setText("Отмена");
            llClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messagingDialog2 != null)
                        messagingDialog2.dismiss();
                }
            });
            llClose.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.rgb(51, 181, 229));
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });

            LinearLayout llSend = (LinearLayout) dialog.findViewById(R.id.fragment_firm_OkLayout);
            TextView tvSend = (TextView) dialog.findViewById(R.id.fragment_firm_Ok);
            tvSend.setText("Отправить");
            llSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String msgToSend = "";
                    // The placeholder is never sent: the body stays empty until the user has
                    // typed.
                    if (intTextStart != 1) {
                        msgToSend = etText.getText().toString();
                    }

                    if (messagingDialog2 != null)
                        messagingDialog2.dismiss();
                    
                    // An empty body ends here after the dialog is closed, so no SMS is sent.
                    if (msgToSend.length() == 0) {
                        return;
                    }
                    String n = msgDialog2_address;
                    // Spaces and parentheses are stripped from the number, so "(012) 345" becomes
                    // "012345".
                    n=n.replace(" ", "");
                    n=n.replace("(", "");
                    n=n.replace(")", "");
                    // The message is handed to the default SmsManager with no sent or delivery
                    // callbacks, so the result is not reported here.
                    SmsManager smsManager = SmsManager.getDefault();
                    smsManager.sendTextMessage(n, null, msgToSend, null, null);
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            });
            
            llSend.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.rgb(51, 181, 229));
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });
        }
    }
}
