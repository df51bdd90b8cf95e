/*
 * Static helpers that turn report cell values, styles and floating elements into HTML Tag trees
 * for web pages. A Painter value is either painted straight into the parent tag or, for print,
 * turned into an image. An Attachment becomes a clickable download span, and any other value
 * becomes an image drawn with its background. The style helpers write a CSS class plus inline
 * properties: content, then background, then border. writeFloatElement places each floating
 * element absolutely and returns the furthest right and bottom edges it reached.
 */
package com.fr.web.core.utils;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.PaintUtils;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.fun.DefaultAttachmentDownloader;

import java.awt.Dimension;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportHTMLWriterUtils {

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private ReportHTMLWriterUtils() {};

    /**
     * Passes false as the fourth argument for every background written through this class.
     */
    private static void writeBackground(Tag tag, Background background, Dimension d, Repository repository) {
        BaseHTMLWriterUtils.writeBackground(tag, background, d, false, repository);
    }

    /**
     * 创建下载上传附件的超链标签
     * 
     * @param attachment
     *            附件
     * @param fileName
     *            文件名称
     */
    public static Tag createFileDownloadTag(Attachment attachment, String fileName) {
        // The ${servletURL} placeholder is filled in by TemplateUtils.render; if rendering throws,
        // the error is logged and the unrendered string is used as the URL.
        String url = "${servletURL}?op=fr_attach&cmd=ah_download&id=" + attachment.getID();
        try {
            url = TemplateUtils.render(url);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // A downloader registered through ExtraClassManager takes precedence, and the default
        // singleton is used only when none is registered; the script it builds becomes the span's
        // onclick handler.
        AttachmentDownloader attachmentDownloader = ExtraClassManager.getInstance().getAttachmentDownLoader();
        if (attachmentDownloader == null) {
        	attachmentDownloader = DefaultAttachmentDownloader.getInstance();
        }
        String downloadScript = attachmentDownloader.createDownloadScript(url);
        
		// A span, not an anchor, is used, so link styling (underline, pointer cursor, blue) is set
		// by hand.
		return new Tag("span").sub(fileName)
                .css("text-decoration", "underline").css("cursor", "pointer").css("color", "#0000FF").attr("onclick", downloadScript);
    }
        

    public static void value2PaintableTag4Print(Object value, StyleWithSize com, Tag parentTag, Repository repository) {
        value2PaintableTag(value, com, parentTag, repository, true);
    }

    public static void value2PaintableTag(Object value, StyleWithSize com, Tag parentTag, Repository repository) {
        value2PaintableTag(value, com, parentTag, repository, false);
    }

    private static void value2PaintableTag(Object value, StyleWithSize com, Tag parentTag, Repository repository, boolean isForPrint) {
        if (value instanceof Painter) {
            // For browsers that ask for it, the Painter width is reduced by half of (left border
            // width + right border width + 1), using integer division; e.g. borders 1 and 2 on a
            // 100px cell give (1+2+1)/2 = 2, so 98px. The new width is written back through
            // setWidth before the calls below read getWidth.
            if (repository.getBrowser().shouldModifyWidth4PainterAccordingToBorderWidth()) {
                com.setWidth(com.getWidth() - (BaseUtils.getBorderWidth(com.getStyle().getBorderLeft()) + BaseUtils.getBorderWidth(com.getStyle().getBorderRight()) + 1) / 2);
            }
            // Print output turns the Painter into an image at the repository resolution, while
            // screen output lets PaintUtils add its own tags to parentTag.
            if (isForPrint) {
                parentTag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(
                        CellUtils.value2Image(value, repository.getResolution(), com.getStyle(), com.getWidth(), com.getHeight()), com.getDimension(),
                        repository));
            } else {
                PaintUtils.paintTag(((Painter) value), repository, com.getWidth(), com.getHeight(), com.getStyle(), parentTag);
            }
        } else if (value instanceof Attachment) {
            // An attachment is shown as a centred download link labelled with its own file name.
            parentTag.css("text-align", "center");
            parentTag.sub(createFileDownloadTag((Attachment) value, ((Attachment) value).getFilename()));
        } else {
            // Any value that is neither a Painter nor an Attachment is turned into an image that
            // includes the style's background.
            parentTag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(
                    CellUtils.value2ImageWithBackground(value, repository.getResolution(), com.getStyle(), com.getWidth(), com.getHeight()), com.getDimension(),
                    repository));
        }
    }
    
    public static void writeTagBackground(Tag tag, Image image, Repository repository) {
        // The image is registered in the repository under the "image" type, and the returned
        // string is used as a non-repeating CSS background URL.
        String imgStr = repository.checkoutObject(image, "image");
        tag.css("background", "url(" + imgStr + ") no-repeat");
    }

    /**
     * 除了border和background其他内容属性css
     * 
     * @param style
     */
    public static void contentStyle2CssExceptBorderAndBackground(Style style, Tag result) {
        // Passes a null value, so the content class is chosen without a value and no property is
        // skipped.
        contentStyle2Css(style, result, null);
    }

    /**
     * 含数值格式情况
     * 
     */
    private static void contentStyle2Css(Style style, Tag result, Object valueObj) {
        // An empty skip list means every content property in the style is written.
        contentStyle2Css(style, result, valueObj, new ArrayList());
    }

    /*
     * 写入内容样式的css，跳过update中包含的属性
     */
    private static void contentStyle2Css(Style style, Tag result, Object valueObj, List update) {
        // The class comes from the style, and each map entry becomes an inline property unless
        // update contains its key; with an empty map only the class is added.
        result.cls(style.getContentClsCss(valueObj));
        Map styleMap = style.getContentStyleCssMap();
        if (!styleMap.isEmpty()) {
            Iterator iter = styleMap.keySet().iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (update.contains(obj)) {
                    continue;
                }
                result.css(Utils.objectToString(obj), Utils.objectToString(styleMap.get(obj)));
            }
        }
    }

    /**
     * style中只有border属性的css
     * 
     * @param style
     */
    public static void style2CssOnlyWithBorder(Style style, Tag result) {
        // Border class and inline border properties are written together; the map is passed whole
        // and skipped when empty.
        result.cls(style.getBorderClsCss());
        Map borderMap = style.getBorderStyleCssMap();
        if (!borderMap.isEmpty()) {
            result.css(borderMap);
        }
    }

    /**
     * Order is content CSS, then background, then border, with update naming content keys to leave
     * out.
     */
    public static void style2Css4Background(StyleWithSize com, Tag tag, CellGUIAttr attr, Repository repository, Object valueObj, List update) {
        style2Css4BackgroundWithoutBorder(com, tag, attr, repository, valueObj, update);
        style2CssOnlyWithBorder(com.getStyle(), tag);
    }

    /**
     * x and y start from the caller's values and only grow, tracking the furthest right and bottom
     * pixel any float reaches; leftDistance and topDistance shift the CSS position but are not
     * added to the returned extents.
     */
    public static int[] writeFloatElement(Iterator iterator, int x, int y, Tag result, int leftDistance,
            int topDistance, Repository repository) {
        while (iterator.hasNext()) {
            FloatElement fe = (FloatElement) iterator.next();

            Tag tag = null;
            // A float with a non-empty hyperlink group is wrapped in a clickable span; if the
            // links cannot be written as JSON, "{}" is passed to FR.doHyperlink instead.
            NameJavaScriptGroup nameShoeGroup = fe.getNameHyperlinkGroup();
            if (nameShoeGroup != null && nameShoeGroup.size() > 0) {
                tag = new Tag("span");
                String jsoString = "{}";
                try {
                    jsoString = BaseUtils.writeJSLinkContent(nameShoeGroup, repository);
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                tag.attr("onclick", "FR.doHyperlink(event ||window.event," + jsoString + ")");
                tag.css("cursor", "pointer");
            }
            int left = fe.getLeftDistance().toPixI(repository.getResolution());
            int top = fe.getTopDistance().toPixI(repository.getResolution());
            // One pixel is added to width and height; e.g. left 10 and a 49px width give 50px, so
            // x becomes at least 60.
            int width = fe.getWidth().toPixI(repository.getResolution()) + 1;
            int height = fe.getHeight().toPixI(repository.getResolution()) + 1;
            x = (Math.max(x, left + width));
            y = (Math.max(y, top + height));
            Tag floatTag = new Tag("div");
            // Without links the div itself is appended to result; with links the span is appended
            // and holds the div.
            if (tag == null) {
                tag = floatTag;
            } else {
                tag.sub(floatTag);
            }
            result.sub(tag);
            floatTag.css("overflow", "hidden");
            floatTag.css("position", "absolute");
            floatTag.css("left", leftDistance + left + "px");
            floatTag.css("top", topDistance + top + "px");
            floatTag.css("width", width + "px");
            floatTag.css("height", height + "px");
            // Floats with hyperlinks get z-index 20, placing them above positioned elements with a
            // lower z-index.
            if (nameShoeGroup != null && nameShoeGroup.size() > 0) {
                floatTag.css("z-index", "20");
            }
            floatTag.sub(fe.toTag(repository));
        }
        return new int[] { x, y };
    }

    /**
     * 是否为非怪异模式的IE 8.0浏览器，且单元格背景不是纯色
     */
    private static boolean shouldModifyBorder(Repository repository, Style style) {
        return repository.getBrowser().isIE() && !repository.getBrowser().isQuirksModel() && repository.getBrowser() instanceof Browser
                && ComparatorUtils.equals("8.0", ((Browser) repository.getBrowser()).getVersion()) && style.getBackground() != null
                && !(style.getBackground() instanceof ColorBackground);
    }

    /**
     * Background is written only when there is no GUI attribute or it enables preview background.
     */
    private static void style2Css4BackgroundWithoutBorder(StyleWithSize com, Tag result, CellGUIAttr attr, Repository repository, Object valueObj, List update) {
        contentStyle2Css(com.getStyle(), result, valueObj, update);
        // background.
        if (attr == null || attr.isPreviewBackground()) { // 预览背景设置
            writeBackground(result, com.getStyle().getBackground(), com.getDimension(), repository);
        }
    }
}
