/*
 * Copies a URL's content into a file and reads a URL's text into one string. downloadFile creates
 * the target directory, waits briefly for a content length, then streams the body in 1024-byte
 * chunks into a buffered file stream, rethrowing any failure after closing what it opened.
 * readBookDetails reads the response as UTF-8 lines and joins them without separators, dropping
 * text before the first tag.
 */
package com.talrabex.insight.server.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * <b>DownloadManager</b> is a class which handles file downloads in the Luna Server.
 */
public class DownloadManager
{

    public static void downloadFile(String urlString, String directory,
        String fileName) throws Exception
    {

        InputStream in = null;
        FileOutputStream fos = null;
        BufferedOutputStream bout = null;

        try
        {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            // mkdirs creates missing parent directories and does nothing if the directory exists;
            // the file is opened and truncated before any data is read, so a failed download
            // leaves a partial or empty file.
            new File(directory).mkdirs();
            File file = new File(directory, fileName);
            fos = new FileOutputStream(file);
            bout = new BufferedOutputStream(fos,1024);
            byte[] data = new byte[1024];

            int contentLength = urlConnection.getContentLength();
            int tries = 0;
            // Polls up to 20 times at 100 ms, about two seconds at most, while the length is still
            // unknown (-1).
            while((contentLength == -1) && tries < 20)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch(InterruptedException iexc)
                {
                }
                contentLength = urlConnection.getContentLength();
                tries++;
            }

            // With a known positive length the connection's own stream is read; otherwise,
            // including a length of 0, a fresh stream is opened with url.openStream and wrapped in
            // a buffer.
            if(contentLength > 0)
            {

                int i =0;
                in = urlConnection.getInputStream();
                // read returns -1 at end of stream, ending the loop; i is the count actually read,
                // so only that many bytes are written.
                while((i=in.read(data,0,1024))>=0)
                {
                    bout.write(data,0,i);
                }
            }
            else
            {
                in = new BufferedInputStream(url.openStream());
                int i = 0;

                while((i=in.read(data,0,1024))>=0)
                {
                     bout.write(data,0,i);
                }
            }

            bout.flush();

        }
        catch(Exception exc)
        {
            throw exc;
        }
        finally
        {
            // Closing the buffered stream flushes it and closes fos beneath it; fos is closed
            // again below, and close errors are ignored.
            if (bout != null)
            {
                try
                {
                    bout.close();
                }
                catch (Exception e) { }
            }

            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e) { }
            }

            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Exception e) { }
            }
        }
    }

    public static String readBookDetails(String urlToDownload)
        throws Exception
    {
        URL url = new URL(urlToDownload);
        URLConnection urlConnection = url.openConnection();

        StringBuffer buff = new StringBuffer();
        byte[] fileData = new byte[1024];

        InputStream inputStream = urlConnection.getInputStream();

        BufferedReader responseReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String responseLine = null;
        while( null != (responseLine = responseReader.readLine()) )
        {
            // Skip any text before the first tag on the first line.
            if( 0 == buff.length() && 0 < responseLine.indexOf("<") )
            {
                responseLine = responseLine.substring( responseLine.indexOf("<") );
            }
            // readLine strips line breaks, so lines are joined directly.
            buff.append(responseLine);
        }
        inputStream.close();
        return buff.toString();
    }

}
