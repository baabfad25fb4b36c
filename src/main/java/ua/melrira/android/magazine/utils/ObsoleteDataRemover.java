/*
 * Computes a cut-off as the current time minus the cache expiration period, then has FolderCleaner
 * clean the external cache folder with a filter that accepts only files last modified before that
 * cut-off.
 */
package ua.melrira.android.magazine.utils;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;

import ua.melrira.android.magazine.data.cache.UrlType;

/**
 * Removes the cached files whose expiration period is over.
 */
public class ObsoleteDataRemover {
	private Context context;

	public ObsoleteDataRemover(Context context) {
		this.context = context;
	}

	public void remove() {
		final long oldest = System.currentTimeMillis() - UrlType.Classifier.getCacheExpirationPeriod();
		new FolderCleaner(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// The test is strict, so a file modified exactly at the cut-off is kept.
				return new File(dir, name).lastModified() < oldest;
			}
		}).clean(new SdCard(context).getCacheDir());
	}
}
