package com.altavan.common.android.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavan.vBook.ColorResources;
import com.altavan.vBook.LayoutIds;
import com.altavan.vBook.ResIds;
import com.altavan.vBook.ViewIds;

import java.io.File;

class FileListAdapter extends BaseAdapter {

    private Context context;
    private File directory;
    private File[] files;
    final FileBrowser browser;

    public FileListAdapter(FileBrowser browser, Context context, File directory,
            File[] files) {
        this.browser = browser;
        this.context = context;
        this.directory = directory;
        this.files = files;
    }

    /**
     * @param position list position
     * @return the file at the position, or null for the parent entry
     */
    private File getFileAt(int position) {
        if (!isRoot()) {
            position--;
        }
        return (position < 0) ? null : files[position];
    }

    private boolean isRoot() {
        return (directory.getParentFile() == null);
    }

    /**
     * @return the directory
     */
    public File getDirectory() {
        return directory;
    }

    @Override
    public int getCount() {
        return files.length + (isRoot() ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        return getFileAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        File file = getFileAt(position);
        String title;
        if (file != null) {
            title = file.getName();
        } else {
            title = browser.getResources().getString(ResIds.parentDirectory);
        }

        int iconResource;
        if (file == null) {
            iconResource = ColorResources.parentFolder;
        } else if (file.isDirectory()) {
            iconResource = ColorResources.folder;
        } else {
            String filename = title.toLowerCase();
            if (filename.endsWith(".mp3")) {
                iconResource = ColorResources.audioFile;
            } else if (filename.endsWith(".png") || filename.endsWith(".jpg")
                    || filename.endsWith(".jpeg") || filename.endsWith(".gif")) {
                iconResource = ColorResources.imageFile;
            } else {
                iconResource = ColorResources.file;
            }
        }

        String sizeText = null;
        if (file != null && file.isFile()) {
            sizeText = browser.formatSize(file.length());
        }

        //
        // Customize View
        //
        FileViewHolder holder;
        if (convertView == null) {
            holder = new FileViewHolder(browser);
            convertView = ((Activity) context).getLayoutInflater().inflate(
                    LayoutIds.fileRow, null, true);
            convertView.setTag(holder);

            holder.icon = (ImageView) convertView.findViewById(ViewIds.fileIcon);
            holder.name = (TextView) convertView.findViewById(ViewIds.fileName);
            holder.details = (TextView) convertView.findViewById(ViewIds.fileDetails);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(iconResource);
        holder.name.setText(title);
        holder.details.setText(sizeText);
        return convertView;
    }
}
