/*
 * Plugs the form-filling (write) feature into the module framework. On start it registers the
 * "write" actor, an alias of that actor under "elementcase", an XML description, and a set of
 * named classes with StableFactory. It also contributes five write services for registration. On
 * stop it shuts down the Excel submit manager and the process manager.
 */
package com.fr.write.module;

import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.ValueVerifier;
import com.fr.report.write.WClassSubmiter;
import com.fr.report.write.WClassVerifier;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.actions.FifthWriteService;
import com.fr.web.core.actions.FirstWriteService;
import com.fr.web.core.actions.FourthWriteService;
import com.fr.web.core.actions.SecondWriteService;
import com.fr.web.core.actions.ThirdWriteService;
import com.fr.web.core.process.ProcessBridge;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.write.cal.WB;
import com.fr.write.io.exporter.WriteHTMLExporter;
import com.fr.write.web.excel.ExcelSubmitManager;

public class WriteModule extends BaseModule {
    @Override
    public Service[] service4Register() {
        // The five write services are appended after whatever the base module returns, so the
        // parent's services stay first and keep their order.
        return (Service[]) ArrayUtils.addAll(super.service4Register(),
                new Service[]{
                        new FirstWriteService(),
                        new SecondWriteService(),
	                    new ThirdWriteService(),
                        new FourthWriteService(),
                        new FifthWriteService(),
                });
    }

    @Override
    public void start() {
        // Base startup completes before init runs, so the write registrations are added on top of
        // what the parent set up.
        super.start();
        init();
    }

    @Override
    public void stop() {
        ExcelSubmitManager.stop();
        ProcessManager.stop();
    }

    @Override
    public boolean isNeedReleaseResource() {
    	return true;
    }
    
    public void init() {
        ActorFactory.registerActor("write", new WriteActor());
        // "elementcase" is looked up from "write" after "write" is registered, so both names map
        // to the same WriteActor instance; swapping the two lines would alias whatever "write"
        // held before.
        ActorFactory.registerActor("elementcase", ActorFactory.getActor("write"));
        registerXML4Write();
        registerData4Write();
	}
    
    @Override
    public String[] getFiles4WebClient(){
		return (String[]) ArrayUtils.addAll(super.getFiles4WebClient(), 
				new String[]{
				});
	}


     private void registerXML4Write() {
		// "ReportWriteAttr" is registered here as an XML description backed by an instance, and
		// again in registerData4Write as a class description under the same name.
		StableFactory.registerXMLDescription("ReportWriteAttr", new ReportWriteAttr());
	}
	
	private void registerData4Write(){
        // Each call maps a string key to a class in StableFactory so the class can be looked up by
        // that key; the key "WriterHTMLExporter" differs from the class name WriteHTMLExporter and
        // must be used exactly as written.
        StableFactory.registerObDescription("WB", WB.class);
        StableFactory.registerObDescription("WriterHTMLExporter", WriteHTMLExporter.class);
        
        StableFactory.registerObDescription("WebWriteByPageReportCase", WebWriteByPageReportCase.class);
        
        //WriteAttr                
        StableFactory.registerObDescription("ReportWriteAttr", ReportWriteAttr.class);
                
        StableFactory.registerObDescription("BuiltInSQLSubmiter", BuiltInSQLSubmiter.class);
        StableFactory.registerObDescription("WClassSubmiter", WClassSubmiter.class);
        StableFactory.registerObDescription("WClassVerifier", WClassVerifier.class);
        StableFactory.registerObDescription("ValueVerifier", ValueVerifier.class);
        
        StableFactory.registerObDescription("processBridge", ProcessBridge.class);
        
	}

    @Override
    public String getInterNationalName() {
        // The display name comes from the localisation key "writeModule".
        return Inter.getLocText("writeModule");
    }
}
