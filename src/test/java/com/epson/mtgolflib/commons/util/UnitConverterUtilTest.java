/*
 * Checks UnitConverterUtil's height conversions between centimetres and feet-and-inches, and its
 * mapping of display-unit codes between local ints, country codes and server strings. Both tests
 * call static methods only and need no Android runtime.
 */
package com.epson.mtgolflib.commons.util;

import static org.junit.Assert.assertEquals;

import com.epson.mtgolflib.dto.FeetInch;

import org.junit.Test;

/** The height and display unit conversions the account and player screens rest on. */
public class UnitConverterUtilTest {

    /**
     * Formats the result as feet'inches so a conversion is checked with a single string, for
     * example 170 cm gives 5'7.
     */
    private static String feetInch(int cm) {
        FeetInch fi = UnitConverterUtil.unitConverterFeetInch(cm);
        return fi.getFeet() + "'" + fi.getInch();
    }

    @Test
    public void heightInFeetAndInchesRoundsToTheNearestInchAndBackTakesTheCeiling() {
        // 110 cm is 43.3 in, rounded to 43, which is 3 ft 7 in.
        assertEquals("3'7", feetInch(110));         // 43.3 in
        assertEquals("5'7", feetInch(170));         // 66.9 in
        assertEquals("6'0", feetInch(183));         // 72.05 in
        assertEquals("7'6", feetInch(230));         // 90.55 in: the top of the picker is held at 7'6"
        // 3 ft 7 in is 43 in, that is 109.22 cm, and the ceiling gives 110.
        assertEquals(110, UnitConverterUtil.unitConverterCm(3, 7));    // 109.22 cm
        assertEquals(171, UnitConverterUtil.unitConverterCm(5, 7));    // 170.18 cm
        assertEquals(183, UnitConverterUtil.unitConverterCm(6, 0));    // 182.88 cm
        // Fifty inches with zero feet is accepted as is, and 50 × 2.54 = 127.0 exactly, so the
        // ceiling adds nothing.
        assertEquals(127, UnitConverterUtil.unitConverterCm(0, 50));   // exactly 127 cm stays 127
    }

    @Test
    public void displayUnitTwoMeansYardsEverythingElseMeters() {
        // Only 2 is kept as 2; the other values checked, 1 for length and 0 for speed, both map to
        // 1.
        assertEquals(2, UnitConverterUtil.convertDispUnitLength(2));
        assertEquals(1, UnitConverterUtil.convertDispUnitLength(1));
        assertEquals(1, UnitConverterUtil.convertDispUnitSpeed(0));
        assertEquals(2, UnitConverterUtil.getDefualtDispUnit("us"));
        assertEquals(1, UnitConverterUtil.getDefualtDispUnit("jp"));
        assertEquals("imperial_units", UnitConverterUtil.convertDispUnitLocalToServer(2));
        assertEquals("metric_system", UnitConverterUtil.convertDispUnitLocalToServer(1));
        assertEquals(1, UnitConverterUtil.convertDispUnitServerToLocal("metric_system"));
        // An unknown server string maps to 0, not to the metric value 1.
        assertEquals(0, UnitConverterUtil.convertDispUnitServerToLocal("cubits"));
    }
}
