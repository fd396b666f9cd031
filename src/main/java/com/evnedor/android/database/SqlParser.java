package com.evnedor.android.database;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Splits an SQL script from the assets into single statements, since SQLiteDatabase.execSQL runs
 * one statement per call.
 */
public class SqlParser {

    /**
     * Reads the asset and returns its statements in order, without the closing ';'. A ';' inside
     * quotes ('...', "..." or `...`) does not end a statement; "--" line comments and block
     * comments are dropped, and empty statements are skipped.
     */
    public static ArrayList<String> parseSqlFile(String assetPath, AssetManager assetManager) throws IOException {
        // Closed in finally, even when reading or parsing throws.
        InputStream in = assetManager.open(assetPath);
        try {
            return parseSql(readAll(in));
        } finally {
            in.close();
        }
    }

    static ArrayList<String> parseSql(String sql) {
        ArrayList<String> statements = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        // 0 means outside any quoted literal.
        char quote = 0;
        int i = 0;
        int length = sql.length();

        while (i < length) {
            char c = sql.charAt(i);
            // 0 at the end, so a trailing '-' or '/' is not taken as the start of a comment.
            char next = i + 1 < length ? sql.charAt(i + 1) : 0;

            if (quote != 0) {
                // A doubled quote inside a literal closes and reopens it, which keeps it intact.
                current.append(c);
                if (c == quote) {
                    quote = 0;
                }
                i++;
            } else if (c == '\'' || c == '"' || c == '`') {
                quote = c;
                current.append(c);
                i++;
            } else if (c == '-' && next == '-') {
                // Stops at '\n' without taking it, so the newline is appended as an ordinary
                // character.
                while (i < length && sql.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '/' && next == '*') {
                // An unclosed block comment drops the rest of the script.
                int end = sql.indexOf("*/", i + 2);
                i = end == -1 ? length : end + 2;
                current.append(' ');
            } else if (c == ';') {
                addStatement(statements, current);
                current.setLength(0);
                i++;
            } else {
                current.append(c);
                i++;
            }
        }
        // A last statement without a closing ';' is still kept.
        addStatement(statements, current);
        return statements;
    }

    private static void addStatement(ArrayList<String> statements, StringBuilder statement) {
        String trimmed = statement.toString().trim();
        // Skips blanks, so ";;" or a trailing ";" adds no empty statement.
        if (trimmed.length() > 0) {
            statements.add(trimmed);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Decoded once from all bytes, so a multi-byte UTF-8 character split between reads comes
        // out whole.
        return out.toString("UTF-8");
    }
}
