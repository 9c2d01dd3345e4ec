/*
 * Lets the user pick a file and returns its absolute path to the caller as the "filePath" result
 * extra. onCreate picks a start location in this order: saved state or intent extras, then the
 * last remembered folder, then /sdcard. It also installs an extension filter when "fileSuffix" is
 * given. showDirectory lists a folder through listSortedFiles into a FileListAdapter. Clicks
 * either navigate to a folder or the parent row, or finish with the chosen file, whose folder is
 * remembered in private preferences for the next launch.
 */
package com.altavan.common.android.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.altavan.common.util.ExtensionFilter;
import com.altavan.vBook.AppFiles;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileBrowser extends ListActivity {

    private FileFilter fileFilter;

    /**
     * Reads the folder stored by saveLastPath and returns null when none was saved.
     */
    private String getLastPath() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        return prefs.getString("lastPath", null);
    }

    /**
     * @param length size in bytes
     * @return the size as readable text
     */
    String formatSize(long length) {
        // Picks the largest unit that stays under 1024 and truncates to one decimal instead of
        // rounding. For example, 1587 bytes is 1.5498 KB; times 10 gives 15.498, the cast gives
        // 15, and the result is shown as "1.5KB". Sizes under 1024 stay whole bytes, e.g. "1023B".
        String sizeText;
        if (length < 1024) {
            sizeText = String.valueOf(length) + "B";
        } else if (length < 1024 * 1024) {
            float kilobytes = length / 1024.0F;
            sizeText = String.valueOf(((int) (kilobytes * 10.0F)) / 10.0F) + "KB";
        } else if (length < 1024 * 1024 * 1024) {
            float megabytes = length / (1024.0F * 1024);
            sizeText = String.valueOf(((int) (megabytes * 10.0F)) / 10.0F) + "MB";
        } else {
            float gigabytes = length / (1024.0F * 1024 * 1024);
            sizeText = String.valueOf(((int) (gigabytes * 10.0F)) / 10.0F) + "GB";
        }
        return sizeText;
    }

    private void showDirectory(File filePath) {
        // A null or missing path leaves the current list unchanged.
        if ((filePath == null) || !filePath.exists()) {
            return;
        }

        // A file argument shows its containing folder, so the file itself can then be highlighted.
        File file = filePath.isDirectory() ? filePath : filePath
                .getParentFile();
        setTitle(file.getAbsolutePath());

        FileListAdapter adapter = new FileListAdapter(this, this, file, //
                listSortedFiles(file));
        setListAdapter(adapter);

        // Adapter positions already include the parent row, so a matching index can go straight to
        // setSelection.
        if (filePath.isFile()) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                if (filePath.equals(adapter.getItem(i))) {
                    getListView().setSelection(i);
                    break;
                }
            }
        }
    }

    private void saveLastPath(String path) {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastPath", path);
        // commit writes synchronously, so the path is stored before finish() ends the activity.
        editor.commit();
    }

    /**
     * returns the files in the 'file' directory, directories first, each
     * group sorted
     * 
     * @param file directory
     * @return list of sorted files in directory
     */
    private File[] listSortedFiles(File file) {
        File[] files;
        if (fileFilter != null) {
            files = file.listFiles(fileFilter);
        } else {
            files = file.listFiles();
        }
        // listFiles returns null when the path cannot be listed as a directory; an empty array
        // keeps the adapter working.
        if (files == null) {
            files = new File[0];
        }
        // Sort directories to topside
        List directories = new ArrayList();
        List nonDirectories = new ArrayList();
        for (File tempFile : files) {
            if (tempFile.isDirectory()) {
                directories.add(tempFile);
            } else {
                nonDirectories.add(tempFile);
            }
        }
        // Folders and files are sorted separately with the same comparator and then joined, so all
        // folders come first.
        FileNameComparator comparator = new FileNameComparator(this);
        Collections.sort(directories, comparator);
        Collections.sort(nonDirectories, comparator);
        directories.addAll(nonDirectories);
        return (File[]) directories.toArray(new File[0]);
    }

    /**
     * @param fileFilter the fileFilter to set
     */
    public void setFileFilter(FileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File file = null;
        String suffixFilter[] = null;

        Bundle extras;
        // Saved state takes priority over the launching intent's extras.
        if (savedInstanceState != null) {
            extras = savedInstanceState;
        } else {
            extras = getIntent().getExtras();
        }

        if (extras != null) {
            if (extras.containsKey("fileSuffix")) {
                suffixFilter = extras.getStringArray("fileSuffix");
            }

            String filePath = extras.getString("filePath");
            if ((filePath != null) && (filePath.length() > 0)) {
                file = new File(filePath);
                // A requested path that does not exist falls through to the remembered one.
                if (!file.exists()) {
                    file = null;
                }
            }
        }

        if (file == null) {
            String lastPath = getLastPath();
            if (lastPath != null) {
                try {
                    file = new File(lastPath);
                    if (!file.exists()) {
                        file = null;
                    }
                } catch (Exception e) {
                    Log.e("FileBrowser", "Invalid path");
                }
            }
        }

        // This is the last resort when neither the extras nor the preference give an existing
        // path.
        if (file == null) {
            file = new File("/sdcard");
        }

        // The filter must be set before showDirectory, because listSortedFiles applies it while
        // listing.
        if (suffixFilter != null) {
            setFileFilter(new ExtensionFilter(suffixFilter, false));
        }
        getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        getListView().setFastScrollEnabled(true);

        showDirectory(file);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File selectedFile = (File) l.getItemAtPosition(position);
        // A null item is the parent row, so the browser moves one level up from the folder being
        // shown.
        if (selectedFile == null) {
            FileListAdapter adapter = (FileListAdapter) l.getAdapter();
            File directory = adapter.getDirectory();
            showDirectory(directory.getParentFile());
        } else if (selectedFile.isDirectory()) {
            showDirectory(selectedFile);
        } else {
            // The folder is remembered for the next launch unless it is the one
            // AppFiles.getSaveDir returns.
            if (!selectedFile.getParentFile().equals(AppFiles.getSaveDir())) {
                saveLastPath(selectedFile.getParentFile().getAbsolutePath());
            }
            Intent intent = new Intent();
            intent.putExtra("filePath", selectedFile.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
