/*
 * Installs a process-wide uncaught-exception handler that overwrites one file in the app's files
 * directory with device details and the stack trace, then passes the crash to the handler set
 * before it. read() and clear() act on the same file, so a later launch can show and then discard
 * the last crash. Each install() call wraps the current default handler again, so calling it twice
 * writes the file twice per crash.
 */
package com.galriria.vpn.core

import android.content.Context
import android.os.Build
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

// One process-wide handler writes the fatal stack plus device context to a file,
// which read() returns and clear() removes.
object CrashReporter {

    private const val FILE = "last_crash.txt"

    fun install(context: Context) {
        val file = File(context.filesDir, FILE)
        // Kept so the crash still reaches the previous default handler after the file is written.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            try {
                val trace = StringWriter().also { e.printStackTrace(PrintWriter(it)) }
                // writeText replaces the file, so only the most recent crash survives.
                file.writeText(
                    buildString {
                        appendLine("device: ${Build.MANUFACTURER} ${Build.MODEL}")
                        appendLine("android: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
                        appendLine("abis: ${Build.SUPPORTED_ABIS.joinToString()}")
                        appendLine("thread: ${t.name}")
                        appendLine()
                        append(trace)
                    }
                )
            } catch (_: Throwable) {
                // crash capture must never mask the original crash
            }
            previous?.uncaughtException(t, e)
        }
    }

    /**
     * Null when no crash has been recorded since the last clear().
     */
    fun read(context: Context): String? =
        File(context.filesDir, FILE).takeIf { it.exists() }?.readText()

    fun clear(context: Context) {
        File(context.filesDir, FILE).delete()
    }
}
