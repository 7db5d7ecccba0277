/*
 * Lets BcpLogin ask a service which types a user needs permission on.
 */
package com.teltezo.v3.ax.server.services;

import javax.baja.sys.Type;

/**
 * A service whose users must hold a permission on one of its service types.
 */
public interface IPermissionHolder {

	Type[] getServiceTypes();
}
