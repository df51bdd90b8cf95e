package com.fr.module;

import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.actions.LoginUIExecutor;

/**
 * A module of the server. The servlet starts each module, collects the services it registers,
 * tells it when all modules have started, and stops it when the server shuts down.
 */
public abstract class BaseModule {

    /**
     * @return the services this module serves
     */
    public Service[] service4Register() {
        return new Service[0];
    }

    /**
     * Registers the module's client scripts.
     */
    public void start() {
        StableFactory.registerFiles4WebClient(getFiles4WebClient());
    }

    /**
     * Called once every module has started.
     */
    public void startFinish() {
    }

    public void stop() {
    }

    /**
     * @return whether the module holds resources that stop() must release
     */
    public boolean isNeedReleaseResource() {
        return false;
    }

    public String[] getFiles4WebClient() {
        return new String[0];
    }

    /**
     * @return the login page the module offers, null for none
     */
    public LoginUIExecutor loginUIExecutor4Register() {
        return null;
    }

    /**
     * @return the request parameters that a report session does not take as report parameters
     */
    public String[] filterParameters4BaseSession() {
        return new String[0];
    }

    public abstract String getInterNationalName();
}
