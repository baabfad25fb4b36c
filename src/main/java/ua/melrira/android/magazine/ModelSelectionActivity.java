/*
 * Lets the user pick a car model for a make passed in the launching intent, and returns the choice
 * to the caller. On first resume an AsyncTask loads the make's models into a Models list, with a
 * leading "any" entry. GroupedModels then flattens that list into header, member and ungrouped
 * rows and sums each group's counts. On the UI thread the result feeds a ListView adapter that
 * draws radio rows. The OK buttons write the chosen row's surrogate back into the activity's own
 * intent and finish. Pausing while the load runs cancels it, which closes the screen.
 */
package ua.melrira.android.magazine;

import android.app.Activity;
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

import com.google.analytics.tracking.android.Fields;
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
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.xml.ElementValueRetriever;
import ua.melrira.android.magazine.xml.NodeHandler;
import ua.melrira.android.magazine.xml.NodeValueRetriever;

public class ModelSelectionActivity extends ActivityBase
{

    private static final String SCREEN_LABEL = "Model Selection Screen";
    /**
     * Row whose radio is shown as on and which the OK buttons return. It starts at the incoming
     * model's row, or 0, and changes on each click.
     */
    private int iSelPosition = 0;
    /**
     * Set only after a load completes, so later resumes reuse the list instead of reloading.
     */
    private boolean initialized = false;
    /**
     * Row of the incoming "model" extra inside groupedModels. It stays -1 when there is no extra
     * or no title matches.
     */
    private int currentIndex = -1;
    private ListView listViewContent;
   
    /**
     * The launching intent. It is later handed back as the result, so extras the caller sent come
     * back with the choice added.
     */
    private Intent intentParams;
    private GroupedModels groupedModels;
    private AsyncTask<Object, Object, Object> initializationTask;
    /**
     * Value of the "counter" extra. When it equals 2 the OK-plus button is hidden.
     */
    private int iMakesModelCounter;   
    private String makeTranslit;
    private String makeTitle;
	
    
    
