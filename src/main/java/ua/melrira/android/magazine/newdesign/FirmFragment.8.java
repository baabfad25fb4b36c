package ua.melrira.android.magazine.newdesign;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import java.util.ArrayList;
import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;

public class FirmFragment extends SherlockFragment {
	View v;
	private String firmEmail;
	private TextView recyclableTextView;
	ArrayList<TableRow> rows;
	ArrayList<String> phones;
	Dialog messagingDialog;

/**
 * Fills the "Написать" dialog only when id is 3; any other id leaves the dialog untouched. Every
 * entry becomes a label row in tableLayout2 and an icon cell in tableLayout3, each followed by a
 * 1-pixel separator. Both tables grow in step, so the label and icon of entry n sit side by side.
 */
public void onPrepareMessagingDialog(int id, final Dialog dialog) {
	if (id==3) {
		TextView labelTextView = (TextView) dialog.findViewById(R.id.table_dialog_title);
		labelTextView.setText("Написать");
		LinearLayout llAll =(LinearLayout) dialog.findViewById(R.id.table_dialog_all);
		if (MyApp.mTheme==1) {
			llAll.setBackgroundColor(Color.rgb(255, 255, 255));
		} else {
			llAll.setBackgroundColor(Color.rgb(40, 40, 40));
		}
		TableLayout tableHeader = (TableLayout) dialog.findViewById(R.id.table_header);
		tableHeader.removeAllViews();
		tableHeader.setVisibility(View.VISIBLE);
		TableLayout tableLayout1 = (TableLayout) dialog.findViewById(R.id.table_dialog_layout_row1);
		TableLayout tableLayout2 = (TableLayout) dialog.findViewById(R.id.table_dialog_layout_row2);
		TableLayout tableLayout3 = (TableLayout) dialog.findViewById(R.id.table_dialog_layout_row3);
		tableLayout1.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT));
		tableLayout2.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT));
		tableLayout3.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT));
		// Clearing first lets the same TableRow objects from rows be added again when this dialog
		// is prepared a second time. A view that still has a parent cannot be added to another.
		tableLayout1.removeAllViews();
		tableLayout2.removeAllViews();
		tableLayout3.removeAllViews();
		LinearLayout llClose = (LinearLayout) dialog.findViewById(R.id.LinearLayout_dialog_close);
		TextView labelTextViewClose = (TextView) dialog.findViewById(R.id.TextView_close);
		labelTextViewClose.setText("Отмена");
		// The close handler dismisses the messagingDialog field, not the dialog parameter, so the
		// two must be the same object for Отмена to close this dialog.
		llClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (messagingDialog!=null)
					messagingDialog.dismiss();
			}
		});
		// Returns false so the press colour shows without blocking the click.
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
						break;
				}
				return false;
			}
		});
		
		LinearLayout llHystory =(LinearLayout) dialog.findViewById(R.id.LinearLayoutHistory);
		llHystory.setVisibility(View.GONE);
		TextView tvWarning =(TextView) dialog.findViewById(R.id.TextViewWarning);
		tvWarning.setVisibility(View.GONE);
		// ids of the separators, so the last ones can be hidden afterwards
		Integer viewId = 100;
		TableRow tr;
		// rows and phones must line up by index, because a click turns the row index back into
		// phones.get(i).
		for (int i=0; i<rows.size(); i++) {
			MyLog.v(this.getClass().getName(), "---- onPrepareMessagingDialog, i="+i);
			tr = rows.get(i);
			tr.setPadding(10, 0, 20, 0);
			tr.setMinimumHeight(dpToPx(60));
            tr.setGravity(Gravity.CENTER_VERTICAL);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, dpToPx(48));
            tr.setLayoutParams(lp);
			tableLayout2.addView(tr);
			View v = new View(dialog.getContext());
			viewId = viewId+1;
			v.setId(viewId);
			int separatorColor = Color.rgb(72, 72, 72);
			if (MyApp.mTheme==1){
				separatorColor = Color.rgb(200, 200, 200);
			}
			v.setBackgroundColor(separatorColor);
			v.setMinimumHeight(1);
	        TableRow.LayoutParams lpSeparator = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
	        v.setLayoutParams(lpSeparator);
			tableLayout2.addView(v);
			ImageView ivLeft = new ImageView(getActivity());
			ImageView ivRight = new ImageView(getActivity());
			if (MyApp.mTheme==1) {
				ivLeft.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.table_divider_vertical_1));
				ivRight.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.social_chat));
			} else {
				ivLeft.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.table_divider_vertical_1_dark));
				ivRight.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.social_chat_dark));
			}
			ivRight.setPadding(0, 0, dpToPx(14), 0);
			TableRow tv = new TableRow(getActivity());
			tv.setPadding(dpToPx(0), 0, dpToPx(0), 0);
            lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, dpToPx(48));
            tv.setLayoutParams(lp);
			tv.setMinimumHeight(dpToPx(60));
            tv.setGravity(Gravity.CENTER_VERTICAL);
			tableLayout3.addView(tv);
			tv.addView(ivLeft);
			tv.addView(ivRight);
			v = new View(dialog.getContext());
			viewId = viewId+1;
			v.setId(viewId);
			if (MyApp.mTheme==1){
				separatorColor = Color.rgb(200, 200, 200);
			}
			v.setBackgroundColor(separatorColor);
			v.setMinimumHeight(1);
	        lpSeparator = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
	        v.setLayoutParams(lpSeparator);
			tableLayout3.addView(v);
			final TableRow trv = tr;
			final TableRow trvv = tv;
			// The content description carries the click target: a plain index for a phone row, or
			// "^^^" plus the address for the email row.
			tr.setContentDescription(""+i);
			tr.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					// An email target is recognised only when "^^^" starts the string. Anything
					// else must parse as an index into phones; a bad number or an index out of
					// range is caught below, and the dialog stays open.
					String s=""+v.getContentDescription();
					try {
						if (s!=null) {
							if (s.indexOf("^^^")==0)   {
								s=s.substring(3);
								MyLog.v("FirmFragment", "--- Email to:"+s);  
								showMessagingDialog2(1, s);
								// Needs messagingDialog to be set. Otherwise the dismiss throws
								// into the catch, and the highlight reset below still runs.
								messagingDialog.dismiss();
							}
							else 
							{
								Integer i = Integer.parseInt(s);
								if (phones.get(i)!=null) {
									s=phones.get(i);
									MyLog.v("FirmFragment", "--- SMS to:"+s);
									showMessagingDialog3(0,s);
									messagingDialog.dismiss();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Clears the highlight on both halves, since the pressed row and its icon cell
					// are painted together.
					v.setBackgroundColor(Color.TRANSPARENT);
					trvv.setBackgroundColor(Color.TRANSPARENT);
				}
			});
			// Pressing either half paints both the label row and its icon cell. Returning false
			// leaves the event unconsumed, so the click listener still fires.
			tr.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.rgb(51, 181, 229));
							trvv.setBackgroundColor(Color.rgb(51, 181, 229));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(Color.TRANSPARENT);
							trvv.setBackgroundColor(Color.TRANSPARENT);
							break;
						default:
							v.setBackgroundColor(Color.TRANSPARENT);
							trvv.setBackgroundColor(Color.TRANSPARENT);
						break;
					}
					return false;
				}
			});
			// The icon cell carries the same index as its label row, so tapping either half opens
			// the same target.
			tv.setContentDescription(""+i);
			tv.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					
					String s=""+v.getContentDescription();
					try {
						if (s!=null) {
							if (s.indexOf("^^^")==0)   {
								s=s.substring(3);
								MyLog.v("FirmFragment", "--- Email to:"+s);  
								showMessagingDialog2(1, s);
								messagingDialog.dismiss();
							}
							else 
							{
								Integer i = Integer.parseInt(s);
								if (phones.get(i)!=null) {
									s=phones.get(i);
									MyLog.v("FirmFragment", "--- SMS to:"+s);  
									showMessagingDialog3(0,s);
									messagingDialog.dismiss();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setBackgroundColor(Color.TRANSPARENT);
					trv.setBackgroundColor(Color.TRANSPARENT);
				}
			});
			tv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.rgb(51, 181, 229));
							trv.setBackgroundColor(Color.rgb(51, 181, 229));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(Color.TRANSPARENT);
							trv.setBackgroundColor(Color.TRANSPARENT);
							break;
						default:
							v.setBackgroundColor(Color.TRANSPARENT);
							trv.setBackgroundColor(Color.TRANSPARENT);
							break;
					}
					return false;
				}
			});
		}
		// firmEmail must be non-null here. An empty string adds no email entry.
		if ((firmEmail).length()>0)
		{
            MyLog.v("FirmFragment", "--- setIntentContactParameters, email="+firmEmail);
            tr = new TableRow(getActivity());
            tr.setGravity(Gravity.CENTER_VERTICAL);
            tr.setMinimumHeight(48);
			if (MyApp.mTheme==1) {
				tr.setBackgroundColor(Color.rgb(255, 255, 255));
			} else {
				tr.setBackgroundColor(Color.rgb(40, 40, 40));
			}
            TextView tv2 = new TextView(getActivity());
            tv2.setGravity(Gravity.CENTER_VERTICAL);
            tv2.setPadding(10, 0, 10, 0);
            tv2.setTypeface(Typeface.DEFAULT);
            if (MyApp.mTheme ==1) {
                tv2.setTextColor(Color.BLACK);
            } else {
                tv2.setTextColor(Color.WHITE);
            }
            tv2.setTextSize(16f);
            tv2.setText("Email");
            tr.addView(tv2);
			// The "^^^" prefix marks this row as email; the click handler strips those three
			// characters to get the address.
			tr.setContentDescription("^^^"+firmEmail);
			tr.setPadding(10, 0, 20, 0);
			// Replaces the raw minimum height of 48 set above with 60 dp, matching the phone rows.
			tr.setMinimumHeight(dpToPx(60));
            tr.setGravity(Gravity.CENTER_VERTICAL);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, dpToPx(48));
            tr.setLayoutParams(lp);
			tableLayout2.addView(tr);
			View v = new View(dialog.getContext());
			viewId = viewId+1;
			v.setId(viewId);
			int separatorColor = Color.rgb(72, 72, 72);
			if (MyApp.mTheme==1){
				separatorColor = Color.rgb(200, 200, 200);
			}
			v.setBackgroundColor(separatorColor);
			v.setMinimumHeight(1);
	        TableRow.LayoutParams lpSeparator = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
	        v.setLayoutParams(lpSeparator);
			tableLayout2.addView(v);
			ImageView ivLeft = new ImageView(getActivity());
			ImageView ivRight = new ImageView(getActivity());
			if (MyApp.mTheme==1) {
				ivLeft.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.table_divider_vertical_1));
				ivRight.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_content_email));
			} else {
				ivLeft.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.table_divider_vertical_1_dark));
				ivRight.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_content_email_dark));
			}

			ivRight.setPadding(0, 0, dpToPx(14), 0);
			TableRow tv = new TableRow(getActivity());
			tv.setPadding(dpToPx(0), 0, dpToPx(0), 0);
            lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, dpToPx(48));
            tv.setLayoutParams(lp);
			tv.setMinimumHeight(dpToPx(60));
            tv.setGravity(Gravity.CENTER_VERTICAL);
			tableLayout3.addView(tv);
			tv.addView(ivLeft);
			tv.addView(ivRight);
			v = new View(dialog.getContext());
			viewId = viewId+1;
			v.setId(viewId);
			if (MyApp.mTheme==1){
				separatorColor = Color.rgb(200, 200, 200);
			}
			v.setBackgroundColor(separatorColor);
			v.setMinimumHeight(1);
	        lpSeparator = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
	        v.setLayoutParams(lpSeparator);
			tableLayout3.addView(v);
			final TableRow trv = tr;
			final TableRow trvv = tv;
			tr.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					String s=""+v.getContentDescription();
					try {
						if (s!=null) {
							if (s.indexOf("^^^")==0)   {
								s=s.substring(3);
								MyLog.v("FirmFragment", "--- Email to:"+s);
								showMessagingDialog2(1, s);
								messagingDialog.dismiss();
							}
							else
							{
								Integer i = Integer.parseInt(s);
								if (phones.get(i)!=null) {
									s=phones.get(i);
									MyLog.v("FirmFragment", "--- SMS to:"+s);
									showMessagingDialog3(0,s);
									messagingDialog.dismiss();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setBackgroundColor(Color.TRANSPARENT);
					trvv.setBackgroundColor(Color.TRANSPARENT);
				}
			});
			tr.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.rgb(51, 181, 229));
							trvv.setBackgroundColor(Color.rgb(51, 181, 229));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(Color.TRANSPARENT);
							trvv.setBackgroundColor(Color.TRANSPARENT);
							break;
						default:
							v.setBackgroundColor(Color.TRANSPARENT);
							trvv.setBackgroundColor(Color.TRANSPARENT);
							break;
					}
					return false;
				}
			});
			// The icon cell gets the same prefixed target, so both halves open email.
			tv.setContentDescription("^^^"+firmEmail);
			tv.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					String s=""+v.getContentDescription();
					try {
						if (s!=null) {
							if (s.indexOf("^^^")==0)   {
								s=s.substring(3);
								MyLog.v("FirmFragment", "--- Email to:"+s);  
								showMessagingDialog2(1, s);
								messagingDialog.dismiss();
							}
							else 
							{
								Integer i = Integer.parseInt(s);
								if (phones.get(i)!=null) {
									s=phones.get(i);
									MyLog.v("FirmFragment", "--- SMS to:"+s);
									showMessagingDialog3(0,s);
									messagingDialog.dismiss();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setBackgroundColor(Color.TRANSPARENT);
					trv.setBackgroundColor(Color.TRANSPARENT);
				}
			});
			tv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.rgb(51, 181, 229));
							trv.setBackgroundColor(Color.rgb(51, 181, 229));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(Color.TRANSPARENT);
							trv.setBackgroundColor(Color.TRANSPARENT);
							break;
						default:
							v.setBackgroundColor(Color.TRANSPARENT);
							trv.setBackgroundColor(Color.TRANSPARENT);
							break;
					}
					return false;
				}
			});
		}
		// hide the two last separators
		Integer viewId1 = viewId-1;
		View v = dialog.findViewById(viewId);
		if (v!=null) v.setVisibility(View.GONE);
		v = dialog.findViewById(viewId1);
		if (v!=null) v.setVisibility(View.GONE);
	}
}

}
