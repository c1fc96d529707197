/*
 * Bundles one file with a form field name, a file name, a content type and an input stream opened
 * on the file when the object is built.
 */
package net.synero.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class FilePart
{
    private String fileName;
    private String formName;
    private File file;
    private InputStream stream;
    private byte[] data;
    /**
     * Default used when the constructor gets a null content type.
     */
    private String contentType = "application/octet-stream";

    public FilePart(String formName, File file, String fileName, String contentType)
    {
        this.fileName = fileName;
        this.formName = formName;

        this.file = file;
        // The stream is opened eagerly and nothing in this class closes it, so the caller must; a
        // missing file only prints a stack trace and leaves the stream null.
        try {
            this.stream = new FileInputStream(file);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (contentType != null) {
            this.contentType = contentType;
        }
    }

    public final File getFile() {
        return file;
    }

    public final InputStream getStream() {
        return stream;
    }

    public final byte[] getData() {
        return data;
    }

    public final String getFormName() {
        return formName;
    }

    public final String getFileName() {
        return fileName;
    }

    public final String getContentType() {
        return contentType;
    }

}
