/*
 * Adds nothing to EntryActivity; it only gives that behaviour this class name.
 */
package com.callator.user.wxapi;

public class WXEntryActivity extends EntryActivity {

}
