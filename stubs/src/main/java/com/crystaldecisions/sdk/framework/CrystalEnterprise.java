// Stand-in for the BI platform's client SDK: logs on to the CMS stand-in, checking the user and
// password against the repository of the CMS named, and turns logon tokens back into sessions.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.exception.ServerExceptionCode;
import com.crystaldecisions.sdk.occa.infostore.CMSRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CrystalEnterprise {

	/** The user and CMS of each token handed out. */
	private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<String, String[]>();

	private static final ISessionMgr SESSION_MGR = new ISessionMgr() {

		public IEnterpriseSession logon(String user, String password, String cms, String authentication)
				throws SDKException {
			if (!"secEnterprise".equalsIgnoreCase(authentication)) {
				throw new SDKException(ServerExceptionCode.ERROR_LOGON_FAILED, "The authentication " + authentication
						+ " is not supported by the CMS " + cms + ".");
			}
			if (!CMSRepository.forCms(cms).checkUser(user, password)) {
				throw new SDKException(ServerExceptionCode.ERROR_LOGON_FAILED, "Logon to the CMS " + cms
						+ " failed: the user name or password is not valid.");
			}
			return new EnterpriseSession(user, cms);
		}

		public IEnterpriseSession logonWithToken(String token) throws SDKException {
			String[] userAndCms = token == null ? null : TOKENS.get(token);
			if (userAndCms == null) {
				throw new SDKException(ServerExceptionCode.ERROR_LOGON_FAILED, "The logon token is not valid.");
			}
			return new EnterpriseSession(userAndCms[0], userAndCms[1]);
		}
	};

	private CrystalEnterprise() {
	}

	public static ISessionMgr getSessionMgr() {
		return SESSION_MGR;
	}

	static String newToken(String user, String cms) {
		String token = cms + "@" + java.util.UUID.randomUUID();
		TOKENS.put(token, new String[] { user, cms });
		return token;
	}
}
