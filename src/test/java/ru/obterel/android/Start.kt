/*
 * Builds one intent from system properties, launches MainActivity with it, and prints the
 * resulting screen's tag, class and arguments.
 */
package ru.obterel.android

import android.content.Intent
import android.net.Uri
import org.junit.Test

/**
 * The app's start here: boots ObterelApplication and MainActivity under Robolectric with the
 * intent that -Duri=<data URI> or -Dextras=<key=value,...> give (none: a plain launch), and prints
 * the screen that opened. README names the command.
 */
class Start : AppTest() {

    @Test
    fun start() {
        val intent = Intent(app, MainActivity::class.java)
        System.getProperty("uri")?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
        System.getProperty("extras")?.split(",")?.forEach {
            // Splitting stops at the first "=", so values may contain "=". A pair with no "="
            // throws on destructuring, and every value is stored as a String.
            val (key, value) = it.split("=", limit = 2)
            intent.putExtra(key, value)
        }
        val screen = launch(intent).screen()
        // Keys are sorted so the printed arguments keep a stable order.
        val arguments = screen.arguments?.let { bundle -> bundle.keySet().sorted().joinToString { "$it=${bundle.get(it)}" } }
        println("Screen: ${screen.tag} (${screen.javaClass.name}) arguments: [${arguments.orEmpty()}]")
    }
}
