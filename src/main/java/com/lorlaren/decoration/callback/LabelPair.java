/*
 * Immutable pair of a label and a link. Both are public final and may be null.
 */
package com.lorlaren.decoration.callback;

public class LabelPair {
    public final String label;
    public final String link;

    public LabelPair(String label, String link) {
        this.label = label;
        this.link = link;
    }

}
