package ua.melrira.android.magazine.newdesign;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import java.util.ArrayList;
import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * Fragment that shows table-style dialogs for navigation, calling and messaging. The rows passed
 * in are added directly into the dialog's layouts.
 */
public class FirmFragment extends SherlockFragment 
{
    Dialog dialog;
    Dialog callingDialog;
    
    ArrayList<TableRow> rows;
    int tableDialogTableHeaderColor;
    int tableDialogTableHeaderIcon;

    View v;
    Handler activityHandler;
    
    int mCurCheckPosition;

    ArrayList<String> phones;
    Boolean bln_AddCallToHistory;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
        menu.add("Показать");
        menu.add("Обновить");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        // Every item gets the same toast, and returning true marks the selection as consumed.
        Toast.makeText(getActivity(), "Got click: " + item.toString(), Toast.LENGTH_SHORT).show();
        return true;
    } 

    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        // Whatever restores this state must read it back under the same "curChoice" key.
        outState.putInt("curChoice", mCurCheckPosition);
    }

    
    public void showTableDialog(ArrayList<TableRow> rows, String time, int headerColor, int headerIcon)
    {
        // The rows and header settings are kept in fields because the posted task reads them only
        // when it runs.
        this.rows = rows;
        
        this.tableDialogTableHeaderColor = headerColor;
        this.tableDialogTableHeaderIcon  = headerIcon;
        
        MyLog.v(FirmFragment.this.getClass().getName(), "---- showTableDialog()");

        // Opening the dialog is posted rather than done inline, so it runs later on the handler's
        // thread; activityHandler must be assigned before this is called.
        activityHandler.post(new Runnable()
        {
            public void run()
            {
                MyLog.v(getClass().getName(), "---- showDialog()");
                FirmFragment.this.onCreateDialog(0);
            }
        });
    }

    
    /**
     * Builds a new Dialog for ids 0 to 5, prepares it and shows it before returning. The result is
     * also kept in dialog. An unknown id sets dialog to null and returns null. Id 0 always uses
     * the light layout; the other ids choose the layout by MyApp.mTheme, where 1 selects the light
     * one.
     */
    public Dialog onCreateDialog(int id) 
    {
        
        switch (id) 
        {
        case 0:
            dialog = new Dialog(getActivity(), R.style.TableDialog);
            dialog.setContentView(R.layout.table_dialog);
            
            onPrepareDialog(id, dialog);
            dialog.show();
            break;
            
            
        case 1:                                    // navigation dialog
            dialog = new Dialog(getActivity(), R.style.TableDialog);
            if (MyApp.mTheme == 1)
                dialog.setContentView(R.layout.table_dialog);
            else
                dialog.setContentView(R.layout.table_dialog_dark);
            onPrepareNavigationDialog(id, dialog);
            dialog.show();
            break;

            
        case 2:                                    // calling dialog
            dialog = new Dialog(getActivity(), R.style.TableDialog);
            if (MyApp.mTheme == 1)
                dialog.setContentView(R.layout.table_dialog);
            else
                dialog.setContentView(R.layout.table_dialog_dark);
            onPrepareCallingDialog(id, dialog);
            dialog.show();
            break;
 
            
        case 3:                                    // messaging dialog
            dialog = new Dialog(getActivity(), R.style.TableDialog);
            if (MyApp.mTheme == 1)
                dialog.setContentView(R.layout.table_dialog);
            else
                dialog.setContentView(R.layout.table_dialog_dark);
            onPrepareMessagingDialog(id, dialog);
            dialog.show();
            break;
 
            
            
        case 4:                                     // messaging dialog
            dialog = new Dialog(getActivity(), R.style.TableDialog);
            if (MyApp.mTheme == 1)
                dialog.setContentView(R.layout.messaging_dialog);
            else
                dialog.setContentView(R.layout.messaging_dialog_dark);
            onPrepareMessagingDialog2(id, dialog);
            dialog.show();
            break;
       
            
        case 5:                                     // messaging dialog
            dialog = new Dialog(getActivity(), R.style.TableDialog);
            if (MyApp.mTheme == 1)
                dialog.setContentView(R.layout.messaging_dialog);
            else
                dialog.setContentView(R.layout.messaging_dialog_dark);
            onPrepareMessagingDialog3(id, dialog);
            dialog.show();
            break;
            
            
        default:
            dialog = null;
        }
        return dialog;
    }
    

    /**
     * Only id 0 is handled. It fills the header from rows 0 and 1 and the body from the remaining
     * rows.
     */
    public void onPrepareDialog(int id, Dialog dialog) 
    {
        
        if (id == 0)
        {
            // custom dialog
            
            View header = dialog.findViewById(R.id.table_dialog_header);
            header.setBackgroundColor(tableDialogTableHeaderColor);
            
            TextView tv = (TextView)dialog.findViewById(R.id.table_dialog_title);
            tv.setText("Навигация");

            
            // the first two rows form the header
            TableLayout table1 = (TableLayout)dialog.findViewById(R.id.table_header);
            // Cleared first so that preparing the same layout again does not duplicate rows.
            table1.removeAllViews();
            
            // rows needs at least two entries, or get(1) throws. A TableRow still attached to an
            // earlier dialog's table has a parent, and addView then throws IllegalStateException.
            table1.addView(rows.get(0));
            table1.addView(rows.get(1));
            

            TableLayout table2 = (TableLayout)dialog.findViewById(R.id.table_dialog_layout_row1);
            table2.removeAllViews();
            
            // Body rows start at index 2, each followed by a grey separator. For example, 5 rows
            // give 2 header rows and 6 body children (3 rows plus 3 separators).
            for (int i = 2; i<rows.size(); i++)
            {
                if (i % 2 == 0);
                
                TableRow row = rows.get(i);
                table2.addView(row);
                
                View separator = new View(dialog.getContext());
                separator.setBackgroundColor(Color.rgb(77, 77, 77));
                separator.setMinimumHeight(2);
                table2.addView(separator);
            }
            
            
        }

    }

    

    
    /**
     * Only id 2 is handled. It lists one tappable line per entry in rows; the position in rows is
     * the index used into phones.
     */
    public void onPrepareCallingDialog(int id, Dialog dialog) 
    {
        
        if (id == 2)
        {
            // custom dialog
            
            TextView tv_title = (TextView)dialog.findViewById(R.id.table_dialog_title);
            tv_title.setText("Позвонить");
            
            LinearLayout ll_all = (LinearLayout)dialog.findViewById(R.id.table_dialog_all);
            
            if (MyApp.mTheme == 1)
                ll_all.setBackgroundColor(Color.rgb(255, 255, 255));
            else
                ll_all.setBackgroundColor(Color.rgb(40, 40, 40));
             
            
            
            // The header table is shown but left empty for the calling dialog.
            TableLayout table_1 = (TableLayout)dialog.findViewById(R.id.table_header);
            table_1.removeAllViews();
            table_1.setVisibility(View.VISIBLE);
            
            
            CheckBox cb_history = (CheckBox)dialog.findViewById(R.id.checkBoxHistory);
            
            
            cb_history.setChecked(true);
            // The history flag is reset to true each time the dialog is prepared, matching the
            // checkbox state set just above.
            bln_AddCallToHistory = true;
            

            
            
            // добавление в истроию
            cb_history.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    // The flag mirrors the checkbox after each click.
                    boolean checked = ((CheckBox)v).isChecked();
                    
                    if(checked)
                    {
                        bln_AddCallToHistory = true; 
                    }
                    else 
                    {
                        bln_AddCallToHistory = false; 
                    }
                    
                    MyLog.v(getClass().getName(), "---- onPrepareCallingDialog, onClick(), bln_AddCallToHistory=" + bln_AddCallToHistory);

                }
            });
            
            
            TableLayout table_2 = (TableLayout)dialog.findViewById(R.id.table_dialog_layout_row1);
            TableLayout table_3 = (TableLayout)dialog.findViewById(R.id.table_dialog_layout_row2);
            TableLayout table_4 = (TableLayout)dialog.findViewById(R.id.table_dialog_layout_row3);

            table_2.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            table_3.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            table_4.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            
            table_2.removeAllViews();
            table_3.removeAllViews();
            table_4.removeAllViews();
            
            
            LinearLayout ll_close = (LinearLayout)dialog.findViewById(R.id.LinearLayout_dialog_close);
            
            ll_close.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    // This closes callingDialog, not the dialog built here; while callingDialog is
                    // null the tap does nothing.
                    if (callingDialog != null)
                        callingDialog.dismiss();
                }
                
            });

            ll_close.setOnTouchListener(new View.OnTouchListener() 
            {
                // Returning false lets the click listener still receive the tap. ACTION_UP keeps
                // the highlight, and any other action such as MOVE or CANCEL clears it.
                public boolean onTouch(View v, MotionEvent event) { 
                    switch(event.getAction()) 
                    { 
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
                }});

            
            
            // History visible|invisible
            LinearLayout LinearLayoutHistory = (LinearLayout)dialog.findViewById(R.id.LinearLayoutHistory);
            LinearLayoutHistory.setVisibility(View.VISIBLE);
            
            // warning visible|invisible
            TextView textViewWarning = (TextView)dialog.findViewById(R.id.TextViewWarning);
            textViewWarning.setVisibility(View.GONE);

            
            
            // Separator ids are pre-incremented, two per line: 3 rows give ids 101 to 106.
            Integer sepId = 100;
            
            for (int i = 0; i<rows.size(); i++)
            {
                MyLog.v(FirmFragment.this.getClass().getName(), "---- onPrepareCallingDialog, i=" + i);
                
                // The given rows become the middle column (table_3). table_4 gets a parallel row
                // with a divider and a call icon, so both tables must grow in step.
                TableRow row_2 = rows.get(i);
                row_2.setPadding(10, 0, 20, 0);
                row_2.setMinimumHeight(dpToPx(60));
                row_2.setGravity(Gravity.CENTER_VERTICAL);
                
                row_2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, dpToPx(48)));
                table_3.addView(row_2);
                
                
                View separator_2 = new View(dialog.getContext());
                separator_2.setId(++sepId);
                
                if (MyApp.mTheme == 1)
                    separator_2.setBackgroundColor(Color.rgb(200, 200, 200));
                else
                    separator_2.setBackgroundColor(Color.rgb(72, 72, 72)); 
                
                separator_2.setMinimumHeight(1);
                separator_2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 1));
                table_3.addView(separator_2);
                
                ImageView iv_1 = new ImageView(getActivity());
                ImageView iv_2 = new ImageView(getActivity());

                if (MyApp.mTheme == 1)
                {
                    iv_1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.table_divider_vertical_1));
                    iv_2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.device_access_call));
                }
                else
                {
                    iv_1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.table_divider_vertical_1_dark));
                    iv_2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.device_access_call_dark));
                }
                
                iv_2.setPadding(0, 0, dpToPx(14), 0);
                
                TableRow row_3 = new TableRow(getActivity());
                row_3.setPadding(dpToPx(0), 0, dpToPx(0), 0);
                row_3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, dpToPx(48)));
                row_3.setMinimumHeight(dpToPx(60));
                row_3.setGravity(Gravity.CENTER_VERTICAL);
                
                table_4.addView(row_3);
                row_3.addView(iv_1);
                row_3.addView(iv_2);
                
                
                View separator_3 = new View(dialog.getContext());
                separator_3.setId(++sepId);
                
                if (MyApp.mTheme == 1)
                    separator_3.setBackgroundColor(Color.rgb(200, 200, 200));
                else
                    separator_3.setBackgroundColor(Color.rgb(72, 72, 72)); 
                
                separator_3.setMinimumHeight(1);
                separator_3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 1));
                table_4.addView(separator_3);
                
                
                
                // Final copies let each row's listeners recolor its partner row in the other
                // column, so a press highlights the whole line.
                final TableRow row_2_ = row_2;
                final TableRow row_3_ = row_3;
                
                // the content description holds the index into phones
                row_2.setContentDescription("" + i);
                row_2.setOnClickListener(new View.OnClickListener() 
                {
                    public void onClick(View view) 
                    {
                        // Concatenating with "" turns a missing description into the text "null",
                        // which parseInt rejects; that exception is caught below.
                        final String desc = "" + view.getContentDescription();
                        
                        if (desc == null)
                            return;
                        
                        // An index past the end of phones, a non-numeric description or anything
                        // thrown by makePhoneCall lands in the catch, so nothing is dialed and the
                        // background reset below still runs.
                        try
                        {
                            Integer idesc =  Integer.parseInt(desc);
                            // Null entries in phones are skipped without a call.
                            if (phones.get(idesc) != null)
                            {
                                String phone = phones.get(idesc);
                                makePhoneCall(phone);
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        
                        
                        
                        view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                        row_3_.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                        
                    }
                    
                });
                
                
                
                row_2.setOnTouchListener(new View.OnTouchListener() 
                {
                    // Returning false keeps the click listener firing; the highlight is applied to
                    // both halves of the line and cleared on release or cancel.
                    public boolean onTouch(View v, MotionEvent event) { 
                        switch(event.getAction()) 
                        { 
                             case MotionEvent.ACTION_DOWN:
                                v.setBackgroundColor(Color.rgb(51, 181, 229));
                                row_3_.setBackgroundColor(Color.rgb(51, 181, 229));
                                break;
                               
                             case MotionEvent.ACTION_UP:
                                 v.setBackgroundColor(Color.TRANSPARENT);
                                 row_3_.setBackgroundColor(Color.TRANSPARENT);
                             break;
                                 
                             default:
                                  v.setBackgroundColor(Color.TRANSPARENT);
                                  row_3_.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        } 
                        return false; 
                    }
                    
                });
                
                
                row_3.setContentDescription("" + i);
                
                row_3.setOnClickListener(new View.OnClickListener() 
                {
                    public void onClick(View view) 
                    {
                        final String desc = "" + view.getContentDescription();
                        
                        if (desc == null)
                            return;
                        
                        try
                        {
                            Integer idesc =  Integer.parseInt(desc);
                            if (phones.get(idesc) != null)
                            {
                                String phone = phones.get(idesc);
                                makePhoneCall(phone);
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        
                        
                        
                        view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                        row_2_.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                        
                    }
                    
                });
                
                
                row_3.setOnTouchListener(new View.OnTouchListener() 
                {
                    public boolean onTouch(View v, MotionEvent event) { 
                        switch(event.getAction()) 
                        { 
                             case MotionEvent.ACTION_DOWN:
                                v.setBackgroundColor(Color.rgb(51, 181, 229));
                                row_2_.setBackgroundColor(Color.rgb(51, 181, 229));
                                break;
                               
                             case MotionEvent.ACTION_UP:
                                 v.setBackgroundColor(Color.TRANSPARENT);
                                 row_2_.setBackgroundColor(Color.TRANSPARENT);
                            break;
                            
                                 
                             default:
                                  v.setBackgroundColor(Color.TRANSPARENT);
                                  row_2_.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        } 
                        return false; 
                    }
                    
                });

                

            }
        }

    }

}
