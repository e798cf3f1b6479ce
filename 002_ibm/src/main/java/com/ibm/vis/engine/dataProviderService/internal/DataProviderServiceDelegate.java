/*
 * Holds one process-wide table from provider ID to DataProviderFactory and turns a DataSpec's
 * provider reference into a DataProviderConverterImpl. getDataProvider looks up the factory for
 * the spec's ID and asks it for a provider. It makes sure the provider has a listener, taking the
 * spec's cached one if not, hands the provider's prepare step to the "dataprovider" thread
 * launcher, and wraps provider and listener in a converter. When no factory matches, it records
 * the failure on the cached listener and returns null. The registration and lookup methods are
 * synchronized.
 */
package com.ibm.vis.engine.dataProviderService.internal;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.dataProviderService.DataProvider;
import com.ibm.vis.engine.dataProviderService.DataProviderFactory;
import com.ibm.vis.engine.internal.VisInterface;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.data.DataProviderConverter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.ThreadLauncher;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.spec.internal.DataProviderSpec;
import com.ibm.vis.spec.internal.DataSpec;

import java.util.concurrent.ConcurrentHashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor Ltd.\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor Ltd. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/dataProviderLayer")
public class DataProviderServiceDelegate {

	/**
	 * The single shared instance; the private constructor leaves getInstance as the only way to
	 * reach it.
	 */
	private static DataProviderServiceDelegate INSTANCE = new DataProviderServiceDelegate();
	
	
	private final ConcurrentHashMap<String,DataProviderFactory> dataProviderFactories;
	
	public static DataProviderServiceDelegate getInstance() {
		return INSTANCE;
	}

	private DataProviderServiceDelegate() {
		// Initial capacity 16, load factor 0.75 and a concurrency level of 1.
		this.dataProviderFactories = new ConcurrentHashMap<String,DataProviderFactory>(16, 0.75f, 1);
	}

	// Map each ID supported by the factory to it, replacing any earlier
	// mapping for that ID.
	public synchronized void registerFactory(DataProviderFactory factory) {
		String [] providerIDs = factory.getProviderIDList();
		if ( providerIDs != null ) {
			for ( String id : providerIDs ) {
				// IDs earlier in the list are already mapped when a null ID throws, so a failed
				// registration can leave some IDs mapped.
				if ( id == null ) throw new EngineException("A DataProviderFactory returned a null ID",
													ErrorCode.DATA_PROVIDER_FAILED, null);
				this.dataProviderFactories.put(id, factory);
			}
		} else {
			throw new EngineException("A DataProviderFactory returned a null list of IDs",
										ErrorCode.DATA_PROVIDER_FAILED, null);
		}
	}

	/**
	 * Called when the application may no longer provide the Factory, to clear the specific 
	 * mappings between the IDs and this factory object
	 */
	public synchronized void unregisterFactory(DataProviderFactory factory) {
		// A null factory or a null ID list is ignored here, whereas registerFactory throws for a
		// null list.
		if ( factory == null ) return;
		String [] providerIDs = factory.getProviderIDList();
		if ( providerIDs == null ) return;
		for ( String id : providerIDs ) {
			// Removes each id only while it is still mapped to this factory.
			if ( id != null ) this.dataProviderFactories.remove(id, factory);
		}
	}
	
	
	public synchronized DataProviderConverter getDataProvider(Data data, VisInterface vis, DataSpec dataSpec) {
		DataProviderSpec providerSpec = dataSpec.provider;
		String providerID = providerSpec.providerId;
		Object argsObject = providerSpec.args;
		
		// DataProviderConverterImpl already implements DataProviderConverter
		DataProviderConverterImpl retVal = null;
		
		// If providerId is null, ConcurrentHashMap.get throws NullPointerException rather than
		// taking the not-found branch.
		DataProviderFactory factory = this.dataProviderFactories.get(providerID);
		
		if ( factory != null ) {
			DataProvider provider;

			try {
				provider = factory.getProvider(providerID, argsObject);
			} catch ( Exception ex ) {
				// Only the message of the factory's exception is kept, and the error code reports
				// the provider as not found.
				throw new EngineException("The DataProviderFactory threw exception '" + ex.getMessage() + "' for provider id '" + providerID + "'",
											 ErrorCode.DATA_PROVIDER_NOT_FOUND, null);
			}
			if ( provider == null ) throw new EngineException("The DataProviderFactory returned null for id '" + providerID + "'",
																ErrorCode.DATA_PROVIDER_NOT_FOUND, null);
			
			DataProviderListenerImpl listener;
			try {
				// The listener must be a DataProviderListenerImpl; a cast failure, any other
				// exception, or a failure already recorded all surface through wrapException as
				// DATA_PROVIDER_FAILED.
				listener = (DataProviderListenerImpl) provider.getListener();
				if (listener == null) {
					listener = (DataProviderListenerImpl) dataSpec.getCachedObject();
					provider.registerListener(listener);
				}
				listener.checkFailure();  // if provider uses listener and just failed
				
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			DataProviderPrepareWrapper prepareWrapper = new DataProviderPrepareWrapper(vis, provider);		
			
			ThreadLauncher.getInstance("dataprovider").execute(prepareWrapper);
			
			// Catches a failure reported before execute returns; later failures are caught by the
			// converter's own checkFailure calls.
			listener.checkFailure();  // if the provider failed while being prepared
			
			retVal = new DataProviderConverterImpl(data, dataSpec, provider, listener);
		} else {
			DataProviderListenerImpl listener = (DataProviderListenerImpl) dataSpec.getCachedObject();
			
			// Nothing is thrown here: the failure is recorded on the cached listener, its action
			// runs if one is set, and null is returned.
			listener.providerFailed("Data provider of type " + providerID + " not found.");
		}
		
		return retVal;
	}


	static EngineException wrapException(Exception ex) {
		// Only ex.getMessage() is kept and the exception is not chained, so a null message appears
		// as "null".
		return new EngineException("A data provider threw exception: " + ex.getMessage(), ErrorCode.DATA_PROVIDER_FAILED, null);
	}
}
