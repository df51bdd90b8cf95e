/*
 * Plugs the FS platform into the report engine as a module. Its web services are added to those of
 * the parent engine module. On startup it loads platform data, registers a privilege bridge and
 * error handlers, and upgrades old configuration once. It then registers the client scripts,
 * styles and locale files of itself and of each plate known to PlateFactory. On stop it releases
 * FSConfig and then each plate.
 */
package com.fr.fs;

import com.fr.base.BaseFactory;
import com.fr.base.FRContext;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.privilege.base.AuthErrorHandler;
import com.fr.fs.privilege.base.AuthTimeoutHandler;
import com.fr.fs.privilege.base.EncryptSignInHandler;
import com.fr.fs.privilege.base.RoleErrorHandler;
import com.fr.fs.web.service.EmailService;
import com.fr.fs.web.service.ExternalSourceService;
import com.fr.fs.web.service.FSEntryService;
import com.fr.fs.web.service.FSLoadService;
import com.fr.fs.web.service.FSMainMobileConnectService;
import com.fr.fs.web.service.FSMainService;
import com.fr.fs.web.service.FSManagerService;
import com.fr.fs.web.service.FSOpenEntryService;
import com.fr.fs.web.service.FSSetService;
import com.fr.fs.web.service.FSSystemExamineService;
import com.fr.fs.web.service.FSTouchService;
import com.fr.fs.web.service.FSUtilService;
import com.fr.fs.web.service.LogInServiceForOld;
import com.fr.fs.web.service.LogInUIServiceForOld;
import com.fr.fs.web.service.LogOutServiceForOld;
import com.fr.fs.web.service.LoginOutService;
import com.fr.fs.web.service.PlatFormTouchService;
import com.fr.fs.web.service.PlatformEntryService;
import com.fr.fs.web.service.PlatformService;
import com.fr.fs.web.service.PrivilegeService;
import com.fr.fs.web.service.ServerConfigService;
import com.fr.fs.web.service.jsonp.FSJsonpService;
import com.fr.fs.web.service.remotedesign.FSRemoteDesignService;
import com.fr.general.FRLogger;
import com.fr.privilege.PrivilegeHandlerFactory;
import com.fr.remote.module.RemoteDesignUserAuthorityProvider;
import com.fr.report.module.EngineModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.actions.LoginUIExecutor;
import com.fr.write.ProcessProvider;

import java.util.Iterator;

/**
 * Engine的子模块.
 *
 */
public class FSModule extends EngineModule {

    /**
     * Guards compatible() so the old-configuration upgrade runs at most once per module instance;
     * it is set to true after the first call whether the upgrade was needed, skipped or failed.
     */
    private boolean hasUpdated = false;

