/*
 * Callback base holding a context; both result hooks do nothing unless overridden.
 */
package com.drabetro.ctmediacloud.base

import android.content.Context

abstract class CmsSubscriber<T>(val context: Context) {
    open fun onSuccess(result: T?) {
    }

    open fun onFailure(errorMsg: String?) {
    }
}
