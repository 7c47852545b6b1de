/*
 * Checks that the InfoStore service responds by sending it an empty query string and treating the
 * resulting bad-query-string SDKException as proof of reachability. Any other SDKException code
 * fails the probe. The diagnostic path sets the session's locale before building labels, adds a
 * CmsPingSuccess message on success, and on failure records both the localized and the detail
 * exception text. The health path records only success or failure, with no messages.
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
import com.crystaldecisions.sdk.exception.ServerExceptionCode;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;

import java.util.Locale;

public class ProbeCMSPing extends AbstractProbe implements IDiagnosticProbe, IHealthProbe
{
    public ProbeCMSPing(IProbeInfoObject probeInfoObject)
    {
        super(probeInfoObject);
    }

    public IDiagnosticProbeResult executeDiagnosticProbe(IEnterpriseSession session)
    {
        DiagnosticProbeResult probeResult = new DiagnosticProbeResult();
        try
        {
            Locale l = ProbeLocHandler.getLocale(session);
            ProbeLocHandler.init(l);
            probeResult.setLocale(l);

            // Perform operation
            IInfoStore infoStore = (IInfoStore) session.getService("InfoStore");
            // The empty query is sent deliberately; only the server rejecting it counts as
            // success.
            infoStore.query("");
        }
        catch (SDKException ex)
        {
            // Checking the exception code separates a server that received and rejected the query
            // from any other SDK error.
            if (ex.getExceptionCode() == ServerExceptionCode.ERROR_INFOSTORE_BAD_QUERYSTRING)
            {
                // This is the expected bad query string, so the CMS is up
                probeResult.addDiagnosticMessage(ProbeLocHandler.label("CmsPingSuccess"));
                probeResult.probeSucceeded();
            }
            else
            {
                // Some other exception was got, so abort
                probeResult.probeFailed();
                // The error message carries the localized text, and the diagnostic message carries
                // the detail text, so the result holds both.
                probeResult.setErrorMessage(ProbeLocHandler.label("Exception", new String[] { ex
                    .getLocalizedMessage() }));
                probeResult
                    .addDiagnosticMessage(ProbeLocHandler.label("Exception", new String[] { ex.getDetailMessage() }));
            }
        }
        return probeResult;
    }

    public IHealthProbeResult executeHealthProbe(IEnterpriseSession session)
    {
        HealthProbeResult probeResult = new HealthProbeResult(getProbeInfoObject());

        try
        {
            // Perform operation
            IInfoStore infoStore = (IInfoStore) session.getService("InfoStore");
            infoStore.query("");
        }
        catch (SDKException ex)
        {
            // The same code test as the diagnostic path decides success, but nothing is added to
            // the result beyond its status.
            if (ex.getExceptionCode() == ServerExceptionCode.ERROR_INFOSTORE_BAD_QUERYSTRING)
            {
                // This is the expected bad query string, so the CMS is up
                probeResult.probeSucceeded();
            }
            else
            {
                // Some other exception was got, so abort
                probeResult.probeFailed();
            }
        }
        return probeResult;
    }

}
