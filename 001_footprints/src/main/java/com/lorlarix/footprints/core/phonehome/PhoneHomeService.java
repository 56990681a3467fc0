package com.lorlarix.footprints.core.phonehome;

import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.io.IOException;

import org.springframework.context.ApplicationContext;

/**
 * Application Service interface defines the behavior for Phone Home Tool.
 */
@DefaultServiceException("com.lorlarix.footprints.core.phonehome.PhoneHomeServiceException")
public interface PhoneHomeService extends ApplicationService
{
    /**
     * Checks the connectivity with Web Service
     * 
     * @return true - when connection was successful
     * @return false - when it was unsuccessful connection with web service. In this case a message should be shown: "It is not possible to connect to Tech Support Web Service"
     * @throws PhoneHomeServiceException when the anything goes wrong with the logs
     */
    boolean connectToWebService();

    /**
     * Starts the transaction with Phone Home web service, obtaining a WS token
     * 
     * @return true if the session was successfully open
     * @return false if the session was not opened. 
     * @throws PhoneHomeServiceException when the anything goes wrong with the logs
     */
    boolean openSession(String token);

    /**
     * Collect the information and store it to server side temporary folder.Fields to be included in the packet, depending on the
     * event fired are:
     * - For Phone Home Support FP Version, Database Version, Memory Leak Log Content, Debug Logs content
     * - For Install Metrics: FP Version, Database Version, Installation Variables
     * - For Activation Details: Style Usage, Type of User (Admin,End User,etc...)
     * 
     * @param packetType Representing the type of packet - informs the calling methods the type of packet that is being collected
     * @param context the application context, to validate that is being called from the Instance Startup
     * @param token - the token that will be used to maintain the affinity between the collection operations and the sending of the Phone Home packet
     * @return true when the collection was successful
     * @return false when  the collection was not successful
     * @throws PhoneHomeServiceException when the anything goes wrong with the logs
     */
    boolean collectInformation(String token, FileType packetType, ApplicationContext context) throws IOException;

    /**
     * Create the Zip file containing the files and send to server side (application) via HTTPS
     * 
     * @param token - the token that will be used to maintain the affinity between the collection operations and the sending of the Phone Home packet
     * @return true if the files were able to be sent via the secure channel
     * @return false if the files were not successfully sent to the server 2. Send Process aborted -> no files found to send
     * @throws PhoneHomeServiceException when the anything goes wrong with the logs
     */
    boolean sendInformation(String token) throws IOException;

    /**
     * Create the Zip file containing the files and send to server side (application) via HTTPS
     * 
     * @param contents binary array containing the Zip representation of the files to be shipped
     * @param token - the token that will be used to maintain the affinity between the collection operations and the sending of the Phone Home packet
     * @return true if the files were able to be sent via the secure channel
     * @return false if the files were not successfully sent to the server 2. Send Process aborted -> no files found to send
     * @throws PhoneHomeServiceException when the anything goes wrong with the logs
     */
    boolean sendInformation(String token, byte[] contents) throws IOException;

    /**
     * Persist the PhoneHomeFile in a temporary location.
     * 
     * @param token - the token that will be used to maintain the affinity between the collection operations and the sending of the Phone Home packet
     * @param fileName Phone Home file name
     * @param context Application Context
     * @return whether the file was stored
     * @throws PhoneHomeServiceException when the anything goes wrong with the logs
     */
    boolean storePhoneHomeFile(String token, String fileName, ApplicationContext context);

    /**
     * Returns the absolute or relative path for the mink file, depending on the current installation configuration.
     * 
     * @return null if the file was not initialized or if {@link #storePhoneHomeFile(String, String, ApplicationContext)} was not called.
     * The absolute or relative path for the mink file.
     */
    String getMinkFilePath();

    /**
     * Returns the file name for the mink file, without path information.
     * 
     * @return null if the file was not initialized or if {@link #storePhoneHomeFile(String, String, ApplicationContext)} was not called.
     * The file name for the mink file.
     */
    String getMinkFileName();

    /**
     * Load all files contents and return a byte array representing the concatenation of them
     * @param token - the token that will be used to maintain the affinity between the collection operations and the sending of the Phone Home packet
     * @param packetType the type of packet
     * @param context Application Context
     */
    byte[] getDataPacketContents(String token, FileType packetType, ApplicationContext context);
}
