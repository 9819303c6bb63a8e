package com.branelix.musicplayer.device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import dalvik.system.DexFile;

/**
 * The phone's runtime lists an app's classes from its dex file; Robolectric runs classes without
 * one. This shadow lists the classes in the class path's folders, which is what Sugar ORM reads to
 * find its tables.
 */
@Implements(value = DexFile.class, isInAndroidSdk = false)
public class ShadowDexFile {

    @Implementation
    protected static String[] getClassNameList(Object cookie) throws IOException {
        List<String> names = new ArrayList<>();
        Enumeration<URL> roots = ClassLoader.getSystemClassLoader().getResources("");
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if (!"file".equals(url.getProtocol())) {
                continue;
            }
            Path root;
            try {
                root = Paths.get(url.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.map(root::relativize).map(Path::toString).filter(name -> name.endsWith(".class"))
                        .forEach(name -> names.add(name.substring(0, name.length() - 6).replace(File.separatorChar, '.')));
            }
        }
        return names.toArray(new String[0]);
    }
}
