package com.lorlarix.footprints.infrastructure.utility.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class SerializationUtilsTest {

    /**
     * The installer reads command results (e.g. CmdDatabaseList) back from this text.
     */
    @Test
    public void serializedTextReadsBackAsTheObject() throws Exception {
        ArrayList<String> databases = new ArrayList<String>(Arrays.asList("fpdb001", "fpdb002"));
        String text = SerializationUtils.serializeToString(databases);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            assertEquals(databases, in.readObject());
        }
    }
}
