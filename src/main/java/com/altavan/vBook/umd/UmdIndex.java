/*
 * Declares no members; each UmdBook creates one instance.
 */
package com.altavan.vBook.umd;

public class UmdIndex {
}
