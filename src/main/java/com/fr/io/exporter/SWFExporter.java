package com.fr.io.exporter;

import com.fr.page.PageSetProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes the pages of a report as a Flash movie (SWF 8) for the Flash print of the browser: a frame a page, each
 * showing the page drawn as a lossless bitmap (96 dpi), a pixel of it a pixel of the movie. The pages are drawn as
 * bitmaps whether or not the client asks to print as images, for either Flash player.
 */
public class SWFExporter extends AbstractAppExporter {

    private static final int TWIPS = 20;

    public SWFExporter(boolean printAsImage, boolean isPPAPI) {
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        BitWriter tags = new BitWriter();
        int width = 1;
        int height = 1;
        for (int i = 0; i < pageSet.size(); i++) {
            BufferedImage image = pageSet.getPage(i).toImage();
            width = Math.max(width, image.getWidth());
            height = Math.max(height, image.getHeight());
            int bitmapId = 2 * i + 1;
            int shapeId = bitmapId + 1;
            tags.tag(20, bitmap(bitmapId, image));
            tags.tag(2, shape(shapeId, bitmapId, image.getWidth(), image.getHeight()));
            if (i > 0) {
                tags.tag(28, new BitWriter().ui16(1).toByteArray());
            }
            tags.tag(26, new BitWriter().ui8(0x06).ui16(1).ui16(shapeId).ui8(0).toByteArray());
            tags.tag(1, new byte[0]);
        }
        tags.tag(0, new byte[0]);

        BitWriter header = new BitWriter();
        header.rect(width * TWIPS, height * TWIPS);
        header.ui16(12 << 8).ui16(Math.max(1, pageSet.size()));
        byte[] body = header.toByteArray();
        byte[] tagBytes = tags.toByteArray();
        BitWriter file = new BitWriter();
        file.ui8('F').ui8('W').ui8('S').ui8(8).ui32(8 + body.length + tagBytes.length);
        out.write(file.toByteArray());
        out.write(body);
        out.write(tagBytes);
    }

    /**
     * DefineBitsLossless: the pixels as format 5 (a zero byte, red, green, blue), deflated.
     */
    private static byte[] bitmap(int id, BufferedImage image) throws Exception {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                deflater.write(new byte[]{0, (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        deflater.close();
        BitWriter writer = new BitWriter().ui16(id).ui8(5).ui16(image.getWidth()).ui16(image.getHeight());
        writer.bytes.write(pixels.toByteArray());
        return writer.toByteArray();
    }

    /**
     * DefineShape: a rectangle of the page's size filled by the bitmap, scaled from pixels to twips.
     */
    private static byte[] shape(int id, int bitmapId, int width, int height) {
        int w = width * TWIPS;
        int h = height * TWIPS;
        BitWriter writer = new BitWriter().ui16(id);
        writer.rect(w, h);
        writer.ui8(1).ui8(0x41).ui16(bitmapId);
        writer.bits(1, 1).bits(5, 24).sbits(24, TWIPS << 16).sbits(24, TWIPS << 16).bits(1, 0).bits(5, 0).align();
        writer.ui8(0).bits(4, 1).bits(4, 0);
        writer.bits(6, 0x05).bits(5, 0).bits(1, 1);
        int bits = 33 - Integer.numberOfLeadingZeros(Math.max(w, h));
        int[][] edges = {{w, 0}, {0, h}, {-w, 0}, {0, -h}};
        for (int i = 0; i < edges.length; i++) {
            boolean vertical = edges[i][0] == 0;
            writer.bits(2, 3).bits(4, bits - 2).bits(1, 0).bits(1, vertical ? 1 : 0).sbits(bits, vertical ? edges[i][1] : edges[i][0]);
        }
        writer.bits(6, 0).align();
        return writer.toByteArray();
    }

    /**
     * Writes the little-endian numbers and the bit fields of SWF.
     */
    private static class BitWriter {

        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current;
        private int count;

        BitWriter ui8(int value) {
            align();
            bytes.write(value);
            return this;
        }

        BitWriter ui16(int value) {
            return ui8(value & 0xff).ui8((value >> 8) & 0xff);
        }

        BitWriter ui32(int value) {
            return ui16(value & 0xffff).ui16((value >>> 16) & 0xffff);
        }

        BitWriter bits(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    bytes.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        BitWriter sbits(int n, int value) {
            return bits(n, value & ((1 << n) - 1));
        }

        BitWriter align() {
            if (count > 0) {
                bits(8 - count, 0);
            }
            return this;
        }

        /**
         * A RECT from (0, 0) to (xMax, yMax), in twips.
         */
        BitWriter rect(int xMax, int yMax) {
            int n = 32 - Integer.numberOfLeadingZeros(Math.max(xMax, yMax)) + 1;
            return bits(5, n).sbits(n, 0).sbits(n, xMax).sbits(n, 0).sbits(n, yMax).align();
        }

        void tag(int code, byte[] body) {
            ui16((code << 6) | 0x3f).ui32(body.length);
            bytes.write(body, 0, body.length);
        }

        byte[] toByteArray() {
            align();
            return bytes.toByteArray();
        }
    }
}
