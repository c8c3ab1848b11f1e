/*
 * Shows a short toast with the given text in the given context.
 */
package com.cmstopcloud.librarys.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun show(context: Context, text: String?) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
