package com.evroro.est.common.jit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLClassLoader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.apache.commons.lang3.StringUtils;

/**
 * Compiles Java source held in a string, in memory, for Java 8 class files (Flink 1.13 reads a
 * function's bytecode and cannot read newer ones), against the running class path plus the jars
 * that jarsStr names (separated by ',' or ';'). Loaded classes are written to CLASS_DIR and
 * defined from there, so Flink finds their bytecode as a resource, the planner finds them through
 * the context class loader, and a local job whose pipeline.classpaths names CLASS_DIR finds them in
 * its tasks.
 */
public class JavaStringCompiler {

    public static final Path CLASS_DIR;

    static {
        try {
            CLASS_DIR = Files.createTempDirectory("est-classes");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private final JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();

    public Map<String, byte[]> compile(String fileName, String source, String jarsStr) throws IOException {
        List<String> classPath = new ArrayList<>(Collections.singletonList(System.getProperty("java.class.path")));
        if (StringUtils.isNotBlank(jarsStr)) {
            classPath.addAll(Arrays.asList(jarsStr.split("[,;]")));
        }
        List<String> options = Arrays.asList("-source", "8", "-target", "8", "-nowarn", "-Xlint:-options",
                "-classpath", String.join(File.pathSeparator, classPath));

        JavaFileObject sourceFile = new SimpleJavaFileObject(URI.create("string:///" + fileName), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        Map<String, byte[]> classes = new HashMap<>();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        try (JavaFileManager fileManager = new ForwardingJavaFileManager<JavaFileManager>(
                compiler.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            @Override
            public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
                return new SimpleJavaFileObject(URI.create("mem:///" + className + kind.extension), kind) {
                    @Override
                    public OutputStream openOutputStream() {
                        return new ByteArrayOutputStream() {
                            @Override
                            public void close() {
                                classes.put(className, toByteArray());
                            }
                        };
                    }
                };
            }
        }) {
            if (!compiler.getTask(null, fileManager, diagnostics, options, null, Collections.singletonList(sourceFile)).call()) {
                throw new IllegalArgumentException("Compilation of " + fileName + " failed: " + diagnostics.getDiagnostics());
            }
        }
        return classes;
    }

    public Class<?> loadClass(String name, Map<String, byte[]> classBytes) throws IOException, ClassNotFoundException {
        for (Map.Entry<String, byte[]> entry : classBytes.entrySet()) {
            Path file = CLASS_DIR.resolve(entry.getKey().replace('.', '/') + ".class");
            Files.createDirectories(file.getParent());
            Files.write(file, entry.getValue());
        }
        URLClassLoader loader = new URLClassLoader(new URL[]{CLASS_DIR.toUri().toURL()}, JavaStringCompiler.class.getClassLoader());
        // Flink's planner copies a function instance through the thread's context class loader.
        Thread.currentThread().setContextClassLoader(loader);
        return loader.loadClass(name);
    }
}
