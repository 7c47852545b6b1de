// Stand-in for the BI platform's monitoring SDK: runs one side of a probe. It loads the probe's
// class by name, constructs it with the probe object and runs it within the probe's timeout.
package com.torvevia.sdk.monitoring.probe;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.torvevia.sdk.monitoring.plugin.desktop.probe.IProbeInfoObject;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

abstract class ProbeManager<R extends IProbeResult> {

	private final IProbeInfoObject probeInfoObject;

	ProbeManager(IProbeInfoObject probeInfoObject) {
		this.probeInfoObject = probeInfoObject;
	}

	/** Runs this manager's side of the probe. */
	abstract R run(Object probe, IEnterpriseSession session);

	/** A new, empty result of this manager's side. */
	abstract ProbeResult newResult();

	@SuppressWarnings("unchecked")
	R runProbe(IEnterpriseSession session) {
		long start = System.currentTimeMillis();
		ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
			Thread thread = new Thread(task, "probe " + probeInfoObject.getTitle());
			thread.setDaemon(true);
			return thread;
		});
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Future<R> future = executor.submit(() -> run(Class.forName(probeInfoObject.getProbeClassName(), true, loader)
				.getConstructor(IProbeInfoObject.class).newInstance(probeInfoObject), session));
		ProbeResult result;
		try {
			result = (ProbeResult) future.get(probeInfoObject.getTimeout(), TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			future.cancel(true);
			result = newResult();
			result.setTimedOut();
			result.setErrorMessage("The probe " + probeInfoObject.getTitle() + " did not finish within "
					+ probeInfoObject.getTimeout() + " seconds.");
		} catch (ExecutionException e) {
			Throwable cause = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
			result = newResult();
			result.probeFailed();
			result.setException(cause);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			result = newResult();
			result.probeFailed();
			result.setException(e);
		} finally {
			executor.shutdown();
		}
		result.setDuration(System.currentTimeMillis() - start);
		return (R) result;
	}
}
