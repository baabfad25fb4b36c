/*
 * Declares an empty class with no fields or methods.
 */
package ua.melrira.android.magazine;

public class ExtGallery_orig {}
