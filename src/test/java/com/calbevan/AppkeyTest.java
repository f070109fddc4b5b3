/*
 * Checks gen_appkey_from_imei_or_meid against exact expected strings for fixed inputs, passing 10
 * for the decimal strings and 16 for the ones with hex letters.
 */
package com.calbevan;

import static com.calbevan.appkey.gen_appkey_from_imei_or_meid;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppkeyTest {
    @Test
    public void fullChunksPackFifteenCharactersEach() {
        assertEquals("10932159030390c", gen_appkey_from_imei_or_meid("123456789012345", 10));
        // The first fifteen characters here equal the result for the first fifteen digits alone,
        // so a full chunk's output does not depend on what follows it.
        assertEquals("10932159030390c30c", gen_appkey_from_imei_or_meid("123456789012345123", 10));
        assertEquals("fffffffffffffff", gen_appkey_from_imei_or_meid("FFFFFFFFFFFFFFF", 16));
    }

    @Test
    public void eachTailLengthHasItsOwnLayout() {
        assertEquals("1", gen_appkey_from_imei_or_meid("1", 10));
        assertEquals("1590c", gen_appkey_from_imei_or_meid("12345", 10));
        assertEquals("c00006159", gen_appkey_from_imei_or_meid("123456", 10));
        assertEquals("c10932159", gen_appkey_from_imei_or_meid("1234567890", 10));
        assertEquals("10932159004d20c", gen_appkey_from_imei_or_meid("12345678901234", 10));
        assertEquals("123400005678a0", gen_appkey_from_imei_or_meid("A0000012345678", 16));
    }
}
