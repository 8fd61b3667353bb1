/*
 * Checks PacketParser against hand-built datagrams. A header written by writeHeader reads back
 * unchanged, and the CSRC list, header extension and padding are stripped from the payload.
 * Datagrams that are not RTP give null, and a sync command is sent as bare JSON with nothing in
 * front.
 */
package com.dravivia.doorbell.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravivia.doorbell.command.packet.PacketEncoder;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class PacketParserTest {

    @Test
    public void readsTheHeaderItWrites() {
        byte[] datagram = new byte[15];
        datagram[12] = 7;
        // 0xF0000140 is a negative int, so reading it back as 0xF0000140L shows the timestamp is
        // taken as unsigned 32 bits. 65535 is the largest 16-bit sequence number.
        PacketParser.writeHeader(datagram, 0xF0000140, 65535, 98);
        assertEquals((byte) 0x80, datagram[0]);
        PacketParser packet = PacketParser.parse(datagram, null);
        assertEquals(98, packet.payloadType);
        assertEquals(65535, packet.sequence);
        assertEquals(0xF0000140L, packet.timestamp);
        assertArrayEquals(new byte[]{7, 0, 0}, packet.payload);
    }

    @Test
    public void skipsCsrcsExtensionAndPadding() {
        // Only 2 payload bytes remain. The parser skips 12 header bytes, 4 of CSRC, then a 4-byte
        // extension header plus its one 4-byte word, and drops the 2 padding bytes named by the
        // last byte.
        byte[] datagram = {
                (byte) 0xB1, (byte) 0xE0, 0, 5, 0, 0, 0, 9, 0, 0, 0, 1, // V2, padding, extension, 1 CSRC, marker, PT 96
                1, 2, 3, 4,                                             // CSRC
                0x10, 0, 0, 1, 9, 9, 9, 9,                              // extension of one word
                0x65, 0x42,                                             // payload
                0, 2};                                                  // padding of 2
        PacketParser packet = PacketParser.parse(datagram, "");
        assertTrue(packet.marker);
        assertEquals(96, packet.payloadType);
        assertArrayEquals(new byte[]{0x65, 0x42}, packet.payload);
    }

    @Test
    public void rejectsWhatIsNotRtp() {
        // Eleven bytes is shorter than the fixed 12-byte header, and the JSON's first byte '{'
        // carries version bits 01, not 2.
        assertNull(PacketParser.parse(new byte[11], ""));
        assertNull(PacketParser.parse("{\"cmd\":\"sync\",\"from\":1}".getBytes(StandardCharsets.UTF_8), ""));
    }

    @Test
    public void syncDatagramIsTheJsonAlone() {
        byte[] json = "{\"cmd\":\"sync\",\"type\":\"udp\"}".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(json, new PacketEncoder(json).encode(PacketEncoder.PacketMode.NO_PRE, 0));
    }
}
