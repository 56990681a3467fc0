/*
 * Saves a small byte array into the icon library and checks it three ways. First, the raw bytes
 * are read through the file storage service at the URI that the image service builds from the
 * returned hash. Second, the image is looked up by that hash. Third, the lookup must return null
 * after deletion by file name. Both services come from one Spring context, and the test needs the
 * file service to see what the image service stored.
 */
package com.lorlarix.footprints.core.imagestorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lorlarix.footprints.core.filestorage.FileStorageService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultImageStorageServiceTest
{
    @Autowired
    private ImageStorageService _imageStorageService;

    @Autowired
    private FileStorageService _fileStorageService;

    @Test
    public void imageIsStoredAndReadBackByUri() throws Exception
    {
        final byte[] image = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 };
        // nanoTime makes the file name unique per run. saveImage returns a hash, and that hash,
        // not the file name, addresses the image for generateUri and getImage.
        final String fileName = "logo " + System.nanoTime() + ".png";
        final String uriHash = _imageStorageService.saveImage(new ByteArrayInputStream(image), fileName,
                                                              ImageStorageService.ICON_LIBRARY, false);
        final URI uri = _imageStorageService.generateUri(ImageStorageService.ICON_LIBRARY, uriHash,
                                                         ImageStorageService.DEFAULT_IMAGE_STYLE);
        // Reading through the file service checks that the bytes are stored unchanged under the
        // default style's URI.
        try (InputStream stored = _fileStorageService.getFile(uri))
        {
            assertArrayEquals(image, IOUtils.toByteArray(stored));
        }
        assertNotNull(_imageStorageService.getImage(ImageStorageService.ICON_LIBRARY, uriHash,
                                                    ImageStorageService.DEFAULT_IMAGE_STYLE));

        // Deletion takes the file name while lookups take the hash, so the null check proves both
        // refer to the same stored image.
        _imageStorageService.deleteImage(ImageStorageService.ICON_LIBRARY, fileName);
        assertNull(_imageStorageService.getImage(ImageStorageService.ICON_LIBRARY, uriHash,
                                                 ImageStorageService.DEFAULT_IMAGE_STYLE));
        // The purge clears the deleted file from storage so repeated runs do not pile up files.
        _fileStorageService.purgeDeleted();
    }
}
