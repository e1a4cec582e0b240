/*
 * Stand-in for the household cloud service ("HH2"): the avatar images it serves. Makes a small
 * one-colour PNG in memory (plain java.util.zip, no AWT). Test code only; no part of the app.
 */
package stubs.hh2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Encodes a width x height RGB image of one colour as PNG bytes. */
public final class SolidPng {

    private SolidPng() {}

    public static byte[] encode(final int width, final int height, final int rgb) {
        try {
            final ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < height; y++) {
                    z.write(0); // filter: none
                    for (int x = 0; x < width; x++) {
                        z.write((rgb >> 16) & 0xff);
                        z.write((rgb >> 8) & 0xff);
                        z.write(rgb & 0xff);
                    }
                }
            }

            final ByteArrayOutputStream header = new ByteArrayOutputStream();
            final DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.writeByte(8); // bit depth
            h.writeByte(2); // colour type: RGB
            h.writeByte(0); // compression
            h.writeByte(0); // filter
            h.writeByte(0); // no interlace

            final ByteArrayOutputStream png = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(final DataOutputStream out, final String type, final byte[] data) throws IOException {
        final byte[] typeBytes = type.getBytes("US-ASCII");
        final CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
