package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.util.regex.Pattern;

/**
 * Stand-in for the MaterialFilePicker library's builder. start() opens FilePickerActivity for a
 * result; the chosen file's absolute path comes back as the extra "result_file_path".
 */
public class MaterialFilePicker {

    private Activity mActivity;
    private int mRequestCode;
    private Pattern mFilter;
    private boolean mShowHidden;
    private String mPath;
    private String mRootPath;
    private CharSequence mTitle;

    public MaterialFilePicker withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    /**
     * Only files whose name matches the pattern are listed.
     */
    public MaterialFilePicker withFilter(Pattern filter) {
        mFilter = filter;
        return this;
    }

    /**
     * The picker lists no directories, so there is nothing to filter.
     */
    public MaterialFilePicker withFilterDirectories(boolean filterDirectories) {
        return this;
    }

    public MaterialFilePicker withHiddenFiles(boolean show) {
        mShowHidden = show;
        return this;
    }

    /**
     * The folder listed; without it, the root path.
     */
    public MaterialFilePicker withPath(String path) {
        mPath = path;
        return this;
    }

    public MaterialFilePicker withRootPath(String rootPath) {
        mRootPath = rootPath;
        return this;
    }

    public MaterialFilePicker withTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public void start() {
        Intent intent = new Intent(mActivity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.ARG_PATH, mPath != null ? mPath : mRootPath);
        intent.putExtra(FilePickerActivity.ARG_FILTER, mFilter);
        intent.putExtra(FilePickerActivity.ARG_SHOW_HIDDEN, mShowHidden);
        intent.putExtra(FilePickerActivity.ARG_TITLE, mTitle);
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}
