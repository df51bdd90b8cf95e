package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.web.Browser;
import com.fr.web.Device;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

/**
 * The request and the report session a page is written for.
 */
public class ReportRepositoryDeal implements Repository {

    private static final int DEFAULT_RESOLUTION = 96;

    private final HttpServletRequest req;
    private final SessionIDInfor sessionIDInfor;
    private final int resolution;
    private Calculator calculator;

    public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor) {
        this(req, sessionIDInfor, DEFAULT_RESOLUTION);
    }

    public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
        this.req = req;
        this.sessionIDInfor = sessionIDInfor;
        this.resolution = resolution;
    }

    public HttpServletRequest getHttpServletRequest() {
        return req;
    }

    public SessionIDInfor getSessionIDInfor() {
        return sessionIDInfor;
    }

    public String getSessionID() {
        return sessionIDInfor.getSessionID();
    }

    public int getResolution() {
        return resolution;
    }

    public Browser getBrowser() {
        return Browser.resolve(req);
    }

    public Device getDevice() {
        return Device.resolve(req);
    }

    public synchronized Calculator getCalculator() {
        if (calculator == null) {
            calculator = sessionIDInfor.createSessionCalculator(req, null);
        }
        return calculator;
    }

    public Map getReportParameterMap() {
        return sessionIDInfor.getParameterMap4Execute();
    }

    /**
     * An image is written into the page as a data address; any other object is kept in the session under a new id.
     *
     * @return the data address, or the id
     */
    public String checkoutObject(Object object, String type) {
        if (object instanceof Image) {
            return imageDataURL((Image) object);
        }
        String id = type + "_" + Integer.toHexString(System.identityHashCode(object)) + "_" + System.nanoTime();
        sessionIDInfor.setAttribute(id, object);
        return id;
    }

    private static String imageDataURL(Image image) {
        BufferedImage buffered;
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            buffered = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
            buffered.getGraphics().drawImage(image, 0, 0, null);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(buffered, "png", out);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
