package ua.melrira.android.magazine.newdesign;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.MapBuilder;
import java.util.ArrayList;
import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.standout.StandOutWindow;
import ua.melrira.android.magazine.utils.MyLog;

public class FirmFragment extends SherlockFragment
{

	int screenWidth;

	/**
	 * Static, so every instance shares these values. They are read when the window is built.
	 */
	public static String firmAddress = "";
	public static String firmLat = "";
	public static String firmLon = "";

	Dialog navigationDialog;
	/**
	 * Index-aligned with rows. It needs at least as many entries as rows.
	 */
	ArrayList<Drawable> icons;
	ArrayList<TableRow> rows;

	private TextView recyclableTextView;
	private ImageView recyclableImageView;

	View v;

	/**
	 * Fills the navigation dialog for id 1 and ignores any other id. It builds three tables side
	 * by side: the icon, the text row, and a directions arrow. The three cells of each row share
	 * one index, so icons and rows must be index-aligned.
	 */
	public void onPrepareNavigationDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case 1:
			TextView titleField = (TextView) dialog
					.findViewById(R.id.table_dialog_title);
			titleField.setText("Навигация");

			LinearLayout llAll = (LinearLayout) dialog
					.findViewById(R.id.table_dialog_all);
			if (MyApp.mTheme == 1)
				llAll.setBackgroundColor(Color.rgb(255, 255, 255));
			else
				llAll.setBackgroundColor(Color.rgb(40, 40, 40));

			TableLayout tableHeader = (TableLayout) dialog
					.findViewById(R.id.table_header);
			tableHeader.removeAllViews();
			tableHeader.setVisibility(View.VISIBLE);

			TableLayout table1 = (TableLayout) dialog
					.findViewById(R.id.table_dialog_layout_row1);
			TableLayout table2 = (TableLayout) dialog
					.findViewById(R.id.table_dialog_layout_row2);
			TableLayout table3 = (TableLayout) dialog
					.findViewById(R.id.table_dialog_layout_row3);
			table1.setLayoutParams(new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			table2.setLayoutParams(new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			table3.setLayoutParams(new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// The text rows are the same TableRow objects on every call, and a view can have only
			// one parent. The tables must be emptied before those rows are added again.
			table1.removeAllViews();
			table2.removeAllViews();
			table3.removeAllViews();

			LinearLayout llClose = (LinearLayout) dialog
					.findViewById(R.id.LinearLayout_dialog_close);
			llClose.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (navigationDialog != null)
						navigationDialog.dismiss();
				}
			});

