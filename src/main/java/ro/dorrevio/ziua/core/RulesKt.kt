@file:JvmName("RulesKt")

package ro.dorrevio.ziua.core

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

/**
 * Scale 2 turns bani into lei, so 1250 prints as 12,50 lei.
 */
fun moneyLabel(bani: Long): String = NumberFormat.getNumberInstance(Locale.forLanguageTag("ro-RO")).apply {
    minimumFractionDigits = 2
    maximumFractionDigits = 2
}.format(BigDecimal.valueOf(bani, 2)) + " lei"
