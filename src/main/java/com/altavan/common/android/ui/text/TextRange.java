/*
 * Mutable start and length pair for a load request. equals and hashCode compare both fields, so
 * loadRange can spot a request equal to the pending one; TextLoadTask may shorten length in place.
 */
package com.altavan.common.android.ui.text;

class TextRange {
    int start;
    int length;

    public TextRange(int start, int length) {
        this.start = start;
        this.length = length;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        TextRange other = (TextRange) obj;
        if (length != other.length) return false;
        if (start != other.start) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + length;
        result = PRIME * result + start;
        return result;
    }

}
