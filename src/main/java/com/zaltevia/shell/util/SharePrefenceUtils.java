/*
 * Persists any Serializable object as a Base64 string in one private preferences file and restores
 * it. saveObject serializes with Java object streams and writes with apply. readObject decodes
 * with the same NO_WRAP flag and then deserializes, so the two must stay paired. Failures on
 * either side are printed and swallowed.
 */
package com.zaltevia.shell.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stores a Serializable in the preferences (serialized, Base64) under key
 */
public class SharePrefenceUtils {
    /**
     * All objects share this single preferences file, so each key must be distinct or a later save
     * overwrites an earlier one.
     */
    private static final String NAME = "objects";

    public static void saveObject(Context context, String key, Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream's buffer into the byte array; reading the bytes
            // before this could miss data.
            out.close();
            // apply writes to disk in the background, but the in-memory preferences update at
            // once, so an immediate readObject already sees the new value.
            context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                    .putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * null when nothing is stored or it cannot be read
     */
    public static Object readObject(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String value = sp.getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            // The caller gets a plain Object and must cast it. If the class changed since saving
            // and cannot be deserialized, the catch below returns null.
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
