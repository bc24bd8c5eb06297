/*
 * Declares four constants, SMALL, NORMAL, LARGE and SQUARE, with no fields or methods.
 */
package com.velremex.android.api;

public enum ImageType {

    SMALL, NORMAL, LARGE, SQUARE
}
