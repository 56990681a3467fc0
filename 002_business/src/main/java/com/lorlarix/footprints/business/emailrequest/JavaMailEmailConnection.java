/*
 * Holds the JavaMail Folder behind an EmailServerConnection; the constructor sets the folder, and
 * setFolder can replace it.
 */
package com.lorlarix.footprints.business.emailrequest;

import javax.mail.Folder;

public class JavaMailEmailConnection implements EmailServerConnection {

    private Folder _folder;


    public Folder getFolder() {
        return _folder;
    }

    public void setFolder(Folder folder) {
        this._folder = folder;
    }

    public JavaMailEmailConnection(Folder folder){
        _folder=folder;
    }
}
