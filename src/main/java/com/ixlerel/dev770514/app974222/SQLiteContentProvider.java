/*
 * Abstract ContentProvider base whose only state is a per-thread Boolean, transactionActive.
 */
package com.ixlerel.dev770514.app974222;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {

    private final ThreadLocal<Boolean> transactionActive = new ThreadLocal<Boolean>();

}
