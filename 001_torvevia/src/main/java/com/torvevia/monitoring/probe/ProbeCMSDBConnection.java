/*
 * Checks the session's InfoStore service through a fixed query and requires at least one object in
 * the answer. Both entry points share the query. An empty answer fails with a QueryNoObjects
 * message that quotes the query, and an SDKException fails with its detail message. The diagnostic
 * path also initialises ProbeLocHandler and the result with the session's locale before building
 * labels, and it reports CmsDBConnFine on success.
 */
package com.torvevia.monitoring.probe;

import com.torvevia.sdk.monitoring.plugin.desktop.probe.IProbeInfoObject;
import com.torvevia.sdk.monitoring.probe.AbstractProbe;
import com.torvevia.sdk.monitoring.probe.DiagnosticProbeResult;
import com.torvevia.sdk.monitoring.probe.HealthProbeResult;
import com.torvevia.sdk.monitoring.probe.IDiagnosticProbe;
import com.torvevia.sdk.monitoring.probe.IDiagnosticProbeResult;
import com.torvevia.sdk.monitoring.probe.IHealthProbe;
import com.torvevia.sdk.monitoring.probe.IHealthProbeResult;
import com.torvevia.sdk.monitoring.probe.common.ProbeLocHandler;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;

import java.util.Locale;

public class ProbeCMSDBConnection extends AbstractProbe implements IHealthProbe, IDiagnosticProbe
{
    /**
     * Success depends only on the query returning a non-empty result; the query text also appears
     * in the failure message. The field is static and shared across all instances.
     */
    private static String strQUERY = "SELECT SI_NAME from CI_SYSTEMOBJECTS where SI_ID=13";

    public ProbeCMSDBConnection(IProbeInfoObject probeInfoObject)
    {
        super(probeInfoObject);
    }

    public IHealthProbeResult executeHealthProbe(IEnterpriseSession session)
    {
        // This health path does not initialise ProbeLocHandler, so it relies on the locale that
        // handler already has.
        HealthProbeResult probeResult = new HealthProbeResult(getProbeInfoObject());

        try
        {
            IInfoStore infoStore = (IInfoStore) session.getService("InfoStore");
            IInfoObjects results = infoStore.query(strQUERY);
            if (results.size() == 0)
            {
                // Report and error and give the error message
                probeResult.probeFailed();
                // The QueryNoObjects text, which includes the query, is nested inside the Error
                // label.
                String errorString = ProbeLocHandler.label("QueryNoObjects",
                    new String[] { strQUERY });
                probeResult.setErrorMessage(ProbeLocHandler.label("Error",
                    new String[] { errorString }));
            }
            else
            {
                probeResult.probeSucceeded();
            }
        }
        catch (SDKException e)
        {
            // An SDK exception occured
            probeResult.probeFailed();
            // Only SDKException is caught here, so other runtime exceptions pass to the caller.
            probeResult.setErrorMessage(ProbeLocHandler.label("Exception", new String[] { e
                .getDetailMessage() }));
        }
        return probeResult;
    }

    public IDiagnosticProbeResult executeDiagnosticProbe(IEnterpriseSession session)
    {
        DiagnosticProbeResult probeResult = new DiagnosticProbeResult();

        try
        {
            // The locale is resolved from the session and applied before any label is created in
            // this method.
            Locale l = ProbeLocHandler.getLocale(session);
            ProbeLocHandler.init(l);
            probeResult.setLocale(l);

            IInfoStore infoStore = (IInfoStore) session.getService("InfoStore");
            IInfoObjects results = infoStore.query(strQUERY);
            if (results.size() == 0)
            {
                // Report and error and give the error message
                probeResult.probeFailed();
                String errorString = ProbeLocHandler.label("QueryNoObjects",
                    new String[] { strQUERY });
                probeResult.setErrorMessage(ProbeLocHandler.label("Error",
                    new String[] { errorString }));
            }
            else
            {
                // A positive message is recorded only when the query returned at least one object.
                probeResult.addDiagnosticMessage(ProbeLocHandler.label("CmsDBConnFine"));
                probeResult.probeSucceeded();
            }
        }
        catch (SDKException e)
        {
            // An SDK exception occured
            probeResult.probeFailed();
            probeResult.setErrorMessage(ProbeLocHandler.label("Exception", new String[] { e
                .getDetailMessage() }));
        }
        return probeResult;
    }
}
