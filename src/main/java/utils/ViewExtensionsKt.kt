package utils

import android.os.Bundle

object ViewExtensionsKt {

    @JvmStatic
    fun toLogString(bundle: Bundle, from: String): String =
        bundle.keySet().joinToString(prefix = "$from: {", postfix = "}") { key -> "$key=${bundle.get(key)}" }
}
