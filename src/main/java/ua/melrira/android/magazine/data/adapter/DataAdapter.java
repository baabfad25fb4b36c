/*
 * Turns data from a DataProvider into app records: single adverts, lists of classifier entries,
 * decoded photos and pages of search results. Most paths read JSON text, either from a stream
 * (parseJson) or from an already fetched string (parseJson2), convert it to a DOM with
 * MelriRaJson2DomConverter, and hand the nodes to a NodeFilter whose predicate picks nodes and
 * whose handler builds records into a list. The search methods share instance fields (timing
 * stamps, first-advert tracking, saved keys and counters) that each call resets and overwrites, so
 * after a call they describe only the latest search. getSearchResults2 also reads and writes
 * static state on VehicleListActivity, while getSearchResults3 takes the same inputs as arguments.
 */
package ua.melrira.android.magazine.data.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.TestModeParams;
import ua.melrira.android.magazine.VehicleListActivity;
import ua.melrira.android.magazine.data.DataException;
import ua.melrira.android.magazine.data.provider.DataProvider;
import ua.melrira.android.magazine.data.provider.DataProviderFactory;
import ua.melrira.android.magazine.data.record.AdvertRecord;
import ua.melrira.android.magazine.data.record.ClassifierRecord;
import ua.melrira.android.magazine.data.record.PhotoRecord;
import ua.melrira.android.magazine.data.record.SearchRecord;
import ua.melrira.android.magazine.data.search.SearchRecordList;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.xml.MelriRaJson2DomConverter;
import ua.melrira.android.magazine.xml.NodeFilter;
import ua.melrira.android.magazine.xml.NodeHandler;
import ua.melrira.android.magazine.xml.NodeValueRetriever;

public class DataAdapter {

	/**
	 * Chosen once in the constructor; every fetch except getAdvert2 goes through this provider.
	 */
	private DataProvider dataProvider;
	
	/**
	 * Only the first data source is used and the context is ignored; with no arguments the factory
	 * is asked for source 1.
	 */
	public DataAdapter(Context actcontxt, int ... dataSources){
		this.dataProvider = DataProviderFactory.getProvider(dataSources.length > 0 ? dataSources[0] : 1);
	}
	public DataAdapter(int ... dataSources){
		this.dataProvider = DataProviderFactory.getProvider(dataSources.length > 0 ? dataSources[0] : 1);
	}
	
	/**
	 * Returns null when the provider yields no stream; otherwise the whole stream is parsed and
	 * its root element is wrapped with the key. A JSON parse failure reaches the caller as
	 * DataException from parseJson.
	 */
	public AdvertRecord getAdvert(String key,Context activity) throws SAXException, IOException, ParserConfigurationException, DataException{
		InputStream is = dataProvider.getAdvert(key,activity);
		AdvertRecord result = null;
		// The stream is parsed once it is known not to be null.
		if (is!=null) {
			MyLog.v("DataAdapter.getAdvert()","is != null");
			Document doc = parseJson(is);
			result = new AdvertRecord(key, doc.getDocumentElement());
		} else {
			MyLog.v("DataAdapter.getAdvert()","is == null");
		}
		return result;
			
	}
	/**
	 * Builds the URL from string resources as root, advert path, key, "/", partner key, so key
	 * "123" gives root+advertPath+"123/"+partnerKey. It fetches directly over HTTP instead of
	 * using dataProvider. Any exception is caught and a record with a null element is returned, so
	 * the caller never gets null but must handle a record without data.
	 */
	public AdvertRecord getAdvert2(String key,Context context) throws SAXException, IOException, ParserConfigurationException, DataException{
		String url="";
		
		url+=context.getString(R.string.web_url_root);
		url+=context.getString(R.string.web_url_advert);
		url+=key;
		url+="/";
		url += context.getString(R.string.web_url_partner_key);
		
		MyLog.v("DataAdapter.getAdvert2()","trying to get httpResponse with url: "+url);
		AdvertRecord result;
		HttpClient client = null;
		try {
			client = new DefaultHttpClient();  
			HttpGet request = new HttpGet(new URI(url));
			HttpResponse response = client.execute(request);
			BasicResponseHandler handler = new BasicResponseHandler();
			// BasicResponseHandler returns the body as a string and throws for a status of 300 or
			// higher, which sends control to the catch block.
			String httpResponse = handler.handleResponse(response);

			// The body is already held in the string, so consuming the entity only releases what
			// remains of the connection before it is shut down.
			if (response != null) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					entity.consumeContent();
				}
			}
			if (client != null) {
				// Shutting down before parsing frees the connection whatever the parse does; if
				// parsing then throws, the catch block calls shutdown a second time.
				client.getConnectionManager().shutdown();
			}

