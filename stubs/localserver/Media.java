// Stand-in for the app's own server, which is not to be had: the files it sends (word audio,
// pictures, zips), made when asked rather than stored.
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds WAV sound, PNG pictures of one solid colour, and zips.
 */
final class Media {

    private static final int SAMPLE_RATE = 8000;

    private Media() {
    }

    /**
     * A short tune for a word: one tone per letter (at most 16), its pitch and length from the
     * letter, so every word sounds its own way. 8 kHz, 16-bit mono PCM.
     */
    static byte[] wordWav(String word) {
        int[] letters = new int[16];
        int count = 0;
        for (int i = 0; i < word.length() && count < letters.length; i = word.offsetByCodePoints(i, 1)) {
            letters[count++] = word.codePointAt(i);
        }
        if (count == 0) {
            letters[count++] = 'a';
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            int c = letters[i];
            double frequency = 220.0 * Math.pow(2, (c % 24) / 12.0);
            int samples = SAMPLE_RATE * (70 + (c % 3) * 20) / 1000;
            int fade = SAMPLE_RATE / 200;
            for (int n = 0; n < samples; n++) {
                double envelope = Math.min(1.0, Math.min(n, samples - 1 - n) / (double) fade);
                short value = (short) (Math.sin(2 * Math.PI * frequency * n / SAMPLE_RATE) * envelope * 12000);
                pcm.write(value & 0xff);
                pcm.write((value >> 8) & 0xff);
            }
        }
        byte[] data = pcm.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R');
        out.write('I');
        out.write('F');
        out.write('F');
        le32(out, 36 + data.length);
        out.write('W');
        out.write('A');
        out.write('V');
        out.write('E');
        out.write('f');
        out.write('m');
        out.write('t');
        out.write(' ');
        le32(out, 16);
        le16(out, 1); // PCM
        le16(out, 1); // mono
        le32(out, SAMPLE_RATE);
        le32(out, SAMPLE_RATE * 2);
        le16(out, 2);
        le16(out, 16);
        out.write('d');
        out.write('a');
        out.write('t');
        out.write('a');
        le32(out, data.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /**
     * A PNG of the given size filled with one colour (0xRRGGBB).
     */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                deflater.write(row);
            }
            deflater.close();

            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.writeByte(8); // bit depth
            h.writeByte(2); // truecolour
            h.writeByte(0);
            h.writeByte(0);
            h.writeByte(0);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(o, "IHDR", header.toByteArray());
            chunk(o, "IDAT", raw.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A zip of the named entries, in the order given.
     */
    static byte[] zip(Map<String, byte[]> entries) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static void le16(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static void le32(ByteArrayOutputStream out, int value) {
        le16(out, value & 0xffff);
        le16(out, (value >>> 16) & 0xffff);
    }
}
