/*
 * Holds the metadata of one saved document in public fields with plain getters. fromFile fills it
 * from a file on disk, taking the name, absolute path, last-modified time and byte length from the
 * file and the thumbnail path from the caller.
 */
package com.zenvolix.documentscanner.models;

import java.io.File;
import java.util.Date;

public class Document {
    public String name;
    public String path;
    public Date createdDate;
    public long size;
    public String thumbnailPath;

    public Document(String name, String path, Date createdDate, long size, String thumbnailPath) {
        this.name = name;
        this.path = path;
        this.createdDate = createdDate;
        this.size = size;
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * The created date is really the file's last-modified time. For a file that does not exist,
     * File reports 0 for both time and length, giving a date at the epoch and size 0.
     */
    public static Document fromFile(File file, String thumbnailPath) {
        return new Document(
            file.getName(),
            file.getAbsolutePath(),
            new Date(file.lastModified()),
            file.length(),
            thumbnailPath
        );
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
