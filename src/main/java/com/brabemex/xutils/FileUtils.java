/*
 * Joins segments with the separator, trimming one trailing separator from the path so far and one
 * leading separator from each next segment before inserting a single one.
 */
package com.brabemex.xutils;

public class FileUtils {

    /** 拼接路径，每处连接只保留一个分隔符 */
    public static String joinPath(String separator, String[] parts) {
        String path = parts[0];
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            // For example, with "/" the segments "a/" and "/b" become "a" and "b", giving "a/b";
            // an empty parts array fails at parts[0].
            if (path.endsWith(separator)) {
                path = path.substring(0, path.length() - separator.length());
            }
            if (part.startsWith(separator)) {
                part = part.substring(separator.length());
            }
            path = path + separator + part;
        }
        return path;
    }
}
