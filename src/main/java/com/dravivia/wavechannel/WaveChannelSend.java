package com.dravivia.wavechannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Sound-wave Wi-Fi setup: the text for the doorbell (network name, password, account) as tones
 * that the doorbell's microphone hears. Each UTF-8 byte becomes two 4-bit symbols, symbol s a
 * tone of 1000 + 200 * s Hz, framed by a start tone (4600 Hz) and an end tone (4800 Hz), 60 ms
 * each. The tones are written as dir/test.wav (16-bit mono PCM, 44.1 kHz), which the setup screen
 * plays in a loop.
 */
public class WaveChannelSend {
    private static final int RATE = 44100;
    private static final int TONE_SAMPLES = RATE * 60 / 1000;
    private static final int FADE_SAMPLES = RATE * 5 / 1000;

    public static void sendWaveFunc(String text, String dir) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer pcm = ByteBuffer.allocate((bytes.length * 2 + 2) * TONE_SAMPLES * 2).order(ByteOrder.LITTLE_ENDIAN);
        tone(pcm, 4600);
        for (byte b : bytes) {
            tone(pcm, 1000 + 200 * ((b >> 4) & 0x0F));
            tone(pcm, 1000 + 200 * (b & 0x0F));
        }
        tone(pcm, 4800);
        File folder = new File(dir);
        folder.mkdirs();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.capacity())
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.capacity());
        try (FileOutputStream out = new FileOutputStream(new File(folder, "test.wav"))) {
            out.write(header.array());
            out.write(pcm.array());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void tone(ByteBuffer pcm, int frequency) {
        for (int i = 0; i < TONE_SAMPLES; i++) {
            double fade = Math.min(1.0, Math.min(i, TONE_SAMPLES - 1 - i) / (double) FADE_SAMPLES);
            pcm.putShort((short) (Math.sin(2 * Math.PI * frequency * i / RATE) * 20000 * fade));
        }
    }
}
