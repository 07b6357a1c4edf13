package com.evroro.est.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.flink.util.IOUtils;

public class ResourceUtils {

    /**
     * The UTF-8 text of a class path resource, found as clazz.getResourceAsStream finds it, e.g.
     * "/strategy.json"; null when there is none.
     */
    public static String getFile(Class<?> clazz, String path) throws IOException {
        InputStream in = clazz.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtils.copyBytes(in, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
