/*
 * Lists the classes of one package by asking the class loader for every class-path location that
 * holds the package's directory, then keeping the top-level `.class` names found there. A location
 * can be a plain directory or a jar. Each name is turned back into a fully qualified class name.
 * Locations with any other URL protocol add nothing.
 */
package com.rallarex.passportreader;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The host's part: ARouter finds its generated route classes by scanning the APK's dex files,
 * which a JVM has none of; this lists them from the class path instead.
 */
@Implements(className = "com.alibaba.android.arouter.utils.ClassUtils", isInAndroidSdk = false)
public class ShadowClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws Exception {
        Set<String> classNames = new HashSet<>();
        String path = packageName.replace('.', '/');
        // A package can be spread over several roots, such as build output and dependency jars, so
        // every root is visited and the set merges them without duplicates.
        Enumeration<URL> urls = ShadowClassUtils.class.getClassLoader().getResources(path);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                for (String name : new File(url.toURI()).list()) {
                    if (name.endsWith(".class")) {
                        // Strips the six characters of ".class", so "A.class" in package "p"
                        // becomes "p.A"; subdirectories never end in ".class" and are skipped.
                        classNames.add(packageName + "." + name.substring(0, name.length() - 6));
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                    String name = entries.nextElement().getName();
                    // Keeps only entries directly inside the package: for path "p/q",
                    // "p/q/S.class" has no slash after index 4 and is kept, while "p/q/r/S.class"
                    // has one at index 5 and is dropped.
                    if (name.startsWith(path + "/") && name.endsWith(".class") && name.indexOf('/', path.length() + 1) < 0) {
                        classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
                    }
                }
            }
        }
        return classNames;
    }
}
