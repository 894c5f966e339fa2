/*
 * Checks that PhychipsBaseParameters (20 bytes) and PhychipsOutcardParameters (48 bytes) carry
 * their defaults unchanged through ToArray and parsing, replace out-of-range fields when parsing,
 * and refuse an array one byte short.
 */
package com.ad.rfid.phychips;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PhychipsParametersTest
{
    @Test
    public void baseDefaultsSurviveToArrayAndParse()
    {
        byte[] data = new PhychipsBaseParameters().ToArray();
        assertEquals(20, data.length);
        // Parsing the defaults and encoding them again must give back the very same 20 bytes.
        assertArrayEquals(data, new PhychipsBaseParameters(data).ToArray());
    }

    @Test
    public void baseOutOfRangeValuesAreClamped()
    {
        byte[] data = new PhychipsBaseParameters().ToArray();
        data[0] = 5;        // WorkMode
        data[1] = 8;        // OutMode
        data[2] = 0x41;     // ByteOffset
        data[9] = 2;        // Beep
        data[13] = 0;       // MBlock
        data[14] = 8;       // MStart
        data[15] = 9;       // MLength
        PhychipsBaseParameters p = new PhychipsBaseParameters(data);
        // Out-of-range fields are replaced, and each field has its own replacement: 5 → 1, 8 → 0,
        // 0x41 → 0 and 2 → 1, and 0, 8 and 9 each → 2.
        assertEquals(1, p.WorkMode);
        assertEquals(0, p.OutMode);
        assertEquals(0, p.ByteOffset);
        assertEquals(1, p.Beep);
        assertEquals(2, p.MBlock);
        assertEquals(2, p.MStart);
        assertEquals(2, p.MLength);
    }

    @Test
    public void baseShortArrayIsRefused()
    {
        // 19 bytes is one short of what ToArray gives, so AddRange returns false.
        assertFalse(new PhychipsBaseParameters().AddRange(new byte[19]));
    }

    @Test
    public void outcardDefaultsSurviveToArrayAndParse()
    {
        byte[] data = new PhychipsOutcardParameters().ToArray();
        assertEquals(48, data.length);
        assertArrayEquals(data, new PhychipsOutcardParameters(data).ToArray());
    }

    @Test
    public void outcardOutOfRangeValuesAreClamped()
    {
        byte[] data = new PhychipsOutcardParameters().ToArray();
        data[0] = 2;        // Enabled
        data[1] = 5;        // Type
        data[3] = 2;        // IsEnter
        data[6] = 21;       // HeadLen
        data[27] = 21;      // EndLen
        PhychipsOutcardParameters p = new PhychipsOutcardParameters(data);
        // Here each too-large value comes back as 1, 4 or 20.
        assertEquals(1, p.Enabled);
        assertEquals(4, p.Type);
        assertEquals(1, p.IsEnter);
        assertEquals(20, p.HeadLen);
        assertEquals(20, p.EndLen);
    }

    @Test
    public void outcardShortArrayIsRefused()
    {
        // 47 bytes is one short of the 48.
        assertFalse(new PhychipsOutcardParameters().AddRange(new byte[47]));
    }
}
