package ua.melrira.android.magazine.utils;

/**
 * Result of the callables that are handed their client (MyDownloadCallable2nofnf3): status and
 * stream as in ReturnObject, so MyHttpClient can read it as one.
 */
class ReturnObject2 extends ReturnObject {
}
