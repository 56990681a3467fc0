package com.lorlarix.footprints.tool.translation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Copies the sample translation project into a temporary folder and runs the updater on it with
 * the last fr_FR language pack, calling the argument-taking method through reflection. Afterwards
 * the project file must hold the French translation of unchanged strings and have fr_FR enabled,
 * and a .bak copy must sit beside it.
 */
public class MultilizerProjectTranslationUpdaterToolTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void copiesTranslationsOfUnchangedStringsIntoTheProject() throws Exception {
        File samples = new File(getClass().getResource("/translation-samples").toURI());
        File project = _folder.newFolder("multilizer");
        FileUtils.copyDirectory(new File(samples, "multilizer"), project);
        Method update = MultilizerProjectTranslationUpdaterTool.class.getDeclaredMethod("updateMultilizerProjectTranslations", String[].class);
        update.setAccessible(true);

        // The array is cast to Object so that invoke passes it as the single String[] argument
        // instead of spreading it as varargs.
        update.invoke(new MultilizerProjectTranslationUpdaterTool(), (Object) new String[] {"-projectlocation", project.getPath(),
            "-lastcustomlanguagepacklocation", new File(samples, "languagepacks/fr_FR").getPath()});

        String updated = FileUtils.readFileToString(new File(project, "FootPrintsLanguagePack.m7p"), "UTF-8");
        assertTrue(updated.contains("<lang id=\"fr_FR\" status=\"translated\">&quot;Enregistrer&quot;</lang>"));
        assertTrue(updated.contains("<language enabled=\"True\">fr_FR</language>"));
        // The native text of this row changed since the last project, so it gets no translation.
        assertFalse(updated.replaceAll("\\s", "").contains("server{0}.&quot;</native><langid=\"fr_FR\""));
        // The project file as it was before the update is kept as a .bak copy next to the updated
        // file.
        assertTrue(new File(project, "FootPrintsLanguagePack.m7p.bak").exists());
    }
}
