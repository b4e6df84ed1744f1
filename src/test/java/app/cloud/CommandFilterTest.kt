package app.cloud

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import model.KmmCommandFilterCondition
import model.KmmCommandFilterOperator
import model.KmmCommandFilterOperator.EQUAL
import model.KmmCommandFilterOperator.GREATER
import model.KmmCommandFilterOperator.GREATER_EQUAL
import model.KmmCommandFilterOperator.LESS
import model.KmmCommandFilterOperator.LESS_EQUAL
import model.KmmCommandFilterOperator.NOT_EQUAL
import model.KmmCommandFilterOperator.RANGE
import model.KmmCommandFilterRes
import model.KmmCommandFilterValueType
import model.KmmCommandFilterValueType.DOUBLE
import model.KmmCommandFilterValueType.INT64
import model.KmmCommandFilterValueType.STRING
import model.KmmCommandFilterValueType.TIMESTAMP
import model.NxLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommandFilterTest {
    private fun fields(json: String): JsonObject = Json.parseToJsonElement(json).jsonObject

    private fun matches(op: KmmCommandFilterOperator, type: KmmCommandFilterValueType, value: String, target: String) =
        KmmCommandFilterCondition(op, type, "v", value).matches(fields("""{"v":"$target"}"""))

    @Test
    fun operatorsCompareTheEventValueAgainstTheFilterValue() {
        val results = listOf(EQUAL, NOT_EQUAL, GREATER, GREATER_EQUAL, LESS, LESS_EQUAL).map { op ->
            listOf("9", "10", "11").map { matches(op, INT64, "10", it) }
        }
        assertEquals(listOf(
            listOf(false, true, false), listOf(true, false, true), listOf(false, false, true),
            listOf(false, true, true), listOf(true, false, false), listOf(true, true, false)), results)
        // RANGE is inclusive at both ends.
        assertEquals(listOf(false, true, true, false), listOf("9", "10", "20", "21").map { matches(RANGE, INT64, "10,20", it) })
        // Decimals are truncated for int64.
        assertTrue(matches(EQUAL, INT64, "10", "10.9"))
    }

    @Test
    fun valueTypesParseBothSidesTheirOwnWay() {
        assertTrue(matches(GREATER, DOUBLE, "1.5", "1.75"))
        assertFalse(matches(GREATER, INT64, "1.5", "1.75"))
        // Strings compare lexicographically: "9" is greater than "10".
        assertTrue(matches(GREATER, STRING, "10", "9"))
        assertTrue(matches(RANGE, TIMESTAMP, "1700000000000,1800000000000", "1750000000000"))
        assertFalse(matches(LESS, TIMESTAMP, "1700000000000", "1750000000000"))
    }

    @Test
    fun aFilterNeedsItsTypeAndEveryCondition() {
        val level = KmmCommandFilterCondition(GREATER_EQUAL, INT64, "level", "10")
        val mode = KmmCommandFilterCondition(EQUAL, STRING, "mode", "hard")
        val filter = KmmCommandFilterRes("stage", listOf(level, mode))
        assertTrue(filter.matches(NxLog("stage", """{"level":12,"mode":"hard"}""")))
        assertFalse(filter.matches(NxLog("stage", """{"level":12,"mode":"easy"}""")))
        assertFalse(filter.matches(NxLog("boss", """{"level":12,"mode":"hard"}""")))
        // A value that does not parse as a number rejects the event instead of failing.
        assertFalse(filter.matches(NxLog("stage", """{"level":"max","mode":"hard"}""")))
        assertTrue(KmmCommandFilterRes("stage", emptyList()).matches(NxLog("stage", "{}")))
        assertTrue(filter.matchesText("""{"type" : "stage","stage":{}}"""))
        assertFalse(filter.matchesText("""{"type":"stages"}"""))
    }
}
