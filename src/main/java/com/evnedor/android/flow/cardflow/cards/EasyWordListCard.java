/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.evnedor.android.flow.cardflow.cards;

public class EasyWordListCard {}