			llClose.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(Color.rgb(51, 181, 229));
						break;
					case MotionEvent.ACTION_UP:
						break;
					default:
						// ACTION_DOWN highlights the button and ACTION_UP keeps the highlight. Any
						// other action clears it. Returning false lets the click dismiss the
						// dialog.
						v.setBackgroundColor(0);
						break;
					}
					return false;
				}
			});

			LinearLayout llHystory = (LinearLayout) dialog
					.findViewById(R.id.LinearLayoutHistory);
			// This dialog has no history section.
			llHystory.setVisibility(View.GONE);

			TextView textViewWarning = (TextView) dialog
					.findViewById(R.id.TextViewWarning);

			// With no navigators, a warning replaces the list and the method returns. The close
			// button is already wired at this point.
			if (rows.size() == 0)
			{
				if (MyApp.mTheme == 1)
					textViewWarning.setTextColor(Color.BLACK);
				else
					textViewWarning.setTextColor(Color.WHITE);
				textViewWarning.setVisibility(View.VISIBLE);
				textViewWarning
						.setText(Html
								.fromHtml("Для дальнейшей навигации требуются<br>"
										+ "&nbsp;<b>&#8226;&nbsp;Гугл навигатор</b>,<br>"
										+ "&nbsp;<b>&#8226;&nbsp;Яндекс навигатор</b> или<br>"
										+ "&nbsp;<b>&#8226;&nbsp;Навител навигатор</b>.<br>"
										+ "Установите подходящее приложение,<br>"
										+ "пожалуйста."));
				textViewWarning.setVisibility(View.VISIBLE);

				return;
			}

			textViewWarning.setVisibility(View.GONE);

			// Separator ids start above 100 and rise by one per separator, three per row, so the
			// last three ids always belong to the last row.
			Integer sepId = 100;

			for (int i = 0; i < rows.size(); i++)
			{
				MyLog.v(getClass().getName(), "---- onPrepareNavigationDialog, i="
						+ i);

				TableRow iconRow = new TableRow(getActivity());
				iconRow.setPadding(dpToPx(0), 0, dpToPx(0), 0);
				iconRow.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.WRAP_CONTENT, dpToPx(48)));
				iconRow.setMinimumHeight(dpToPx(60));
				iconRow.setGravity(Gravity.CENTER_VERTICAL);
				table1.addView(iconRow);

				ImageView iconImage = new ImageView(getActivity());
				iconImage.setImageDrawable(icons.get(i));

				iconImage.setPadding(dpToPx(10), 0, 0, 0);

				iconRow.addView(iconImage);

				View iconSeparator = new View(dialog.getContext());
				iconSeparator.setId(++sepId);
				if (MyApp.mTheme == 1)
					iconSeparator.setBackgroundColor(Color.rgb(200, 200, 200));
				else
					iconSeparator.setBackgroundColor(Color.rgb(72, 72, 72));
				iconSeparator.setMinimumHeight(1);
				iconSeparator.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, 1));
				table1.addView(iconSeparator);

				TableRow textRow = rows.get(i);

				textRow.setPadding(10, 0, 20, 0);
				textRow.setMinimumHeight(dpToPx(60));
				textRow.setGravity(Gravity.CENTER_VERTICAL);
				textRow.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.WRAP_CONTENT, dpToPx(48)));
				table2.addView(textRow);

				View textSeparator = new View(dialog.getContext());
				textSeparator.setId(++sepId);

				if (MyApp.mTheme == 1)
					textSeparator.setBackgroundColor(Color.rgb(200, 200, 200));
				else
					textSeparator.setBackgroundColor(Color.rgb(72, 72, 72));

				textSeparator.setMinimumHeight(1);
				textSeparator.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, 1));
				table2.addView(textSeparator);

				ImageView dividerImage = new ImageView(getActivity());
				if (MyApp.mTheme == 1)
					dividerImage.setImageDrawable(getActivity().getResources()
							.getDrawable(R.drawable.table_divider_vertical_1));
				else
					dividerImage.setImageDrawable(getActivity()
							.getResources().getDrawable(
									R.drawable.table_divider_vertical_1_dark));

				ImageView directionsImage = new ImageView(getActivity());
				if (MyApp.mTheme == 1)
					directionsImage.setImageDrawable(getActivity()
							.getResources().getDrawable(
									R.drawable.location_directions_));
				else
					directionsImage.setImageDrawable(getActivity()
							.getResources()
							.getDrawable(
									R.drawable.location_directions_dark));

				directionsImage.setPadding(0, 0, dpToPx(14), 0);

				TableRow mapRow = new TableRow(getActivity());
				mapRow.setPadding(dpToPx(0), 0, dpToPx(0), 0);
				mapRow.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.WRAP_CONTENT, dpToPx(48)));
				mapRow.setMinimumHeight(dpToPx(60));
				mapRow.setGravity(Gravity.CENTER_VERTICAL);
				table3.addView(mapRow);

				mapRow.addView(dividerImage);
				mapRow.addView(directionsImage);

				View mapSeparator = new View(dialog.getContext());
				mapSeparator.setId(++sepId);

				if (MyApp.mTheme == 1)
					mapSeparator.setBackgroundColor(Color.rgb(200, 200, 200));
				else
					mapSeparator.setBackgroundColor(Color.rgb(72, 72, 72));

				mapSeparator.setMinimumHeight(1);
				mapSeparator.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, 1));
				table3.addView(mapSeparator);

				// The row index is kept in the content description. The click handlers parse it
				// back to pick the intent and the tracking event.
				iconRow.setContentDescription("" + i);
				textRow.setContentDescription("" + i);
				mapRow.setContentDescription("" + i);

				// need final to access inside listeners below
				final View iconRowFinal = iconRow;
				final View textRowFinal = textRow;
				final View mapRowFinal = mapRow;

				iconRow.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						String desc = "" + v.getContentDescription();
						if (desc != null)
						{
							try
							{
								Integer idesc = Integer.parseInt(desc);

								// Index 0, 1 and 2 become tracking items 1, 2 and 3.
								trackNavigator(idesc + 1);

								// The overlay window opens for every entry except the first.
								if (idesc > 0)
									showStandOutWindow();

								startActivity(getExplicitIntents()[idesc]);
							} catch (Exception e)
							{
								// A failed parse or launch is only printed, and the highlight
								// reset below still runs.
								e.printStackTrace();
							}
						}

						v.setBackgroundColor(0);
						textRowFinal.setBackgroundColor(0);
						mapRowFinal.setBackgroundColor(0);
					}
				});

				// All three cells of a row light up together. Returning false leaves the event for
				// the click listener.
				iconRow.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.rgb(51, 181, 229));
							textRowFinal
									.setBackgroundColor(Color.rgb(51, 181, 229));
							mapRowFinal
									.setBackgroundColor(Color.rgb(51, 181, 229));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(0);
							textRowFinal.setBackgroundColor(0);
							mapRowFinal.setBackgroundColor(0);
							break;
						default:
							v.setBackgroundColor(0);
							textRowFinal.setBackgroundColor(0);
							mapRowFinal.setBackgroundColor(0);
							break;
						}
						return false;
					}
				});

				textRow.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						String desc = "" + v.getContentDescription();
						if (desc != null)
						{
							try
							{
								Integer idesc = Integer.parseInt(desc);

								trackNavigator(idesc + 1);

								if (idesc > 0)
									showStandOutWindow();

								startActivity(getExplicitIntents()[idesc]);
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						v.setBackgroundColor(0);
						iconRowFinal.setBackgroundColor(0);
						mapRowFinal.setBackgroundColor(0);
					}
				});

				textRow.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.rgb(51, 181, 229));
							iconRowFinal
									.setBackgroundColor(Color.rgb(51, 181, 229));
							mapRowFinal
									.setBackgroundColor(Color.rgb(51, 181, 229));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(0);
							iconRowFinal.setBackgroundColor(0);
							mapRowFinal.setBackgroundColor(0);
							break;
						default:
							v.setBackgroundColor(0);
							iconRowFinal.setBackgroundColor(0);
							mapRowFinal.setBackgroundColor(0);
							break;
						}
						return false;
					}
				});

				mapRow.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						String desc = "" + v.getContentDescription();
						if (desc != null)
						{
							try
							{
								Integer idesc = Integer.parseInt(desc);

								trackNavigator(idesc + 1);

								if (idesc > 0)
									showStandOutWindow();

								startActivity(getExplicitIntents()[idesc]);
							} catch (Exception e)
							{
								e.printStackTrace();
							}

							v.setBackgroundColor(0);
							iconRowFinal.setBackgroundColor(0);
							textRowFinal.setBackgroundColor(0);
						}
					}
				});

				mapRow.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.rgb(51, 181, 229));
							iconRowFinal
									.setBackgroundColor(Color.rgb(51, 181, 229));
							textRowFinal
									.setBackgroundColor(Color.rgb(51, 181, 229));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(0);
							iconRowFinal.setBackgroundColor(0);
							textRowFinal.setBackgroundColor(0);
							break;
						default:
							v.setBackgroundColor(0);
							iconRowFinal.setBackgroundColor(0);
							textRowFinal.setBackgroundColor(0);
							break;
						}
						return false;
					}

				});

			}

			// hide the last three separators
			Integer lastSepId = sepId - 1;
			// Each row adds three separators with consecutive ids, so the last row owns the three
			// highest. With two rows the ids run from 101 to 106, and 104, 105 and 106 are hidden.
			View sepView = dialog.findViewById(sepId);
			if (sepView != null)
				sepView.setVisibility(View.GONE);
			Integer secondLastSepId = lastSepId - 1;
			sepView = dialog.findViewById(lastSepId);
			if (sepView != null)
				sepView.setVisibility(View.GONE);
			sepView = dialog.findViewById(secondLastSepId);
			if (sepView != null)
				sepView.setVisibility(View.GONE);

			break;
		default:
			break;
		}

	}

	/**
	 * Rounds to the nearest pixel. For example, 9 dp at density 1.5 gives 13.5 + 0.5 = 14.
	 */
	private int dpToPx(int dp)
	{
		DisplayMetrics displayMetrics = getActivity().getResources()
				.getDisplayMetrics();
		int px = (int) (dp * displayMetrics.density + 0.5);
		return px;
	}

	/**
	 * Sends one analytics event per navigator choice. The event value is the running action
	 * counter and the label is empty.
	 */
	private void trackNavigator(int item)
	{
		String category;
		String label = "";
		GlobalParameters.mActionsCounter++;
		// The version is read once from preferences and becomes "0" if none was saved.
		if (GlobalParameters.mVersionNumber == null)
		{
			SharedPreferences appRaterData = getActivity()
					.getApplicationContext().getSharedPreferences("apprater",
							Context.MODE_PRIVATE);
			GlobalParameters.mVersionNumber = String.valueOf(appRaterData
					.getInt("version_saved", 0));
		}
		// Items outside 1 to 3 send nothing, but the counter above has already been increased.
		switch (item)
		{
		case 1:
			category = "Firm_Navigate_Google";
			MyApp.getGaTracker().send(MapBuilder.createEvent(category,
					GlobalParameters.mVersionNumber, label,
					(long) GlobalParameters.mActionsCounter).build());
			break;
		case 2:
			category = "Firm_Navigate_Yandex";
			MyApp.getGaTracker().send(MapBuilder.createEvent(category,
					GlobalParameters.mVersionNumber, label,
					(long) GlobalParameters.mActionsCounter).build());
			break;
		case 3:
			category = "Firm_Navigate_Navitel";
			MyApp.getGaTracker().send(MapBuilder.createEvent(category,
					GlobalParameters.mVersionNumber, label,
					(long) GlobalParameters.mActionsCounter).build());
			break;
		}
	}

	/**
	 * Opens a single floating window with the firm's address and coordinates, sized to the visible
	 * screen area.
	 */
	private void showStandOutWindow()
	{
		// Any open window of this type is closed first, so only one is shown.
		StandOutWindow.closeAll(getActivity(), SimpleWindow2.class);

		final Context context = this.getActivity();
		final View layoutView1 = getActivity().findViewById(
				android.R.id.content);
		// Posted so the visible frame is measured on the UI thread after pending layout work.
		layoutView1.post(new Runnable()
		{
			@Override
			public void run()
			{
				Display display = ((WindowManager) getActivity()
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				int width = display.getWidth(); // deprecated
				int height = display.getHeight(); // deprecated
				Log.v("Test", "width = " + width + ", height = " + height);

				Rect rectgle = new Rect();
				Window window = getActivity().getWindow();
				layoutView1.getWindowVisibleDisplayFrame(rectgle);
				int StatusBarHeight = rectgle.top;
				int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT)
						.getTop();
				int TitleBarHeight = contentViewTop - StatusBarHeight;
				int client_height = rectgle.bottom - rectgle.top;
				int client_width = rectgle.right - rectgle.left;

				Log.v("Test", "client_width = " + client_width + ", client_height = "
						+ client_height);

				// The clipboard copy drops the part in parentheses, together with the character
				// before "(". For example, "Main St 1 (office)" becomes "Main St 1". An unclosed
				// "(" cuts off everything from the character before it.
				String addr = firmAddress;
				int pos1 = addr.indexOf("(");
				int pos2 = addr.indexOf(")");
				if ((pos1 >= 0) && (pos2 > 0) && pos2 > pos1)
				{
					if (pos1 > 0)
					{
						if (pos2 < addr.length() - 1)
							addr = addr.substring(0, pos1 - 1)
									+ addr.substring(pos2 + 1);
						else
							addr = addr.substring(0, pos1 - 1);
					} else
					// pos1 == 0
					{
						if (pos2 < addr.length() - 1)
							addr = addr.substring(pos2 + 1);
						else
							addr = addr.substring(1, pos2 - 1);
					}
				} else if ((pos1 > 0) && (pos2 < 0))
					addr = addr.substring(0, pos1 - 1);

				// Commas become spaces in the clipboard copy. The displayed text keeps the full
				// firmAddress.
				addr = addr.replace(",", " ");
				StandOutWindow.clientText_clipboard = addr;
				StandOutWindow.clientText = firmAddress;
				StandOutWindow.clientText2_clipboard = firmLat + ", " + firmLon;
				// Latitude and longitude are decimal-degree strings. If either is empty, no
				// coordinate text is shown.
				if (firmLon.length() == 0 || firmLat.length() == 0)
					StandOutWindow.clientText2 = "";
				else
				{
					float lon = Float.valueOf(firmLon);
					float lat = Float.valueOf(firmLat);

					// This converts to degrees and decimal minutes. For example, 50.45 gives 50
					// degrees and 0.45 × 60 ≈ 27 minutes, with float rounding in the printed
					// digits.
					Integer iLon = (int) lon;
					Integer iLat = (int) lat;

					Float fLon = (lon - iLon.intValue());
					fLon *= 60;
					Float fLat = (lat - iLat.intValue());
					fLat *= 60;

					String sIntLon = iLon.toString();
					String sIntLat = iLat.toString();
					String sFloatLon = fLon.toString();
					String sFloatLat = fLat.toString();
					StandOutWindow.clientText2 = "Широта,&#176;:&nbsp;"
							+ firmLat + "<br>Долгота,&#176;:&nbsp;" + firmLon;
					StandOutWindow.clientText3 = "Широта N" + sIntLat.trim()
							+ "&#176;" + sFloatLat.trim() 
							+ "'<br>Долгота E" + sIntLon.trim() 
							+ "&#176;" + sFloatLon.trim() 
							+ "'";
				}

				// Window width by visible width: under 500 gets 90%, 500 to 799 gets 80%, and 800
				// or more gets half. For example, 480 → 432, 720 → 576 and 1080 → 540.
				if (client_width < 800)
				{
					if (client_width < 500)
						StandOutWindow.clientAreaWidth = client_width * 9 / 10;
					else
						StandOutWindow.clientAreaWidth = client_width * 4 / 5;
				} 
				else
					StandOutWindow.clientAreaWidth = client_width / 2;
				
				// Under 600 the height is two thirds of the visible height; otherwise it is one
				// third. For example, 550 → 366 and 1200 → 400.
				if (client_height > 1030)
					StandOutWindow.clientAreaHeight = client_height / 3;
				else if (client_height < 600)
					StandOutWindow.clientAreaHeight = client_height * 2 / 3;
				else
					StandOutWindow.clientAreaHeight = client_height / 3;

				// The offsets come from the visible frame, so the window starts below the status
				// bar.
				StandOutWindow.clientAreaTopOffest = StatusBarHeight;
				StandOutWindow.clientAreaLeftOffest = rectgle.left;

				// show the window!
				StandOutWindow.show(context, SimpleWindow2.class, 0);
			}
		});
	}

	/**
	 * The width is a percentage of screenWidth. For example, 720 at 40 gives 288 px.
	 */
	public TextView makePoiTableRowWithText(CharSequence text, boolean isTitle,
			int stringWidthPercentFromWidth)
	{
		// Each call makes a new view; the field keeps only the last one made.
		recyclableTextView = new TextView(getActivity());
		recyclableTextView.setText(text);
		recyclableTextView.setTypeface(isTitle ? Typeface.DEFAULT_BOLD
				: Typeface.DEFAULT);
		recyclableTextView.setTextColor(Color.BLACK);
		recyclableTextView.setTextSize(20);
		recyclableTextView.setWidth((screenWidth * stringWidthPercentFromWidth) / 100);
		recyclableTextView.setPadding(5, 5, 5, 5);
		return recyclableTextView;
	}

	public ImageView makePoiTableRowWithImage(Drawable id)
	{
		recyclableImageView = new ImageView(getActivity());
		recyclableImageView.setImageDrawable(id);
		recyclableImageView.setPadding(5, 5, 5, 5);
		return recyclableImageView;
	}

}
