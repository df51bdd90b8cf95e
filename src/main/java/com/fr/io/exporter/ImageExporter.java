package com.fr.io.exporter;

import com.fr.io.core.PagePainter;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.CoreGraphHelper;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the pages of a report into one image, the pages one below the other.
 */
public class ImageExporter extends AbstractAppExporter {

    private final String type;
    private final int resolution;

    public ImageExporter(String type) {
        this(type, 96);
    }

    /**
     * @param type the image format: png, jpg, gif, bmp or wbmp
     */
    public ImageExporter(String type, int resolution) {
        this.type = type;
        this.resolution = resolution;
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        int width = 1;
        int height = 0;
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            width = Math.max(width, page.getPaperWidth().toPixI(resolution));
            height += page.getPaperHeight().toPixI(resolution);
        }
        BufferedImage image = CoreGraphHelper.createBufferedImage(width, Math.max(1, height),
                "wbmp".equalsIgnoreCase(type) ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            PagePainter.paintPage(page, g2d, resolution);
            g2d.translate(0, page.getPaperHeight().toPixI(resolution));
        }
        g2d.dispose();
        ImageIO.write(image, type, out);
    }
}
