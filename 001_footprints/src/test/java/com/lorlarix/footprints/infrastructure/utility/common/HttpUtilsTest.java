package com.lorlarix.footprints.infrastructure.utility.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpUtilsTest {

    @Test
    public void decodesRepeatedAndEmptyParameters() {
        assertEquals("{imageName=[a b.png, c&d], flag=[]}",
                HttpUtils.getQueryParams("/images/get?imageName=a+b.png&imageName=c%26d&flag#top").toString());
        assertEquals("{}", HttpUtils.getQueryParams("/images/get").toString());
    }
}