			Document doc = parseJson2(httpResponse);
			
			MyLog.v("DataAdapter.getAdvert2()"," got dom with urll: "+url);
			result = new AdvertRecord(key, doc.getDocumentElement());

		}
		catch (Exception e) {
			e.printStackTrace();
			MyLog.v("DataAdapter.getAdvert2()","trying to get httpResponse got exception");
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
			MyLog.v("DataAdapter.getAdvert2()"," got dom with urll: "+url);
			// A null element is how callers can tell that fetching or parsing failed.
			result = new AdvertRecord(key, null);
		}
		
		return result;
			
	}
	/**
	 * Same as the three-argument form with no extra per-node handler.
	 */
	public List<ClassifierRecord> getClassifier(String type,Context activity) throws SAXException, IOException, ParserConfigurationException, DataException{
		return getClassifier(type, null,activity);
	}
	/**
	 * Returns null when the stream is missing, unlike getClassifier2, which returns an empty list.
	 * All "resource" elements anywhere under the root are checked, and each accepted one with a
	 * numeric id becomes a ClassifierRecord in document order.
	 */
	public List<ClassifierRecord> getClassifier(final String type, final NodeHandler nodeHandler,Context activity) throws SAXException, IOException, ParserConfigurationException, DataException {
		// Only an initial capacity; the list grows past 100 as needed.
		final List<ClassifierRecord> list = new ArrayList<ClassifierRecord>(100);
		InputStream is = dataProvider.getClassifier(type,activity);
		if (is==null) {
			MyLog.v("DataAdapter. getClassifier()","Failed to open classifier stream: " + type);
			return null;
		} else {
			Document doc = parseJson(is);
			NodeList nodeList = doc.getDocumentElement().getElementsByTagName("resource");
			
			new NodeFilter() {
				
				@Override
				public Predicate getPredicate() {
					return new Predicate() {
						
						@Override
						public boolean isAcceptable(Node node) {
							try{
								// Count "0" or "-3" rejects the node and "5" accepts it; a count
								// Long.parseLong cannot read, such as non-numeric text, falls
								// through to accept it.
								long count = Long.parseLong(NodeValueRetriever.getElementValue(node, "count"));
								return count <= 0 ? false : true;
							}
							catch (NumberFormatException e) {
							}
							return true;
						}
					};
				}
			}.filter(nodeList, new NodeHandler() {
				
				@Override
				public void handle(Node node) {
					try{
						// An id that fails to parse throws NumberFormatException, caught below, so
						// that node is skipped and the caller's handler is not run for it.
						long id = Long.parseLong(NodeValueRetriever.getElementValue(node, "id"));
						ClassifierRecord record = new ClassifierRecord(id, node);
						
						// The caller's handler runs only after the record is built, and anything
						// it throws is swallowed so the record is still added.
						if (nodeHandler != null) {
							try {
								nodeHandler.handle(node);
							}
							catch (Throwable t) {}
						}
						
						list.add(record);
					}
					catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return list;
	}
	/**
	 * Never returns null: a missing stream or a stream with no bytes gives an empty list.
	 * Otherwise it filters and builds records the same way as getClassifier, with extra logging.
	 */
	public List<ClassifierRecord> getClassifier2(final String type, final NodeHandler nodeHandler,Context activity) throws SAXException, IOException, ParserConfigurationException, DataException {
		final List<ClassifierRecord> list = new ArrayList<ClassifierRecord>(100);
		InputStream is = dataProvider.getClassifier2(type,activity);
		if (is==null) {
			MyLog.v("DataAdapter. getClassifier2()","Failed to open classifier stream: " + type);
			return new ArrayList<ClassifierRecord>(1);
		} else {
			MyLog.v("DataAdapter. getClassifier2()","Try to read classifier stream: " + type);	
			// A stream with no data sets res to -1. Only a result of
			// -1 takes the empty-list branch.
			int res = 1;
		    is = new BufferedInputStream(is);
		    // BufferedInputStream supports mark and reset, so one byte can be read to test for
		    // data and then pushed back; reset restores it so the parser still sees the whole
		    // stream.
		    is.mark(1);
		    if (is.read() == -1) res = -1; else is.reset();
		    if (res==-1){
				MyLog.v("------- Classifier2","res==-1");
				return new ArrayList<ClassifierRecord>(1);		    	
		    } else {
				Document doc = parseJson(is);
				NodeList nodeList = doc.getDocumentElement().getElementsByTagName("resource");
				
				new NodeFilter() {
					
					@Override
					public Predicate getPredicate() {
						return new Predicate() {
							
							@Override
							public boolean isAcceptable(Node node) {
								MyLog.v("------- Classifier2","isAcceptable");
								try{
									long count = Long.parseLong(NodeValueRetriever.getElementValue(node, "count"));
									return count <= 0 ? false : true;
								}
								catch (NumberFormatException e) {
								}
								return true;
							}
						};
					}
				}.filter(nodeList, new NodeHandler() {
					
					@Override
					public void handle(Node node) {
						try{
							long id = Long.parseLong(NodeValueRetriever.getElementValue(node, "id"));
							ClassifierRecord record = new ClassifierRecord(id, node);
							
							if (nodeHandler != null) {
								try {
									nodeHandler.handle(node);
								}
								catch (Throwable t) {}
							}
							
							list.add(record);
							// Logs the title of each record added.
							MyLog.v("------- Classifier2","dataList.add() on title = "+NodeValueRetriever.getElementValue(node, "title"));
						}
						catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		return list;
	}
	
	/**
	 * The four getPhoto variants differ only in which provider method supplies the stream;
	 * decodePhoto closes it afterwards.
	 */
	public PhotoRecord getPhoto(String advertKey, String photoFileName, int width,Context activity) throws IOException {
		return decodePhoto(photoFileName, getPhotoStream(advertKey, photoFileName, width,activity));
	}
	public PhotoRecord getPhoto2(String advertKey, String photoFileName, int width,Context activity) throws IOException {
		return decodePhoto(photoFileName, getPhotoStream2(advertKey, photoFileName, width,activity));
	}
	public PhotoRecord getPhoto_Gallery(String advertKey, String photoFileName, int width,Context activity) throws IOException {
		return decodePhoto(photoFileName, getPhotoStream_Gallery(advertKey, photoFileName, width,activity));
	}
	public PhotoRecord getPhoto_LargeGallery(String advertKey, String photoFileName, int width,Context activity) throws IOException {
		return decodePhoto(photoFileName, getPhotoStream_LargeGallery(advertKey, photoFileName, width,activity));
	}
	/**
	 * BitmapFactory.decodeStream returns null for a null or undecodable stream, so the record can
	 * hold a null bitmap. The finally block closes the stream even when decoding throws, and skips
	 * the close for a null stream.
	 */
	private PhotoRecord decodePhoto(String photoFileName, InputStream in) throws IOException {
		try {
			return new PhotoRecord(photoFileName, BitmapFactory.decodeStream(in));
		} finally {
			if (in != null) in.close();
		}
	}
	/**
	 * Returns the raw provider stream; the caller must close it, unlike getPhoto, which closes it
	 * for you.
	 */
	public InputStream getPhotoStream(String advertKey, String photoFileName, int width,Context activity) throws IOException {
		return dataProvider.getPhoto(advertKey, photoFileName, width,activity);
	}
	public InputStream getPhotoStream2(String advertKey, String photoFileName, int width,Context activity) throws IOException {
		return dataProvider.getPhoto2(advertKey, photoFileName, width,activity);
	}
	public InputStream getPhotoStream_Gallery(String advertKey, String photoFileName, int width,Context activity) throws IOException {
		return dataProvider.getPhoto_Gallery(advertKey, photoFileName, width,activity);
	}
	public InputStream getPhotoStream_LargeGallery(String advertKey, String photoFileName, int width,Context activity) throws IOException {
		return dataProvider.getPhoto_LargeGallery(advertKey, photoFileName, width,activity);
	}
	/**
	 * FilterInputStream whose skip keeps going until n bytes are skipped or the end is reached,
	 * instead of stopping at the first short skip of the wrapped stream.
	 */
	public class FlushedInputStream extends FilterInputStream {
	    public FlushedInputStream(InputStream inputStream) {
	        super(inputStream);
	    }
	    @Override
	    public long skip(long n) throws IOException {
	        long totalBytesSkipped = 0L;
	        // Example: n=100, the wrapped skip returns 60, then 0; one byte is read to make
	        // progress (total 61), and the loop goes on asking for the remaining 39.
	        while (totalBytesSkipped < n) {
	            long bytesSkipped = in.skip(n - totalBytesSkipped);
	            if (bytesSkipped == 0L) {
	                  // read() is the filter's own read, which reads from the wrapped stream, so
	                  // the byte read here counts as skipped.
	                  int by = read();
	                  if (by < 0) {
	                      break;  // we reached EOF
	                  } else {
	                      bytesSkipped = 1; // we read one byte
	                  }
	            }
	            totalBytesSkipped += bytesSkipped;
	        }
	        return totalBytesSkipped;
	    }
	}
	
	/**
	 * Nanosecond stamps: t1 and t2 around the provider fetch, t3 and t4 around reading the text,
	 * t5 and t6 around the DOM conversion. The parse methods set t3 to t6 and the search methods
	 * set t1 and t2; all are copied into TestModeParams when test mode is on.
	 */
	Long t1,t2,t3,t4,t5,t6;
	  
	/**
	 * Created for each search only to pass the stamps on, then set back to null.
	 */
	TestModeParams mTMParams;
	/**
	 * Fetches a stream, wraps it in FlushedInputStream and parses it; each child of the first
	 * "result" element becomes a SearchRecord keyed by its "key" value, and count comes from the
	 * root's "count" element. Only NullPointerException and IOException are caught, and then the
	 * records gathered so far are returned with the count reached so far.
	 */
	public SearchRecordList getSearchResults(int page, List<String> params, String searchQuery,Context activity) throws SAXException, IOException, ParserConfigurationException, DataException {
		final List<SearchRecord> list = new ArrayList<SearchRecord>(20);
		int count=0;
		try {
			t1 = System.nanoTime();
			InputStream in_ = dataProvider.getSearchResults(page, params, searchQuery,activity);
			t2 = System.nanoTime();

			Document doc = parseJson(new FlushedInputStream(in_));
			mTMParams = new TestModeParams();
			if(mTMParams.getTestMode()>0){
				mTMParams.setTime1(t1);
				mTMParams.setTime2(t2);
				mTMParams.setTime3(t3);
				mTMParams.setTime4(t4);
				mTMParams.setTime5(t5);
				mTMParams.setTime6(t6);
			}
			mTMParams = null;
			
			// item(0) is null when there is no "result" element, so getChildNodes throws
			// NullPointerException, caught below; the result is then an empty list with count 0.
			Element resultElement = (Element) doc.getDocumentElement().getElementsByTagName("result").item(0);
			
			// getChildNodes returns every child node type, and the predicate below accepts all of
			// them.
			NodeList nodeList = resultElement.getChildNodes();
			
			count = Integer.parseInt(NodeValueRetriever.getElementValue(doc.getDocumentElement(),"count"));
			
			new NodeFilter() {
				
				@Override
				public Predicate getPredicate() {
					return new Predicate() {
						
						@Override
						public boolean isAcceptable(Node node) {
							return true;
						}
					};
				}
			}.filter(nodeList, new NodeHandler() {
				
				@Override
				public void handle(Node node) {
					try{
						String key = NodeValueRetriever.getElementValue(node, "key");
						SearchRecord record = new SearchRecord(key, node);
						list.add(record);
					}
					catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (NullPointerException todo) {
			todo.printStackTrace();
		} catch (IOException couldntReadNoDataRetrieced) {
			couldntReadNoDataRetrieced.printStackTrace();
		}
		
		return new SearchRecordList(list, count);
	}
	
	
	/**
	 * Per-call state for getSearchResults3, which sets all of these from its arguments or resets
	 * them before walking the nodes.
	 */
	int mNewAdvertsCounter = 0;
	int mOldAdvertsCounter = 0;
	/**
	 * Comma-separated keys; a key counts as listed when ",key," occurs in "," + mSavedKeys + ",".
	 */
	String mSavedKeys = "";
	String mSavedModifyDate = "";
	int mFilterMode = 0;
	/**
	 * Pattern "yyyy-MM-dd kk:mm:ss", where kk is hour 1 to 24. This one static SimpleDateFormat is
	 * shared by every instance, and SimpleDateFormat is not thread-safe.
	 */
	protected static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
	/**
	 * Keys of the first advert and of later adverts with the same date_last_modify, joined by
	 * commas.
	 */
	String sModifDateString = "";
	/**
	 * date_last_modify of the first advert handled in the latest search.
	 */
	String sDate_last_modify = "";
	boolean bFirstAdvert = true;
	String sModifDateStringVIP = "";
	String sDate_last_modify_VIP = "";
	
	/**
	 * Like getSearchResults but fetches a response string and flags each advert as new (1) or old
	 * (2) against VehicleListActivity's saved date and keys. It reads mFirstStart, mFilterMode,
	 * mSavedModifyDate and mSavedKeys there and writes mNewAdvertsCounter. It also changes the
	 * caller's params list.
	 */
	public SearchRecordList getSearchResults2(int page, List<String> params, String searchQuery,Context activity) throws SAXException, IOException, ParserConfigurationException, DataException {
		final List<SearchRecord> list = new ArrayList<SearchRecord>(20);
		int count=0;
		
		try {
			// == algorithm of sorting ad if read first 20 advs
			if (!VehicleListActivity.mFirstStart) bFirstAdvert=false; // if it is not first start - not read 1st advs...

			// Appends "sort=date" and then moves any price or year sort to the end after it, so
			// ["a","sort=price_up"] becomes ["a","sort=date","sort=price_up"]. remove takes out
			// only the first matching entry.
			if (VehicleListActivity.mFilterMode > 0){ 
				params.add("sort=date");
				if (params.contains("sort=price_up")) {params.remove("sort=price_up");params.add("sort=price_up");}
				if (params.contains("sort=price_down")) {params.remove("sort=price_down");params.add("sort=price_down");}
				if (params.contains("sort=year_up")) {params.remove("sort=year_up");params.add("sort=year_up");}
				if (params.contains("sort=year_down")) {params.remove("sort=year_down");params.add("sort=year_down");}
			};
			
			t1 = System.nanoTime();

			String httpResponce = dataProvider.getSearchResults2(page, params, searchQuery,activity);
			t2 = System.nanoTime();

			Document doc = parseJson2(httpResponce);
			mTMParams = new TestModeParams();
			if(mTMParams.getTestMode()>0){
				mTMParams.setTime1(t1);
				mTMParams.setTime2(t2);
				mTMParams.setTime3(t3);
				mTMParams.setTime4(t4);
				mTMParams.setTime5(t5);
				mTMParams.setTime6(t6);
			}
			mTMParams = null;
			
			Element resultElement = (Element) doc.getDocumentElement().getElementsByTagName("result").item(0);
			
			NodeList nodeList = resultElement.getChildNodes();
			
			count = Integer.parseInt(NodeValueRetriever.getElementValue(doc.getDocumentElement(),"count"));
			bFirstAdvert=true;
			sModifDateString = "";
			sDate_last_modify = "";
			VehicleListActivity.mNewAdvertsCounter = 0; // по умолчанию их нет
			
			new NodeFilter() {
				
				@Override
				public Predicate getPredicate() {
					return new Predicate() {
						
						@Override
						public boolean isAcceptable(Node node) {
							return true;
						}
					};
				}
			}.filter(nodeList, new NodeHandler() {
				
				@Override
				public void handle(Node node) {
					try{
						String key = NodeValueRetriever.getElementValue(node, "key");
						String date_last_modify = NodeValueRetriever.getElementValue(node, "date_last_modify");
						NodeValueRetriever.getElementValue(node, "date_last_modify");
						
						SearchRecord record = new SearchRecord(key, node);

						// == algorithm of sorting ad if read first 20 advs
						if (bFirstAdvert) {
							bFirstAdvert=false;
							sDate_last_modify = date_last_modify;
							sModifDateString = key; // в этом случае будет сохранено значение последнего объявления из массива
						} else {
							//если начали просматривать с первого считанного объвления, создать строку сохранения ключей в 
							//переменной sModifDateString до обнаружения чужой даты
							if ((VehicleListActivity.mFirstStart)&&(!sDate_last_modify.equals("")))
								if (date_last_modify.equals(sDate_last_modify)) sModifDateString += ","+key;
						}
						
			            MyLog.v(getClass().getName(), "------- key="+key);
			            MyLog.v(getClass().getName(),"------- date_last_modify="+date_last_modify);
			            
						if (VehicleListActivity.mFilterMode>0){ // если есть фильтрация
				    		// пока предварительно положу флаг, что они новые
							int mFlag = 1;
							String s_date_curr=date_last_modify;
							String s_date_saved=VehicleListActivity.mSavedModifyDate;
		    				long l_date_curr=0;
		    				long l_date_saved=0;
		    				long l_time_from_saved=0;
							
		    				// An empty saved date counts as 0, so any parsed current date gives a
		    				// positive difference. If either parse fails, l_time_from_saved stays
		    				// 0, and whether the advert is old then depends only on whether its
		    				// key is in the saved keys.
		    				GregorianCalendar date = new GregorianCalendar();	
		    				try {
		    					date.setTime(dateFormat.parse(s_date_curr));
		    					l_date_curr=date.getTimeInMillis();
		    					
		    					if (s_date_saved.equals("")) l_date_saved=0;
		    					else {
		    						date.setTime(dateFormat.parse(s_date_saved));
		    						l_date_saved=date.getTimeInMillis();
		    					}
		    					
		    					l_time_from_saved=l_date_curr-l_date_saved;

		    					MyLog.v("getClass().getName()","--- s_date_curr = "+s_date_curr);
		    		            MyLog.v("getClass().getName()","--- l_date_curr = "+l_date_curr);
		    		            MyLog.v("getClass().getName()","--- s_date_saved = "+s_date_saved);
		    		            MyLog.v("getClass().getName()","--- l_date_saved = "+l_date_saved);
		    		            MyLog.v("getClass().getName()","--- l_time_from_saved = "+l_time_from_saved);
		    		            
		    				} catch (ParseException e) {
		    				}
		    				if (l_time_from_saved<0) {
		    					mFlag = 2;// если разница во времени отрицательна - старое объявление
			            		MyLog.v(getClass().getName(),"------- current date is older then saved -> not new");
		    				} else if ((l_time_from_saved < 1001)&&(!VehicleListActivity.mSavedKeys.equals(""))&&((","+VehicleListActivity.mSavedKeys+",").contains(","+key+","))) {
		    					mFlag = 2;// если разница во времени < 1001 миллисекунд и ключ содержится в списке ключей
			            		MyLog.v(getClass().getName(),"------- key found in mSavedKeys -> not new");
		    				}
		    				record.setFlagNew(mFlag);
			            	// Filter mode 1 keeps every advert with its flag set; any higher mode
			            	// keeps only adverts flagged 1. The counter counts only added records.
			            	if ((VehicleListActivity.mFilterMode==1)||(mFlag==1)){ // если задан фильтр: все адвы либо только новые (или этот адв не старый)
			            		list.add(record);
			            		VehicleListActivity.mNewAdvertsCounter++;
			            	}
			            }
			            else { // если фильтрации нет, просто добавляем адвы в список
			            	list.add(record);
			            	VehicleListActivity.mNewAdvertsCounter++;
			            }
			            
					}
					catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (NullPointerException todo) {
			todo.printStackTrace();
		} catch (IOException couldntReadNoDataRetrieced) {
			couldntReadNoDataRetrieced.printStackTrace();
		}
		MyLog.v(getClass().getName(),"------- sDate_last_modify="+sDate_last_modify);
		MyLog.v(getClass().getName(),"------- sModifDateString="+sModifDateString);
		MyLog.v(getClass().getName(),"------- mSavedKeys="+VehicleListActivity.mSavedKeys);
		// Also returns the key string and date collected from the first adverts, so the caller can
		// save them as the next comparison point.
		return new SearchRecordList(list, count, sModifDateString, sDate_last_modify);
	}

	/**
	 * Same flagging as getSearchResults2, but the saved keys, saved date and filter mode come in
	 * as arguments instead of VehicleListActivity fields, params is left unchanged, and a null
	 * response returns null. With any positive filter mode only new adverts are listed, and old
	 * ones are counted.
	 */
	public SearchRecordList getSearchResults3(int page, List<String> params, String searchQuery,Context activity, String szSavedKeys, String szSavedModLast, int nFilterMode) throws SAXException, IOException, ParserConfigurationException, DataException {
		final List<SearchRecord> list = new ArrayList<SearchRecord>(20);
		int count=0;
		
		
		// Stored in fields because the anonymous handler below reads them.
		mSavedKeys = szSavedKeys;
		mSavedModifyDate = szSavedModLast;
		mFilterMode = nFilterMode;
		mNewAdvertsCounter = 0;
		mOldAdvertsCounter = 0;
		
		try {
			t1 = System.nanoTime();

			String httpResponce = dataProvider.getSearchResults2(page, params, searchQuery,activity);
			t2 = System.nanoTime();

			if (httpResponce==null){
				MyLog.v(getClass().getName(), "getSearchResults3, httpResponce==null");
				return null;
			}
			Document doc = parseJson2(httpResponce);
			
			Element resultElement = (Element) doc.getDocumentElement().getElementsByTagName("result").item(0);
			
			NodeList nodeList = resultElement.getChildNodes();
			
			count = Integer.parseInt(NodeValueRetriever.getElementValue(doc.getDocumentElement(),"count"));
			bFirstAdvert=true;
			sModifDateString = "";
			sDate_last_modify = "";
			
			new NodeFilter() {
				
				@Override
				public Predicate getPredicate() {
					return new Predicate() {
						
						@Override
						public boolean isAcceptable(Node node) {
							return true;
						}
					};
				}
			}.filter(nodeList, new NodeHandler() {
				
				@Override
				public void handle(Node node) {
					try{
						String key = NodeValueRetriever.getElementValue(node, "key");
						String date_last_modify = NodeValueRetriever.getElementValue(node, "date_last_modify");
						
						SearchRecord record = new SearchRecord(key, node);

						// == algorithm of sorting ad if read first 20 advs
						if (bFirstAdvert) {
							bFirstAdvert=false;
							sDate_last_modify = date_last_modify;
							sModifDateString = key; // в этом случае будет сохранено значение последнего объявления из массива
						} else {
							//если начали просматривать с первого считанного объвления, создать строку сохранения ключей в 
							//переменной sModifDateString до обнаружения чужой даты
							if (!sDate_last_modify.equals(""))
								if (date_last_modify.equals(sDate_last_modify)) sModifDateString += ","+key;
						}
						
			            MyLog.v(getClass().getName(), "------- key="+key);
			            MyLog.v(getClass().getName(),"------- date_last_modify="+date_last_modify);
			            
						if (mFilterMode>0){ // если есть фильтрация
				    		// пока предварительно положу флаг, что они новые
							int mFlag = 1;
							String s_date_curr=date_last_modify;
							String s_date_saved=mSavedModifyDate;
		    				long l_date_curr=0;
		    				long l_date_saved=0;
		    				long l_time_from_saved=0;
							
		    				GregorianCalendar date = new GregorianCalendar();	
		    				try {
		    					date.setTime(dateFormat.parse(s_date_curr));
		    					l_date_curr=date.getTimeInMillis();
		    					
		    					if (s_date_saved.equals("")) l_date_saved=0;
		    					else {
		    						date.setTime(dateFormat.parse(s_date_saved));
		    						l_date_saved=date.getTimeInMillis();
		    					}
		    					
		    					l_time_from_saved=l_date_curr-l_date_saved;

		    					MyLog.v(getClass().getName(),"--- s_date_curr = "+s_date_curr);
		    		            MyLog.v(getClass().getName(),"--- l_date_curr = "+l_date_curr);
		    		            MyLog.v(getClass().getName(),"--- s_date_saved = "+s_date_saved);
		    		            MyLog.v(getClass().getName(),"--- l_date_saved = "+l_date_saved);
		    		            MyLog.v(getClass().getName(),"--- l_time_from_saved = "+l_time_from_saved);
		    		            
		    				} catch (ParseException e) {
		    				}
		    				if (l_time_from_saved<0) {// если разница во времени отрицательна - старые объявления
		    					mFlag = 2; // (старые) 
			            		MyLog.v(getClass().getName(),"------- current date is older then saved -> not new");
		    				} else if ((l_time_from_saved < 1001)&&(!mSavedKeys.equals(""))&&((","+mSavedKeys+",").contains(","+key+","))) {
		    					mFlag = 2;// если разница во времени < 1001 миллисекунд и ключ содержится в списке ключей
			            		MyLog.v(getClass().getName(),"------- key found in mSavedKeys -> not new");
		    				}
		    				record.setFlagNew(mFlag);
			            	// Every positive mode keeps only new adverts here, including mode 1,
			            	// which in getSearchResults2 keeps all of them.
			            	if (mFlag==1){ // в список попадают только новые адвы
			            		list.add(record);
			            		mNewAdvertsCounter++;
			            		MyLog.v(getClass().getName(),"--- DataAdapter, mNewAdvertsCounter = "+mNewAdvertsCounter);		            		
			            	} else mOldAdvertsCounter++;
			            		
			            }
			            else { // если фильтрации нет, просто добавляем адвы в список
			            	list.add(record);
			            	mNewAdvertsCounter++;
		            		MyLog.v(getClass().getName(),"--- DataAdapter(2), mNewAdvertsCounter = "+mNewAdvertsCounter);		            		
			            }
			            
					}
					catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (NullPointerException todo) {
			todo.printStackTrace();
		} catch (IOException couldntReadNoDataRetrieced) {
			couldntReadNoDataRetrieced.printStackTrace();
		}
		MyLog.v(getClass().getName(),"------- sDate_last_modify="+sDate_last_modify);
		MyLog.v(getClass().getName(),"------- sModifDateString="+sModifDateString);
		MyLog.v(getClass().getName(),"------- mSavedKeys="+mSavedKeys);
		
		// Replaces the per-page count: server total minus old adverts on this page. Example: count
		// 50 with 3 old adverts among the 20 fetched gives 47, so adverts on pages not fetched
		// count as new.
		mNewAdvertsCounter = count - mOldAdvertsCounter;
		MyLog.v(getClass().getName(),"------- FilterManagementActivity.mNewAdvertsCounter="+mNewAdvertsCounter);
		return new SearchRecordList(list, count, sModifDateString, sDate_last_modify, mNewAdvertsCounter);
	}

	
	/**
	 * Fetches a result page only to read the root "count"; a NullPointerException, such as a
	 * missing root element, leaves 0.
	 */
	public int getSearchResults4(int page, List<String> params, String searchQuery,Context activity) throws SAXException, IOException, ParserConfigurationException, DataException {
		int count=0;
		
		try {
			String httpResponce = dataProvider.getSearchResults2(page, params, searchQuery,activity);
			
			Document doc = parseJson2(httpResponce);
			
			count = Integer.parseInt(NodeValueRetriever.getElementValue(doc.getDocumentElement(),"count"));
		} catch (NullPointerException todo) {
			todo.printStackTrace();
		}
		
		MyLog.v(getClass().getName(),"------- size="+count);
		return count;
	}
	
	/**
	 * Parses XML directly into a namespace-aware DOM, with no JSON conversion.
	 */
	private Document parseXml(InputStream in) throws ParserConfigurationException, SAXException, IOException{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		return db.parse(in);
	}	
	
	/**
	 * Reads the whole stream into a string, which also closes it, then converts the JSON to a DOM.
	 * A JSONException is wrapped in DataException, and I/O errors propagate. It sets t3 to t6 as
	 * it goes.
	 */
	private Document parseJson(InputStream in) throws IOException, DataException {
		MyLog.v(getClass().getName(),"parseJson {");
		MyLog.v(getClass().getName(),"parseJson: reading text");
		t3 = System.nanoTime();

		String jsonText = readText(in);
		t4 = System.nanoTime();
		MyLog.v(getClass().getName(),"parseJson: reading text done");

		Document doc = null;
		try {
			MyLog.v(getClass().getName(),"parseJson: converting to DOM");
			t5 = System.nanoTime();

			doc = new MelriRaJson2DomConverter().jsonString2Dom(jsonText);
			t6 = System.nanoTime();

			MyLog.v(getClass().getName(),"parseJson: converting to DOM done");
		}
		catch (JSONException j) {
			MyLog.v(getClass().getName(),"parseJson: converting to DOM FAILED: " + j);
			throw new DataException("Couldn't parse JSON", j);
		}
		MyLog.v(getClass().getName(),"parseJson }");
		return doc;
	}
	/**
	 * Same as parseJson for a response already held as a string; readText2 returns it unchanged,
	 * so t3 and t4 measure almost nothing.
	 */
	private Document parseJson2(String in) throws IOException, DataException {
		MyLog.v(getClass().getName(),"parseJson {");
		MyLog.v(getClass().getName(),"parseJson: reading text");
		t3 = System.nanoTime();

		String jsonText = readText2(in);
		t4 = System.nanoTime();
		MyLog.v(getClass().getName(),"parseJson: reading text done");

		Document doc = null;
		try {
			MyLog.v(getClass().getName(),"parseJson: converting to DOM");
			t5 = System.nanoTime();

			doc = new MelriRaJson2DomConverter().jsonString2Dom(jsonText);
			t6 = System.nanoTime();

			MyLog.v(getClass().getName(),"parseJson: converting to DOM done");
		}
		catch (JSONException j) {
			MyLog.v(getClass().getName(),"parseJson: converting to DOM FAILED: " + j);
			throw new DataException("Couldn't parse JSON", j);
		}
		MyLog.v(getClass().getName(),"parseJson }");
		return doc;
	}
	/**
	 * Uses the platform default charset and rejoins lines with "\n", so "\r\n" endings become "\n"
	 * and non-empty input always ends with "\n"; an empty stream gives "". Closing the reader also
	 * closes the given stream.
	 */
	private String readText(InputStream in) throws IOException {
		MyLog.v(getClass().getName(),"readText {");
		InputStreamReader isr = new InputStreamReader(in);
		BufferedReader bufferedReader = new BufferedReader(isr, 20000);
		
		StringBuilder raw = new StringBuilder(20000);
		while (true) {
			String line = bufferedReader.readLine();
			if (line == null) {
				break;
			}
			raw.append(line + "\n");
			// Yields to other threads after each line.
			Thread.yield();
		}
		MyLog.v(getClass().getName(),"readText: closing");
		bufferedReader.close();
		MyLog.v(getClass().getName(),"readText }");
		return raw.toString();
	}
	/**
	 * Returns its input unchanged so parseJson2 can mirror parseJson's steps.
	 */
	private String readText2(String in) throws IOException {
		return in;
	}
	
}
