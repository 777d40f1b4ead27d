/*
 * Declares a two-way mapping between a Uri and a File, with the rule left to implementations.
 */
package com.lorrivel;

import android.net.Uri;

import java.io.File;

public interface UriFileMapper {
    public File getFileForUri(Uri uri);

    public Uri getUriForFile(File file);
}
