/*
 * Base class for work run by DataExtractor: processRequest returns true while more work remains,
 * which makes the extractor queue it again. isRequestValid defaults to true. The skipped flag is
 * plain state that DataExtractor does not read.
 */
package ua.melrira.android.magazine.data;

public abstract class DataExtractorItem {

	private boolean skipped = false;

	public boolean isRequestValid() {
		return true;
	}

	public abstract boolean processRequest();

	public boolean isSkipped() {
		return skipped;
	}

	public void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}

}
