/*
 * Shared status and category lists, plus newId, which returns a random UUID string used as the
 * default id.
 */
package ro.dorrevio.ziua.core

import java.util.UUID

val workStatuses = listOf("Neînceput", "Programat", "În lucru", "Blocat", "Aștept client", "Aștept materiale", "De revenit", "Finalizat", "Facturat", "Încasat")
val lifeCategories = listOf("Familie", "Eu", "Prevenție", "Recompense")

fun newId(): String = UUID.randomUUID().toString()
