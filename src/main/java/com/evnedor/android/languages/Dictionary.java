/*
 * Plain holder pairing a dictionary's numeric id with its name.
 */
package com.evnedor.android.languages;

public class Dictionary {
    public int id;
    public String name;
}
