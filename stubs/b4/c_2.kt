// Kotlin text helpers under a short name: W trims the indentation.
package b4

object c_2 {
    fun W(text: String): String = text.trimIndent()
}
