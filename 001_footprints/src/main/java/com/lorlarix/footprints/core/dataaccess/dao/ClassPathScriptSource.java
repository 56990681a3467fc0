/*
 * Resolves a script location to a File on disk through Spring's default resource loader and logs
 * its absolute path at debug level.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.DataAccessServiceException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.File;
import java.io.IOException;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

public class ClassPathScriptSource {
    private static final Log LOG = LogFactory.getLog();

    private File getFile(String scriptLocation) {
        try {
            ResourceLoader resourceLoader = new DefaultResourceLoader();
            // The default loader accepts locations with a classpath: prefix, URLs and plain paths.
            Resource resource = resourceLoader.getResource(scriptLocation);
            // getFile throws IOException when the resource does not resolve to a file in the file
            // system, for example one packed inside a jar. That case becomes an INVALID_ARGUMENT
            // error that names the location.
            File file = resource.getFile();
            LOG.debug("fileLocation: " + file.getAbsolutePath());
            return file;
        } catch (IOException e) {
            throw new DataAccessServiceException(ErrorCode.INVALID_ARGUMENT, new String[]{scriptLocation});
        }
    }
}
