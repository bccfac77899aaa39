/*
 * Declares an empty class with no fields or methods.
 */
package com.bridetra.platform.download.utils;

public class ImageLoaderHelper {
}
