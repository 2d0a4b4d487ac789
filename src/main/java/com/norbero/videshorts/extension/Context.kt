/*
 * Context and View helpers for permission checks, short toasts and dp-to-pixel conversion; the
 * View form delegates to its context.
 */
package com.norbero.videshorts.extension

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.core.content.PermissionChecker

fun Context.isGranted(permission: String): Boolean =
    PermissionChecker.checkSelfPermission(applicationContext, permission) == PermissionChecker.PERMISSION_GRANTED

fun Context.toast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

/**
 * Truncates toward zero: 10 at density 2.625 gives 26.
 */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)
