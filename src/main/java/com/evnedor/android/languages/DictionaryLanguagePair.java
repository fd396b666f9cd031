/*
 * Mutable record linking a dictionary to a language pair with a version; the no-argument
 * constructor sets every field to -1.
 */
package com.evnedor.android.languages;

public class DictionaryLanguagePair {

  public int id;
  public int dictionaryId;
  public int languagePairId;
  public int version;

  public DictionaryLanguagePair() {
    this.id = -1;
    this.dictionaryId = -1;
    this.languagePairId = -1;
    this.version = -1;
  }
  
}
