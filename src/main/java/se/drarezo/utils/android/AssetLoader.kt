package se.drarezo.utils.android

import android.content.Context
import java.io.IOException

object AssetLoader {
    /**
     * The whole asset as UTF-8 text, or "" when it can't be read.
     */
    @JvmStatic
    fun loadStringFromAsset(context: Context, name: String): String = try {
        context.assets.open(name).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        ""
    }
}
