/*
 * Lists the entries of one directory in a modal list dialog and lets the user walk the tree one
 * dialog per level. loadFileList fills currentPath and the parallel entries and names arrays, and
 * showDialog builds an AlertDialog from them. Picking a directory reloads the arrays and opens a
 * fresh dialog, while picking a file hands it to the file listeners. The directory option is read
 * when the dialog is built, so it must be set before showDialog. The listener lists are read at
 * click time.
 */
package com.dravavel.shakeandetch.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dravavel.shakeandetch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the file system as a list, starting from a given directory. Picking a directory opens
 * it and ".." goes up; picking a file tells the file listeners. With the directory option, a
 * button picks the directory now shown and tells the directory listeners.
 */
public class FileDialog {

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	public interface DirectorySelectedListener {
		void directorySelected(File directory);
	}

	private static final String PARENT_DIR = "..";

	private final Activity activity;
	// Only files with this ending are listed; null lists every file
	private final String fileEndsWith;
	/**
	 * Listeners are called in the order they were added, once for each pick.
	 */
	private final List<FileSelectedListener> fileListeners = new ArrayList<FileSelectedListener>();
	private final List<DirectorySelectedListener> directoryListeners = new ArrayList<DirectorySelectedListener>();
	private boolean selectDirectoryOption = false;
	private File currentPath;
	/**
	 * entries[i] is the File shown as names[i]. loadFileList always replaces both arrays together,
	 * so their order and length match.
	 */
	private File[] entries;
	private String[] names;

	public FileDialog(Activity activity, File startDirectory) {
		this(activity, startDirectory, null);
	}

	/**
	 * Loading here means currentPath, entries and names are set before showDialog can run.
	 */
	public FileDialog(Activity activity, File startDirectory, String fileEndsWith) {
		this.activity = activity;
		this.fileEndsWith = fileEndsWith;
		loadFileList(startDirectory);
	}

	public void addFileListener(FileSelectedListener listener) {
		fileListeners.add(listener);
	}

	public void addDirectoryListener(DirectorySelectedListener listener) {
		directoryListeners.add(listener);
	}

	public void setSelectDirectoryOption(boolean selectDirectoryOption) {
		this.selectDirectoryOption = selectDirectoryOption;
	}

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (selectDirectoryOption) {
			builder.setTitle(currentPath.getPath());
			builder.setPositiveButton(R.string.select_location, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					for (DirectorySelectedListener listener : directoryListeners) {
						// currentPath is read when the button is clicked, so this is the directory
						// of the latest load.
						listener.directorySelected(currentPath);
					}
				}
			});
		} else {
			builder.setTitle(activity.getString(R.string.load_file) + "\n" + currentPath.getPath());
		}
		// A list item dismisses the dialog when it is picked
		builder.setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the picked label in names, and the same index finds its
				// File in entries.
				File chosen = entries[which];
				if (chosen.isDirectory()) {
					// The arrays are reloaded first so the new dialog lists the chosen directory.
					// Each level is a new AlertDialog, since the item click has already closed
					// this one.
					loadFileList(chosen);
					showDialog();
				} else {
					for (FileSelectedListener listener : fileListeners) {
						listener.fileSelected(chosen);
					}
				}
			}
		});
		builder.show();
	}

	private void loadFileList(File directory) {
		currentPath = directory;
		List<File> found = new ArrayList<File>();
		List<String> foundNames = new ArrayList<String>();
		// A root has no parent and so gets no ".." entry. For "/sdcard", ".." maps to "/".
		if (directory.getParentFile() != null) {
			found.add(directory.getParentFile());
			foundNames.add(PARENT_DIR);
		}
		// listFiles gives null when the directory can't be read, leaving only the ".." entry.
		File[] files = directory.listFiles();
		if (files != null) {
			// File.compareTo orders by path, so files and directories are mixed in name order,
			// such as "note.txt" before "old".
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					found.add(file);
					// Directories are listed whatever the filter, and the trailing separator tells
					// them apart from files.
					foundNames.add(file.getName() + File.separator);
				} else if (fileEndsWith == null || file.getName().toLowerCase().endsWith(fileEndsWith)) {
					found.add(file);
					foundNames.add(file.getName());
				}
			}
		}
		entries = found.toArray(new File[found.size()]);
		names = foundNames.toArray(new String[foundNames.size()]);
	}
}
