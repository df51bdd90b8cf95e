package com.fr.web;

import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.json.JSONObject;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Writes backgrounds and images into HTML tags.
 */
public class BaseHTMLWriterUtils {

    private BaseHTMLWriterUtils() {
    }

    /**
     * A colour background is written as CSS; any other is painted into an image of the size.
     */
    public static void writeBackground(Tag tag, Background background, Dimension dimension, boolean isPrint, Repository repository) {
        if (background == null) {
            return;
        }
        if (background instanceof ColorBackground) {
            Color color = ((ColorBackground) background).getColor();
            if (color != null) {
                tag.css("background-color", String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()));
            }
            return;
        }
        BufferedImage image = CoreGraphHelper.createBufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        background.paint(g2d, new Rectangle2D.Double(0, 0, dimension.width, dimension.height));
        g2d.dispose();
        tag.css("background", "url(" + repository.checkoutObject(image, "image") + ") no-repeat");
    }

    /**
     * @return the background as the style of the page's body: {"background-color": ..} for a colour, empty otherwise
     */
    public static JSONObject jsonBackground(Background background, Repository repository) {
        Tag body = new Tag("body");
        if (background instanceof ColorBackground) {
            writeBackground(body, background, null, false, repository);
        }
        String color = body.getCss("background-color");
        return color == null ? new JSONObject() : new JSONObject().put("background-color", color);
    }

    /**
     * @return an img tag showing the image at the size
     */
    public static Tag createImageTag4RepoWithCheckVml(Image image, Dimension dimension, Repository repository) {
        return new Tag("img").attr("src", repository.checkoutObject(image, "image"))
                .css("width", dimension.width + "px").css("height", dimension.height + "px");
    }
}
