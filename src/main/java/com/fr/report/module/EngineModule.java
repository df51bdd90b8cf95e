package com.fr.report.module;

import com.fr.adhoc.report.ADHOCService;
import com.fr.chart.base.ChartRegister;
import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.page.ArrayPageSet;
import com.fr.page.ClippedECPage;
import com.fr.page.PaperSetting;
import com.fr.page.ReportPage;
import com.fr.stable.ActorFactory;
import com.fr.stable.NoPageActor;
import com.fr.stable.PageActor;
import com.fr.stable.ViewActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.actions.EmailWidgetAction;
import com.fr.web.core.actions.EmbedResourceAction;
import com.fr.web.core.actions.FormService;
import com.fr.web.core.actions.LogService;
import com.fr.web.core.actions.PrintPreviewService;
import com.fr.web.core.actions.PrintService;
import com.fr.web.core.actions.RemoteDesignService;
import com.fr.web.core.actions.ServerService;
import com.fr.web.core.actions.UnitResourceService;
import com.fr.web.core.actions.ViewService;
import com.fr.web.core.actions.WidgetCMD;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.reserve.ExportService;
import com.fr.web.core.reserve.PageContentService;

/**
 * The report engine: its services hold the engine actions.
 */
public class EngineModule extends BaseModule {

    public static final String LOCALE_FILE = "com/fr/general/locale/fr";

    public Service[] service4Register() {
        return new Service[]{
                EmbedResourceAction.getInstance(),
                new UnitResourceService(),
                new ServerService(),
                new LogService(),
                new PageContentService(),
                new ExportService(),
                new RemoteDesignService(),
                new PrintService(),
                new PrintPreviewService(),
                new ADHOCService(),
                new EmailWidgetAction(),
                new FormService(),
                new WidgetCMD(),
                new ViewService()
        };
    }

    public void start() {
        super.start();
        StableFactory.registerLocaleFile(LOCALE_FILE);
        ActorFactory.registerActor("page", new PageActor());
        ActorFactory.registerActor("nopage", new NoPageActor());
        ActorFactory.registerActor("view", new ViewActor());
        StableFactory.registerObDescription("ClippedECPage", ClippedECPage.class);
        StableFactory.registerObDescription("ReportPage", ReportPage.class);
        ChartRegister.register();
        StableFactory.registerObDescription("ArrayPageSet", ArrayPageSet.class);
        StableFactory.registerObDescription("PaperSetting", PaperSetting.class);
        StableFactory.registerObDescription("ReportWebAttr", ReportWebAttr.class);
    }

    public String getInterNationalName() {
        return Inter.getLocText("DashBoard-ReportManagementPlatform");
    }
}
