/*
 * Lets the user pick a vehicle type within the subclass given in the launching intent, and returns
 * the choice to the caller. On each resume before loading has finished, a background task loads
 * the type list for the rubric and subclass. It wraps that list in a grouped list that puts a
 * header row before each run of types sharing a type group, then finds the row matching the
 * previously chosen type. When loading completes, the list view shows each row with its count and
 * a radio mark on the current row. Clicking a row puts the chosen record into the launching intent
 * and finishes with RESULT_OK.
 */
package ua.melrira.android.magazine;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.LinkedList;

import org.w3c.dom.Node;

import ua.melrira.android.magazine.data.DataException;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.item.ClassifierRecordItem;
import ua.melrira.android.magazine.data.model.ClassifierModel;
import ua.melrira.android.magazine.data.record.ClassifierRecord;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.utils.ConnectionChecker;
import ua.melrira.android.magazine.xml.ElementValueRetriever;
import ua.melrira.android.magazine.xml.NodeHandler;
import ua.melrira.android.magazine.xml.NodeValueRetriever;

public class TypeSelectionActivity extends ActivityBase {
	
	private static final String SCREEN_LABEL = "Class Selection Screen";
	/**
	 * Set only once the load task completes, so onResume starts loading again if a pause cancelled
	 * an unfinished load.
	 */
	private boolean initialized = false;
	private ListView listViewContent;
	/**
	 * Row of the grouped list marked as chosen; stays -1 when no row matches the incoming type.
	 */
	private int currentIndex = -1;
	private GroupedTypes groupedTypes;
	/**
	 * Kept so onPause can cancel it; set back to null when the task finishes or is cancelled.
	 */
	private AsyncTask<Object, Object, Object> initializationTask;
	/**
	 * The launching intent, reused as the result intent, so its other extras go back to the caller
	 * along with the choice.
	 */
	private Intent intentParams;
	private String subclassTitle;
	private String subclassTranslit;

	@Override
	public void onStart() {
		super.onStart();
		// Report the screen view
		MyApp.getGaTracker().send(
				MapBuilder.createAppView().build());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the screen name on the shared tracker before onStart sends the screen view hit.
		MyApp.getGaTracker().set("&cd", SCREEN_LABEL); 
	}

