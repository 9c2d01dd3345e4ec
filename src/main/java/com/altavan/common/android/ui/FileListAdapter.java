/*
 * Adapts a folder listing for the file browser, adding a leading parent-folder row unless the
 * folder has no parent. getFileAt maps list positions onto the files array and returns null for
 * that extra row. getView turns each entry into an icon, a name and, for plain files, a size from
 * FileBrowser.formatSize. Rows are reused through a FileViewHolder kept as the view tag.
 */
package com.altavan.common.android.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavan.vBookPro.R;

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
        // Outside the root, position 0 is the parent row. For example, with three files position 0
        // gives null and position 3 gives files[2]; at the root, position 0 gives files[0].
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
        // Adds one extra row for the parent entry when the folder has a parent.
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
            title = browser.getResources().getString(R.string.parent_directory);
        }

        int iconResource;
        if (file == null) {
            iconResource = R.drawable.icon_parent_folder;
        } else if (file.isDirectory()) {
            iconResource = R.drawable.icon_folder;
        } else {
            // The icon is chosen from the lowercased name, so ".JPG" and ".jpg" match alike.
            String filename = title.toLowerCase();
            if (filename.endsWith(".mp3")) {
                iconResource = R.drawable.icon_audio_file;
            } else if (filename.endsWith(".png") || filename.endsWith(".jpg")
                    || filename.endsWith(".jpeg") || filename.endsWith(".gif")) {
                iconResource = R.drawable.icon_image_file;
            } else {
                iconResource = R.drawable.icon_file;
            }
        }

        // Stays null for folders and the parent row, which clears any size left over on a recycled
        // row.
        String sizeText = null;
        if (file != null && file.isFile()) {
            sizeText = browser.formatSize(file.length());
        }

        //
        // Customize View
        //
        FileViewHolder holder;
        // A new row is inflated once and its child views are cached in the holder; a recycled row
        // gets its holder back from the tag.
        if (convertView == null) {
            holder = new FileViewHolder(browser);
            convertView = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.file_row, null, true);
            convertView.setTag(holder);

            holder.icon = (ImageView) convertView.findViewById(R.id.fileIcon);
            holder.name = (TextView) convertView.findViewById(R.id.fileName);
            holder.details = (TextView) convertView.findViewById(R.id.fileDetails);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(iconResource);
        holder.name.setText(title);
        holder.details.setText(sizeText);
        return convertView;
    }
}
