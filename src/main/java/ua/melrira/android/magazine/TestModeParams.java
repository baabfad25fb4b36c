/*
 * Holds test-mode values in static fields, so every instance reads and writes the same shared
 * storage. The instance getters and setters are only a way to reach that storage, and the
 * constructor counts how many instances have been made.
 */
package ua.melrira.android.magazine;

public class TestModeParams {
	
	/**
	 * Each constructor call increments this counter and nothing here resets it, so getInstCounter
	 * returns the number of instances created since the class was loaded.
	 */
	static Long sInstCounter = (long) 0;
    
    static Short sTestMode = (short) 0;

    /**
     * These are boxed types, so the setters accept null, and a stored null is returned unchanged
     * by the matching getter.
     */
    static Long sTime1 = (long) 0;
    static Long sTime2 = (long) 0;
    static Long sTime3 = (long) 0;
    static Long sTime4 = (long) 0;
    static Long sTime5 = (long) 0;
    static Long sTime6 = (long) 0;
    static Long sTime7 = (long) 0;
    static Long sTime8 = (long) 0;
    
    /**
     * Both strings start empty rather than null.
     */
    static String sString1 = "";
    static String sString2 = "";

    public TestModeParams () {
    	sInstCounter++;
    }
    
    public Long getInstCounter () {
    	return sInstCounter;
    }
    
    public Short getTestMode () {
    	return sTestMode;
    }
    
    public void setTestMode (Short testMode) {
    	sTestMode = testMode;
    }
    
    public void setTime1 (Long time1) {
    	sTime1 = time1;
    }
    public void setTime2 (Long time2) {
    	sTime2 = time2;
    }
    public void setTime3 (Long time3) {
    	sTime3 = time3;
    }
    public void setTime4 (Long time4) {
    	sTime4 = time4;
    }
    public void setTime5 (Long time5) {
    	sTime5 = time5;
    }
    public void setTime6 (Long time6) {
    	sTime6 = time6;
    }
    public void setTime7 (Long time7) {
    	sTime7 = time7;
    }
    public void setTime8 (Long time8) {
    	sTime8 = time8;
    }
    
    public void setString1 (String string1) {
    	sString1 = string1;
    }
    
    public void setString2 (String string2) {
    	sString2 = string2;
    }
    
    public Long getTime1 () {
    	return sTime1;
    }
    public Long getTime2 () {
    	return sTime2;
    }
    public Long getTime3 () {
    	return sTime3;
    }
    public Long getTime4 () {
    	return sTime4;
    }
    public Long getTime5 () {
    	return sTime5;
    }
    public Long getTime6 () {
    	return sTime6;
    }
    public Long getTime7 () {
    	return sTime7;
    }
    
    public Long getTime8 () {
    	return sTime8;
    }

    public String getString1 () {
    	return sString1;
    }
    
    public String getString2 () {
    	return sString2;
    }
}
