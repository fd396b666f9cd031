/*
 * Plain holder of an example's original and translated text for a word pair.
 */
package com.evnedor.android.database.models;

public class Example {
    public String id;
    public int wordPairId;
    public String original;
    public String translation;
    public int order;
}
