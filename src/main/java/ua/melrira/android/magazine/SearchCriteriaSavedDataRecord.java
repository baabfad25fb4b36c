/*
 * Serializable record holding an int item, a count of found entries, a keys string and a
 * modification-date string. The two-argument constructor leaves keys and modifyDate as empty
 * strings, and plain setters allow every field to be changed later.
 */
package ua.melrira.android.magazine;

import java.io.Serializable;

public class SearchCriteriaSavedDataRecord implements Serializable{

	private static final long serialVersionUID = 7207955104248147492L;

	private int item; //поисковой записи
	
	private int count = -111; //количество найденых записей
	private String keys = "";
	private String modifyDate = ""; //дата последнего изменения количества записей
	
	public SearchCriteriaSavedDataRecord(int item_, int count_) {
		item = item_;
		count = count_;
	}
	
	/**
	 * The strings are stored as passed, so a null argument replaces the empty-string default.
	 */
	public SearchCriteriaSavedDataRecord(int item_, int count_, String keys_, String modifyDate_) {
		item = item_;
		count = count_;
		keys = keys_;
		modifyDate = modifyDate_;
	}
	
	public int getItem(){
		return item;
	}
	
	public int getCount(){
		return count;
	}
	
	public String getKeys(){
		return keys;
	}
	
	public String getModifyDate(){
		return modifyDate;
	}
	
	public void setItem(int item_){
		item = item_;
	}
	
	public void setCount(int count_){
		count = count_;
	}
	
	public void setKeys(String keys_){
		keys = keys_;
	}
	
	public void setModifyDate(String modifyDate_){
		modifyDate = modifyDate_;
	}
}
