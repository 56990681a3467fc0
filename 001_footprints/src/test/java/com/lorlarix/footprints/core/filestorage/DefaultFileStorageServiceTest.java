/*
 * Runs the file storage service of the Spring context through one lifecycle in a folder unique to
 * the run. The steps are: save without overwrite, list and size by a URI mask, rename, a refused
 * overwrite, expiry and purge, then cleanup. Files are addressed by URI and described by FileInfo
 * records. purgeDeleted follows each round of deletions.
 */
package com.lorlarix.footprints.core.filestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.core.domain.core.FileInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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
public class DefaultFileStorageServiceTest {

    @Autowired
    private FileStorageService _fileStorageService;

    private static InputStream content(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> uris(List<FileInfo> fileInfos) {
        final List<String> uris = new ArrayList<String>();
        for (FileInfo fileInfo : fileInfos) {
            uris.add(fileInfo.getUri());
        }
        return uris;
    }

    /**
     * Two files stored and listed by mask, one renamed, one saved twice without overwrite, a third
     * one expired and purged.
     */
    @Test
    public void storesListsRenamesRefusesAndPurges() throws Exception {
        // The nanoTime folder keeps runs apart, and the trailing slash makes folder + "%" match
        // only this run's files.
        final String folder = "test/background/" + System.nanoTime() + "/";
        final FileInfo first = _fileStorageService.saveFileWithoutOverridingExisting(URI.create(folder + "a.txt"), null,
                content("first"));
        // The second argument is a lifetime: null for files that must stay, and 1 later for the
        // file that must expire.
        _fileStorageService.saveFileWithoutOverridingExisting(URI.create(folder + "b.txt"), null, content("second!"));

        // Sizes are UTF-8 byte counts. "first" is 5 bytes and "second!" is 7, so the mask total
        // below is 5 + 7 = 12.
        assertEquals(5L, first.getSize());
        assertEquals(2, _fileStorageService.findFileInfoByUriMask(folder + "%").size());
        assertEquals(12L, _fileStorageService.getSizeByUriMask(folder + "%"));

        // A rename keeps the content, so reading from the new URI returns the bytes first saved
        // under a.txt.
        _fileStorageService.updateFileUri(first, URI.create(folder + "c.txt"));
        try (InputStream renamed = _fileStorageService.getFile(URI.create(folder + "c.txt"))) {
            assertEquals("first", IOUtils.toString(renamed, StandardCharsets.UTF_8));
        }

        try {
            // b.txt still exists, so this save must fail with FILE_URI_ALREADY_USED instead of
            // replacing the file.
            _fileStorageService.saveFileWithoutOverridingExisting(URI.create(folder + "b.txt"), null, content("again"));
            fail("A file was saved over an existing one.");
        } catch (FileStorageServiceException ex) {
            assertEquals(FileStorageServiceErrorCode.FILE_URI_ALREADY_USED, ex.getErrorCode());
        }

        _fileStorageService.saveFileWithoutOverridingExisting(URI.create(folder + "d.txt"), 1L, content("short-lived"));
        // The sleep must outlast the lifetime of 1 given to d.txt, so that the file has expired
        // before deleteExpiredFiles runs.
        Thread.sleep(20);
        _fileStorageService.deleteExpiredFiles();
        _fileStorageService.purgeDeleted();

        // d.txt is gone after the purge. b.txt and c.txt had no lifetime, so they remain and come
        // back in that order.
        assertNull(_fileStorageService.findFileInfo(URI.create(folder + "d.txt")));
        final List<String> remaining = uris(_fileStorageService.findFileInfoByUriMask(folder + "%"));
        assertEquals(2, remaining.size());
        assertEquals(folder + "b.txt", remaining.get(0));
        assertEquals(folder + "c.txt", remaining.get(1));

        // Cleanup deletes and purges what is left so shared storage keeps no test files. It does
        // not run if an assertion above has failed.
        for (FileInfo fileInfo : _fileStorageService.findFileInfoByUriMask(folder + "%")) {
            _fileStorageService.deleteFile(fileInfo);
        }
        _fileStorageService.purgeDeleted();
    }
}
