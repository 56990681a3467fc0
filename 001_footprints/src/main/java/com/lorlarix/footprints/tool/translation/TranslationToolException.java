/*
 * Checked exception that init, importLocales and importLocale use to report usage errors and to
 * wrap any failure during import.
 */
package com.lorlarix.footprints.tool.translation;

public class TranslationToolException extends Exception {

    private static final long serialVersionUID = 4944200576967843445L;

    public TranslationToolException() {
        super();
    }

    public TranslationToolException(String message) {
        super(message);
    }

    public TranslationToolException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public TranslationToolException(Throwable cause) {
        super(cause);
    }

}
