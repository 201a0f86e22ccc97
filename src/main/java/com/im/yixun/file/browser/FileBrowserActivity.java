/*
 * File picker started for a result. It lists one folder at a time, starting at the external
 * storage root, and each row position maps to the entries list, where null marks the ".." row.
 * Choosing a file sets RESULT_OK with its path and finishes; moving between folders only redraws
 * the list.
 */
package com.im.yixun.file.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.im.yixun.R;
import com.netease.nim.uikit.common.activity.UI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the device's folders from the shared storage's root: a tap on a folder opens it, ".."
 * goes up, a tap on a file returns its path (extra EXTRA_DATA_PATH).
 */
public class FileBrowserActivity extends UI {

    public static final String EXTRA_DATA_PATH = "EXTRA_DATA_PATH";
    private static final String UP = "..";

    private File root;
    private File current;
    /**
     * Runs parallel to the adapter's strings: entries.get(i) is the File behind row i. Both lists
     * must be filled in the same order.
     */
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathLabel;

    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FileBrowserActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_browser_activity);
        pathLabel = findViewById(R.id.file_browser_path);
        ListView list = findViewById(R.id.file_browser_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File f = entries.get(position);
            // The ".." row exists only below root, so getParentFile is never called on the root
            // itself.
            if (f == null) {
                show(current.getParentFile());
            } else if (f.isDirectory()) {
                show(f);
            } else {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_DATA_PATH, f.getPath()));
                finish();
            }
        });
        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    /** Lists the folder: ".." (unless at the root), then its folders, then its files, each by name. */
    private void show(File dir) {
        current = dir;
        pathLabel.setText(dir.getPath());
        entries.clear();
        adapter.clear();
        // No ".." row is added at the root, so browsing cannot go above the storage root.
        if (!dir.equals(root)) {
            entries.add(null);
            adapter.add(UP);
        }
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable path or one that is not a directory, so such a
        // folder is shown as empty.
        if (files == null) {
            files = new File[0];
        }
        // Folders sort before files, and within each group names compare ignoring case. For
        // example, "zip/" comes before "a.txt", and "B.txt" comes after "a.txt".
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        for (File f : files) {
            // Hidden entries are skipped in both lists at once, which keeps row positions aligned
            // with entries.
            if (f.isHidden()) {
                continue;
            }
            entries.add(f);
            adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        }
    }
}
