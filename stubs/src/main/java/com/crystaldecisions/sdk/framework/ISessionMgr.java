// Stand-in for the BI platform's client SDK: the session manager that logs on to a CMS.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface ISessionMgr {

	IEnterpriseSession logon(String user, String password, String cms, String authentication) throws SDKException;

	IEnterpriseSession logonWithToken(String token) throws SDKException;
}
