package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;

/**
 * The paper of a report: its size, orientation and margins.
 */
public interface PaperSettingProvider {

    int PORTRAIT = 0;
    int LANDSCAPE = 1;

    PaperSize getPaperSize();

    void setPaperSize(PaperSize paperSize);

    int getOrientation();

    void setOrientation(int orientation);

    Margin getMargin();

    void setMargin(Margin margin);
}
