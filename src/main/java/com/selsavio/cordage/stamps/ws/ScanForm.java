/*
 * Represents a SCAN form known by its ID and URL, fetched as PDF bytes and written into the
 * module's folder. Call download before saveToFile. The public module field must be set before
 * saving, because the file path is built from its folder.
 */
package com.selsavio.cordage.stamps.ws;

import com.selsavio.cordage.stamps.StampsException;
import com.selsavio.cordage.stamps.StampsShipModule;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.HttpRequest;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ScanForm
{
    private static final Logger log = Logger.getLogger( ScanForm.class );

    private String id;
    private String url;

    /**
     * Public, and the constructor leaves it null; getFilePathNameToSave throws
     * NullPointerException until a caller sets it.
     */
    public StampsShipModule module;

    /**
     * Null until a download succeeds, which is what isDownloaded reports. A failed download keeps
     * whatever bytes were there before.
     */
    private byte[] data;

    //Methods
    public ScanForm( String id, String url )
    {
        this.id = id;
        this.url = url;
    }

    public String getId()
    {
        return id;
    }

    public String getUrl()
    {
        return url;
    }

    public void download() throws StampsException
    {
        data = _download();
    }

    public boolean isDownloaded()
    {
        return data != null;
    }

    private byte[] _download() throws StampsException
    {
        String url = StampsShipModule.withUrlSetting( getUrl().replaceFirst( "http://","https://" ) );

        try
        {
            return new HttpRequest().getWebBytes( url, null );
        }
        catch( IOException ie )
        {
            log.error( ie, ie );

            // Logs the full exception, then rethrows it as a StampsException that carries its
            // message.
            throw new StampsException( "Unable to download SCAN Form: " + ie.getMessage() );
        }
    }

    public void saveToFile()
    {
        CoreUtil.saveFileFromBytes( getFilePathNameToSave(), data );
    }

    @NotNull
    public String getFilePathNameToSave()
    {
        return module.getFolder() + File.separator + getFileName();
    }

    public String getFileName()
    {
        // For an ID of 123 this gives SCANForm-123.pdf.
        return "SCANForm-" + getId() + ".pdf";
    }
}
