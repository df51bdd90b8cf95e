package com.fr.report.cell.cellattr.core;

import com.fr.base.Style;
import com.fr.general.FRFont;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the HTML text of a cell into runs of text for a document: a run a piece of text between tags, bold
 * inside b or strong, italic inside i or em, underlined inside u; br breaks the line.
 */
public class RichTextConverter {

    private RichTextConverter() {
    }

    public static Chunk[] html2ChunkArray(String html, Style parentStyle) {
        FRFont font = parentStyle.getFRFont();
        List<Chunk> chunks = new ArrayList<Chunk>();
        int style = font.getStyle();
        String[] parts = html.split("(?=<)|(?<=>)");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.startsWith("<")) {
                String name = part.replaceAll("^</?\\s*([a-zA-Z]+).*$", "$1").toLowerCase();
                int bit = "b".equals(name) || "strong".equals(name) ? Font.BOLD
                        : ("i".equals(name) || "em".equals(name) ? Font.ITALIC : ("u".equals(name) ? Font.UNDERLINE : 0));
                if ("br".equals(name)) {
                    chunks.add(Chunk.NEWLINE);
                } else if (part.startsWith("</")) {
                    style &= ~bit;
                } else {
                    style |= bit;
                }
            } else if (part.length() > 0) {
                String text = part.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                chunks.add(new Chunk(text, new Font(Font.UNDEFINED, font.getSize2D(), style, font.getForeground())));
            }
        }
        return chunks.toArray(new Chunk[chunks.size()]);
    }
}
