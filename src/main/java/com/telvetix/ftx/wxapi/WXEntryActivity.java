/*
 * Adds nothing to EntryActivity; it only gives it this class name.
 */
package com.telvetix.ftx.wxapi;

public class WXEntryActivity extends EntryActivity {
}
