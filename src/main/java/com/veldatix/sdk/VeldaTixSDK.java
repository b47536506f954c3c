/*
 * Provides one shared SDK instance, created lazily on the first getInstance call.
 */
package com.veldatix.sdk;

import com.veldatix.sdk.inner.platform.BaseSdk;

public class VeldaTixSDK extends BaseSdk {

     private static VeldaTixSDK instance = null;

	private VeldaTixSDK(){
	}

	public  static VeldaTixSDK getInstance(){
		if(instance == null){
			instance = new VeldaTixSDK();
		}
		return instance;
	}


}