    /**
     * 引擎服务配置
     *
     * @return 服务信息
     * @see Service
     */
    @Override
    public Service[] service4Register() {
        // The parent's services come first, followed by these in the listed order; fresh instances
        // are built on each call.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new FSOpenEntryService(),
                new FSEntryService(),
                new FSMainService(),
                new FSMainMobileConnectService(),
                new FSSetService(),
                new FSManagerService(),
                new FSUtilService(),
                new FSSystemExamineService(),
                new FSLoadService(),
                new FSTouchService(),
                new PlatformEntryService(), // 平台首页
                new ExternalSourceService(),
                new FSRemoteDesignService(),
                new EmailService(),
                new ServerConfigService(),
                new PrivilegeService(),
                new PlatformService(),
                new LoginOutService(),
                new PlatFormTouchService(),
                new LogInServiceForOld(),
                new LogOutServiceForOld(),
                new LogInUIServiceForOld(),
                new FSJsonpService()
        });
    }

    /**
     * Makes FSBridge available from StableFactory under the name "FServicePrivilege", and makes
     * remote design authenticate users through the user-name/password provider singleton.
     */
    public void registerData() {
        StableFactory.registerObDescription("FServicePrivilege", FSBridge.class);
        RemoteDesignUserAuthorityProvider.setAuthentication(UserNamePassWordFSAuthenticationProvider.getInstance());
    }

    @Override
    public String[] filterParameters4BaseSession() {
        // Reports a single parameter name, fr_fs_auth_key, in answer to the base-session filter
        // query.
        return new String[]{"fr_fs_auth_key"};
    }

    /**
     * 启动完成
     */
    @Override
    public void startFinish() {
        // Platform data is loaded only when FS is in use, but every registration below runs either
        // way.
        if (FSContext.isUseFS()) {
            FSContext.initData();
        }

        this.registerData();
        // 大报表与fs权限机制的接口
        registerPrivilegeHandler();
        // Runs after the privilege handlers are registered and before any client resources; it may
        // rewrite and save FSConfig.
        compatible();
        StableFactory.registerFSJavaScriptFiles4WebClient(getFSJavaScriptFiles4WebClient());
        StableFactory.registerFSCssFiles4WebClient(getFSCssFiles4WebClient());
        // For each plate name, the plate is looked up, its scripts, styles and locale file are
        // registered, and only then is its data initialised.
        Iterator<String> iterator = PlateFactory.plateNameIterator();
        while (iterator.hasNext()) {
            FSPlate plate = PlateFactory.getPlateWithPlateName(iterator.next());
            StableFactory.registerFSJavaScriptFiles4WebClient(plate.getPlateJavaScriptFiles4WebClient());
            StableFactory.registerCssFiles4WebClient(plate.getPlateCssFiles4WebClient());
            StableFactory.registerLocaleFile(plate.getLocaleFile());
            plate.initData();
        }
        // The process bridge is optional; a null result means none is available, so init is
        // skipped.
        Object p = StableFactory.createNewObject("processBridge");
        if (p != null) {
            ((ProcessProvider) p).init();
        }
    }

    private void compatible() {
        // 旧版本的配置只在首次启动时做一次兼容处理
        if (!hasUpdated && FSConfig.getInstance().getXmlVersion() < 20140501L) {
            // When FS is supported the FS upgrade runs, otherwise the platform upgrade; the shared
            // upgrade follows either way, and the result is then written back. Any exception is
            // logged and swallowed, so startup continues; if a step fails first, the write is
            // skipped.
            boolean needReset = isSupportFS();
            try {
                if (!needReset) {
                    FSCompatible.getInstance().makePlatFormCompatible();
                } else {
                    FSCompatible.getInstance().makeFSCompatible();
                }
                FSCompatible.getInstance().makeCompatible();
                FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        hasUpdated = true;
    }

    /**
     * 功能检测
     *
     * @return 权限
     */
    private boolean isSupportFS() {
        // Delegates to FSRegisterForBI.
        return FSRegisterForBI.isSupportFS();
    }

    private String[] getFSJavaScriptFiles4WebClient() {
        // Classpath paths, registered in this order; jQuery UI core, widget, mouse and position
        // come before draggable, which builds on them.
        return new String[]{"/com/fr/fs/web/js/fsbase.js",
                "/com/fr/fs/web/js/fsdesign.js",
                "/com/fr/web/core/js/jscroll.js",
                "/com/fr/fs/web/js/widget/fs.tree.js",
                "/com/fr/fs/web/js/widget/fs.tab.js",
                "/com/fr/fs/web/js/widget/fs_light_grid.js",
                "/com/fr/fs/web/js/widget/fs_widget.js",
                "/com/fr/fs/web/js/fstools.js",
                "/com/fr/web/core/js/ui/jquery.ui.core.js",
                "/com/fr/web/core/js/ui/jquery.ui.widget.js",
                "/com/fr/web/core/js/ui/jquery.ui.mouse.js",
                "/com/fr/web/core/js/ui/jquery.ui.position.js",
                "/com/fr/web/core/js/ui/jquery.ui.draggable.js",
                "/com/fr/fs/web/js/widget/fs.tabletree.js"};
    }

    private String[] getFSCssFiles4WebClient() {
        return new String[]{"/com/fr/fs/web/css/fs.css",
                "/com/fr/fs/web/css/base.css",
                "/com/fr/web/core/css/redmond/jquery-ui.custom.css"};
    }

    /**
     * 模块停止运行
     */
    @Override
    public void stop() {
        try {
            // 停止FSConfig.
            FSConfig.release();
            // Plates are released after FSConfig. Any Throwable ends the loop, so the remaining
            // plates are not released, and only its message is logged.
            Iterator<String> iterator = PlateFactory.plateNameIterator();
            while (iterator.hasNext()) {
                PlateFactory.getPlateWithPlateName(iterator.next()).release();
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("shutdown fs module schedule failed" + e.getMessage());
        }
    }

    /**
     * 是否需要先释放资源
     *
     * @return 需要则返回true
     */
    @Override
    public boolean isNeedReleaseResource() {
        // Always true for this module.
        return true;
    }

    /**
     * 得到用户登录动作处理类
     *
     * @return 用户登录动作处理类
     */
    @Override
    public LoginUIExecutor loginUIExecutor4Register() {
        // Delegates to BaseFactory for the form-based login executor.
        return BaseFactory.getFormLoginUIExecutor();
    }

    /**
     * 注册提供大报表权限接口
     */
    private void registerPrivilegeHandler() {
        // Registers the singleton handlers for authentication error, role error, authentication
        // timeout and encrypted sign-in, one per call.
        PrivilegeHandlerFactory.registerAuthErrorHandler(AuthErrorHandler.getInstance());
        PrivilegeHandlerFactory.registerRoleErrorHandler(RoleErrorHandler.getInstance());
        PrivilegeHandlerFactory.registerAuthTimeoutHandler(AuthTimeoutHandler.getInstance());
        PrivilegeHandlerFactory.registerEncryptSignInHandler(EncryptSignInHandler.getInstance());
    }
}
