package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.TitleGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Font;
import java.util.List;

/**
 * The title of a chart or an axis: a text or a formula evaluated with the report, its look, and whether it is
 * shown.
 */
public class Title extends GeneralInfo {

    public static final String XML_TAG = "Title";

    private static final float TITLE_FONT_SIZE = 14f;

    private Object textObject = "";
    private TextAttr textAttr = new TextAttr(FRFont.getInstance("SansSerif", Font.BOLD, TITLE_FONT_SIZE));
    private boolean titleVisible = true;

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public boolean isTitleVisble() {
        return titleVisible;
    }

    /**
     * @return the title's text: its formula's result once evaluated
     */
    private String getText() {
        if (textObject instanceof Formula) {
            Formula formula = (Formula) textObject;
            return formula.getResult() == null ? formula.getContent() : Utils.objectToString(formula.getResult());
        }
        return Utils.objectToString(textObject);
    }

    /**
     * @return the title of a chart, hidden where the title is not shown or has no text
     */
    public TitleGlyph createGlyph() {
        TitleGlyph glyph = new TitleGlyph(getText(), textAttr);
        glyph.setGeneralInfo(this);
        glyph.setVisible(titleVisible && StringUtils.isNotEmpty(getText()));
        return glyph;
    }

    public TitleGlyph createGlyph4AxisTitle() {
        return createGlyph();
    }

    public void dealFormula(Calculator calculator) {
        if (textObject instanceof Formula) {
            Utils.dealFormulaValue((Formula) textObject, calculator);
        }
    }

    public void buidExecuteSequenceList(List sequence, Calculator calculator) {
        if (textObject instanceof Formula) {
            GeneralUtils.dealBuidExecuteSequence((Formula) textObject, sequence, calculator);
        }
    }

    public void modFormulaString(MOD_COLUMN_ROW mod) {
        mod.mod_object(textObject);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            titleVisible = reader.getAttrAsBoolean("titleVisible", true);
            return;
        }
        String tagName = reader.getTagName();
        if (TextAttr.XML_TAG.equals(tagName)) {
            textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
        } else if ("Text".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && GeneralXMLTools.OBJECT_TAG.equals(reader.getTagName())) {
                        textObject = GeneralXMLTools.readObject(reader);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("titleVisible", titleVisible);
        super.writeXML(writer);
        writer.startTAG("Text");
        GeneralXMLTools.writeObject(writer, textObject);
        writer.end();
        textAttr.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        Title cloned = (Title) super.clone();
        if (textObject instanceof FCloneable) {
            cloned.textObject = ((FCloneable) textObject).clone();
        }
        cloned.textAttr = (TextAttr) textAttr.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof Title && super.equals(o) && ComparatorUtils.equals(((Title) o).textObject, textObject)
                && ComparatorUtils.equals(((Title) o).textAttr, textAttr) && ((Title) o).titleVisible == titleVisible;
    }
}