	@Override
	protected void onReadyForInitialization() {
		setContentView(R.layout.activity_type_selection);

		intentParams = getIntent();

		// The "subclass" extra is read without a null check, so the caller must always supply it.
		ClassifierRecordSurrogate subclassSurrogate = intentParams
				.getParcelableExtra("subclass");
		subclassTranslit = subclassSurrogate.getValue().getTranslit();
		subclassTitle = subclassSurrogate.getValue().getTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!initialized) {
			initializeAsynchronously();
		}
	}

	private void initializeAsynchronously() {
		initializationTask = new AsyncTask<Object, Object, Object>() {
			private WaitDialog dialog = new WaitDialog(
					TypeSelectionActivity.this);
			private boolean initializationError = false;

			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				// Runs off the UI thread: building the grouped list reads the data, and only then
				// can setCurrentIndex search its rows.
				try {
					groupedTypes = new GroupedTypes(new Types(getRubricLabel(),
							subclassTranslit));
					setCurrentIndex();
					// Removing the old choice means the result intent carries a "type" extra only
					// when the user clicks a row.
					intentParams.removeExtra("type");
				} catch (DataException e) {
					// A data error cancels the task, so onCancelled runs instead of onPostExecute
					// and shows the connection or cache handling before finishing.
					initializationError = true;
					cancel(false);
				}
				return null;
			}

			@Override
			protected void onCancelled() {
				dialog.dismiss();
				initializationTask = null;
				// Without an error, cancellation comes from onPause, and the activity simply
				// finishes with no choice.
				if (!initializationError) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					handleConnectionOrCacheProblem(new Runnable() {

						@Override
						public void run() {
							setResult(RESULT_CANCELED);
							finish();
						}
					});
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (!initializationError) {
					// Any exception while building the list is ignored; the dialog is still
					// dismissed and the activity still marked initialized.
					try {
						listViewContent = (ListView) findViewById(R.id.activity_type_selectionListViewContent);
						initializeRest();
					} catch (Exception e) {
					}
				}

				dialog.dismiss();
				initializationTask = null;
				initialized = true;
			}
		};
		initializationTask.execute();
	}

	protected void initializeRest() {

		// Adapter positions map one to one onto groupedTypes entries, with the "any" entry at
		// position 0.
		listViewContent.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				GroupedTypeRecordItem groupedTypeRecordItem = groupedTypes
						.get(position);
				ClassifierRecordItem recordItem = groupedTypeRecordItem
						.getClassifierRecordItem();

				String text;
				// The "any" row's label gets the grand total summed from every record's count,
				// shown only when above zero.
				if (recordItem.getType() == SelectableValue.Type.ANY) {
					text = getString(R.string.activity_type_selectionAllTypes);
					long count = groupedTypes.getTypes().getGrandTotal();
					if (count > 0) {
						text += " (" + count + ")";
					}
				} else {
					Node node = recordItem.getValue().getData();

					ElementValueRetriever elementValueRetriever = getElementValueRetriever();

					// A header row holds a copy of its first member's data, which still contains
					// the typegroup element, so its label comes from the group title and its count
					// from the computed group sum.
					if (groupedTypeRecordItem.getType() == GroupedTypeRecordItem.Type.GROUP_HEADER) {
						text = elementValueRetriever.getElementValue(node,
								"typegroup", "title");
					} else {
						text = elementValueRetriever.getElementValue(node,
								"title");
					}

					String s;
					if (groupedTypeRecordItem.getType() == GroupedTypeRecordItem.Type.GROUP_HEADER) {
						s = Integer.toString(groupedTypeRecordItem
								.getGroupCount());
					} else {
						s = elementValueRetriever.getElementValue(node, "count");
					}
					// For example, a header whose members have counts 3 and 5 shows its group
					// title followed by "(8)".
					if (text == null) {
						text = "No data available";
					}
					if (s != null) {
						text += " (" + s + ")";
					}
				}

				LinearLayout body = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.activity_type_selection_item, null);

				// Item text
				TextView textViewItem = (TextView) body
						.findViewById(R.id.activity_type_selection_itemTextViewContent);
				textViewItem.setText(text);
				textViewItem.setText(text);

				// Current selected indicator
				ImageView imageView = (ImageView) body
						.findViewById(R.id.activity_type_selection_itemImageViewRadioButton);
				imageView
						.setImageResource((position == currentIndex) ? R.drawable.btn_radio_on
								: R.drawable.btn_radio_off);

				// Indentation
				TextView textViewIndent = (TextView) body
						.findViewById(R.id.activity_type_selection_itemTextViewIndent);
				// The indent is shown only for group members, so header and ungrouped rows stay
				// flush left.
				textViewIndent
						.setVisibility(groupedTypeRecordItem.getType() == GroupedTypeRecordItem.Type.GROUP_MEMBER ? View.VISIBLE
								: View.GONE);

				return body;
			}

			@Override
			public long getItemId(int position) {
				long result;
				try {
					ClassifierRecordItem recordItem = (ClassifierRecordItem) getItem(position);
					// The "any" row gets id -1; any other row parses its "id" element, and a
					// missing or non-numeric id yields -999999999.
					if (recordItem.getType() == SelectableValue.Type.ANY) {
						result = -1;
					} else {
						ElementValueRetriever elementValueRetriever = getElementValueRetriever();
						result = Long.parseLong(elementValueRetriever
								.getElementValue(recordItem.getValue()
										.getData(), "id"));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					result = -999999999;
				}
				return result;
			}

			@Override
			public Object getItem(int position) {
				return groupedTypes.get(position).getClassifierRecordItem();
			}

			@Override
			public int getCount() {
				int result;
				// If reading the size fails while there is no connection, a dialog on the UI
				// thread offers to finish the activity, and the list shows no rows.
				try {
					result = groupedTypes.size();
				} catch (Exception e) {
					final ConnectionChecker connectionChecker = new ConnectionChecker(
							TypeSelectionActivity.this);
					if (!connectionChecker.isConnectionPresent()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								connectionChecker
										.showNoConnectionDialog(new Runnable() {
											@Override
											public void run() {
												TypeSelectionActivity.this
														.finish();
											}
										});
							}
						});
					}
					result = 0;
				}
				return result;
			}

		});

		listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ClassifierRecordItem recordItem = groupedTypes.get(position)
						.getClassifierRecordItem();
				// A header row hands back its synthesized group record, and the "typeGroupHeader"
				// extra tells the caller that the choice is a whole group.
				ClassifierRecordSurrogate surrogate = (ClassifierRecordSurrogate) recordItem
						.getSurrogate();

				intentParams.putExtra("type", (Parcelable) surrogate);
				intentParams.putExtra("typeGroupHeader", groupedTypes.get(position)
						.getType() == GroupedTypeRecordItem.Type.GROUP_HEADER);
				setResult(RESULT_OK, intentParams);
				finish();
			}
		});

		// Scrolls to the chosen row, or to the top when nothing matched.
		listViewContent.setSelection(currentIndex < 0 ? 0 : currentIndex);

		Button cancelButton = (Button) findViewById(R.id.activity_type_selectionButtonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the default RESULT_CANCELED for the caller.
				finish();
			}
		});
	}

	/**
	 * An "any" type selects row 0; otherwise rows from 1 on are scanned for the first concrete row
	 * whose title equals the incoming type's title. Header rows are concrete too and carry the
	 * group title, so a type titled like its group matches the header first. Any exception, such
	 * as a missing "type" extra, leaves currentIndex unchanged.
	 */
	private void setCurrentIndex() {
		try {
			ClassifierRecordSurrogate typeSurrogate = getIntent()
					.getParcelableExtra("type");
			if (typeSurrogate.getType() == SelectableValue.Type.ANY) {
				currentIndex = 0;
			} else {
				String typeTitle = typeSurrogate.getValue().getTitle();
				for (int i = 1; i < groupedTypes.size(); ++i) {
					GroupedTypeRecordItem groupedTypeRecordItem = groupedTypes
							.get(i);
					ClassifierRecordItem classifierRecordItem = groupedTypeRecordItem
							.getClassifierRecordItem();
					if (classifierRecordItem.getType() == SelectableValue.Type.CONCRETE_VALUE) {
						Node node = classifierRecordItem.getValue().getData();
						ElementValueRetriever elementValueRetriever = getElementValueRetriever();
						String title = elementValueRetriever.getElementValue(
								node, "title");
						if (title != null && title.equals(typeTitle)) {
							currentIndex = i;
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	@Override
	protected void onPause() {
		// When no load is running the task field is null, and the resulting exception is ignored.
		cancelInitialization();
		super.onPause();
	}

	private void cancelInitialization() {
		try {
			initializationTask.cancel(true);
		} catch (Exception e) {
			return;
		}
	}

	public String getRubricLabel() {
		final String EXTRA_RUBRICS = "rubric";

		ClassifierRecordSurrogate rubricSurrogate = getIntent()
				.getParcelableExtra(EXTRA_RUBRICS);
		// Returns null when the intent has no "rubric" extra.
		return rubricSurrogate != null ? rubricSurrogate.getValue()
				.getTranslit() : null;
	}

	/**
	 * The constructor reads the data, fills the rows and then computes the header sums; the sums
	 * need the rows already in place.
	 */
	protected static class GroupedTypes extends LinkedList<GroupedTypeRecordItem> {
		private static final long serialVersionUID = -2935085073596607232L;
		private Types types;

		public Types getTypes() {
			return types;
		}

		public GroupedTypes(Types types) throws DataException {
			this.types = types;
			types.readData3();
			fill();
			calculateGroupCounts();
		}

		/**
		 * Walks backwards so each header receives the sum of the members below it. For rows
		 * [header A, 3, 5, ungrouped, header B, 2], B gets 2 and A gets 8. An ungrouped row resets
		 * the sum, and unparsable counts are skipped.
		 */
		private void calculateGroupCounts() {
			ElementValueRetriever elementValueRetriever = new ElementValueRetriever();
			int sum = 0;
			for (int i = size() - 1; i >= 0; --i) {
				GroupedTypeRecordItem item = get(i);

				switch (item.getType()) {
				case GROUP_HEADER:
					item.setGroupCount(sum);
					sum = 0;
					break;

				case GROUP_MEMBER:
					String countString = elementValueRetriever.getElementValue(
							item.getClassifierRecord().getData(), "count");
					try {
						int count = Integer.parseInt(countString);
						sum += count;
					} catch (NumberFormatException badDataIgnored) {
						badDataIgnored.printStackTrace();
					}
					break;

				case UNGROUPED:
					sum = 0;
					break;
				}
			}
		}

		/**
		 * A header is inserted whenever a concrete row's group id differs from the previous row's,
		 * so only consecutive runs group together; a group id that reappears after a break gets a
		 * second header. Rows without a group id, including "any", become UNGROUPED and reset the
		 * comparison.
		 */
		private void fill() {
			ElementValueRetriever elementValueRetriever = new ElementValueRetriever();
			String typeGroup;
			String lastTypeGroupId = null;
			for (int i = 0; i < getTypes().size(); ++i) {
				ClassifierRecordItem recordItem = getTypes().get(i);
				typeGroup = null;
				if (recordItem.getType() == SelectableValue.Type.CONCRETE_VALUE) {
					String typeGroupId = elementValueRetriever
							.getElementValue(recordItem.getValue().getData(),
									"typegroup", "id");
					typeGroup = typeGroupId;
					if ((typeGroup != null)
							&& (!typeGroup.equals(lastTypeGroupId))) {
						add(new GroupedTypeRecordItem(
								GroupedTypeRecordItem.Type.GROUP_HEADER,
								createHeaderRecordItem(elementValueRetriever,
										recordItem)));
					}
				}

				add(new GroupedTypeRecordItem(
						(typeGroup != null) ? GroupedTypeRecordItem.Type.GROUP_MEMBER
								: GroupedTypeRecordItem.Type.UNGROUPED,
						recordItem));
				lastTypeGroupId = typeGroup;
			}
		}

		/**
		 * Deep-clones the member's data and overwrites its id, title and translit with the
		 * typegroup values; the new record is keyed by the parsed group id.
		 */
		private ClassifierRecordItem createHeaderRecordItem(
				ElementValueRetriever elementValueRetriever,
				ClassifierRecordItem recordItem) {
			ClassifierRecord classifierRecord = recordItem.getValue();
			Node data = classifierRecord.getData();
			Node headerData = data.cloneNode(true);
			String typeGroupIdString = elementValueRetriever.getElementValue(
					data, "typegroup", "id");
			long typeGroupId = Long.parseLong(typeGroupIdString);
			elementValueRetriever.setElementValue(headerData, typeGroupIdString,
					"id");
			String typeGroupTitle = elementValueRetriever.getElementValue(data,
					"typegroup", "title");
			elementValueRetriever.setElementValue(headerData, typeGroupTitle,
					"title");
			String typeGroupTranslit = elementValueRetriever.getElementValue(
					data, "typegroup", "translit");
			elementValueRetriever.setElementValue(headerData,
					typeGroupTranslit, "translit");

			ClassifierRecord newClassifierRecord = new ClassifierRecord(
					typeGroupId, headerData);
			ClassifierRecordItem newClassifierRecordItem = new ClassifierRecordItem(
					recordItem.getType(), newClassifierRecord);

			return newClassifierRecordItem;
		}
	}

	protected static class GroupedTypeRecordItem {
		/**
		 * Only header rows get a value, set by calculateGroupCounts.
		 */
		public int groupCount = 0;
		private Type type;
		private ClassifierRecordItem classifierRecordItem;

		public static enum Type {
			GROUP_HEADER, GROUP_MEMBER, UNGROUPED,
		}

		public GroupedTypeRecordItem(Type type,
				ClassifierRecordItem classifierRecordItem) {
			this.type = type;
			this.classifierRecordItem = classifierRecordItem;
		}

		public int getGroupCount() {
			return groupCount;
		}

		public void setGroupCount(int groupCount) {
			this.groupCount = groupCount;
		}

		public Type getType() {
			return type;
		}

		public ClassifierRecordItem getClassifierRecordItem() {
			return classifierRecordItem;
		}

		public ClassifierRecord getClassifierRecord() {
			return getClassifierRecordItem().getValue();
		}
	}

	/**
	 * Adds a synthetic "any" item at position 0 in front of the model's records, and totals their
	 * counts while records are parsed.
	 */
	private class Types extends ClassifierModel {
		private ClassifierRecordItem any = new ClassifierRecordItem(
				SelectableValue.Type.ANY, null);
		private long grandTotal = 0;
		private String rubricTranslit;
		private String subclassTranslit;

		public Types(String rubricTranslit, String subclassTranslit) {
			super(TypeSelectionActivity.this);
			this.rubricTranslit = rubricTranslit;
			this.subclassTranslit = subclassTranslit;
		}

		public long getGrandTotal() {
			return grandTotal;
		}

		@Override
		protected String getClassifierUrlPath() {
			// With rubric translit "r" and subclass translit "s", this gives
			// "r/categories/s/sub_categories".
			return rubricTranslit + "/categories/" + subclassTranslit
					+ "/sub_categories";
		}

		@Override
		public int size() {
			int result;
			try {
				// The extra one is for the "any" row; on a data error the problem is reported and
				// no rows are shown.
				result = super.size() + 1;
			} catch (DataException e) {
				handleConnectionOrCacheProblem();
				result = 0;
			}
			return result;
		}

		@Override
		public ClassifierRecordItem get(int position) {
			ClassifierRecordItem result;
			try {
				// Position 0 is the "any" item; position n maps to record n-1.
				result = position == 0 ? any : new ClassifierRecordItem(
						SelectableValue.Type.CONCRETE_VALUE,
						getRecordList().get(position - 1));
			} catch (DataException e) {
				handleConnectionOrCacheProblem();
				result = new ClassifierRecordItem();
			}
			return result;
		}

		@Override
		protected NodeHandler getNodeHandler() {
			return new NodeHandler() {

				@Override
				public void handle(Node node) {
					// Each parsed node adds its "count" to grandTotal; a missing or non-numeric
					// count is skipped.
					try {
						String countString = NodeValueRetriever
								.getElementValue(node, "count");
						long count = Long.parseLong(countString);
						grandTotal += count;
					} catch (NumberFormatException badDataIgnored) {
						;
					}
				}
			};
		}
	}
}
