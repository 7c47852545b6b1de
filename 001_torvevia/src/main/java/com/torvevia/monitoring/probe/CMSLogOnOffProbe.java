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
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;

import java.util.Locale;

/**
 * 
 * The <code>com.torvevia.monitoring.probe.CMSLogOnOffProbe</code> is a 
 * probe that implements <code>IDiagnosticProbe</code> and <code>
 * IHealthProbe</code> interfaces. This logs onto the CMS 
 * and logs off from it. 
 */
public class CMSLogOnOffProbe extends AbstractProbe 
							  implements IDiagnosticProbe, IHealthProbe
{
    /**
     * Constructor taking the IProbeInfoObject as argument
     */
    public CMSLogOnOffProbe (IProbeInfoObject probeInfoObject)
    {
    	super(probeInfoObject);
    }
    
    /**
     * executeDiagnosticProbe logs onto the CMS 
     * and logs off from it. The session used for logging off is
     * generated through the default token
     * 
     *        @param  session        the EnterpriseSession to be passed to probe.
     */
    public IDiagnosticProbeResult executeDiagnosticProbe(IEnterpriseSession session)
	{
    	DiagnosticProbeResult res = new DiagnosticProbeResult();
    	
    	if (session != null)
    	{
	    	try
			{
	    		 // The locale is initialised before any label is looked up, so messages use the
	    		 // session's locale, and it is recorded on the result as well.
	    		 Locale l = ProbeLocHandler.getLocale(session);
	    		 ProbeLocHandler.init(l);
	    		 res.setLocale(l);
	    		 
	    		 // Logs on as a new session using the default token of the given session. Success
	    		 // therefore means the CMS accepted that token. Only SDKException is caught.
	    		 IEnterpriseSession logonSession = 
	    			 CrystalEnterprise.getSessionMgr().logonWithToken
	    			 	(session.getLogonTokenMgr().getDefaultToken());
	    		 
	    		 //Logoff now that we have successfully established a new
	    		 //session
	    		 logonSession.logoff();
	    		 
	        	 //Everything was fine
	        	 res.probeSucceeded();
	        	 res.addDiagnosticMessage
					(ProbeLocHandler.label("LogonSuccess"));
			}
			catch (SDKException e)
			{
				res.probeFailed();
				// The exception is kept on the result, and no diagnostic message is added.
				res.setException(e);
			}
    	}
    	else
    	{
    		//Null session specified
    		res.probeFailed();
    		// This path skips ProbeLocHandler.init, so the label comes from whatever locale was
    		// last initialised.
    		res.setErrorMessage
				(ProbeLocHandler.label("InvalidSession"));
    	}
    	
    	return res;
	}

	public IHealthProbeResult executeHealthProbe(IEnterpriseSession session)
	{
		// Unlike the diagnostic variant, this sets up no locale and records no messages or
		// exception, only pass or fail.
		HealthProbeResult probeResult = new HealthProbeResult (
								getProbeInfoObject());
		
		if (session != null)
		{
			try
			{
	    		IEnterpriseSession logonSession = 
	    			CrystalEnterprise.getSessionMgr().logonWithToken
	    				(session.getLogonTokenMgr().getDefaultToken());
	    		
	    		//And logoff
	    		logonSession.logoff();

	    		//Everything was fine
	    		probeResult.probeSucceeded();
			}
			catch (SDKException e)
			{
				probeResult.probeFailed();
			}
		}
		else
		{
			//Null session specified
			probeResult.probeFailed();
		}
		
		return probeResult;
	}
}
