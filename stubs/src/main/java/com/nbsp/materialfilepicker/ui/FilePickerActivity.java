/*
 * Lists the matching files of one folder and returns the tapped one. Unlike the library's picker,
 * it shows no folders and offers no way to move into one.
 */
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the MaterialFilePicker library's picker screen. It lists by name the files in the
 * folder it is given whose names match the filter (hidden ones only when asked). Tapping one
 * returns RESULT_OK with its absolute path as "result_file_path"; back returns RESULT_CANCELED.
 */
public class FilePickerActivity extends Activity {

    public static final String ARG_PATH = "arg_path";
    public static final String ARG_FILTER = "arg_filter";
    public static final String ARG_SHOW_HIDDEN = "arg_show_hidden";
    public static final String ARG_TITLE = "arg_title";
    private static final String RESULT_FILE_PATH = "result_file_path";

    private final List<File> mFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        CharSequence title = intent.getCharSequenceExtra(ARG_TITLE);
        if (title != null) setTitle(title);

        Pattern filter = (Pattern) intent.getSerializableExtra(ARG_FILTER);
        boolean showHidden = intent.getBooleanExtra(ARG_SHOW_HIDDEN, false);
        String path = intent.getStringExtra(ARG_PATH);
        File[] entries = path == null ? null : new File(path).listFiles();
        if (entries != null) {
            for (File file : entries) {
                String name = file.getName();
                if (!file.isFile() || (!showHidden && name.startsWith("."))) continue;
                if (filter == null || filter.matcher(name).matches()) mFiles.add(file);
            }
        }
        Collections.sort(mFiles);

        List<String> names = new ArrayList<>();
        for (File file : mFiles) {
            names.add(file.getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, mFiles.get(position).getAbsolutePath()));
            finish();
        });
        setContentView(listView);
    }
}