    /**
     * Ordinary override of onStart().
     * 
     */
    @Override
    public void onStart() {
        // Screen name is set in onCreate, which the lifecycle runs before onStart, so this hit is
        // recorded under that name.
        super.onStart();
        // Send the screen view. 
        MyApp.getGaTracker().send(MapBuilder.createAppView().build());
    }
    /**
     * Ordinary override of onCreate().
     * 
     * @param savedInstanceState
     */
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set screen name.  
        MyApp.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL); 
    }   
	@Override
	protected void onReadyForInitialization() 
	{
		// Requires a "make" surrogate extra; its translit selects which models are requested and
		// the title is kept alongside.
		setContentView(R.layout.activity_model_selection);
		intentParams = getIntent();
        ClassifierRecordSurrogate  makeSurrogate = (ClassifierRecordSurrogate )
        				intentParams.getParcelableExtra("make");
        iMakesModelCounter = intentParams.getIntExtra("counter", 0);
        makeTranslit = makeSurrogate.getValue().getTranslit();
        makeTitle = makeSurrogate.getValue().getTitle();
	}

	/**
	 * A load is started only until one has completed, so each resume after a cancelled or failed
	 * load retries it.
	 */
	protected void onResume() {
		super.onResume();
		if (!initialized)
			initializeAsynchronously();
	}

	private void initializeAsynchronously() {
		initializationTask = new AsyncTask<Object, Object, Object>() {
			// Shown in onPreExecute and dismissed in either onCancelled or onPostExecute,
			// whichever path the task ends on.
			private WaitDialog dialog = new WaitDialog(ModelSelectionActivity.this);
			// Distinguishes a data failure from a cancel caused by onPause, because both end in
			// onCancelled.
			private boolean initializationError = false;
			@Override
			protected void onPreExecute() {
				dialog.show();
			}
			@Override
			protected Object doInBackground(Object... args) {
				try {
					// Network or cache reading happens here, off the UI thread. The GroupedModels
					// constructor reads, groups and counts in one step.
					groupedModels = new GroupedModels(new Models( getRubricLabel() , makeTranslit) );
					// Must run before the "model" extra is removed below, since setCurrentIndex
					// reads that extra from the same intent object.
					setCurrentIndex();
					if (intentParams == null)
						intentParams = getIntent();
					intentParams.removeExtra("model");
				} catch (DataException e) {
					initializationError = true;
					// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
					// error is handled in one place.
					cancel(false);
				}
				return null;
			}
			@Override
			protected void onCancelled() {
				dialog.dismiss();
				initializationTask = null;
				
				// A plain cancel, as from onPause, closes the screen at once. A data error first
				// goes through the connection or cache handler, which finishes afterwards.
				if (!initializationError)
				{
					setResult(RESULT_CANCELED);
					finish();
				}
				else
				{
					handleConnectionOrCacheProblem(new Runnable(){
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
				// initialization aftermath
				if (!initializationError)
				{
					// onPostExecute runs only for a task that was not cancelled, so groupedModels
					// is built by the time the adapter is attached here.
					try {
						listViewContent = (ListView) findViewById(R.id.activity_model_selectionListViewContent);
						initializeRest();
					} catch (Exception e) {}			
				}
				// left overs
				dialog.dismiss();
				initializationTask = null;
				initialized =true;
				// Re-applies the selection and redraws the rows once the adapter has data, so the
				// preselected radio is visible.
				if (listViewContent.getAdapter().getCount() > 0){
					listViewContent.setSelection((currentIndex < 0)? 0:currentIndex);
	                ((BaseAdapter) listViewContent.getAdapter()).notifyDataSetChanged();
				}
			}
		};
		initializationTask.execute();
	}

	/**
	 * Presents the classifier records with one extra "any" record at index 0, so record i of the
	 * underlying list appears at index i+1.
	 */
	@SuppressWarnings("unused")
	private class Models extends ClassifierModel 
	{
	    private ClassifierRecordItem any = new ClassifierRecordItem(SelectableValue.Type.ANY, null);
		private String rubricTranslit;
		private String makeTranslit;
        /**
         * Sum of every numeric "count" element seen while parsing. The adapter shows it beside the
         * "all models" row when it is positive.
         */
        private long grandTotal = 0;

        public Models(String rubricTranslitAttribute, String makeTranslitAttribute)
		{
			super(ModelSelectionActivity.this);
			this.rubricTranslit = rubricTranslitAttribute;
			this.makeTranslit = makeTranslitAttribute;
		}
		
        public long getGrandTotal() {
            return grandTotal;
        }


		@Override
		protected NodeHandler getNodeHandler() {
	        // Called once per parsed element. Elements whose count is missing or non-numeric add
	        // nothing to the total.
	        return new NodeHandler(){
				@Override
				public void handle(Node element) {
					try {
						long count = Long.parseLong(NodeValueRetriever.getElementValue(element, "count"));
						grandTotal += count;
					} catch (NumberFormatException e){
					}
				}};
		}
	
		@Override
		protected String getClassifierUrlPath() {
			// For example, rubric "cars" and make "audi" give the path cars/makes/audi/models.
			return rubricTranslit + "/makes/" + makeTranslit + "/models";
		}
		@Override
		public int size() {
			int result;
			try {
				// On a data error the size becomes 0 rather than 1, so an empty list is shown
				// while the problem handler runs.
				result = super.size() + 1;  // There is one special record in addition
			} catch (DataException e){
				ModelSelectionActivity.this.handleConnectionOrCacheProblem();
				result = 0;
			}
			return result;
		}
		@Override
		public ClassifierRecordItem get(int index) {
			ClassifierRecordItem result;
			try {
				// Index 0 always returns the shared "any" item. Other indices wrap a fresh item
				// around the record at index-1.
				result = (index == 0)?  any : new ClassifierRecordItem(
					SelectableValue.Type.CONCRETE_VALUE,
					getRecordList().get(index-1));
			} catch (DataException e) {
                ModelSelectionActivity.this.handleConnectionOrCacheProblem();
                result = new ClassifierRecordItem();
			}
			return result;
		}

	}
	
	/**
	 * Rows in display order: for each model group, a synthetic header precedes its consecutive
	 * members, and models without a group stay ungrouped.
	 */
	protected static class GroupedModels extends LinkedList<GroupedModelRecordItem>
	{		
		private static final long serialVersionUID = -2935085073596607232L;
        private Models models;
		
		public Models getModels() {
		    return models;
		}

        /**
         * readData must come first because fill walks the loaded models, and calculateGroupCounts
         * needs the headers that fill inserts.
         */
        public GroupedModels(Models modelsAttribute) throws DataException {		
		    models = modelsAttribute;
			models.readData();
			fill();
			calculateGroupCounts();
		}

        /**
         * Walks backward so each member's count is summed before its header is reached. For rows
         * any, H1, A(2), B(3), C, H2, D(5), H2 gets 5, C resets the sum, and H1 gets 5.
         */
        private void calculateGroupCounts()
        {
           ElementValueRetriever elementValueRetriever = new ElementValueRetriever();
           int sum = 0;
           for (int i = size()-1; i >= 0 ; --i)
           {
               GroupedModelRecordItem item = get(i);
               switch (item.getType())
               {
                   // An ungrouped row ends any run of members, so its neighbours' counts never
                   // leak into a header.
                   case UNGROUPED :
                       sum = 0;
                       break;
                   case GROUP_HEADER :
                       item.setGroupCount(sum);
                       sum = 0;
                       break;
                   case GROUP_MEMBER :
                       String countString = elementValueRetriever.getElementValue(item.getClassifierRecord().getData(), "count");
                       int count;
                       try {
                           count = Integer.parseInt(countString);
                           sum += count;
                       } catch (NumberFormatException badDataIgnored) {
                           badDataIgnored.printStackTrace();
                       } 
                       break;
               }
           }
        }

		/**
		 * A header is inserted whenever the group id changes from the previous row. For any,
		 * A(g1), B(g1), C(no group), D(g2) this gives any, H1, A, B, C, H2, D. A group that
		 * reappears after other rows gets a second header.
		 */
		private void fill() {
			ElementValueRetriever elementValueRetriever = new ElementValueRetriever();
			String lastModelGroupId = null;
			for (int i = 0; i < getModels().size(); ++i)
			{
				ClassifierRecordItem recordItem = getModels().get(i);
				
				String modelGroupId = null;
				if (recordItem.getType() == SelectableValue.Type.CONCRETE_VALUE) 
				{
					// Check if the model header should be created
					modelGroupId = elementValueRetriever.getElementValue(
						recordItem.getValue().getData(), "modelgroup", "id");
					// The "any" item and models without a modelgroup id get no header and become
					// UNGROUPED rows.
					if (modelGroupId != null && !modelGroupId.equals(lastModelGroupId))
						add(new GroupedModelRecordItem(		// If it is a new model group, create header
							GroupedModelRecordItem.Type.GROUP_HEADER,
							createHeaderRecordItem(elementValueRetriever, recordItem)));
				}			
				// Create actual model item
				add(new GroupedModelRecordItem(
					(modelGroupId != null) ?
					GroupedModelRecordItem.Type.GROUP_MEMBER : GroupedModelRecordItem.Type.UNGROUPED,
					recordItem));
				// Also reset to null after ungrouped rows, so a group that resumes after them gets
				// a new header.
				lastModelGroupId = modelGroupId;
			}
		}
		/**
		 * Builds the header from a deep copy of the first member's data, with id, title and
		 * translit replaced by the modelgroup values. The modelgroup element itself stays in the
		 * copy.
		 */
		private ClassifierRecordItem createHeaderRecordItem(
				ElementValueRetriever elementValueRetriever,
				ClassifierRecordItem recordItem) {
			ClassifierRecord classifierRecord = recordItem.getValue();
			Node data = classifierRecord.getData();
			// Copying keeps the member's own node unchanged while the header's fields are
			// overwritten.
			Node headerData = data.cloneNode(true);
			
			// New ClassifierRecord
			String modelGroupIdString = elementValueRetriever.getElementValue(data, "modelgroup", "id");
			// The group id must be numeric; a non-numeric id throws NumberFormatException, which
			// the constructor does not catch.
			long modelGroupId = Long.parseLong(modelGroupIdString);
			
			elementValueRetriever.setElementValue(headerData, modelGroupIdString, "id");
			
			String modelGroupTitle = elementValueRetriever.getElementValue(data, "modelgroup", "title");
			elementValueRetriever.setElementValue(headerData, modelGroupTitle, "title");
			
			String modelGroupTranslit = elementValueRetriever.getElementValue(data, "modelgroup", "translit");
			elementValueRetriever.setElementValue(headerData, modelGroupTranslit, "translit");
			
			// The record id is the group id, so getItemId and the returned surrogate refer to the
			// group rather than to a model.
			ClassifierRecord newClassifierRecord = new ClassifierRecord (modelGroupId, headerData);
			
			// New ClassifierRecordItem
			ClassifierRecordItem newClassifierRecordItem = new ClassifierRecordItem(
				recordItem.getType(), newClassifierRecord);
			return newClassifierRecordItem;
		}
	}


	/**
	 * One list row: the wrapped classifier item plus its row role. Headers also carry the total of
	 * their members' counts.
	 */
	protected static class GroupedModelRecordItem {
	    public static enum Type {
	        GROUP_HEADER, GROUP_MEMBER, UNGROUPED;
	    }
		/**
		 * Meaningful only for GROUP_HEADER rows. It stays 0 for other rows and for a header whose
		 * members have no numeric counts.
		 */
		public int groupCount = 0;
		private ClassifierRecordItem classifierRecordItem;

	    private Type type;
		public GroupedModelRecordItem(Type typeAttribute, 
				ClassifierRecordItem classifierRecordItemAttribute) {
			type = typeAttribute;
			classifierRecordItem = classifierRecordItemAttribute;
		}
        public int getGroupCount() {
            return groupCount;
        }
        public void setGroupCount(int groupCountAttribute) {
            this.groupCount = groupCountAttribute;
        }
        public Type getType() {
            return type;
        }
		public ClassifierRecordItem getClassifierRecordItem() 
        {
	        return classifierRecordItem;
        }
		public ClassifierRecord getClassifierRecord() {
	        return getClassifierRecordItem().getValue();
        }

	}

	/**
	 * Attaches the adapter over groupedModels and wires the click and button handlers. It must run
	 * on the UI thread after groupedModels is built.
	 */
	protected void initializeRest() {
        listViewContent.setAdapter(new BaseAdapter() {
            @Override
            public View getView(final int iPosition, View convertView,
                    ViewGroup parent) {
            	// Adapter positions map one-to-one onto groupedModels rows, including headers.
            	GroupedModelRecordItem groupedModelRecordItem = groupedModels.get(iPosition);
            	ClassifierRecordItem recordItem = groupedModelRecordItem.getClassifierRecordItem();
                String txtItem;
                // The "any" row shows a localized label, with the parsed grand total appended only
                // when it is above zero.
                if (recordItem.getType() == SelectableValue.Type.ANY){
                    txtItem = getString(R.string.activity_model_selectionAllModels);
                    long grandTotal = groupedModels.getModels().getGrandTotal();
                    if (grandTotal > 0)
                    	txtItem += " ("+ grandTotal + ")";
                    
                	
                } else {
                	Node node = recordItem.getValue().getData();
        			ElementValueRetriever elementValueRetriever = getElementValueRetriever();

        			// Headers take their label from the copied modelgroup title. Members and
        			// ungrouped rows use the record's own title.
        			if (groupedModelRecordItem.getType() == GroupedModelRecordItem.Type.GROUP_HEADER)
           				txtItem = elementValueRetriever.getElementValue(node, "modelgroup", "title");
        			else
           				txtItem = elementValueRetriever.getElementValue(node, "title");
        			
        			String count;
        			if (groupedModelRecordItem.getType() == GroupedModelRecordItem.Type.GROUP_HEADER)
        				count = Integer.toString(groupedModelRecordItem.getGroupCount());
        			else
        				count = elementValueRetriever.getElementValue(node, "count");

        			// The count is appended only when both title and count exist. A missing title
        			// falls back to a fixed placeholder text.
        			if(count != null && txtItem != null)
                        txtItem += " ("+ count + ")"; 
            		if (txtItem == null) 
            			txtItem = "No data available";
                }
                // Inflates a new row on every call instead of reusing convertView.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
                LinearLayout layoutItem = (LinearLayout) inflater
                        .inflate(R.layout.activity_model_selection_item, null);

                TextView textViewItem = (TextView) layoutItem
                        .findViewById(R.id.activity_model_selection_itemTextViewContent);
                textViewItem.setText(txtItem);
                textViewItem.setText(txtItem);

                ImageView imageViewRadioButton = (ImageView) layoutItem
                        .findViewById(R.id.activity_model_selection_itemImageViewRadioButton);
                // Radio state comes only from iSelPosition, so the click handler must call
                // notifyDataSetChanged for the change to show.
                imageViewRadioButton
                        .setImageResource(((iPosition == iSelPosition) ?
                                R.drawable.btn_radio_on : R.drawable.btn_radio_off));

                TextView textViewIndent = (TextView) layoutItem
                        .findViewById(R.id.activity_model_selection_itemTextViewIndent);
                // Only group members are indented under their header; headers and ungrouped rows
                // are flush.
                textViewIndent.setVisibility((groupedModelRecordItem.getType() == GroupedModelRecordItem.Type.GROUP_MEMBER) ? View.VISIBLE : View.GONE);
                
                return layoutItem;
            }
            
            // The "any" row gets -1. Other rows get their numeric "id", which is the group id for
            // headers. A missing or non-numeric id yields -999999999.
            @Override
            public long getItemId(int iPosition) {
              
              long id=-999999999L;
              try {
            	  ClassifierRecordItem recordItem = (ClassifierRecordItem) getItem(iPosition);
            	  if (recordItem.getType() == SelectableValue.Type.ANY){
            		  id = -1L;
            	  }else{
            		  
            		  ElementValueRetriever elementValueRetriever = getElementValueRetriever();
            		  id = Long.parseLong(elementValueRetriever.getElementValue(recordItem.getValue().getData(), "id"));
            	  }
              }catch (NumberFormatException e) {
            	  id = -999999999L;
            	  e.printStackTrace();
      		  }
              
              return id;
            }
            
            @Override
            public Object getItem(int position) {
                return groupedModels.get(position).getClassifierRecordItem();
            }

            @Override
            public int getCount() {
    			// If reading the size throws, 0 is returned. When no connection is present a
    			// dialog is posted to the UI thread, and it finishes the activity once dismissed.
    			int iSize = 0;
    			try {
    				iSize = groupedModels.size();
    			} catch (Exception e) {
                    final ConnectionChecker connectionChecker = new ConnectionChecker(ModelSelectionActivity.this);
                    if (!connectionChecker.isConnectionPresent()) {
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                connectionChecker.showNoConnectionDialog(new Runnable(){
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                            }
                        });
                    }
    			}
                return iSize;
            }
        });

        listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only moves the radio; nothing is returned until an OK button is pressed.
                iSelPosition = position;
                MyLog.v("ModelSelectionActivity:", " onUtemClick, positione="+ position+", curIndex=" +currentIndex);
                
                ((BaseAdapter)listViewContent.getAdapter()).notifyDataSetChanged();
            }
        });
        
        // Falls back to the top row when the incoming model was not found.
        int iListPosition = (currentIndex < 0)? 0:currentIndex;
		listViewContent.setSelection(iListPosition);
		
		Button cancelButton = (Button) findViewById(R.id.activity_model_selectionButtonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			    	finish();
			    }
			});
		
			
		  Button okButton = (Button) findViewById(R.id.activity_model_selectionButtonOk);
	        okButton.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                	// Returns the caller's own intent with the chosen model added.
	                	ClassifierRecordItem recordItem = groupedModels.get(iSelPosition).getClassifierRecordItem();
	                	// A header row returns its group surrogate, and the "modelGroupHeader"
	                	// flag tells the caller which kind of row was chosen.
	                	ClassifierRecordSurrogate surrogate = (ClassifierRecordSurrogate) recordItem.getSurrogate();
	                	if (intentParams == null)
	                		intentParams = getIntent();
	                	// The "model" extra was removed during loading, so this is the only
	                	// "model" value the caller receives.
	                	intentParams.putExtra("model", (Parcelable) surrogate);
	                	intentParams.putExtra("modelGroupHeader", groupedModels.get(iSelPosition).getType() == GroupedModelRecordItem.Type.GROUP_HEADER);
	                	intentParams.putExtra("plus", false);
	                	setResult(Activity.RESULT_OK, intentParams);
	                	finish();
	                }
	            });
	        
	      Button okPlusButton = (Button) findViewById(R.id.activity_model_selectionButtonOkPlus);
	        // Any other counter value, including the default 0, keeps the OK-plus button visible.
	        if (iMakesModelCounter == 2)
	        	okPlusButton.setVisibility(View.GONE);
	        else
	        	okPlusButton.setVisibility(View.VISIBLE);

	        // Same result as OK except that "plus" is true.
	        okPlusButton.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                	
	                	ClassifierRecordItem recordItem = groupedModels.get(iSelPosition).getClassifierRecordItem();
	                	ClassifierRecordSurrogate surrogate = (ClassifierRecordSurrogate) recordItem.getSurrogate();
	                	if (intentParams == null)
	                		intentParams = getIntent();
	                	intentParams.putExtra("model", (Parcelable) surrogate);
	                	intentParams.putExtra("modelGroupHeader", groupedModels.get(iSelPosition).getType() == GroupedModelRecordItem.Type.GROUP_HEADER);
	                	intentParams.putExtra("plus", true);
	                	setResult(Activity.RESULT_OK, intentParams);
	                	finish();
	                }
	            });
	        
	}

	/**
	 * Runs on the background thread after grouping. Any exception, such as a missing "model"
	 * extra, is swallowed and leaves currentIndex at -1.
	 */
	private void setCurrentIndex() {
		try {
			ClassifierRecordSurrogate modelSurrogate = (ClassifierRecordSurrogate) 
					getIntent().getParcelableExtra("model");
			// An "any" model maps to row 0, where Models always places the "any" item.
			if (modelSurrogate.getType() == SelectableValue.Type.ANY)
				currentIndex = 0;
			else {
				String modelTitle = modelSurrogate.getValue().getTitle();
				// Starts at 1 to skip the "any" row. The first title match wins, and headers hold
				// the group title in "title", so a header can match before its members.
				for (int i = 1; i < groupedModels.size(); ++i) {
					ClassifierRecordItem classifierRecordItem = groupedModels.get(i).getClassifierRecordItem();
					if (classifierRecordItem.getType() == SelectableValue.Type.CONCRETE_VALUE) {
						Node node = classifierRecordItem.getValue().getData();
						ElementValueRetriever elementValueRetriever = getElementValueRetriever();
						String title = elementValueRetriever.getElementValue(node, "title");
						if (title != null && title.equals(modelTitle)) {
							currentIndex = i;
							break;
						}
					}
				}
			}
		} catch (Exception ignored) {
		}
		// The radio and OK start at the incoming model; at row 0 when none matched.
		iSelPosition = currentIndex;
	    if (iSelPosition == -1) // currentIndex stays -1 when no model matched
	        iSelPosition = 0;
	}

	@Override
	protected void onPause() {
		// Cancelling a running load triggers onCancelled, which finishes the activity with
		// RESULT_CANCELED.
		cancelInitialization();
		super.onPause();
	}
	
	private void cancelInitialization(){
		try {
			// After a load finishes the task field is null, and the resulting exception is
			// ignored, so pausing then does nothing here.
			initializationTask.cancel(true);
		} catch (Exception e) {}
	}
	
	/**
	 * Returns the translit of the "rubric" surrogate extra, or null when the caller sent none.
	 */
	public String getRubricLabel() {
		String rubricTranslit;
		ClassifierRecordSurrogate rubricSurrogate = (ClassifierRecordSurrogate) getIntent().getParcelableExtra("rubric");
		if (rubricSurrogate != null)
			rubricTranslit = rubricSurrogate.getValue().getTranslit();
		else
			rubricTranslit = null;
		return rubricTranslit;
	}


}
