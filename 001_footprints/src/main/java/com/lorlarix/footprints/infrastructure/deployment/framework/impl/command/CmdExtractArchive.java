/*
 * Unpacks a zip archive into a destination directory as a deployment command. setParameters
 * resolves the source and destination to absolute paths and reads an optional wildcard and an
 * overwrite flag. execute walks every entry and rejects any that would land outside the
 * destination. It skips entries the filter rejects, directory entries, and existing files when not
 * overwriting, then streams the rest to disk through one shared buffer. Any IOException, including
 * that rejection, is reported as a DeploymentException.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.filefilter.WildcardFileFilter;

     public class CmdExtractArchive extends DeploymentCommand
         {
             static
                 {
                   // Registers an instance with the shared factory under the class name when the
                   // class loads.
                   DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdExtractArchive.class.getName(),new CmdExtractArchive());
                 }

             /**
              * Bytes copied per read; one buffer is reused for every entry.
              */
             private static final int BUFFER_SIZE    = 1024;

             private String _source;
             private String _destination;
             /**
              * Defaults to false, so existing files are kept unless "overwrite" is "true".
              */
             private boolean _overwrite;
             private String _wildcard;

             private static Log _Log = LogFactory.getLog();

             public String getWildcard()
                 {
                   return _wildcard;
                 }

             public void setWildcard(String wildcard)
                 {
                   _wildcard = wildcard;
                 }

             private void setSource(String source)
                 {
                  _source = source;
                 }

             private String getSource()
                 {
                  return _source;
                 }

             private void setDestination(String destination)
                 {
                   _destination = destination;
                 }

             private String getDestination()
                 {
                   return _destination;
                 }

             private void setOverwrite(boolean overwrite)
                 {
                   _overwrite = overwrite;
                 }

             private boolean getOverwrite()
                 {
                    return _overwrite;
                 }

             public void setParameters(Map<String,Object> parameters)
                 {
                    setSource(convertToAbsolutePath((String)parameters.get("source")));
                    setDestination(convertToAbsolutePath((String)parameters.get("destination")));
                    setWildcard((String)parameters.get("wildcard"));
          String overwrite  = (String)parameters.get("overwrite");
            // Only "true" or "false" in any letter case change the flag; any other value keeps the
            // earlier setting.
            if(overwrite != null)
                 {
                  if("true".equals(overwrite.toLowerCase()))
                  setOverwrite(true);
                  if("false".equals(overwrite.toLowerCase()))
                  setOverwrite(false);
                 }

                 }

             public void execute() throws DeploymentException
                 {
                    try
                        {
                         String zipFile = getSource();
                         String rootDir = getDestination();
                         FileFilter filter = null;
                     // A null or empty wildcard means no filter, so every entry is considered.
                     if (_wildcard != null && !"".equals(_wildcard))
                         filter = new WildcardFileFilter(_wildcard);
                          byte[] buf  = new byte[BUFFER_SIZE];
                        // The ZipFile constructor throws IOException for a missing or unreadable
                        // archive, and the catch below turns that into a DeploymentException.
                        ZipFile zip = new ZipFile(zipFile);
                    try
                  {
                        File baseDir = new File(rootDir, "");
                        Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zip
                            .entries();
                 while (entries.hasMoreElements())
                     {
                        ZipEntry entry = entries.nextElement();
                      File f = new File(rootDir, entry.getName());
                      // Checked before the filter, so an entry outside the destination aborts the
                      // whole extraction even if the wildcard would have skipped it; files written
                      // before it remain.
                      if (!isInsideDirectory(baseDir, f))
                          {
                           throw new IOException("Archive entry is outside of the destination directory: " + entry.getName());
                          }
                       // WildcardFileFilter matches on the file name only, so "*.xml" accepts an
                       // entry "conf/app.xml".
                       if (filter != null && !filter.accept(f))
                           {
                            continue;
                           }
              // skip directories, and existing files unless overwriting
              if (entry.isDirectory() || (f.exists() && f.isFile() && !_overwrite))
                  {
                   continue;
                   }
            // mkdirs also returns false when the parent already exists, so a false result is only
            // logged and the copy still goes ahead.
            if (!f.exists())
               {
                   if (!f.getParentFile().mkdirs())
                       {
                       _Log.debug("Failed to create directory: {0}.  Install will continue.", f.getParentFile());
                       }
                 if (!f.createNewFile())
                       {
                         f.getClass();
                       }
              }
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
               try
                   {
                   // Copies until read returns -1; each pass writes exactly the n bytes just read.
                   bis = new BufferedInputStream(zip.getInputStream(entry));
                   bos = new BufferedOutputStream(new FileOutputStream(f));
                     int n;
                   while ((n = bis.read(buf, 0, BUFFER_SIZE)) > -1)
                       {
                      bos.write(buf, 0, n);
                    }
                      }
                 finally
                     {
                       // Both streams are always closed, the output first so its buffer is flushed
                       // to the file.
                       boolean couldNotCloseStream = false;
                    try
                        {
                            if (bos != null)
                            bos.close();
                        }
                     catch (Throwable ex)
                         {
                        couldNotCloseStream  = true;
                         }
                     try
                         {
                            if (bis != null)
                            bis.close();
                        }
                     catch (Throwable ex)
                         {
                        couldNotCloseStream  = true;
                        }
                    // Raised only after both close attempts, so a failure on one stream still lets
                    // the other close.
                    if (couldNotCloseStream)
                       {
                       throw new IOException("Could not close stream.");
                       }
                        }
                      }
                      }
                 finally
                 {
                // Closes the archive whether the entries succeeded or not.
                zip.close();
                 }
                  }
         catch (IOException ex)
                {
                throw new DeploymentException(ex.getMessage(),ex);
            }
        }

             /**
              * Returns true only when the canonical target lies strictly below the canonical
              * directory. Example: with dir "/opt/app", entry "../x" resolves to "/opt/x" and
              * fails; adding the separator keeps "/opt/app2/x" from matching "/opt/app".
              */
             private static boolean isInsideDirectory(File dir, File file) throws IOException
                 {
                  String dirPath = dir.getCanonicalPath();
                  String filePath = file.getCanonicalPath();
                  String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
                  return filePath.startsWith(prefix);
                 }

             public DeploymentCommand createDeployCommand()
                 {
                 // Returns a fresh instance with no source, destination or flags set.
                 return new CmdExtractArchive();
                  }
         }
