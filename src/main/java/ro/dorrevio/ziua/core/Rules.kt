/*
 * Parses user-typed amounts, dates and times into normalized values, throwing
 * IllegalArgumentException with a Romanian message on bad input; settlement checks a payment
 * against balance and version, and moneyLabel formats hundredths back.
 */
package ro.dorrevio.ziua.core

import java.math.BigDecimal
import java.text.NumberFormat
import java.time.LocalDate
import java.time.LocalTime
import java.util.Locale

object Rules {
    fun money(text: String): Long {
        val normalized = text.trim().replace(',', '.')
        // After commas become dots, this allows 1–10 digits and up to two decimals: "12,5" passes,
        // "1.000,00" fails.
        require(normalized.matches(Regex("[0-9]{1,10}([.][0-9]{1,2})?"))) {
            "Scrie suma fără separator de mii, cu maximum două zecimale."
        }
        // Shifting two places yields hundredths as a whole count: "12.5" becomes 1250; "0" is
        // rejected.
        return BigDecimal(normalized).movePointRight(2).longValueExact().also {
            require(it > 0) { "Suma trebuie să fie pozitivă." }
        }
    }

    fun date(text: String): String = try {
        LocalDate.parse(text.trim()).toString()
    } catch (e: Exception) {
        throw IllegalArgumentException("Data trebuie să fie AAAA-LL-ZZ.")
    }

    fun time(text: String): String? = if (text.isBlank()) {
        null
    } else try {
        LocalTime.parse(text.trim()).toString()
    } catch (e: Exception) {
        throw IllegalArgumentException("Ora trebuie să fie HH:mm.")
    }

    fun settlement(amount: Long, remaining: Long, expectedVersion: Int, actualVersion: Int) {
        // Versions are compared first, so stale data fails even with a valid amount.
        require(expectedVersion == actualVersion) { "Datele s-au schimbat. Redeschide confirmarea." }
        require(amount in 1..remaining) { "Suma trebuie să fie pozitivă și să nu depășească soldul rămas." }
    }
}

fun moneyLabel(bani: Long): String = NumberFormat.getNumberInstance(Locale.forLanguageTag("ro-RO")).apply {
    minimumFractionDigits = 2
    maximumFractionDigits = 2
}.format(BigDecimal.valueOf(bani, 2)) + " lei"
