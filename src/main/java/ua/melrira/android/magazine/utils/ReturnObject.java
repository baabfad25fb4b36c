package ua.melrira.android.magazine.utils;

import java.io.InputStream;

/**
 * What one download callable hands back to MyHttpClient: the final download status and, for a
 * body, the stream holding it (null otherwise).
 */
class ReturnObject {
	int mDownloadStatus = 0;
	InputStream mInputStream = null;

	/**
	 * Status code of the download, as the callable reports it.
	 */
	int getDownloadStatus() {
		return mDownloadStatus;
	}

	void setDownloadStatus(int downloadStatus) {
		mDownloadStatus = downloadStatus;
	}

	/**
	 * Body of the response, or null.
	 */
	InputStream getInputStream() {
		return mInputStream;
	}

	void setInputStream(InputStream inputStream) {
		mInputStream = inputStream;
	}
}
