/*
 * Formats Int amounts by delegating to UiText.money for all three money variants, and to
 * AmountWords after widening the amount to Long.
 */
package site.renvitor.trainticketmarket.util

object MoneyFormat {
    fun toman(amount: Int): String = UiText.money(amount)

    fun tomanFa(amount: Int): String = UiText.money(amount)

    fun rialFa(amount: Int): String = UiText.money(amount)

    fun wordsToman(amount: Int): String = AmountWords.shortFromRial(amount.toLong())

    fun wordsTomanFull(amount: Int): String = AmountWords.fromRial(amount.toLong())
}
