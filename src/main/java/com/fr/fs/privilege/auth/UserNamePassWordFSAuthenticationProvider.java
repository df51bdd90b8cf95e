package com.fr.fs.privilege.auth;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AbstractCommonAuthentication;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.stable.StringUtils;

/**
 * Proves logins against the platform: the super manager against the privilege configuration, the other users against
 * the platform database, or against the LDAP server when the platform configuration names one. A login without user
 * name holds when another application gave its session roles. A user who logs in is cached.
 */
public class UserNamePassWordFSAuthenticationProvider implements AuthenticationProvider {

    private static final UserNamePassWordFSAuthenticationProvider INSTANCE = new UserNamePassWordFSAuthenticationProvider();

    private UserNamePassWordFSAuthenticationProvider() {
    }

    public static UserNamePassWordFSAuthenticationProvider getInstance() {
        return INSTANCE;
    }

    public boolean authenticate(Authentication authentication) throws Exception {
        if (authentication instanceof FreeAuthentication) {
            authentication.setAuthenticated(authentication.getAuthorities().length > 0);
            return authentication.isAuthenticated();
        }
        String username = (String) authentication.getPrincipal();
        String password = (String) authentication.getCredentials();
        User user;
        if (ComparatorUtils.equals(username, PrivilegeManager.getInstance().getRootManagerName())) {
            user = UserControl.getInstance().getUser(username, password);
        } else if (StringUtils.isNotBlank(FSConfig.getInstance().getLdapUrl())) {
            user = LdapAuthenticationProvider.getInstance().ldapAuthentication(username, password)
                    ? UserControl.getInstance().getByUserName(username) : null;
        } else {
            user = UserControl.getInstance().getUser(username, password);
        }
        authentication.setAuthenticated(user != null);
        if (user != null) {
            UserControl.getInstance().login(user.getId());
        }
        if (user != null && authentication instanceof AbstractCommonAuthentication) {
            FArray roles = UserControl.getInstance().getAllSRoleNames(user.getId());
            Authority[] authorities = new Authority[roles.length()];
            for (int i = 0; i < authorities.length; i++) {
                authorities[i] = new Authority((String) roles.elementAt(i));
            }
            ((AbstractCommonAuthentication) authentication).setAuthorities(authorities);
        }
        return user != null;
    }
}
