// Stand-in for the BI platform's Crystal Reports SDK: the Page Server service ("PSReportFactory").
package com.crystaldecisions.sdk.occa.managedreports;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.report.reportsource.IReportSource;

import java.util.Locale;

public interface IReportSourceFactory {

	IReportSource openReportSource(IInfoObject report, Locale locale) throws SDKException;
}
