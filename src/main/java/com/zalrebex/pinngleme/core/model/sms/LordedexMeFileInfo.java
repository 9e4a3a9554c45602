/*
 * Describes a file for a message, where only name, type and size reach Jackson output, or for a
 * file list entry, where the ignored fields hold the local File, its path and two flags. Name
 * getters strip newlines and slashes, and getCompByName sorts entries by raw name.
 */
package com.zalrebex.pinngleme.core.model.sms;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class LordedexMeFileInfo implements Serializable {
    String fileName;
    String fileType;
    Long fileSize;

    @JsonIgnore
    File file;

    @JsonIgnore
    String filePath;

    @JsonIgnore
    boolean folder;

    @JsonIgnore
    boolean goToParent;

    public LordedexMeFileInfo() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        // Never returns null: a missing name becomes an empty string, and every newline and slash
        // is removed, e.g. "a/b" gives "ab".
        return (fileName == null) ? "" : fileName.replaceAll("\n", "").replaceAll("/", "");
    }

    @JsonIgnore
    public String getFullFileName() {
        // Returns null for a missing name, unlike getFileName. The name comes back uncleaned when
        // the type is blank or already ends it, e.g. "report.pdf" with type "pdf"; otherwise the
        // cleaned name gets a dot and the type, so "report" with "pdf" gives "report.pdf".
        if (fileName == null) {
            return null;
        }
        if (fileType == null || fileType.trim().equals("") || fileName.endsWith(fileType)) {
            return fileName;
        } else {
            return fileName.replace("\n", "").replace("/", "") + "." + fileType;
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    @JsonIgnore
    public boolean setFolder(boolean folder) {
        // Returns the value just assigned.
        return this.folder = folder;
    }

    @JsonIgnore
    public boolean isFolder() {
        return folder;
    }

    @JsonIgnore
    public void setFile(File file) {
        this.file = file;
    }

    @JsonIgnore
    public File getFile() {
        return file;
    }

    @JsonIgnore
    public void setGoToParent(boolean goToParent) {
        this.goToParent = goToParent;
    }

    @JsonIgnore
    public boolean isGoToParent() {
        return goToParent;
    }

    @JsonIgnore
    public static Comparator<LordedexMeFileInfo> getCompByName() {
        return new Comparator<LordedexMeFileInfo>() {
            @Override
            public int compare(LordedexMeFileInfo fileInfo1, LordedexMeFileInfo fileInfo2) {
                // Compares the raw fileName fields case-sensitively, so both names must be
                // non-null or NullPointerException is thrown.
                return fileInfo1.fileName.compareTo(fileInfo2.fileName);
            }
        };
    }
}
