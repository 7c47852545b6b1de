// Stand-in for the BI platform's client SDK: a session of one user with the CMS stand-in,
// handing out its services.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.exception.ServerExceptionCode;
import com.crystaldecisions.sdk.occa.infostore.CMSRepository;
import com.crystaldecisions.sdk.occa.infostore.InfoStore;
import com.crystaldecisions.sdk.occa.infostore.StoredDocument;
import com.crystaldecisions.sdk.occa.managedreports.IReportAppFactory;
import com.crystaldecisions.sdk.occa.managedreports.IReportSourceFactory;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.reportsource.ReportSource;
import com.torvevia.rebean.wi.ReportEngines;
import com.torvevia.sdk.monitoring.plugin.desktop.monitoringservice.MonitoringService;

class EnterpriseSession implements IEnterpriseSession {

	private final String user;
	private final String cms;
	private boolean loggedOn = true;

	EnterpriseSession(String user, String cms) {
		this.user = user;
		this.cms = cms;
	}

	public Object getService(String name) throws SDKException {
		if (!loggedOn) {
			throw new SDKException(ServerExceptionCode.ERROR_SESSION_CLOSED, "The session has been logged off.");
		}
		CMSRepository repository = CMSRepository.forCms(cms);
		InfoStore infoStore = new InfoStore(repository);
		if ("InfoStore".equals(name)) {
			return infoStore;
		} else if ("MON.MonitoringService".equals(name)) {
			return new MonitoringService(repository);
		} else if ("PSReportFactory".equals(name)) {
			return (IReportSourceFactory) (report, locale) -> new ReportSource(new StoredDocument(infoStore, report));
		} else if ("RASReportFactory".equals(name)) {
			return (IReportAppFactory) (report, options, locale) -> new ReportClientDocument(new StoredDocument(infoStore,
					report));
		} else if ("ReportEngines".equals(name)) {
			return new ReportEngines(infoStore);
		}
		throw new SDKException(ServerExceptionCode.ERROR_SERVICE_NOT_FOUND, "The service " + name
				+ " is not found on the CMS " + cms + ".");
	}

	public ILogonTokenMgr getLogonTokenMgr() {
		return () -> CrystalEnterprise.newToken(user, cms);
	}

	/**
	 * Logging off only sets the flag that getService checks, and getLogonTokenMgr still hands out
	 * tokens afterwards, unlike the platform, where a logged-off session can no longer be used.
	 */
	public void logoff() {
		loggedOn = false;
	}
}
