/*
 * Deletes files under a folder tree and can remove subfolders whose names pass the filter. A
 * volatile flag lets another thread stop the walk, and a null filter matches every name. Files
 * inside a folder marked for removal are deleted whatever the filter says.
 */
package ua.melrira.android.magazine.utils;

import java.io.File;
import java.io.FilenameFilter;

public class FolderCleaner {

	private volatile boolean stopped = false;
	
	private FilenameFilter fileNameFilter = null;
	
	public FolderCleaner(FilenameFilter fileNameFilter) {
		this.fileNameFilter = fileNameFilter;
	}
	
	public FolderCleaner() {
		this(null);
	}
	
	public void clean(File currentFolder) {
		clean(currentFolder, false);
	}

	public boolean clean(File currentFolder, boolean removeSubfolders) {
		// Resetting here means a stop() that came before this call has no effect.
		stopped = false;
		return cleanRecursively(currentFolder, removeSubfolders);
	}
	
	private boolean cleanRecursively(File currentFolder, boolean removeSubfolders) {

		try {
			boolean currentFolderToBeDeleted;
			
			// A folder is marked for removal only on recursive calls, which pass true, so the
			// top-level folder of clean(File) is kept.
			if (removeSubfolders && (getFileNameFilter() == null || getFileNameFilter().accept(currentFolder.getParentFile(), currentFolder.getName()))) {
				currentFolderToBeDeleted = true;
			}else
				currentFolderToBeDeleted = false;
			
			// listFiles gives null for a non-directory or an I/O error; the loop then throws and
			// the catch returns false.
			File[]fileList = currentFolder.listFiles((FilenameFilter)null); 
			for (File file : fileList) {
				// A stop request ends the walk after the current entry and makes every recursion
				// level return false.
				if (stopped)
					return false;
				if (file.isDirectory()) {
					// Subfolders are removed if they match the filter
					if (!cleanRecursively(file, true))
						return false;
				}
				else
					if (currentFolderToBeDeleted || getFileNameFilter() == null || getFileNameFilter().accept(currentFolder, file.getName()))
						file.delete();				
			}

			if (currentFolderToBeDeleted)
				currentFolder.delete();	

			return true;
			
		} catch(Exception exc) {
			
		}
			
		return false;
	}
	
	public void stop() {
		stopped = true;
	}

	protected FilenameFilter getFileNameFilter() {
		return fileNameFilter;
	}

	protected void setFileNameFilter(FilenameFilter fileFilter) {
		this.fileNameFilter = fileFilter;
	}
	
	

}
